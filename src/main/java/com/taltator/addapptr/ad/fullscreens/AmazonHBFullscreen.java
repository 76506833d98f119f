/*
 * Loading runs in two asynchronous steps: the helper's bid request comes first, and only on
 * success is the interstitial created and fetched. The bid price is kept for getPrice.
 * Interstitial callbacks are passed on to the inherited notify methods, and the leave-application
 * event counts as the click.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.view.View;

import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.AmazonHBHelper;
import com.taltator.addapptr.module.TargetingInformation;

/**
 * Amazon header-bidding fullscreen. A bid is requested through AmazonHBHelper first, and the
 * interstitial is fetched with the bid info of a successful bid.
 */
public class AmazonHBFullscreen extends FullscreenAd {

    private DTBAdInterstitial interstitial;
    /**
     * Price of the last successful bid. It stays 0.0 until a bid succeeds and unloadInternal does
     * not reset it.
     */
    private double price;

    public AmazonHBFullscreen() {
    }

    @Override
    public boolean load(Activity currentDisplayingActivity, String networkKey, BannerSize size, TargetingInformation targetingInformation) {
        super.load(currentDisplayingActivity, networkKey, size, targetingInformation);

        // The helper's result is returned as is, so true only means the bid request started.
        return AmazonHBHelper.load(currentDisplayingActivity, networkKey, true, 0, 0, new AmazonHBHelper.LoadListener() {
            @Override
            public void onSucceeded(String bidInfo, double price) {
                AmazonHBFullscreen.this.price = price;
                // The interstitial is created only after a successful bid, using the activity
                // captured at load time.
                interstitial = new DTBAdInterstitial(currentDisplayingActivity, createListener());
                interstitial.fetchAd(bidInfo);
            }

            @Override
            public void onFailed(String errorMsg) {
                notifyListenerThatAdFailedToLoad(errorMsg);
            }
        });
    }

    private DTBAdInterstitialListener createListener() {
        return new DTBAdInterstitialListener() {
            @Override
            public void onAdLoaded(View view) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailed(View view) {
                // A failed fetch reaches the listener with no error message.
                notifyListenerThatAdFailedToLoad(null);
            }

            @Override
            public void onAdLeftApplication(View view) {
                // Leaving the app counts as the click; onAdClicked itself is ignored.
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdOpen(View view) {
                notifyListenerPauseForAd();
                // The listener is asked to pause before the ad is reported as shown.
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onAdClosed(View view) {
                fallbackNotifyListenerThatAdWasDismissed();
            }

            @Override
            public void onImpressionFired(View view) {
            }

            @Override
            public void onAdClicked(View view) {
            }
        };
    }

    @Override
    protected void unloadInternal() {
        // Only the reference is dropped here.
        interstitial = null;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    protected boolean showInternal() {
        // Returns true once show has been called; the opening itself is reported later through
        // onAdOpen.
        interstitial.show();
        return true;
    }
}
