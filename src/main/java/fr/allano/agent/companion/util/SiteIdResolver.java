/*
 * Looks up the device's exact Build.MODEL string in a fixed table of site IDs. A match is stored
 * in the "sid" preference, where AppUtil.buildUrl reads it, and is then returned. Unknown models,
 * a missing context or any failure return 0 without touching the stored value, so an ID saved
 * earlier stays in place.
 */
package fr.allano.agent.companion.util;

import android.content.Context;

import fr.allano.agent.companion.MainApplication;
import fr.allano.agent.companion.prefs.SharedPrefs;

import java.util.HashMap;

public final class SiteIdResolver {

    public static int resolveSiteId(Context c) {
        HashMap<String, String> localIDs;
        String devModel = "";
        int siteIdInt = 0;

        if (c == null) {
            c = MainApplication.getAppContext();
        }
        if (c == null) {
            return 0;
        }

        try {
            devModel = android.os.Build.MODEL;
            // The table is rebuilt on every call. Lookup is exact and case-sensitive, so a model
            // reported with another suffix or casing falls through to 0.
            localIDs = new HashMap<String, String>();

            localIDs.put("SM-G318H", "9715");
            localIDs.put("SM-G935F", "9690");
            localIDs.put("SM-G930F", "9719");
            localIDs.put("SM-G928F", "9720");
            localIDs.put("SM-G925F", "9721");
            localIDs.put("SM-G920F", "9722");
            localIDs.put("SM-G903F", "9694");
            localIDs.put("SM-G800F", "9692");
            localIDs.put("SM-G900F", "9691");
            localIDs.put("GT-I9505", "9695");
            localIDs.put("SM-N910F", "9696");
            localIDs.put("SM-N7505", "9723");
            localIDs.put("SM-N9005", "9698");

            localIDs.put("SM-J710F", "9714");
            localIDs.put("SM-J320FN", "9724");
            localIDs.put("SM-J120FN", "9699");
            localIDs.put("SM-G531F", "9725");
            localIDs.put("SM-G530FZ", "9700");
            localIDs.put("SM-G361F", "9727");
            localIDs.put("SM-G850F", "9697");
            localIDs.put("SM-A510F", "9726");
            localIDs.put("SM-A500FU", "9701");
            localIDs.put("SM-A310F", "9728");
            localIDs.put("SM-A300FU", "9702");

            localIDs.put("LG-K350", "9703");
            localIDs.put("LG-H850", "9704");

            localIDs.put("HUAWEI CUN-L21", "9705");
            localIDs.put("HUAWEI VNS-L31", "9712");
            localIDs.put("EVA-L09", "9707");
            localIDs.put("HTC One M9", "9706");
            localIDs.put("HTC Desire 825", "9710");
            localIDs.put("HTC Desire 820", "9708");
            localIDs.put("HTC Desire 626", "9709");
            localIDs.put("HTC Desire 530", "9711");
            localIDs.put("HTC 10", "9713");

            if (localIDs.containsKey(devModel)) {
                String siteID = localIDs.get(devModel);

                try {
                    // A table value that fails to parse leaves siteIdInt at 0, which the next
                    // check treats as no match.
                    siteIdInt = Integer.valueOf(siteID);
                } catch (NumberFormatException nfe) {
                }

                if (siteIdInt != 0) {
                    // In case site id for local phone is found then store it
                    SharedPrefs.setInt(c, "sid", siteIdInt);

                    return siteIdInt;
                }
            }
        } catch (Exception e) {
            Log2.logError("localIDs", e);
        }

        // Reached for unknown models and after any exception.
        return 0;
    }
}
