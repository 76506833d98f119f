// Stand-in for the Google Mobile Ads SDK: an Ad Manager interstitial.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentAd;

public class AdManagerInterstitialAd extends FullScreenContentAd {

    private AdManagerInterstitialAd(AdManagerAdRequest adRequest) {
        super(adRequest);
    }

    /**
     * The context goes unused here, while the SDK loads the ad with it.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest, AdManagerInterstitialAdLoadCallback loadCallback) {
        deliver(adUnitId, new AdManagerInterstitialAd(adRequest), loadCallback);
    }

    public void show(Activity activity) {
        showDialog(activity, "Interstitial ad", null);
    }
}
