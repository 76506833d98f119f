// Stand-in for the Yandex Mobile Ads SDK: an interstitial shown as a plain dialog naming the
// network. A block id of the form "R-M-123456-7" fills, any other fails.
package com.yandex.mobile.ads.interstitial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

/**
 * This stub never fires onLeftApplication or onReturnedToApplication, which the SDK reports when a
 * click takes the user out of the app.
 */
public class InterstitialAd {
    private final Context context;
    private String blockId;
    private InterstitialAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (blockId != null && blockId.matches("R-M-\\d+-\\d+")) {
                loaded = true;
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(new AdRequestError("Invalid block id: " + blockId));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Yandex")
                .setMessage("Yandex interstitial")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (!destroyed) {
                        listener.onAdDismissed();
                    }
                })
                .show();
        listener.onAdShown();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
