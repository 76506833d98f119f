// Stand-in for the Criteo Publisher SDK: an interstitial loaded from a bid and shown as a plain
// dialog naming the network, opened from the application context given at init. A bid fills one interstitial only;
// a used bid gives no fill.
package com.criteo.publisher;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CriteoInterstitial {
    private CriteoInterstitialAdListener listener;
    private boolean adLoaded;

    public void setCriteoInterstitialAdListener(CriteoInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Bid bid) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean filled = bid != null && !bid.consumed;
            if (filled) {
                bid.consumed = true;
                adLoaded = true;
            }
            if (listener == null) {
                return;
            }
            if (filled) {
                listener.onAdReceived(this);
            } else {
                listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void show() {
        Context context = Criteo.getInstance().application;
        if (!adLoaded || context == null) {
            return;
        }
        adLoaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Criteo")
                .setMessage("Criteo interstitial")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                })
                .show();
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
