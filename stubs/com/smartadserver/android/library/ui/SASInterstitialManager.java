// Stand-in for the Smart AdServer SDK: an interstitial shown as a plain dialog naming the network.
// It fills for a placement with positive site and format ids, or for a winning bid.
package com.smartadserver.android.library.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;

public class SASInterstitialManager {
    private final Context context;
    private final boolean fills;
    private InterstitialListener listener;
    private SASAdStatus adStatus = SASAdStatus.NOT_AVAILABLE;
    private boolean destroyed;

    public SASInterstitialManager(Context context, SASAdPlacement adPlacement) {
        this.context = context;
        fills = adPlacement.getSiteId() > 0 && adPlacement.getFormatId() > 0;
    }

    public SASInterstitialManager(Context context, SASBiddingAdResponse biddingAdResponse) {
        this.context = context;
        fills = biddingAdResponse != null;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (fills) {
                adStatus = SASAdStatus.READY;
                listener.onInterstitialAdLoaded(this, new SASAdElement());
            } else {
                listener.onInterstitialAdFailedToLoad(this, new Exception("No ad for this placement."));
            }
        });
    }

    public SASAdStatus getAdStatus() {
        return adStatus;
    }

    public void show() {
        if (adStatus != SASAdStatus.READY) {
            listener.onInterstitialAdFailedToShow(this, new Exception("No ad ready to show."));
            return;
        }
        adStatus = SASAdStatus.NOT_AVAILABLE;
        new AlertDialog.Builder(context)
                .setTitle("Smart AdServer")
                .setMessage("Smart AdServer interstitial")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onInterstitialAdDismissed(this))
                .show();
        listener.onInterstitialAdShown(this);
    }

    public void onDestroy() {
        destroyed = true;
        adStatus = SASAdStatus.NOT_AVAILABLE;
    }

    /**
     * This stub never calls onInterstitialAdVideoEvent or onInterstitialAdClicked, which the SDK
     * fires while the ad is on screen.
     */
    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager interstitialManager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager interstitialManager, Exception e);

        void onInterstitialAdShown(SASInterstitialManager interstitialManager);

        void onInterstitialAdVideoEvent(SASInterstitialManager interstitialManager, int event);

        void onInterstitialAdDismissed(SASInterstitialManager interstitialManager);

        void onInterstitialAdClicked(SASInterstitialManager interstitialManager);

        void onInterstitialAdFailedToShow(SASInterstitialManager interstitialManager, Exception e);
    }
}
