/*
 * Checks that hits made while there is no network are held, and that a connectivity broadcast
 * reporting a network again sends them, oldest first.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static com.zentatix.sdk.SdkHarness.awaitHits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectionServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    @Test
    public void hitsHeldOfflineGoOutInOrderWhenTheNetworkIsBack() throws Exception {
        CollectionServer server = SdkHarness.server();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the tracker is built, so the SDK sees no network from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<String> seen = SdkHarness.recordNotifications(app, "Hit Sent", "Internet Up");
        ServerSideTracker tracker = new ServerSideTracker(3550, 5, app);
        // Background sending is enabled so that the only thing holding the hits is the missing
        // network.
        tracker.enableBackground();
        tracker.addVar("#N#", "1");
        tracker.executeDefault();
        tracker.addVar("#N#", "2");
        tracker.executeDefault();
        // Two Hit Sent notifications arrive although nothing can be delivered.
        assertTrue(await(() -> seen.size() == 2));
        Thread.sleep(1000);
        // A count of zero returns at once; the sleep gives a hit sent too early time to reach the
        // server.
        assertEquals(0, awaitHits(server, 0).size());

        shadowOf(cm).setActiveNetworkInfo(SdkHarness.network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        // This broadcast is expected to give Internet Up; SdkState.onInternetUp flushes the queue,
        // which sends from its head.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        List<CollectionServer.Hit> hits = awaitHits(server, 2);
        assertTrue(seen.contains("Internet Up"));
        assertEquals(2, hits.size());
        assertEquals("1", hits.get(0).vars.get("N"));
        assertEquals("2", hits.get(1).vars.get("N"));
    }
}
