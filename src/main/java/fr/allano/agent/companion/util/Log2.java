/*
 * Passes error, warning, debug and info messages to android.util.Log only in debug builds; in
 * release builds every method returns without logging, though callers still build their message
 * strings.
 */
package fr.allano.agent.companion.util;

import android.util.Log;

import fr.allano.agent.companion.BuildConfig;

public class Log2 {
    public static void logError(String tag, Exception ex) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, ex.toString(), ex);
        }
    }

    public static void logWarning(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.w(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, message);
        }
    }
}
