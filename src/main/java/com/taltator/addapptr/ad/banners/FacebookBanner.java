/*
 * Loads a Facebook Audience Network banner unless GDPR consent for that network is withheld, in
 * which case a failure is reported and load returns false. Otherwise it strips a banner prefix
 * from the placement key, initializes the SDK if needed, picks one of three ad heights from the
 * requested size and starts an asynchronous load whose listener reports loaded, failed and clicked
 * events.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.module.TargetingInformation;

public class FacebookBanner extends BannerAd {

    private AdView adView;

    @Override
    public boolean load(Activity activity, String placementKey, BannerSize parentSize, TargetingInformation targetingInformation) {
        super.load(activity, placementKey, parentSize, targetingInformation);
        // Consent is checked only when ConsentHelper says it is required; any value other than
        // WITHHELD lets the load go ahead.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.");
            return false;
        } else {
            // Both prefixes are seven characters long, so a key such as Banner:123_456 becomes
            // 123_456; other casings are passed on unchanged.
            if (placementKey.startsWith("Banner:") || placementKey.startsWith("banner:")) {
                placementKey = placementKey.substring(7);
            }
            if (!AudienceNetworkAds.isInitialized(activity)) {
                AudienceNetworkAds.buildInitSettings(activity)
                        .initialize();
            }

            // Only the height is chosen here: 300x250 maps to 250, 768x90 and 320x100 to 90, and
            // every other size to 50.
            if (parentSize == BannerSize.Banner300x250) {
                adView = new AdView(activity, placementKey, AdSize.RECTANGLE_HEIGHT_250);
            } else if (parentSize == BannerSize.Banner768x90 || parentSize == BannerSize.Banner320x100) {
                adView = new AdView(activity, placementKey, AdSize.BANNER_HEIGHT_90);
            } else { // all other sizes and Banner320X53
                adView = new AdView(activity, placementKey, AdSize.BANNER_HEIGHT_50);
            }
            adView.loadAd(
                    adView.buildLoadAdConfig()
                            .withAdListener(createListener())
                            .build());
            
            // True means the request was started, not that an ad arrived; the outcome comes later
            // through the listener.
            return true;
        }

    }


    private AdListener createListener() {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                notifyListenerThatAdFailedToLoad(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click is reported as a pause followed by a click.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // do nothing
            }
        };
    }

    @Override
    public View getBannerView() {
        return adView;
    }

    @Override
    public void unloadInternal() {
        if (adView != null) {
            // The null check covers an unload after a consent failure, when no view was ever
            // created.
            adView.destroy();
        }

    }
}
