/*
 * Helpers for building tracking URLs, keeping a registry of package slots and switching
 * connectivity listening. buildUrl adds the advertising ID, a timestamp, the device model and a
 * site ID to a base URL. It takes the site ID from the argument, then from the "sid" preference
 * written by SiteIdResolver, then from a fixed default. setConnectivityListening keeps the "bron"
 * preference and the static receiver reference in step.
 */
package fr.allano.agent.companion.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import fr.allano.agent.companion.MainApplication;
import fr.allano.agent.companion.prefs.SharedPrefs;
import fr.allano.agent.companion.receivers.NetworkReceiver;
import fr.allano.agent.companion.tracking.TrackingManager;

public class AppUtil {

    /**
     * The receiver registered by this process; it is null after deactivation, or in a new process
     * even when "bron" is still 1.
     */
    private static NetworkReceiver connectivityReceiver;

    /**
     * Nothing is URL-encoded: aaId and Build.MODEL are appended as they are. Every added parameter
     * begins with "&", so a url without a query part gets no "?".
     */
    public static String buildUrl(Context c, String url, String aaId, int siteID) {
        String murl = "" + url;
        if (TextUtils.isEmpty(aaId)) {
            // aaId is empty use url as is
        } else {
            if (murl.contains("bytel_device_id=")) {
                // Example: "...&bytel_device_id=aaid" gives the tail "bytel_device_id=aaid". That
                // tail loses its 16-character key and becomes "aaid=" followed by aaId, so the
                // placeholder's value names the parameter. The tail runs to the end of the URL.
                String bytelDeviceIdString = murl.substring(murl.indexOf("bytel_device_id="));
                Log2.logInfo("ModU", "bytelDeviceIdString : " + bytelDeviceIdString);
                String res = bytelDeviceIdString.substring(16) + "=" + aaId;
                murl = murl.replace(bytelDeviceIdString, res);
            } else {
                murl += "&" + "aaid" + "=" + aaId;
            }
            Log2.logInfo("ModU", "AAID : " + murl);
        }

        // The millisecond timestamp makes each built URL differ from the last.
        murl += "&ts=" + String.valueOf(System.currentTimeMillis());
        Log2.logInfo("ModU", "TS : " + murl);

        // Append phone model
        murl += "&model=" + Build.MODEL;
        Log2.logInfo("ModU", "Model : " + murl);

        // Zero means not given; the stored "sid" also reads 0 when SiteIdResolver never found a
        // match.
        if (siteID == 0) {
            // siteId not given as an argument: use the stored one
            siteID = SharedPrefs.getInt(c, "sid", 0);
        } else {
            // siteID given as an argument takes precedence over url content site id
        }

        Log2.logInfo("ModU", "SiteID : " + siteID);
        if (siteID != 0) {
            if (murl.contains("siteId=")) {
                // siteId exists in url. Get its value
                int siteIdPlaceHolderIndex = murl.indexOf("siteId=");
                // "siteId=" is 7 characters long, so 11 covers the key plus four more. For
                // example, "siteId=1234" becomes "siteId=9722" when the resolved ID is 9722.
                String siteIdString = murl.substring(siteIdPlaceHolderIndex, siteIdPlaceHolderIndex + 11);
                Log2.logInfo("ModU", "siteIdString : " + siteIdString);
                // siteIdString is in url but siteID has precedence
                murl = murl.replace(siteIdString, "siteId=" + siteID);
            } else {
                murl += "&" + "siteId" + "=" + siteID;
            }
        } else {
            if (murl.contains("siteId=")) {
                // siteId exists in url. Get its value
                int siteIdPlaceHolderIndex = murl.indexOf("siteId=");
                String siteIdString = murl.substring(siteIdPlaceHolderIndex, siteIdPlaceHolderIndex + 11);
                Log2.logInfo("ModU", "siteIdString : " + siteIdString);
                // With no site ID from any source, the fixed value 9511 replaces the same
                // four-character span or is appended.
                murl = murl.replace(siteIdString, "siteId=" + "9511");
            } else {
                murl += "&" + "siteId" + "=" + "9511";
            }
        }
        Log2.logInfo("ModU", "URL : " + murl);
        return murl;
    }

    /**
     * Slots are the preferences "i0" to "i99", each holding a package name; the first empty one is
     * returned. The result is also 0 when all hundred slots are used, when no context exists or
     * when a read throws.
     */
    public static int findFreeSlot(Context c) {
        try {
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                for (int i = 0; i < 100; i++) {
                    String pkgName = SharedPrefs.getString(c, "i" + i, "");
                    if (pkgName.equals("")) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            Log2.logError("FNFS", e);
        }

        return 0;
    }

    public static boolean isPackageInstalled(Context c, String packageName) {
        boolean found = false;
        try {
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                // getPackageInfo throws NameNotFoundException for an absent package; the catch
                // logs it and false is returned.
                PackageInfo pi = c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    found = true;
                }
            } else {
                // Reached only when no context was available at all; the package name is reported
                // as the error category.
                TrackingManager tk = TrackingManager.getInstance(c);
                tk.trackError(packageName, "Context Null");
            }
        } catch (Exception e) {
            Log2.logError("PI", e);
        }
        return found;
    }

    /**
     * Registration is skipped only while the stored "bron" flag is set and this process holds the
     * receiver, so a flag left set by an earlier process registers a new one.
     */
    public static void setConnectivityListening(Context c, boolean activate) {
        try {
            if (activate) {
                // Activate connectivity listening mechanisms
                if (!isConnectivityListening(c) || connectivityReceiver == null) {
                    // The flag is written before registration. If registerReceiver then throws,
                    // "bron" stays 1 with no receiver held, and the next activation registers
                    // again because connectivityReceiver is null.
                    storeConnectivityListening(c, true);
                    // Register Network Receiver
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // Screen-on broadcasts are added only on API 28 and above, the same threshold
                    // DisplayUtil uses.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                        filter.addAction(Intent.ACTION_SCREEN_ON);
                    }
                    filter.setPriority(100);
                    connectivityReceiver = new NetworkReceiver();
                    c.registerReceiver(connectivityReceiver, filter);
                }
            } else {
                // Desactivate connectivity listening mechanisms
                if (connectivityReceiver != null) {
                    // The receiver is unregistered only if this process holds one, but the flag
                    // below is cleared in every case.
                    c.unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                }
                storeConnectivityListening(c, false);
            }
        } catch (Exception e) {
            Log2.logError("ENR", e);
        }
    }

    private static boolean isConnectivityListening(Context c) {
        Log2.logInfo("FetchUtil", " : " + SharedPrefs.getInt(c, "bron", 0));
        // The state is stored as the int 1 or 0 rather than as a boolean.
        return (SharedPrefs.getInt(c, "bron", 0) == 1);
    }

    private static void storeConnectivityListening(Context c, boolean activate) {
        if (activate) {
            SharedPrefs.setInt(c, "bron", 1);
        } else {
            // Desactivate connectivity listening mechanisms
            SharedPrefs.setInt(c, "bron", 0);
        }
    }
}
