// Stand-in for the Google Mobile Ads SDK: an AdMob interstitial.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentAd;

public class InterstitialAd extends FullScreenContentAd {

    private InterstitialAd(AdRequest adRequest) {
        super(adRequest);
    }

    /**
     * The context goes unused here, while the SDK loads the ad with it.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        deliver(adUnitId, new InterstitialAd(adRequest), loadCallback);
    }

    public void show(Activity activity) {
        showDialog(activity, "Interstitial ad", null);
    }
}
