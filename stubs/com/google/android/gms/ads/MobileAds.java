// Stand-in for the Google Mobile Ads SDK: initialisation, and the rules every load follows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public final class MobileAds {
    private static final String TAG = "MobileAds";
    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i(TAG, "Google Mobile Ads initialized");
        }
    }

    /**
     * An ad unit id is filled when it is not empty and holds no whitespace.
     */
    static boolean isWellFormedAdUnitId(String adUnitId) {
        return adUnitId != null && adUnitId.matches("\\S+");
    }

    static LoadAdError noFill(String adUnitId) {
        return new LoadAdError("No fill for ad unit \"" + adUnitId + "\"");
    }

    static String networkName(AdRequest adRequest) {
        return adRequest instanceof AdManagerAdRequest ? "Google Ad Manager" : "Google AdMob";
    }
}
