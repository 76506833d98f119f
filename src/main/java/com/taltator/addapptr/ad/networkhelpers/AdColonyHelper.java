/*
 * Collects AdColony zone ids from downloaded ad ids and configures the AdColony SDK for one app
 * id, with GDPR consent settings. State lives in two static fields: the app id first configured
 * and the set of zones seen so far. configure passes only the zones gathered before it runs, so
 * every onNewAdIdDownloaded call should come first. ParsedKey splits a colon-separated ad id into
 * a rewarded flag, app id and zone id.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.app.Activity;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.module.Logger;

import java.util.HashSet;
import java.util.Set;

public class AdColonyHelper {

    // App id AdColony was configured with; configuring again with a different one is rejected
    private static String appIdInUse = null;
    /**
     * List of Zone IDs that are used by requested NetworkKeys. It is required to properly configure AdColony SDK on initialization.
     */
    private static final Set<String> usedZoneIds = new HashSet<>();

    /**
     * A key with fewer than two colon parts is logged and dropped, not rethrown; a repeated zone
     * is kept once by the set.
     */
    public static void onNewAdIdDownloaded(String adId) {
        try {
            ParsedKey parsedKey = new ParsedKey(adId);
            usedZoneIds.add(parsedKey.getZoneId());
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdColonyHelper.class, "Wrong ad id for AdColony downloaded: " + adId);
            }
        }
    }

    public static void configure(Activity activity, String appId) throws Exception {
        // The first call, or any later call with the same app id, passes and configures again; a
        // different app id throws and the stored id is left unchanged.
        if (null != appIdInUse && !appIdInUse.equals(appId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdColonyHelper.class, "AdColony already initialized with different appId. Check your network key configuration.");
            }
            throw new Exception("AdColony already initialized with different appId.");
        }
        appIdInUse = appId;

        AdColonyAppOptions appOptions = new AdColonyAppOptions()
                .setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, ConsentHelper.isConsentRequired());
        // An IAB consent string wins; without one, the AdColony non-IAB consent maps WITHHELD to
        // "0" and OBTAINED to "1", and any other value sets no consent string.
        String consentString = ConsentHelper.getConsentString();
        if (null != consentString) {
            appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, consentString);
        } else if (ConsentHelper.getConsentForNetwork(AdNetwork.ADCOLONY) == NonIABConsent.WITHHELD) {
            appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "0");
        } else if (ConsentHelper.getConsentForNetwork(AdNetwork.ADCOLONY) == NonIABConsent.OBTAINED) {
            appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1");
        }
        // The zone array is a snapshot taken at this moment.
        AdColony.configure(activity, appOptions, appId, usedZoneIds.toArray(new String[0]));
    }

    /**
     * Adcolony AdId consist of 3 parts (or only the last 2, without the rewarded flag):
     * 1. isRewarded flag (String - "RewardedVideo" or empty).
     * 2. APP_ID used to initialize Adcolony SDK (String)
     * 3. ZONE_ID for ad placement (String)
     */
    public static class ParsedKey {
        private boolean isRewarded;
        private String appId;
        private String zoneId;

        public ParsedKey(String adId) throws Exception {
            // For example, "RewardedVideo:app1:zoneA" gives rewarded, app1, zoneA, while
            // "app1:zoneA" gives not rewarded. Parts beyond the third are ignored. split drops
            // trailing empty strings, so "app1:" has one part and throws.
            String[] adIdParts = adId.split(":");
            if (adIdParts.length > 2) {
                // The match is exact and case-sensitive; an empty or other first part means not
                // rewarded.
                isRewarded = adIdParts[0].equals("RewardedVideo");
                appId = adIdParts[1];
                zoneId = adIdParts[2];
            } else if (adIdParts.length > 1) {
                isRewarded = false;
                appId = adIdParts[0];
                zoneId = adIdParts[1];
            } else {
                throw new Exception("Not enough ad id parts for AdColony");
            }

        }

        public boolean isRewarded() {
            return isRewarded;
        }

        public String getAppId() {
            return appId;
        }

        public String getZoneId() {
            return zoneId;
        }
    }
}
