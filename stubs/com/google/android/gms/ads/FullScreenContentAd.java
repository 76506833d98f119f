// Stand-in for the Google Mobile Ads SDK: what the fullscreen formats share. A load answers on the
// main looper; show puts up a plain dialog naming the network.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Showing puts up an alert dialog and reports only shown, impression and dismissed, never a click
 * or a failure to show, unlike the Google Mobile Ads SDK, which renders the ad full screen and
 * reports those events too.
 */
public abstract class FullScreenContentAd {
    private final String networkName;
    private FullScreenContentCallback fullScreenContentCallback;

    protected FullScreenContentAd(AdRequest adRequest) {
        networkName = MobileAds.networkName(adRequest);
    }

    protected static <AdT extends FullScreenContentAd> void deliver(final String adUnitId, final AdT ad, final AdLoadCallback<AdT> loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.isWellFormedAdUnitId(adUnitId)) {
                    loadCallback.onAdLoaded(ad);
                } else {
                    loadCallback.onAdFailedToLoad(MobileAds.noFill(adUnitId));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Shown and impression are reported once the dialog is up. Closing it runs onClose first and
     * then reports the dismissal.
     */
    protected final void showDialog(Activity activity, String format, final Runnable onClose) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(networkName)
                .setMessage(format)
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onClose != null) {
                    onClose.run();
                }
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
        dialog.show();
    }
}
