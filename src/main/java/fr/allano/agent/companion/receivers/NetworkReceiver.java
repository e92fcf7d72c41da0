package fr.allano.agent.companion.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.allano.agent.companion.display.DisplayUtil;
import fr.allano.agent.companion.tracking.TrackingManager;
import fr.allano.agent.companion.util.NetworkUtil;

/**
 * Reports connectivity changes and screen-on broadcasts while the device is online and its
 * screen is on.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtil.isConnected(context) && DisplayUtil.isScreenOn(context)) {
            TrackingManager tk = TrackingManager.getInstance(context);
            if (tk != null) {
                tk.trackIntent("companion", intent.getAction());
            }
        }
    }
}
