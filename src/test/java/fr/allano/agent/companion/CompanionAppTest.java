/*
 * Exercises the app's static helpers under Robolectric with no server involved. URL building and
 * site-id lookup follow the shadowed device model, free-slot search reads "i<n>" preferences, and
 * bearer, connectivity and screen state follow shadowed system services. Several calls pass a null
 * context and still expect real results.
 */
package fr.allano.agent.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.zentatix.sdk.SdkHarness;

import fr.allano.agent.companion.display.DisplayUtil;
import fr.allano.agent.companion.prefs.SharedPrefs;
import fr.allano.agent.companion.util.AppUtil;
import fr.allano.agent.companion.util.NetworkUtil;
import fr.allano.agent.companion.util.SiteIdResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CompanionAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void androidStartsMainApplicationFromTheManifest() {
        assertTrue(app instanceof MainApplication);
        // getAppContext must return the very instance Robolectric created from the manifest.
        assertSame(app, MainApplication.getAppContext());
    }

    @Test
    public void buildUrlAppendsOrPlacesTheAdvertisingIdAndPicksTheSiteId() {
        ShadowBuild.setModel("Pixel 9");
        // With siteId 0, the id is appended as "aaid", then a numeric timestamp, the model and a
        // siteId; for "Pixel 9" that siteId is 9511, though the resolver below returns 0 for this
        // model.
        assertTrue(AppUtil.buildUrl(app, "p?x=1", "abc", 0).matches("p\\?x=1&aaid=abc&ts=\\d+&model=Pixel 9&siteId=9511"));
        // A nonzero siteId overwrites the existing siteId value in place, "bytel_device_id=adid"
        // becomes "adid=abc", and no siteId is appended at the end.
        assertTrue(AppUtil.buildUrl(null, "p?siteId=1234&bytel_device_id=adid", "abc", 5678)
                .matches("p\\?siteId=5678&adid=abc&ts=\\d+&model=Pixel 9"));
        assertEquals(0, SiteIdResolver.resolveSiteId(app));

        ShadowBuild.setModel("SM-G930F");
        assertEquals(9719, SiteIdResolver.resolveSiteId(null));
        // An empty advertising id adds no id parameter, and with siteId 0 the resolver's 9719 is
        // appended for this model.
        assertTrue(AppUtil.buildUrl(app, "p?x=1", "", 0).matches("p\\?x=1&ts=\\d+&model=SM-G930F&siteId=9719"));
    }

    @Test
    public void findFreeSlotSkipsTakenSlotsAndInstalledPackagesAreFound() {
        SharedPrefs.setString(app, "i0", "a.b");
        SharedPrefs.setString(app, "i1", "c.d");
        // Slots 0 and 1 already hold package names, so the first free index is 2.
        assertEquals(2, AppUtil.findFreeSlot(null));
        assertTrue(AppUtil.isPackageInstalled(null, app.getPackageName()));
        assertFalse(AppUtil.isPackageInstalled(app, "com.unknown.pkg"));
    }

    @Test
    public void bearerAndConnectionFollowTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(SdkHarness.network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        assertEquals("WIFI", NetworkUtil.getBearer(app));
        assertTrue(NetworkUtil.isConnected(null));

        NetworkInfo mobile = SdkHarness.network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        mobile.setRoaming(true);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", NetworkUtil.getBearer(app));
        // A roaming mobile network reports its LTE type as "4G" but does not count as connected.
        assertFalse(NetworkUtil.isConnected(app));

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the bearer falls back to the literal "EXCEPTION".
        assertEquals("EXCEPTION", NetworkUtil.getBearer(app));
        assertFalse(NetworkUtil.isConnected(app));

        assertTrue(DisplayUtil.isScreenOn(app));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertFalse(DisplayUtil.isScreenOn(app));
    }
}
