/*
 * With no advertising id stored in preferences, merely creating the TrackingManager instance is
 * expected to send exactly one hit to the collection server, marked as a companion error.
 */
package fr.allano.agent.companion;

import static com.zentatix.sdk.SdkHarness.awaitHits;
import static org.junit.Assert.assertEquals;

import com.zentatix.sdk.SdkHarness;

import fr.allano.agent.companion.tracking.TrackingManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectionServer;

@RunWith(RobolectricTestRunner.class)
public class AdIdTaskTest {
    @Test
    public void withNoCachedIdTheMissingPlayServicesGiveAnErrorHit() throws Exception {
        CollectionServer server = SdkHarness.server();
        // No "aaid" preference is set first, unlike the other tracking tests, and obtaining the
        // instance is the only call this test makes.
        TrackingManager.getInstance(RuntimeEnvironment.getApplication());
        List<CollectionServer.Hit> hits = awaitHits(server, 1);
        assertEquals(1, hits.size());
        // The error hit has the category "companion" and names the failed step "GetAAIDError" as
        // its page.
        assertEquals("erreur_compagnon", hits.get(0).vars.get("UNIVERS"));
        assertEquals("companion", hits.get(0).vars.get("PAGECATEGORIE"));
        assertEquals("GetAAIDError", hits.get(0).vars.get("PAGE"));
    }
}
