/*
 * Writes SDK messages to logcat and can subscribe to the SDK's local notifications. log drops any
 * message whose severity is below LogConfig's level and prints the rest one logcat entry per line.
 * register stores the application context once and subscribes the singleton to a fixed set of
 * notification actions. onReceive logs each action only while logNotifications is true, and the
 * stop notification removes every subscription.
 */
package com.evtelin.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Process-wide receiver that prints SDK notifications to logcat under the ZentaTix tag.
 */
public class Logger extends BroadcastReceiver {
    @SuppressLint("StaticFieldLeak")
    private static volatile Logger instance;
    /**
     * Set by the first register call. onReceive later uses it to reach the same
     * LocalBroadcastManager when unregistering.
     */
    private volatile Context appContext;

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    private Logger() {}

    private void printLines(String message, int priority) {
        // Splitting makes a message such as "a\nb" appear as two entries under the same tag, each
        // with the given priority.
        String[] lines = message.split("\n");
        for(String line: lines)
            Log.println(priority, "ZentaTix", line);
    }

    public void log(String message, int severity) {
        // The severity also serves as the logcat priority passed to Log.println.
        if (severity >= LogConfig.getLogLevel())
            printLines(message, severity);
    }

    /**
     * While false, received notifications are not logged, and only the stop action has any effect.
     */
    private Boolean logNotifications = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals("TCNotification: Stopping SDK")) {
            // One unregister call removes this receiver from all sixteen actions subscribed in
            // register.
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
            return;
        }

        if (logNotifications)
            log("Notification: " + intent.getAction(), Log.INFO);
    }

    public void register(Context appContext) {
        // Guarded by appContext so that a second call does not add the same filters again and
        // cause duplicate deliveries.
        if (this.appContext == null) {
            this.appContext = appContext;

            LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(appContext);
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: Hit Sent"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: HTTP Request"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: HTTP Request Sent"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: HTTP Request Error"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: HTTP Response"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: Internet Up"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: Internet Down"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: Internet Changed"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: LocationAvailable"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: LocationUnavailable"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: Low Battery"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: Battery Available"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: On Background"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: On Foreground"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: IDFA Available"));
            localBroadcast.registerReceiver(this, new IntentFilter("TCNotification: Stopping SDK"));
        }
    }
}
