/*
 * Adapts a Yandex interstitial to the FullscreenAd lifecycle. load uses the placement key as the
 * block id, adds the device location when consent allows it and flattened keyword targeting, then
 * starts the request. The listener turns Yandex callbacks into base-class notifications, while
 * showInternal and unloadInternal act on the single interstitial field.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.location.Location;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.TargetingInformation;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YandexFullscreen extends FullscreenAd {
    private InterstitialAd interstitial;

    @Override
    public boolean load(Activity activity, String placementKey, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, placementKey, bannerSize, targetingInformation);
        // Each load creates a fresh InterstitialAd and replaces any previous one in the field.
        interstitial = new InterstitialAd(activity);
        interstitial.setBlockId(placementKey);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Location is added when consent is not required at all, or when the Yandex non-IAB
        // consent is anything but WITHHELD; a null location is left out.
        if (!ConsentHelper.isConsentRequired() || ConsentHelper.getConsentForNetwork(AdNetwork.YANDEX) != NonIABConsent.WITHHELD) {
            Location deviceLocation = LocationUtils.getLocation();
            if (deviceLocation != null) {
                adRequestBuilder.setLocation(deviceLocation);
            }
        }
        // Only the first value of each keyword list is kept, and null or empty lists are skipped;
        // for example {sport: [tennis, golf], x: []} becomes {sport: tennis}.
        if (targetingInformation.hasKeywordTargeting()) {
            HashMap<String, String> stringParameters = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : targetingInformation.getKeywordTargetingMap().entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    stringParameters.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            adRequestBuilder.setParameters(stringParameters);
        }

        interstitial.setInterstitialAdEventListener(createListener());
        interstitial.loadAd(adRequestBuilder.build());
        // True only means the request was started; the result arrives through the listener.
        return true;
    }

    private InterstitialAdEventListener createListener() {
        return new InterstitialAdEventListener() {

            @Override
            public void onAdLoaded() {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                notifyListenerThatAdFailedToLoad(adRequestError.getDescription());
            }

            @Override
            public void onAdShown() {
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onAdDismissed() {
                fallbackNotifyListenerThatAdWasDismissed();
            }

            // Leaving the application is reported as the click.
            @Override
            public void onLeftApplication() {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onReturnedToApplication() {

            }
        };
    }

    @Override
    protected boolean showInternal() {
        // The ad is shown only once Yandex reports it loaded; otherwise false means nothing was
        // shown.
        if (interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }
        return false;
    }

    @Override
    protected void unloadInternal() {
        // The null check lets unload run before any load or twice in a row; nulling the field
        // means the next load starts from a new ad.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }
}
