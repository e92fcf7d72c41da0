/*
 * Checks that turning connectivity listening on stores 1 under "bron" and makes a connectivity
 * broadcast produce an intent hit. Turning it off stores 0 and silences broadcasts, and turning it
 * on again while the flag is already 1 still yields a working receiver.
 */
package fr.allano.agent.companion;

import static com.zentatix.sdk.SdkHarness.awaitHits;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zentatix.sdk.SdkHarness;

import fr.allano.agent.companion.prefs.SharedPrefs;
import fr.allano.agent.companion.util.AppUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectionServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityListeningTest {
    @Test
    public void whileListeningAConnectivityBroadcastGivesAnIntentHit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A cached advertising id is stored first, so the first hit expected is the broadcast's.
        SharedPrefs.setString(app, "aaid", "cached-advertising-id");
        CollectionServer server = SdkHarness.server();
        AppUtil.setConnectivityListening(app, true);
        assertEquals(1, SharedPrefs.getInt(app, "bron", 0));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<CollectionServer.Hit> hits = awaitHits(server, 1);
        assertEquals("intent_compagnon", hits.get(0).vars.get("UNIVERS"));
        // The hit's page is the broadcast action string itself.
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, hits.get(0).vars.get("PAGE"));

        AppUtil.setConnectivityListening(app, false);
        assertEquals(0, SharedPrefs.getInt(app, "bron", 0));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The pause gives a stray hit time to arrive before asking for two hits and finding only
        // the first.
        Thread.sleep(1000);
        assertEquals(1, awaitHits(server, 2).size());

        // A flag left set by an earlier process, whose receiver is gone, registers a new one.
        SharedPrefs.setInt(app, "bron", 1);
        AppUtil.setConnectivityListening(app, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two hits in total: the first broadcast's and this one.
        assertEquals(2, awaitHits(server, 2).size());
    }
}
