/*
 * Describes the current network for tracking and connection checks. getBearer returns a short
 * label for the active connection, and isConnected tells whether that connection is up and not
 * roaming. Both use MainApplication's context when given null, and both return a neutral value,
 * "EXCEPTION" or false, instead of throwing.
 */
package fr.allano.agent.companion.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import fr.allano.agent.companion.MainApplication;

public final class NetworkUtil {

    /**
     * The possible results are "WIFI", a mobile generation label, "INCONNU" for an unknown radio,
     * and "NOTLISTED" plus the radio code for other mobile types. "NOTRETRIEVED" covers other
     * connection types or no context, and "EXCEPTION" covers a failure.
     */
    public static String getBearer(Context c) {
        String bearer = "NOTRETRIEVED";
        try {
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

                // getActiveNetworkInfo returns null when there is no active network, so this line
                // throws and the catch returns "EXCEPTION".
                int networkType = cm.getActiveNetworkInfo().getType();

                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    bearer = "WIFI";
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager gsm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                    // Only LTE, GPRS, EDGE, UMTS and HSDPA are mapped; for example, HSPA+ (code
                    // 15) yields "NOTLISTED15".
                    int radio = gsm.getNetworkType();
                    switch (radio) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            bearer = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            bearer = "INCONNU";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            bearer = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            bearer = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            bearer = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            bearer = "3G";
                            break;
                        default:
                            bearer = "NOTLISTED" + radio;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Log2.logDebug("NetworkUtil", "Error when trying to fetch bearer. NullPointerException caught. Error : " + e);
            Log2.logDebug("NetworkUtil", "Usually this issue is raised because no bearer is available yet. Doesn't need to report");
            bearer = "EXCEPTION";
        }
        return bearer;
    }

    /**
     * An active mobile connection while roaming yields false, as does any exception; the logging
     * lines do not affect the result.
     */
    public static boolean isConnected(Context c) {
        boolean connected = false;
        try {
            Log2.logDebug("NetworkUtil", "isConnected");
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                ConnectivityManager cm = (ConnectivityManager) c
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    Log2.logDebug("NetworkUtil", ni.getType() + "-----" + ni.isConnected() + "-----" + ni.isRoaming());
                } else {
                    Log2.logDebug("NetworkUtil", "NetworkInfo NULL");
                }
                Log2.logWarning("test", "ni is not null : " + (ni != null));
                if (ni != null) {
                    Log2.logWarning("test", "ni is Connected : " + ni.isConnected());
                    Log2.logWarning("test", "ni.toString() : " + ni.toString());
                }
                if (ni != null) {
                    Log2.logWarning("test", "ni.isConnected() = " + ni.isConnected() + " - ni.isRoaming() = " + ni.isRoaming() + " - ni.getDetailedState() = " + ni.getDetailedState());
                } else {
                    Log2.logWarning("test", "ni == null");
                }
                if ((ni != null && ni.isConnected() && !ni.isRoaming())) {
                    connected = true;
                }

            } else {
                Log2.logDebug("NetworkUtil", "context null");
            }
        } catch (Exception e) {
            Log2.logError("IC", e);
        }
        return connected;
    }

}
