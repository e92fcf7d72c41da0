/*
 * Reports whether the screen is interactive by asking the power service on API 28 and above; on
 * older releases it answers true without any system call.
 */
package fr.allano.agent.companion.display;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class DisplayUtil {

    private static final CharSequence channelName = "companion_channel_name";

    public static boolean isScreenOn(Context c) {
        // Below API 28 the screen is always considered on
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            PowerManager powerManager = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
            return powerManager.isInteractive();
        }

        return true;
    }
}
