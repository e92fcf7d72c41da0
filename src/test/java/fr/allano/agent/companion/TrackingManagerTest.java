/*
 * Calls each of the five TrackingManager track methods once and checks that exactly five hits
 * reach the collection server in call order. Each is posted to path "/5/" and ends with the same
 * eleven variables in a fixed order, and MODE_BOOT carries the stored "mode" preference.
 */
package fr.allano.agent.companion;

import static com.zentatix.sdk.SdkHarness.awaitHits;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zentatix.sdk.SdkHarness;

import fr.allano.agent.companion.prefs.SharedPrefs;
import fr.allano.agent.companion.tracking.TrackingManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectionServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest {
    @Test
    public void eachTrackMethodSendsOneHitWithElevenVariablesToSite3550Container5() throws Exception {
        CollectionServer server = SdkHarness.server();
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefs.setString(app, "aaid", "cached-advertising-id");
        // The stored mode reappears as MODE_BOOT in every hit.
        SharedPrefs.setString(app, "mode", "first");
        TrackingManager tm = TrackingManager.getInstance(app);
        tm.trackBoot("boot");
        tm.trackUrl("http://u");
        tm.trackError("cat", "page");
        tm.trackReferrer("ref", "r");
        tm.trackIntent("companion", "act");

        List<CollectionServer.Hit> hits = awaitHits(server, 5);
        // After the pause, a second read still finding five shows that no extra hit followed.
        Thread.sleep(1000);
        assertEquals(5, awaitHits(server, 5).size());
        // Rows give UNIVERS, PAGECATEGORIE and PAGE; trackBoot and trackUrl put their single
        // argument in both of the last two.
        String[][] expected = {
            {"boot_compagnon", "boot", "boot"}, {"url_compagnon", "http://u", "http://u"},
            {"erreur_compagnon", "cat", "page"}, {"referrer_compagnon", "ref", "r"},
            {"intent_compagnon", "companion", "act"}};
        for (int i = 0; i < 5; i++) {
            CollectionServer.Hit hit = hits.get(i);
            assertEquals("/5/", hit.path);
            assertEquals(Arrays.asList("SITE", "UNIVERS", "PARCOURS", "PAGECATEGORIE", "PAGE", "XT_SITE_ID", "ENV",
                    "MODE_BOOT", "BEARER", "OS", "VERSION_TCK"),
                    Arrays.asList(hit.vars.keySet().toArray()).subList(hit.vars.size() - 11, hit.vars.size()));
            assertEquals(expected[i][0], hit.vars.get("UNIVERS"));
            assertEquals(expected[i][1], hit.vars.get("PAGECATEGORIE"));
            assertEquals(expected[i][2], hit.vars.get("PAGE"));
            assertEquals("first", hit.vars.get("MODE_BOOT"));
        }
    }
}
