/*
 * Feeds battery broadcasts and checks that the battery variable tracks each level while the Low
 * Battery and Battery Available notifications switch with a gap: low at 15 or below, available
 * again only from 30.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
    @Test
    public void lowBatteryAt15OrLessAndAvailableAgainFrom30() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> seen = SdkHarness.recordNotifications(app, "Low Battery", "Battery Available");
        new ServerSideTracker(3550, 5, app);

        // Traced: 50 gives nothing, 15 gives Low Battery, 10 and 29 give nothing more, 30 gives
        // Battery Available, 60 nothing, and 12 gives Low Battery again.
        for (int level : new int[] {50, 15, 10, 29, 30, 60, 12}) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
            String expected = String.valueOf(level);
            // Waiting for the variable to hold this level lets each broadcast be handled before
            // the next is sent.
            assertTrue(await(() -> expected.equals(SdkState.getInstance().variables.get("#TC_BATTERY_LEVEL#"))));
            if (level == 29) {
                assertEquals(Arrays.asList("Low Battery"), seen);
            }
        }
        assertEquals(Arrays.asList("Low Battery", "Battery Available", "Low Battery"), seen);
    }
}
