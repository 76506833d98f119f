// Stand-in for the Huawei Ads Kit: loads a native ad and answers on the main looper. An ad id of
// letters and digits fills, any other fails.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

public class NativeAdLoader {
    /**
     * Error code reported for a malformed ad id.
     */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final String adId;
    private final NativeAd.NativeAdLoadedListener loadedListener;
    private final AdListener adListener;

    private NativeAdLoader(String adId, NativeAd.NativeAdLoadedListener loadedListener, AdListener adListener) {
        this.adId = adId;
        this.loadedListener = loadedListener;
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adId != null && adId.matches("[A-Za-z0-9]+")) {
                if (loadedListener != null) {
                    loadedListener.onNativeAdLoaded(new NativeAd(adId));
                }
            } else if (adListener != null) {
                adListener.onAdFailed(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public static class Builder {
        private final String adId;
        private NativeAd.NativeAdLoadedListener loadedListener;
        private AdListener adListener;

        /**
         * The context is dropped here, while the Ads Kit uses it to load ads.
         */
        public Builder(Context context, String adId) {
            this.adId = adId;
        }

        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener loadedListener) {
            this.loadedListener = loadedListener;
            return this;
        }

        public Builder setAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /**
         * The configuration is ignored here, so none of its options change what is loaded.
         */
        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(adId, loadedListener, adListener);
        }
    }
}
