/*
 * Wraps Yandex's BannerAdView as a BannerAd. Load builds the view with the network key as block
 * id, maps the requested size and builds an AdRequest. The request carries a location only when
 * consent allows it, plus keyword parameters reduced to one value per key. Results arrive through
 * the event listener, which passes load, failure and click on to the inherited notify methods.
 * getBannerView hands out the view, and unloadInternal destroys it.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.TargetingInformation;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YandexBanner extends BannerAd {

    /**
     * Null before the first load and after unloadInternal; getBannerView returns it unchanged.
     */
    private BannerAdView banner;

    @Override
    public boolean load(Activity currentDisplayingActivity, String networkKey, BannerSize size, TargetingInformation targetingInformation) {
        super.load(currentDisplayingActivity, networkKey, size, targetingInformation);
        banner = new BannerAdView(currentDisplayingActivity);
        banner.setBlockId(networkKey);
        // Four sizes are supported, and Banner320x53 is requested as 320x50. Any other size fails
        // at once and returns false before a request is built.
        switch (size) {
            case Banner320x53:
                banner.setAdSize(AdSize.BANNER_320x50);
                break;
            case Banner768x90:
                banner.setAdSize(AdSize.BANNER_728x90);
                break;
            case Banner300x250:
                banner.setAdSize(AdSize.BANNER_300x250);
                break;
            case Banner320x100:
                banner.setAdSize(AdSize.BANNER_320x100);
                break;
            default:
                notifyListenerThatAdFailedToLoad("Unsupported ad size requested.");
                return false;
        }
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        boolean consentRequired = ConsentHelper.isConsentRequired();
        // Location is sent when consent is not required, or when the Yandex consent is anything
        // other than WITHHELD. With consent required and withheld, the request has no location.
        boolean locationConsentGivenOrNotRequired = !consentRequired || ConsentHelper.getConsentForNetwork(AdNetwork.YANDEX) != NonIABConsent.WITHHELD;
        if (locationConsentGivenOrNotRequired) {
            Location location = LocationUtils.getLocation();
            // When no location is available, the request simply goes out without one.
            if (location != null) {
                adRequestBuilder.setLocation(location);
            }
        }

        if (targetingInformation.hasKeywordTargeting()) {
            // Yandex takes a map of single values, so the keyword lists are converted here
            Map<String, String> parameters = new HashMap<>();
            for (Map.Entry<String, List<String>> targeting : targetingInformation.getKeywordTargetingMap().entrySet()) {
                // Null or empty lists are skipped. For example, {"sport": ["golf", "tennis"],
                // "city": []} becomes {"sport": "golf"}.
                if (targeting.getValue() != null && !targeting.getValue().isEmpty()) {
                    // Currently we support only first item per key
                    parameters.put(targeting.getKey(), targeting.getValue().get(0));
                }
            }
            adRequestBuilder.setParameters(parameters);
        }

        // The listener is set before loadAd so the results of this request reach the wrapper.
        banner.setBannerAdEventListener(createListener());
        banner.loadAd(adRequestBuilder.build());
        // True only means the request was started; success or failure comes through the listener.
        return true;
    }

    private BannerAdEventListener createListener() {
        return new BannerAdEventListener() {
            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                notifyListenerThatAdFailedToLoad(adRequestError.getDescription());
            }

            @Override
            public void onAdLoaded() {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onLeftApplication() {
                // Leaving the app is the click signal here: the listener is asked to pause first,
                // then the click is reported.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onReturnedToApplication() {

            }
        };
    }

    @Override
    public View getBannerView() {
        return banner;
    }

    @Override
    protected void unloadInternal() {
        // The view is destroyed and dropped, so a second unload does nothing.
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
    }
}
