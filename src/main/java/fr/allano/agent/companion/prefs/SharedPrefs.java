/*
 * Thin static wrappers around the app's default shared preferences, which hold keys such as
 * "aaid", "mode", "sid", "bron" and the slots "i0" to "i99". Each method uses the application
 * context when it is given null. When no context exists or the store throws, a method does nothing
 * or returns its default. Writes go through apply, so later reads see the new value at once while
 * the disk write finishes in the background.
 */
package fr.allano.agent.companion.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.allano.agent.companion.MainApplication;

public final class SharedPrefs {

    public static void setBoolean(Context c, String keyId, boolean flag) {
        SharedPreferences prefs;
        SharedPreferences.Editor ed;

        try {
            // If MainApplication.getAppContext() also returns null, the write is dropped without
            // any signal to the caller.
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(c);
                ed = prefs.edit();
                ed.putBoolean(keyId, flag);
                // apply returns without waiting for disk and reports no failure, which matches the
                // empty catch below.
                ed.apply();
            }
        } catch (Exception e) {
        }
    }

    public static void setInt(Context c, String keyId, int value) {
        SharedPreferences prefs;
        SharedPreferences.Editor ed;

        try {
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(c);
                ed = prefs.edit();
                ed.putInt(keyId, value);
                ed.apply();
            }
        } catch (Exception e) {
        }
    }

    public static void setString(Context c, String keyId, String val) {
        SharedPreferences prefs;
        SharedPreferences.Editor ed;

        try {
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(c);
                ed = prefs.edit();
                ed.putString(keyId, val);
                ed.apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The default is fixed at false, so callers cannot tell a missing key from a stored false.
     */
    public static boolean getBoolean(Context c, String keyId) {
        boolean w = false;
        try {
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                w = PreferenceManager.getDefaultSharedPreferences(c).getBoolean(keyId, false);
            }
        } catch (Exception e) {
            w = false;
        }
        return w;
    }

    public static int getInt(Context c, String keyId, int defaultVal) {
        int i = defaultVal;
        try {
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                // A key that holds a value of another type, such as a string, makes getInt throw
                // ClassCastException, and the catch returns defaultVal.
                i = PreferenceManager.getDefaultSharedPreferences(c).getInt(keyId, defaultVal);
            }
        } catch (Exception e) {
            i = defaultVal;
        }
        return i;
    }

    /**
     * As with getInt, a key holding a non-string value yields defaultVal rather than throwing.
     */
    public static String getString(Context c, String keyId, String defaultVal) {
        String w = defaultVal;
        try {
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                w = PreferenceManager.getDefaultSharedPreferences(c).getString(keyId, defaultVal);
            }
        } catch (Exception e) {
            w = defaultVal;
        }
        return w;
    }

    public static void remove(Context c, String keyId) {
        SharedPreferences prefs;
        SharedPreferences.Editor ed;

        try {
            if (c == null) {
                c = MainApplication.getAppContext();
            }
            if (c != null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(c);
                ed = prefs.edit();
                // Removing a key that is absent has no effect; afterwards the getters return their
                // defaults for that key.
                ed.remove(keyId);
                ed.apply();
            }
        } catch (Exception e) {
        }
    }
}
