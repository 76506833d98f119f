// Stand-in for the AppLovin SDK: shows a loaded interstitial as a plain dialog naming the network.
package com.applovin.adview;

import android.app.AlertDialog;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;

/**
 * The click listener is kept but never called, unlike the AppLovin SDK, which reports clicks on
 * the ad.
 */
public class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdClickListener(AppLovinAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void showAndRender(AppLovinAd ad) {
        new AlertDialog.Builder(context)
                .setTitle("AppLovin")
                .setMessage("AppLovin interstitial")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
