/*
 * Runs small core helpers under Robolectric: the variable store's handling of nulls and repeated
 * keys, the shared-preference helper with and without a context, the permission check, and the
 * event receiver's seeded random numbers.
 */
package com.evtelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.zentatix.sdk.AppVars;
import com.zentatix.sdk.EventReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void variableStoreIgnoresNullsAndKeepsTheFirstPositionOfAKey() {
        VariableStore store = new VariableStore();
        store.put("#A#", "1");
        store.put(null, "x");
        store.put("#B#", null);
        store.put("#C#", "3");
        // Putting a key again replaces its value but keeps its first position, so #A# still comes
        // before #C#, now holding one.
        store.put("#A#", "one");
        VariableStore copy = new VariableStore();
        copy.put("#Z#", "z");
        // addAll appends after the copy's own #Z#; the null key and null value put above were
        // never stored, so only three pairs show.
        copy.addAll(store);
        assertEquals("Vars:\n(#Z#: z)\n(#A#: one)\n(#C#: 3)\n", copy.toString());
        assertNull(copy.get(null));

        // AppVars built from the same store reads the replaced value and prints under its own
        // header.
        AppVars appVars = new AppVars(store);
        assertEquals("one", appVars.getValue("#A#"));
        assertEquals("AppVars:\n(#A#: one)\n(#C#: 3)\n", appVars.toString());
    }

    @Test
    public void sharedPrefsNeedAContextAndPermissionsMustBeGranted() {
        // Without a context nothing is written, so both reads give the empty string, even the one
        // made with the application.
        SharedPrefs.putValue("#K#", "v", null);
        assertEquals("", SharedPrefs.getValue("#K#", null));
        assertEquals("", SharedPrefs.getValue("#K#", app));
        SharedPrefs.putValue("#K#", "v", app);
        assertEquals("v", SharedPrefs.getValue("#K#", app));

        // Robolectric grants no permission until the shadow application is told to.
        assertFalse(PermissionChecker.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionChecker.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void nextRandomRepeatsForASeedAndIsNeverNegative() {
        EventReceiver receiver = EventReceiver.getInstance();
        receiver.setSeed(42);
        int first = receiver.nextRandom();
        receiver.setSeed(42);
        assertEquals(first, receiver.nextRandom());
        assertTrue(first >= 0);
    }
}
