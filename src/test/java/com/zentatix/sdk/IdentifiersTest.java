/*
 * Checks that a hit body reuses an SDK id already stored in shared preferences and, with Play
 * Services absent as under Robolectric, carries the zero advertising id with tracking limited.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtelin.core.SharedPrefs;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdentifiersTest {
    @Test
    public void aHitCarriesTheKeptSdkIdAndTheZeroIdfaWithoutPlayServices() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefs.putValue("#TC_SDK_ID#", "kept-sdk-id", app);
        List<String> seen = SdkHarness.recordNotifications(app, "IDFA Available");
        ServerSideTracker tracker = new ServerSideTracker(3550, 5, app);
        // The identifiers are ready once IDFA Available arrives, so the body is built only after
        // it.
        assertTrue(await(() -> seen.contains("IDFA Available")));

        String body = tracker.buildPostData(null);
        assertTrue(body, body.contains("TC_SDK_ID=kept-sdk-id&"));
        assertTrue(body, body.contains("TC_IDFA=00000000-0000-0000-0000-000000000000&"));
        assertTrue(body, body.contains("TC_LIMIT_USER_TRACKING_ENABLED=true&"));
        assertTrue(body, body.contains("TC_IS_TRACKING_ENABLED=false"));
        // Here the normalized id takes the kept SDK id.
        assertTrue(body, body.contains("TC_NORMALIZED_ID=kept-sdk-id"));
        // The stored id is read, not replaced.
        assertEquals("kept-sdk-id", SharedPrefs.getValue("#TC_SDK_ID#", app));
    }
}
