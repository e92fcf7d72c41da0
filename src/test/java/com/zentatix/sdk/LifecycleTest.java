/*
 * Checks that an activity reaching resume gives On Foreground and the FOREGROUND state, and that
 * pausing and stopping it gives On Background and the BACKGROUND state.
 */
package com.zentatix.sdk;

import static com.zentatix.sdk.SdkHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void activityLifecyclesGiveForegroundThenBackground() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> seen = SdkHarness.recordNotifications(app, "On Foreground", "On Background");
        new ServerSideTracker(3550, 5, app);

        // Exactly one notification is expected after create, start and resume.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
        assertTrue(await(() -> seen.size() == 1));
        assertEquals(AppState.FOREGROUND, ForegroundTracker.state);

        activity.pause().saveInstanceState(new Bundle()).stop();
        // The state is checked only after the notification has arrived, since await returns only
        // then.
        assertTrue(await(() -> seen.size() == 2));
        assertEquals(Arrays.asList("On Foreground", "On Background"), seen);
        assertEquals(AppState.BACKGROUND, ForegroundTracker.state);
    }
}
