/*
 * Sends analytics hits through a server-side tracker owned by one process-wide instance built on
 * the application context. The constructor reads a cached advertising ID from preference "aaid".
 * When none is stored, it starts AdIdTask, whose worker thread queries the advertising ID client
 * and whose main-thread callback writes the result into the advertisingId field. Each track method
 * reads the stored "mode" and the current bearer from NetworkUtil, sets the tracker variables and
 * fires executeDefault.
 */
package fr.allano.agent.companion.tracking;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zentatix.sdk.ServerSideTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import fr.allano.agent.companion.MainApplication;
import fr.allano.agent.companion.prefs.SharedPrefs;
import fr.allano.agent.companion.util.Log2;
import fr.allano.agent.companion.util.NetworkUtil;

public class TrackingManager {

    /**
     * Created lazily by getInstance; it stays null when no context could be found, so a later call
     * tries again.
     */
    private static TrackingManager instance;
    private ServerSideTracker tracker;
    private Context context;
    private final int siteId = 3550;
    private final int containerId = 5;
    private final boolean enabled = true;
    private String advertisingId = "";

    /**
     * Receives the application context from getInstance, so the long-lived singleton holds no
     * activity.
     */
    private TrackingManager(Context c) {
        context = c;
        tracker = new ServerSideTracker(siteId, containerId, c);
        tracker.enableBackground();

        if (TextUtils.isEmpty(advertisingId)) {
            try {
                // Reuses an ID persisted by AdIdTask. Only IDs longer than 12 characters are ever
                // stored, so after a placeholder such as "limited" each new process fetches again.
                advertisingId = SharedPrefs.getString(c, "aaid", "");
                if (TextUtils.isEmpty(advertisingId)) {
                    // AA Id is null so try to retrieve it from GAS API...
                    fetchAdvertisingId();
                }
            } catch (Exception e) {
                // This failure leaves "exception3" in the field, which sets it apart from
                // "exception2" in fetchAdvertisingId and "exception1" in the worker.
                advertisingId = "exception3";
            }
        }
    }

    /**
     * Returns the shared instance and creates it on the first call. The argument's application
     * context comes first, with MainApplication's as the fallback. If neither exists, or
     * construction throws, the result is null and the next call retries.
     */
    public static TrackingManager getInstance(Context c) {
        try {
            if (instance == null) {
                Context ac = c.getApplicationContext();
                if (ac == null) {
                    ac = MainApplication.getAppContext();
                }
                if (ac != null) {
                    instance = new TrackingManager(ac);
                }
            }
        } catch (Exception e) {
            instance = null;
        }
        return instance;
    }

    /**
     * Each track method sets the same eleven keys, varying only the universe label and the two
     * page fields, then calls executeDefault(). They are synchronized because AdIdTask reports
     * its error from the worker thread.
     */
    public synchronized void trackBoot(String page) {
        if (!enabled) {
            return;
        }

        // "mode" and the bearer are read fresh on every hit, so changes apply to the next event;
        // mode is "" when unset, and bearer may be "WIFI", "4G" or "EXCEPTION" when offline.
        String mode = SharedPrefs.getString(context, "mode", "");
        String bearer = NetworkUtil.getBearer(context);

        tracker.addVar("#SITE#", "B.Custo");
        tracker.addVar("#UNIVERS#", "boot_compagnon");
        tracker.addVar("#PARCOURS#", mode);
        tracker.addVar("#PAGECATEGORIE#", page);
        tracker.addVar("#PAGE#", page);
        tracker.addVar("#XT_SITE_ID#", "XT_SITE_ID_PLACEHOLDER");
        tracker.addVar("#ENV#", "PROD");
        tracker.addVar("#MODE_BOOT#", mode);
        tracker.addVar("#BEARER#", bearer);
        tracker.addVar("#OS#", "Android");
        tracker.addVar("#VERSION_TCK#", "1");

        tracker.executeDefault();
    }

    public synchronized void trackUrl(String url) {
        if (!enabled) {
            return;
        }

        String mode = SharedPrefs.getString(context, "mode", "");
        String bearer = NetworkUtil.getBearer(context);

        tracker.addVar("#SITE#", "B.Custo");
        // The url fills both the page category and the page key.
        tracker.addVar("#UNIVERS#", "url_compagnon");
        tracker.addVar("#PARCOURS#", mode);
        tracker.addVar("#PAGECATEGORIE#", url);
        tracker.addVar("#PAGE#", url);
        tracker.addVar("#XT_SITE_ID#", "XT_SITE_ID_PLACEHOLDER");
        tracker.addVar("#ENV#", "PROD");
        tracker.addVar("#MODE_BOOT#", mode);
        tracker.addVar("#BEARER#", bearer);
        tracker.addVar("#OS#", "Android");
        tracker.addVar("#VERSION_TCK#", "1");

        tracker.executeDefault();
    }

