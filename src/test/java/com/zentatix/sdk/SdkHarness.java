package com.zentatix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.CollectionServer;

/** Shared by the tests: the stand-in server, the local notifications, and waiting on both. */
public final class SdkHarness {
    public static final long TIMEOUT = 10_000;

    private SdkHarness() {}

    private static CollectionServer server;

    /** The stand-in server, started on first use and left running until this test JVM ends. */
    public static synchronized CollectionServer server() throws Exception {
        if (server == null) {
            server = new CollectionServer(System.getProperty("javax.net.ssl.trustStore"),
                    System.getProperty("javax.net.ssl.trustStorePassword"));
        }
        return server;
    }

    /** A connected network of the given type, as the connectivity service reports it. */
    public static NetworkInfo network(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /** Records the actions of the local notifications that the SDK sends from now on. */
    public static List<String> recordNotifications(Context context, String... actions) {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction("TCNotification: " + action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                seen.add(intent.getAction().substring("TCNotification: ".length()));
            }
        }, filter);
        return seen;
    }

    /** Runs the main looper until the condition holds; false when it still fails after TIMEOUT. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Waits, running the main looper, until the server holds count hits, and returns them. */
    public static List<CollectionServer.Hit> awaitHits(CollectionServer server, int count) throws InterruptedException {
        List<CollectionServer.Hit> hits = new ArrayList<>();
        await(() -> {
            try {
                hits.clear();
                hits.addAll(server.awaitHits(count, 20));
                return hits.size() >= count;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        return hits;
    }
}
