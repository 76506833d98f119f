// Stand-in for the Google Mobile Ads SDK: loads a native ad, answering on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Collections;
import java.util.List;

/**
 * The loaded native ad carries fixed texts with no icon or images, and the ad listener hears only
 * load failures, unlike the Google Mobile Ads SDK, which serves the ad's own assets and also
 * reports opens, clicks and impressions to that listener.
 */
public class AdLoader {
    private final String adUnitId;
    private final AdListener adListener;
    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        adListener = builder.adListener;
        onNativeAdLoadedListener = builder.onNativeAdLoadedListener;
    }

    public void loadAd(AdRequest adRequest) {
        final String networkName = MobileAds.networkName(adRequest);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.isWellFormedAdUnitId(adUnitId)) {
                    onNativeAdLoadedListener.onNativeAdLoaded(createNativeAd(networkName));
                } else {
                    adListener.onAdFailedToLoad(MobileAds.noFill(adUnitId));
                }
            }
        });
    }

    /**
     * The ad carries text only: the network's name as headline and advertiser.
     */
    private static NativeAd createNativeAd(final String networkName) {
        return new NativeAd() {
            @Override
            public void destroy() {
                // Nothing is held beyond the texts.
            }

            @Override
            public String getHeadline() {
                return networkName;
            }

            @Override
            public String getBody() {
                return "Native ad";
            }

            @Override
            public String getCallToAction() {
                return "Open";
            }

            @Override
            public String getAdvertiser() {
                return networkName;
            }

            @Override
            public Image getIcon() {
                return null;
            }

            @Override
            public List<Image> getImages() {
                return Collections.emptyList();
            }

            @Override
            public Double getStarRating() {
                return null;
            }
        };
    }

    public static class Builder {
        private final String adUnitId;
        private AdListener adListener;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
            this.onNativeAdLoadedListener = onNativeAdLoadedListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
