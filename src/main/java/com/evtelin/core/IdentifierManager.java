/*
 * Keeps the SDK's identity values in a process-wide VariableStore: a persistent per-install id,
 * plus the advertising id with its tracking flags. init stores the application context once and
 * then starts the advertising id lookup on a background thread through Google Play services. When
 * the services are missing, the lookup fails or the user limits ad tracking, it falls back to a
 * placeholder and marks tracking as off. When the thread finishes, it broadcasts the advertising
 * id locally and derives #TC_NORMALIZED_ID# from it or from the SDK id.
 */
package com.evtelin.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class IdentifierManager {
    @SuppressLint("StaticFieldLeak")
    private static volatile IdentifierManager instance;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static IdentifierManager getInstance() {
        if (instance == null) {
            synchronized (IdentifierManager.class) {
                if (instance == null) {
                    instance = new IdentifierManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shared across threads: the lookup thread writes to it while callers may be reading it.
     */
    public VariableStore variables = new VariableStore();
    private Context appContext;

    private IdentifierManager() {}

    public void init(Context appContext) {
        // Only the first call with a non-null context takes effect. Later calls, even with a
        // different context, are ignored and do not restart the lookup.
        if (this.appContext == null) {
            this.appContext = appContext;
            start();
        }
    }

    private void start() {
        // The SDK id loads on the caller's thread first, so the advertising id lookup, which runs
        // on its own thread, always finds it when it normalizes the id.
        loadSdkId();
        fetchAdvertisingId();
    }

    // Uses the SDK id when no real advertising id is available
    private void normalizeId() {
        // Compares with the same literal that useDefaultIdfa writes, so every fallback path yields
        // the SDK id.
        if (getVariable("#TC_IDFA#").equals("00000000-0000-0000-0000-000000000000"))
            setVariable("#TC_NORMALIZED_ID#", getVariable("#TC_SDK_ID#"));
        else
            setVariable("#TC_NORMALIZED_ID#", getVariable("#TC_IDFA#"));
    }

    private void loadSdkId() {
        String sdkId = SharedPrefs.getValue("#TC_SDK_ID#", appContext);
        // getValue returns an empty string for both a missing key and a null context, so either
        // case creates a new random id. With a null context, putValue does not store it, so a
        // different id is made on the next run.
        if (sdkId == null || sdkId.isEmpty()) {
            sdkId = UUID.randomUUID().toString();
            SharedPrefs.putValue("#TC_SDK_ID#", sdkId, appContext);
        }
        setVariable("#TC_SDK_ID#", sdkId);
    }

    private void fetchAdvertisingId() {
        // The Play services lookup blocks, so it runs on its own thread instead of holding up the
        // thread that called init.
        Thread idfaQueryThread = new Thread() {
            @Override
            public void run() {
                queryAdvertisingId();
            }
        };
        idfaQueryThread.start();
    }

    void useDefaultIdfa() {
        setVariable("#TC_IDFA#", "00000000-0000-0000-0000-000000000000");
        setVariable("#TC_LIMIT_USER_TRACKING_ENABLED#", "true");
        setVariable("#TC_IS_TRACKING_ENABLED#", "false");
    }

    void queryAdvertisingId() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
            AdvertisingIdClient.Info idInfo = null;
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                Logger.getInstance().log("Error in getting IDFA, setting to default: " + e.getMessage(), Log.ASSERT);
                useDefaultIdfa();
            }
            if (idInfo != null) {
                if (idInfo.isLimitAdTrackingEnabled()) {
                    useDefaultIdfa();
                } else {
                    setVariable("#TC_IDFA#", idInfo.getId());
                    setVariable("#TC_LIMIT_USER_TRACKING_ENABLED#", "false");
                    setVariable("#TC_IS_TRACKING_ENABLED#", "true");
                }
            } else {
                useDefaultIdfa();
            }
        } else
            useDefaultIdfa();

        // The broadcast goes out before normalizeId runs, so a receiver reading #TC_NORMALIZED_ID#
        // right away sees whatever value was set before this lookup.
        Intent intent = new Intent("TCNotification: IDFA Available");
        intent.putExtra("idfa", getVariable("#TC_IDFA#"));
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        normalizeId();
    }

    public void setVariable(String key, String value) {
        variables.put(key, value);
    }

    public String getVariable(String key) {
        // Returns null for a key that was never set.
        return variables.get(key);
    }
}
