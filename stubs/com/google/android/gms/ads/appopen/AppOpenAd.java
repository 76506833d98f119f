// Stand-in for the Google Mobile Ads SDK: an app-open ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentAd;

public class AppOpenAd extends FullScreenContentAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private final int orientation;

    private AppOpenAd(AdRequest adRequest, int orientation) {
        super(adRequest);
        this.orientation = orientation;
    }

    /**
     * The context goes unused here, while the SDK loads the ad with it.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoadCallback loadCallback) {
        deliver(adUnitId, new AppOpenAd(adRequest, orientation), loadCallback);
    }

    public void show(Activity activity) {
        showDialog(activity, orientation == APP_OPEN_AD_ORIENTATION_PORTRAIT ? "App open ad (portrait)" : "App open ad (landscape)", null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
