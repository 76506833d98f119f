/*
 * Wraps Smaato's banner widget as a BannerAd. Load sets up the Smaato SDK and reads the ad space
 * id from the network key, then builds a BannerView on the current activity and asks for the
 * matching Smaato size. Results arrive later through the event listener, which passes load,
 * failure, click and expiry on to the inherited notify methods. getBannerView hands out the view,
 * and unloadInternal destroys it.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.SmaatoHelper;
import com.taltator.addapptr.module.TargetingInformation;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

public class SmaatoBanner extends BannerAd {

    /**
     * Null before the first load and after unloadInternal; getBannerView returns it unchanged, so
     * callers can get null.
     */
    private BannerView bannerView;

    public SmaatoBanner() {
    }

    @Override
    public boolean load(Activity currentDisplayingActivity, String networkKey, BannerSize size, TargetingInformation targetingInformation) {
        super.load(currentDisplayingActivity, networkKey, size, targetingInformation);

        // An exception from SDK setup, id extraction or view creation becomes a failure
        // notification with the exception's message, and load returns false instead of throwing.
        try {
            String adSpaceId = SmaatoHelper
                    .initAndExtractAdSpaceId(networkKey, getActivity().getApplication());

            bannerView = new BannerView(getActivity());
            // The listener is set before loadAd so the results of the request below reach this
            // wrapper.
            bannerView.setEventListener(createEventListener());

            // Each supported size maps to the nearest Smaato size. For example, Banner320x53 is
            // requested as a 320x50 ad. Any other size fails.
            if (size.equals(BannerSize.Banner320x53)) {
                bannerView.loadAd(adSpaceId, BannerAdSize.XX_LARGE_320x50);
            } else if (size.equals(BannerSize.Banner300x250)) {
                bannerView.loadAd(adSpaceId, BannerAdSize.MEDIUM_RECTANGLE_300x250);
            } else if (size.equals(BannerSize.Banner768x90)) {
                bannerView.loadAd(adSpaceId, BannerAdSize.LEADERBOARD_728x90);
            } else {
                notifyListenerThatAdFailedToLoad("Unsupported ad size requested.");
                return false;
            }
            // True only means the request was started; the outcome comes later through onAdLoaded
            // or onAdFailedToLoad.
            return true;
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    protected void unloadInternal() {
        if (bannerView != null) {
            // The view is destroyed and dropped, so a second unload does nothing and the next load
            // builds a new view.
            bannerView.destroy();
            bannerView = null;
        }
    }

    private BannerView.EventListener createEventListener() {
        return new BannerView.EventListener() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
                notifyListenerThatAdFailedToLoad(bannerError.toString());
            }

            // Impressions are not passed on to the listener.
            @Override
            public void onAdImpression(BannerView bannerView) {

            }

            @Override
            public void onAdClicked(BannerView bannerView) {
                // A click first asks the listener to pause and then reports the click, in that
                // order.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdTTLExpired(BannerView bannerView) {
                notifyListenerThatAdExpired();
            }
        };
    }
}
