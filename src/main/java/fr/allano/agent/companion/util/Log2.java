package fr.allano.agent.companion.util;

import android.util.Log;

import fr.allano.agent.companion.BuildConfig;

/**
 * Every method checks BuildConfig.DEBUG, so release builds log nothing; the first argument is the
 * log tag.
 */
public class Log2 {
    public static void logError(String endLEvel, Exception ex) {
        if (BuildConfig.DEBUG) {
            Log.e(endLEvel, ex.toString(), ex);
        }
    }

    public static void logWarning(String endLEvel, String strUrl) {
        if (BuildConfig.DEBUG) {
            Log.w(endLEvel, strUrl);
        }
    }

    public static void logDebug(String endLEvel, String strUrl) {
        if (BuildConfig.DEBUG) {
            Log.d(endLEvel, strUrl);
        }
    }

    public static void logInfo(String endLEvel, String strUrl) {
        if (BuildConfig.DEBUG) {
            Log.i(endLEvel, strUrl);
        }
    }
}
