/*
 * Checks that, without background sending enabled and with no activity resumed, a hit is held
 * rather than sent, and that once an activity comes to the foreground the held hit goes out ahead
 * of the next one.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static com.zentatix.sdk.SdkHarness.awaitHits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectionServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundHoldTest {
    @Test
    public void withoutEnableBackgroundAHitWaitsForTheForeground() throws Exception {
        CollectionServer server = SdkHarness.server();
        Context app = RuntimeEnvironment.getApplication();
        List<String> seen = SdkHarness.recordNotifications(app, "Hit Sent", "On Foreground");
        ServerSideTracker tracker = new ServerSideTracker(3550, 5, app);
        tracker.addVar("#N#", "1");
        tracker.executeDefault();
        // Hit Sent arrives although the server has received nothing, so it does not mean delivery.
        assertTrue(await(() -> seen.contains("Hit Sent")));
        Thread.sleep(1000);
        // With a count of zero awaitHits returns at once; the sleep above is what gives a hit sent
        // too early time to arrive.
        assertEquals(0, awaitHits(server, 0).size());

        Robolectric.buildActivity(Activity.class).create().start().resume();
        assertTrue(await(() -> seen.contains("On Foreground")));
        tracker.addVar("#N#", "2");
        // This hit restarts the queue, which sends from its head, so hit 1 leaves before hit 2.
        tracker.executeDefault();

        List<CollectionServer.Hit> hits = awaitHits(server, 2);
        assertEquals(2, hits.size());
        assertEquals("1", hits.get(0).vars.get("N"));
        assertEquals("2", hits.get(1).vars.get("N"));
    }
}
