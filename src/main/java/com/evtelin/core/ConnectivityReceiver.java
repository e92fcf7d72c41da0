/*
 * Tracks whether the device has network access and turns changes into local notifications. Once
 * constructed, the receiver already listens on the local broadcast bus for the SDK stop
 * notification, and register() also subscribes it to system connectivity broadcasts. Each system
 * broadcast re-reads the active network and hands it to onNetworkChanged. That method compares it
 * with the cached connected flag, so the up and down notifications fire only on transitions. The
 * stop notification detaches the receiver from both sources.
 */
package com.evtelin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Last state recorded by onNetworkChanged, starting false. It can differ from isConnected(),
     * which asks the system directly each time.
     */
    Boolean connected;
    private final Context context;
    private Boolean disabled = false;

    public ConnectivityReceiver(Context mContext) {

        context = mContext;
        // The local subscription is made here rather than in register(), so the stop notification
        // reaches this object even if it never subscribed to system broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("TCNotification: Stopping SDK"));
        setConnected(false);
        // Must be set before register() or unregister() run, because both unbox this Boolean.
        registered = false;
        connectionType = "Connection Type Unavailable";
    }

    public Boolean isConnected() {
        if (disabled) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    private Boolean registered;

    /**
     * The flag makes repeated calls subscribe only once.
     */
    public void register() {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, intentFilter);
            registered = true;
        }
    }

    /**
     * The local subscription is always dropped. The system one is dropped only when registered,
     * because Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    private void notifyInternetUp() {
        Intent intent = new Intent("TCNotification: Internet Up");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void notifyInternetDown() {
        Intent intent = new Intent("TCNotification: Internet Down");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void notifyInternetChanged() {
        Intent intent = new Intent("TCNotification: Internet Changed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private String connectionType;

    /**
     * Trace: with connected false, a connected network sends Changed, then Up, and sets the flag.
     * A second connected event sends only Changed. A disconnected or null network while connected
     * sends Changed, then Down. A null network leaves connectionType at its previous value.
     */
    public void onNetworkChanged(NetworkInfo networkInfo) {
        notifyInternetChanged();
        if (networkInfo != null) {
            connectionType = networkInfo.getTypeName();
            if (networkInfo.isConnected()) {
                if (!connected) {
                    notifyInternetUp();
                    setConnected(true);
                }
            }
            else
                if (connected) {
                    notifyInternetDown();
                    setConnected(false);
                }
        }
        else {
            if (connected) {
                notifyInternetDown();
                setConnected(false);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The stop check comes first because local notifications and system connectivity actions
        // both arrive through this one method.
        if (intent.getAction() != null && intent.getAction().equals("TCNotification: Stopping SDK")) {
            unregister();
            return;
        }

        // Uses the context supplied with the broadcast rather than the stored one.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        onNetworkChanged(cm.getActiveNetworkInfo());
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }
}
