/*
 * Checks that once the Stopping SDK notification is handled, battery and connectivity broadcasts
 * no longer reach the SDK, even when it was started from a context other than the application.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StopSdkTest {
    @Test
    public void afterStoppingTheSdkHearsNoMoreBroadcasts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> seen = SdkHarness.recordNotifications(app, "Internet Changed", "Low Battery");
        // Started from a context other than the application, such as an activity's, the battery
        // receiver is still registered on the application, the context the stop unregisters from.
        new SdkInitializer(app.createConfigurationContext(app.getResources().getConfiguration()));
        new ServerSideTracker(3550, 5, app);
        // Finds the SDK's shared receiver among the application's registrations and checks it was
        // registered on the application's base context.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == EventReceiver.getInstance()) {
                assertSame(((ContextWrapper) app).getBaseContext(), wrapper.context);
            }
        }

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("TCNotification: Stopping SDK"));
        // Runs the main looper so the stop notification is delivered before the broadcasts below.
        assertTrue(await(() -> true));
        // Level 5 would give Low Battery and store the battery variable if the receiver were still
        // registered.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5).putExtra("scale", 100));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(200);
        // The sleep and a further looper run give any late delivery a chance before the checks.
        assertTrue(await(() -> true));

        assertTrue(seen.isEmpty());
        assertNull(SdkState.getInstance().variables.get("#TC_BATTERY_LEVEL#"));
    }
}
