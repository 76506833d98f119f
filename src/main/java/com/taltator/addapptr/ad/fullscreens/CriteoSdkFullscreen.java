/*
 * Loads a Criteo interstitial through a bid. load prepares its arguments with CriteoSdkHelper and
 * asks Criteo for a bid on the ad unit. Only when the bid's price reaches the configured floor
 * does it create a CriteoInterstitial and load it with that bid. The interstitial's listener turns
 * Criteo events into the FullscreenAd notifications, with shown reported when the ad opens rather
 * than when show is called. The bid price is kept and returned by getPrice.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;

import com.criteo.publisher.Bid;
import com.criteo.publisher.BidResponseListener;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitial;
import com.criteo.publisher.CriteoInterstitialAdListener;
import com.criteo.publisher.model.InterstitialAdUnit;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.CriteoSdkHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class CriteoSdkFullscreen extends FullscreenAd {

    private CriteoInterstitial interstitial;
    /**
     * Price of the last bid received, stored even when that bid is then rejected for being below
     * the floor.
     */
    private double price;

    @Override
    public boolean load(Activity activity, String moduleInfo, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, moduleInfo, size, targetingInformation);

        final CriteoSdkHelper.CriteoSdkArguments arguments;
        // Any exception from preparing the arguments fails the load with its message, and no bid
        // is requested.
        try {
            arguments = CriteoSdkHelper.initAndPrepareCriteoSdkArguments(moduleInfo, activity.getApplication());
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        InterstitialAdUnit adUnit = new InterstitialAdUnit(arguments.getAdUnit());

        // The bid arrives asynchronously, so load returns true before the outcome is known.
        Criteo.getInstance().loadBid(adUnit, new BidResponseListener() {
            @Override
            public void onResponse(final Bid bid) {
                if (bid != null) {
                    price = bid.getPrice();
                    // Only a strictly lower price is rejected: with a floor of 1.0, a bid of 0.8
                    // fails and a bid of exactly 1.0 goes on to load.
                    if (price < arguments.getFloorPrice()) {
                        notifyListenerThatAdFailedToLoad("Floor price not reached.");
                        return;
                    }
                    interstitial = new CriteoInterstitial();
                    interstitial.setCriteoInterstitialAdListener(createListener());
                    interstitial.loadAd(bid);
                } else {
                    notifyListenerThatAdFailedToLoad("No bid available from CriteoSDK");
                }
            }
        });

        return true;
    }

    private CriteoInterstitialAdListener createListener() {
        return new CriteoInterstitialAdListener() {
            @Override
            public void onAdReceived(CriteoInterstitial interstitial) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailedToReceive(CriteoErrorCode criteoErrorCode) {
                notifyListenerThatAdFailedToLoad("Obtained error code " + criteoErrorCode);
            }

            @Override
            public void onAdOpened() {
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onAdClosed() {
                fallbackNotifyListenerThatAdWasDismissed();
            }

            @Override
            public void onAdClicked() {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdLeftApplication() {

            }
        };
    }

    @Override
    protected boolean showInternal() {
        // The isAdLoaded check keeps show from being called before onAdReceived has fired for this
        // interstitial.
        if (interstitial != null && interstitial.isAdLoaded()) {
            interstitial.show();
            return true;
        }
        return false;
    }

    @Override
    protected void unloadInternal() {
        if (interstitial != null) {
            // Detaching the listener stops later Criteo events from reaching this ad's listener;
            // the interstitial object itself is kept.
            interstitial.setCriteoInterstitialAdListener(null);
        }
    }

    @Override
    public double getPrice() {
        return price;
    }
}
