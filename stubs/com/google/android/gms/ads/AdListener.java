// Stand-in for the Google Mobile Ads SDK: listener for the events of an AdLoader.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }
}
