/*
 * Static helpers that store strings in one private preferences file and log an error instead of
 * failing on a null context.
 */
package com.evtelin.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class SharedPrefs {
    public static void putValue(String key, String value, Context contextApp) {
        if (contextApp == null) {
            Logger.getInstance().log("Trying to retrieve information from the shared preferences with a null context", Log.ERROR);
            return;
        }
        SharedPreferences prefs = contextApp.getSharedPreferences("MySharedPreferencesTC", Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getValue already sees the value.
        edit.apply();
    }

    public static String getValue(String key, Context contextApp) {
        if (contextApp == null) {
            Logger.getInstance().log("Trying to retrieve information from the shared preferences with a null context", Log.ERROR);
            return "";
        }
        SharedPreferences myPrefs = contextApp.getSharedPreferences("MySharedPreferencesTC", Context.MODE_PRIVATE);
        // A missing key yields an empty string, the same as the null-context case, so callers
        // cannot tell the two apart.
        return myPrefs.getString(key, "");
    }
}
