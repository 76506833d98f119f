// Stand-in for the Amazon Publisher Services (DTB) SDK: an interstitial filled from the bid info of
// a successful bid, shown as a plain dialog naming the network.
package com.amazon.device.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class DTBAdInterstitial {
    private final Context context;
    private final DTBAdInterstitialListener listener;
    private final TextView view;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.context = context;
        this.listener = listener;
        view = new TextView(context);
        view.setText("Amazon interstitial");
        view.setGravity(Gravity.CENTER);
    }

    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bidInfo != null && !bidInfo.isEmpty()) {
                listener.onAdLoaded(view);
            } else {
                listener.onAdFailed(view);
            }
        });
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Amazon")
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onAdClosed(view))
                .show();
        listener.onAdOpen(view);
        listener.onImpressionFired(view);
    }
}
