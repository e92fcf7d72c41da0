/*
 * Checks that a hit whose send fails stays queued and reaches the server, ahead of the next hit,
 * once the server is up.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static com.zentatix.sdk.SdkHarness.awaitHits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectionServer;

@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {
    @Test
    public void aHitTheServerMissedArrivesWithTheNextOnceItIsUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> seen = SdkHarness.recordNotifications(app, "HTTP Request Error");
        ServerSideTracker tracker = new ServerSideTracker(3550, 5, app);
        tracker.enableBackground();
        tracker.addVar("#N#", "1");
        // The harness server is first requested below, so this send is expected to fail with HTTP
        // Request Error.
        tracker.executeDefault();
        // A failed send returns false and the queue keeps the request at its head.
        assertTrue(await(() -> seen.contains("HTTP Request Error")));

        CollectionServer server = SdkHarness.server();
        tracker.addVar("#N#", "2");
        // This enqueue restarts the queue, which resends hit 1 before hit 2.
        tracker.executeDefault();
        List<CollectionServer.Hit> hits = awaitHits(server, 2);
        assertEquals(2, hits.size());
        assertEquals("1", hits.get(0).vars.get("N"));
        assertEquals("2", hits.get(1).vars.get("N"));
    }
}
