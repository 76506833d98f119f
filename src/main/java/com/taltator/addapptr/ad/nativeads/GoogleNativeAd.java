/*
 * Shared base for Google native ad adapters. load builds an AdLoader with a listener for failures
 * and opens and a listener for loaded native ads, then leaves building and sending the request to
 * the subclass's prepareRequestAndPerformLoad. The loaded listener copies the text assets, the
 * icon, the first image and the rating, stores the ad and reports the load. attachToLayout binds
 * the stored ad only to a NativeAdView container, and unloadInternal destroys both the ad and the
 * view. Readiness means a loaded ad is held; expiry is never reported.
 */
package com.taltator.addapptr.ad.nativeads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

public abstract class GoogleNativeAd extends NativeAd {
    /**
     * Null until onNativeAdLoaded stores an ad and again after unload; isReady reports whether it
     * is set.
     */
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;
    /**
     * Kept from attachToLayout so unloadInternal can destroy the view.
     */
    private NativeAdView nativeAdView;

    @Override
    public boolean load(Activity context, String adUnitIdentifier, BannerSize requestedBannerSize, TargetingInformation targetingInformation) {
        super.load(context, adUnitIdentifier, requestedBannerSize, targetingInformation);
        // Both accepted prefixes are seven characters long, so cutting "Native:".length() works
        // for each: "native:abc" becomes "abc". Other spellings such as "NATIVE:" are kept as they
        // are.
        if(adUnitIdentifier.startsWith("Native:") || adUnitIdentifier.startsWith("native:")) {
            adUnitIdentifier = adUnitIdentifier.substring("Native:".length());
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitIdentifier)
                                                .withAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                        super.onAdFailedToLoad(loadAdError);
                                                        notifyListenerThatAdFailedToLoad(loadAdError.getMessage());
                                                    }

                                                    @Override
                                                    public void onAdOpened() {
                                                        super.onAdOpened();
                                                        // Opening the ad counts as a click: pause is
                                                        // reported first, then the click.
                                                        notifyListenerPauseForAd();
                                                        notifyListenerThatAdWasClicked();
                                                    }
                                                });
        builder.forNativeAd(createOnNativeAdLoadedListener());
        // The loader is passed fully built; the load starts only if the subclass calls loadAd on
        // it.
        prepareRequestAndPerformLoad(targetingInformation, builder.build());
        return true;
    }

    /**
     * Implementations build the network's request from the targeting data and must call loadAd on
     * the given loader, because nothing else starts the request.
     */
    protected abstract void prepareRequestAndPerformLoad(TargetingInformation targetingInformation, AdLoader adLoader);

    /**
     * Null text is skipped, so the asset stays unset instead of holding the string "null".
     */
    private void trySetTextAsset(String assetName, CharSequence text) {
        if (text != null) {
            setAsset(assetName, text.toString());
        }
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public boolean isReady() {
        return nativeAd != null;
    }

    @Override
    public View getBrandingLogo() {
        return null;
    }

    @Override
    public void attachToLayout(ViewGroup adContainer, View clickableView, View optionalMediaView, View optionalImpressionView) {
        super.attachToLayout(adContainer, clickableView, optionalMediaView, optionalImpressionView);
        // Only a NativeAdView can show the ad; any other container just logs a warning and the ad
        // stays unbound.
        if (adContainer instanceof NativeAdView) {
            // The view is kept even when no ad is bound, so unload still destroys it.
            nativeAdView = (NativeAdView) adContainer;
            if (nativeAd != null) {
                nativeAdView.setNativeAd(nativeAd);
            } else {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "Cannot attach ad to layout - loaded ad type mismatch!");
                }
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Cannot attach ad to layout - provided layout is not an instance of NativeAdView!");
            }
        }
    }

    @Override
    public void unloadInternal() {
        super.unloadInternal();
        // The ad is destroyed before the view. Both are nulled, so a repeated unload does nothing
        // and isReady turns false.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    private com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener createOnNativeAdLoadedListener() {
        return new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                trySetTextAsset("headline", nativeAd.getHeadline());
                trySetTextAsset("description", nativeAd.getBody());
                trySetTextAsset("cta", nativeAd.getCallToAction());
                trySetTextAsset("advertiser", nativeAd.getAdvertiser());
                if (nativeAd.getIcon() != null) {
                    setAsset("icon", nativeAd.getIcon().getUri().toString());
                }
                if (nativeAd.getImages() != null && !nativeAd.getImages().isEmpty()) {
                    // Only the first image becomes the main asset; any others are ignored.
                    setAsset("main", nativeAd.getImages().get(0).getUri().toString());
                }
                if (nativeAd.getStarRating() != null) {
                    setRating(new NativeAdRating(nativeAd.getStarRating(), 10.0));
                }

                // Stored after the assets and before notifying, so isReady is already true when
                // the listener hears of the load.
                GoogleNativeAd.this.nativeAd = nativeAd;
                notifyListenerThatAdWasLoaded();
            }
        };
    }
}