    /**
     * Here category goes to the page category key and page to the page key, so the two can
     * differ, unlike trackBoot and trackUrl.
     */
    public synchronized void trackError(String category, String page) {
        if (!enabled) {
            return;
        }

        String mode = SharedPrefs.getString(context, "mode", "");
        String bearer = NetworkUtil.getBearer(context);

        tracker.addVar("#SITE#", "B.Custo");
        tracker.addVar("#UNIVERS#", "erreur_compagnon");
        tracker.addVar("#PARCOURS#", mode);
        tracker.addVar("#PAGECATEGORIE#", category);
        tracker.addVar("#PAGE#", page);
        tracker.addVar("#XT_SITE_ID#", "XT_SITE_ID_PLACEHOLDER");
        tracker.addVar("#ENV#", "PROD");
        tracker.addVar("#MODE_BOOT#", mode);
        tracker.addVar("#BEARER#", bearer);
        tracker.addVar("#OS#", "Android");
        tracker.addVar("#VERSION_TCK#", "1");

        tracker.executeDefault();
    }

    public synchronized void trackReferrer(String category, String page) {
        if (!enabled) {
            return;
        }

        String mode = SharedPrefs.getString(context, "mode", "");
        String bearer = NetworkUtil.getBearer(context);

        tracker.addVar("#SITE#", "B.Custo");
        // Same layout as trackError; only the universe label differs.
        tracker.addVar("#UNIVERS#", "referrer_compagnon");
        tracker.addVar("#PARCOURS#", mode);
        tracker.addVar("#PAGECATEGORIE#", category);
        tracker.addVar("#PAGE#", page);
        tracker.addVar("#XT_SITE_ID#", "XT_SITE_ID_PLACEHOLDER");
        tracker.addVar("#ENV#", "PROD");
        tracker.addVar("#MODE_BOOT#", mode);
        tracker.addVar("#BEARER#", bearer);
        tracker.addVar("#OS#", "Android");
        tracker.addVar("#VERSION_TCK#", "1");

        tracker.executeDefault();
    }

    public synchronized void trackIntent(String category, String page) {
        if (!enabled) {
            return;
        }

        String mode = SharedPrefs.getString(context, "mode", "");
        String bearer = NetworkUtil.getBearer(context);

        tracker.addVar("#SITE#", "B.Custo");
        // Same layout as trackError and trackReferrer, labelled for intents.
        tracker.addVar("#UNIVERS#", "intent_compagnon");
        tracker.addVar("#PARCOURS#", mode);
        tracker.addVar("#PAGECATEGORIE#", category);
        tracker.addVar("#PAGE#", page);
        tracker.addVar("#XT_SITE_ID#", "XT_SITE_ID_PLACEHOLDER");
        tracker.addVar("#ENV#", "PROD");
        tracker.addVar("#MODE_BOOT#", mode);
        tracker.addVar("#BEARER#", bearer);
        tracker.addVar("#OS#", "Android");
        tracker.addVar("#VERSION_TCK#", "1");

        tracker.executeDefault();
    }

    /**
     * Starts the lookup and returns at once. The field changes later, in onPostExecute, so reads
     * just after this call still see the old value. If starting the task throws, the field becomes
     * "exception2".
     */
    public void fetchAdvertisingId() {
        try {
            AdIdTask adIdTask = new AdIdTask();
            adIdTask.execute();
        } catch (Exception e) {
            advertisingId = "exception2";
        }
    }

    /**
     * Declared as an inner class so that its callbacks can write the enclosing instance's field
     * and call trackError.
     */
    public class AdIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // This local shadows the outer field; the outer one changes only through
            // storeAdvertisingId.
            String advertisingId = "";

            try {
                Context ctx = MainApplication.getAppContext();
                if (ctx != null) {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                    if (adInfo != null) {
                        advertisingId = adInfo.getId();
                        boolean isLimited = adInfo.isLimitAdTrackingEnabled();
                        Log2.logInfo("GAA", "I : " + advertisingId + " LIM : " + isLimited);
                        if (!isLimited) {
                            if (TextUtils.isEmpty(advertisingId)) {
                                Log2.logInfo("GAA", "AA is Null");
                                advertisingId = "notfound1";
                            }
                        } else {
                            Log2.logInfo("GAA", "AA use is Limited by User");
                            advertisingId = "limited";
                        }
                        // The length test rejects "limited" (7 characters) and "notfound1" (9), so
                        // only a real ID, usually a 36-character UUID string, is cached under
                        // "aaid".
                        if (!TextUtils.isEmpty(advertisingId)) {
                            if (advertisingId.length() > 12) {
                                SharedPrefs.setString(ctx, "aaid", advertisingId);
                            }
                        }
                    } else {
                        advertisingId = "notfound2";
                    }
                } else {
                    advertisingId = "notfound3";
                }
            } catch (Exception e) {
                // Reports the failure through the enclosing TrackingManager from this worker
                // thread before the placeholder is returned.
                trackError("companion", "GetAAIDError");
                advertisingId = "exception1";
            }

            return advertisingId;
        }

        @Override
        protected void onPostExecute(String aaId) {
            storeAdvertisingId(aaId);
        }

        protected void storeAdvertisingId(String aaId) {
            TrackingManager.this.advertisingId = aaId;
        }
    }
}
