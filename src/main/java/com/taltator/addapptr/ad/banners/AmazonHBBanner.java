/*
 * Shows a banner won through a header-bidding request: a bid is requested first via
 * AmazonHBHelper, and only when it succeeds is a DTBAdView built, wrapped in a FrameLayout and
 * asked to render that bid. Load success or failure from either stage is reported through the
 * BannerAd notify methods, leaving the application counts as a click, and the bid price is kept
 * for getPrice.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdView;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.AmazonHBHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class AmazonHBBanner extends BannerAd {

    private DTBAdView adView;
    private FrameLayout bannerFrame;
    /**
     * Price of the winning bid, set in onSucceeded; it stays 0.0 until a bid succeeds.
     */
    private double price;

    @Override
    public boolean load(Activity activity, String placementKey, BannerSize parentSize, TargetingInformation targetingInformation) {
        super.load(activity, placementKey, parentSize, targetingInformation);
        // The requested size follows the parent with two corrections: Banner768x90 asks for width
        // 728 with its own height, and Banner320x53 asks for height 50 with its own width.
        return AmazonHBHelper.load(activity, placementKey, false, parentSize == BannerSize.Banner768x90 ? 728 : parentSize.getWidth(), parentSize == BannerSize.Banner320x53 ? 50 : parentSize.getHeight(), new AmazonHBHelper.LoadListener() {
            @Override
            public void onFailed(String reason) {
                notifyListenerThatAdFailedToLoad(reason);
            }

            @Override
            public void onSucceeded(String bidInfo, double price) {
                AmazonHBBanner.this.price = price;
                // The frame and view exist only after a bid arrives, so getBannerView returns null
                // before then.
                bannerFrame = new FrameLayout(activity);
                adView = new DTBAdView(activity, createListener());
                bannerFrame.addView(adView);
                adView.fetchAd(bidInfo);
            }
        });
    }

    private DTBAdBannerListener createListener() {
        return new DTBAdBannerListener() {
            @Override
            public void onAdLoaded(View view) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailed(View view) {
                notifyListenerThatAdFailedToLoad(null);
            }

            @Override
            public void onAdClicked(View view) {
                // do nothing
            }

            @Override
            public void onAdLeftApplication(View view) {
                // Leaving the app is reported as a pause followed by a click, since onAdClicked
                // does nothing.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdOpen(View view) {
                // do nothing
            }

            @Override
            public void onAdClosed(View view) {
                // do nothing
            }

            @Override
            public void onImpressionFired(View view) {
                // do nothing
            }
        };
    }

    @Override
    protected void unloadInternal() {
        // Only the references are cleared, so a later getBannerView returns null.
        adView = null;
        bannerFrame = null;
    }

    @Override
    public double getPrice() {
        return this.price;
    }

    @Override
    public View getBannerView() {
        return bannerFrame;
    }
}
