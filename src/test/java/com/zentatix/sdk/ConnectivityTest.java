/*
 * Checks the notifications that connectivity broadcasts produce: each broadcast gives Internet
 * Changed, and Internet Up or Down only when the state switches; also checks the connection type
 * variable.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    @Test
    public void connectivityBroadcastsGiveUpDownChangedAndTheConnectionType() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> seen = SdkHarness.recordNotifications(app, "Internet Up", "Internet Down", "Internet Changed");
        new ServerSideTracker(3550, 5, app);

        shadowOf(cm).setActiveNetworkInfo(SdkHarness.network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second broadcast with the network already up adds only Internet Changed, which is why
        // three notifications, not four, are awaited.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> seen.size() == 3));
        assertEquals(Arrays.asList("Internet Changed", "Internet Up", "Internet Changed"), seen);
        // The type variable takes the type name set on the network by SdkHarness.network.
        assertEquals("WIFI", SdkState.getInstance().variables.get("#TC_CONNECTION_TYPE#"));

        // No active network reads as disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> seen.size() == 5));
        assertEquals(Arrays.asList("Internet Changed", "Internet Down"), seen.subList(3, 5));
        // Going down leaves the last type in place rather than clearing it.
        assertEquals("WIFI", SdkState.getInstance().variables.get("#TC_CONNECTION_TYPE#"));
    }
}
