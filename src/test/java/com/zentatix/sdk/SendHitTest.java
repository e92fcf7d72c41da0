/*
 * Checks the path and body of a hit: SDK variables, the hit's own variables, global variables and
 * app variables in one form-encoded POST, with the hit's own variables dropped after sending and
 * global ones kept. Also checks that a request broadcast with an invalid url is dropped without
 * blocking a valid hit.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static com.zentatix.sdk.SdkHarness.awaitHits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evtelin.core.IdentifierManager;
import com.evtelin.core.VariableStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectionServer;

@RunWith(RobolectricTestRunner.class)
public class SendHitTest {
    @Test
    public void executeSendsSdkPendingGlobalAndAppVarsInOnePost() throws Exception {
        CollectionServer server = SdkHarness.server();
        Context app = RuntimeEnvironment.getApplication();
        List<String> seen = SdkHarness.recordNotifications(app, "Hit Sent", "HTTP Request Sent", "HTTP Response");
        // The second argument shows up as the path, here /7/.
        ServerSideTracker tracker = new ServerSideTracker(3550, 7, app);
        tracker.enableBackground();
        // Waits for the identifiers so that the body built as expected matches the one execute
        // sends.
        assertTrue(await(() -> IdentifierManager.getInstance().getVariable("#TC_NORMALIZED_ID#") != null));

        tracker.globalVars.put("#GLOBAL#", "g");
        tracker.addVar("#PAGE#", "home page");
        VariableStore store = new VariableStore();
        store.put("#APP#", "a&b=c");
        AppVars appVars = new AppVars(store);
        // Built before execute, while #PAGE# is still pending.
        String expected = tracker.buildPostData(appVars);
        tracker.execute(appVars);

        CollectionServer.Hit hit = awaitHits(server, 1).get(0);
        assertEquals("/7/", hit.path);
        assertEquals(expected, hit.body);
        // Form encoding turns the space into + and the & and = of the app value into %26 and %3D;
        // page, global then app variables close the body.
        assertTrue(hit.body.endsWith("PAGE=home+page&GLOBAL=g&APP=a%26b%3Dc"));
        List<String> keys = new ArrayList<>(hit.vars.keySet());
        // SDK variables come before the hit's own.
        assertTrue(keys.indexOf("TC_SDK_ID") < keys.indexOf("PAGE"));
        assertTrue(await(() -> seen.containsAll(Arrays.asList("Hit Sent", "HTTP Request Sent", "HTTP Response"))));

        tracker.executeDefault();
        CollectionServer.Hit next = awaitHits(server, 2).get(1);
        // Variables added with addVar go with one hit only; global variables stay.
        assertFalse(next.vars.containsKey("PAGE"));
        assertEquals("g", next.vars.get("GLOBAL"));
    }

    @Test
    public void anInvalidUrlIsDropped() throws Exception {
        CollectionServer server = SdkHarness.server();
        Context app = RuntimeEnvironment.getApplication();
        ServerSideTracker tracker = new ServerSideTracker(3550, 8, app);
        tracker.enableBackground();
        // The server is shared by the tests of this JVM, so the hits it already holds are counted
        // first.
        int before = server.awaitHits(0, 0).size();
        List<String> seen = SdkHarness.recordNotifications(app, "HTTP Request Sent", "HTTP Request Error");

        Intent invalid = new Intent("TCNotification: HTTP Request");
        invalid.putExtra("url", "not a url");
        invalid.putExtra("POSTData", "INVALID=1");
        LocalBroadcastManager.getInstance(app).sendBroadcast(invalid);
        tracker.addVar("#VALID#", "1");
        tracker.executeDefault();

        List<CollectionServer.Hit> hits = awaitHits(server, before + 1);
        // One HTTP Request Sent and no HTTP Request Error: execute on not a url would throw and
        // broadcast an error, so the invalid request never reaches it and only the valid hit is
        // sent.
        assertTrue(await(() -> seen.size() == 1));
        assertEquals(Arrays.asList("HTTP Request Sent"), seen);
        assertEquals(before + 1, hits.size());
        assertEquals("1", hits.get(before).vars.get("VALID"));
    }
}
