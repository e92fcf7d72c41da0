/*
 * Checks that a location fix stores longitude and latitude and gives LocationAvailable once, and
 * that a suspended connection gives LocationUnavailable once, however often each repeats.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Test
    public void aFixGivesThePositionAndASuspensionMakesItUnavailable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> seen = SdkHarness.recordNotifications(app, "LocationAvailable", "LocationUnavailable");
        new ServerSideTracker(3550, 5, app);
        LocationTracker tracker = LocationTracker.getInstance(app);

        Location fix = new Location("fused");
        fix.setLongitude(2.35);
        fix.setLatitude(48.85);
        tracker.onLocationChanged(fix);
        // A repeated fix adds no second LocationAvailable.
        tracker.onLocationChanged(fix);
        assertTrue(await(() -> seen.size() == 1));
        // String.valueOf(2.35) is 2.35, matching how setLocation stores the value.
        assertEquals("2.35", SdkState.getInstance().variables.get("#TC_LONGITUDE#"));
        assertEquals("48.85", SdkState.getInstance().variables.get("#TC_LATITUDE#"));

        tracker.onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
        // A repeated suspension adds no second LocationUnavailable.
        tracker.onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
        assertTrue(await(() -> seen.size() == 2));
        // Sleeping, then running the looper once more, lets any late duplicate arrive before the
        // final list is compared.
        Thread.sleep(200);
        assertTrue(await(() -> true));
        assertEquals(Arrays.asList("LocationAvailable", "LocationUnavailable"), seen);
    }
}
