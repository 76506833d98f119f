/*
 * Loads a Huawei native ad. load starts the SDK, sets the global non-personalized option from
 * consent, builds a loader with a loaded-ad listener and an event listener, and sends a plain
 * request. The loaded listener stores the ad, copies the text assets and the icon URI, sets the
 * type to VIDEO when the ad has video, and reports the load. attachToLayout binds the ad only to a
 * NativeView container; unloadInternal destroys the ad. Readiness means an ad is stored; expiry is
 * never reported.
 */
package com.taltator.addapptr.ad.nativeads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

public class HuaweiNativeAd extends NativeAd {

    /**
     * Stays UNKNOWN unless the loaded ad has video; no other value is set here.
     */
    private NativeAd.Type type = NativeAd.Type.UNKNOWN;

    /**
     * Null until onNativeAdLoaded; both attachToLayout and unloadInternal act on it.
     */
    private com.huawei.hms.ads.nativead.NativeAd globalNativeAd;

    @Override
    public boolean load(Activity context, String adUnitIdentifier, BannerSize requestedBannerSize, TargetingInformation targetingInformation) {
        super.load(context, adUnitIdentifier, requestedBannerSize, targetingInformation);

        HwAds.init(context);
        // Example: with consent required and withheld for this network, the option is 1
        // (non-personalized); in every other case, including when consent is not required, it is
        // 0. The options are global to HwAds, so later requests get them too.
        HwAds.setRequestOptions(ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(getConfig()
                    .getNetwork()) == NonIABConsent.WITHHELD ? HwAds.getRequestOptions().toBuilder()
                    .setNonPersonalizedAd(1)
                    .build() : HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(0).build());

        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(context, adUnitIdentifier);
        builder.setNativeAdLoadedListener(createNativeAdLoadedListener());
        builder.setAdListener(createAdListener());

        // Default native options, with nothing customized.
        NativeAdLoader nativeAdLoader = builder.setNativeAdOptions(new NativeAdConfiguration.Builder()
                .build())
                .build();
        // The AdParam is empty, so none of the targeting information reaches Huawei; true only
        // means the request was sent.
        nativeAdLoader.loadAd(new AdParam.Builder().build());
        return true;
    }

    @Override
    public void unloadInternal() {
        super.unloadInternal();

        if (globalNativeAd != null) {
            globalNativeAd.destroy();
        }
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public boolean isReady() {
        return globalNativeAd != null;
    }

    @Override
    public View getBrandingLogo() {
        return null;
    }

    @Override
    public NativeAd.Type getAdType() {
        return type;
    }

    @Override
    public void attachToLayout(ViewGroup adContainer, View clickableView, View optionalMediaView, View optionalImpressionView) {
        super.attachToLayout(adContainer, clickableView, optionalMediaView, optionalImpressionView);

        if (adContainer instanceof NativeView) {
            NativeView nativeAdView = (NativeView) adContainer;
            // The ad is set on the view as is; if the load has not finished, globalNativeAd is
            // still null here.
            nativeAdView.setNativeAd(globalNativeAd);
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Failed to attach Huawei Native Ad to layout. Passed views do not " +
                        "match Huawei requirements.");
            }
        }
    }

    private com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener createNativeAdLoadedListener() {
        return new com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(com.huawei.hms.ads.nativead.NativeAd nativeAd) {
                // Stored first, so the asset reads below and isReady both see the new ad.
                globalNativeAd = nativeAd;

                // Setting all supported (and available) assets.
                trySetTextAsset("headline", globalNativeAd.getTitle());
                trySetTextAsset("description", globalNativeAd.getDescription());
                trySetTextAsset("cta", globalNativeAd.getCallToAction());
                trySetTextAsset("advertiser", globalNativeAd.getAdSource());

                if (globalNativeAd.getIcon() != null) {
                    // The icon's URI string goes in through the text helper, which skips it when
                    // null.
                    trySetTextAsset("icon", globalNativeAd.getIcon().getUri()
                            .toString());
                }

                if (globalNativeAd.getVideoOperator().hasVideo()) {
                    type = Type.VIDEO;
                }

                notifyListenerThatAdWasLoaded();
            }
        };
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                // The failure message carries only the numeric code, as in "error code: 3".
                notifyListenerThatAdFailedToLoad("error code: " + errorCode);
                super.onAdFailed(errorCode);
            }

            @Override
            public void onAdClicked() {
                // Pause is reported before the click, as in the other adapters.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
                super.onAdClicked();
            }
        };
    }

    private void trySetTextAsset(String assetName, CharSequence text) {
        if (text != null) {
            setAsset(assetName, text.toString());
        }
    }
}
