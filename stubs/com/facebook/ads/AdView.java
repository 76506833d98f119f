// Stand-in for the Facebook Audience Network SDK: a banner view showing the network's name. A
// placement id of the form "123_456" fills, any other fails.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The view only shows a fixed label, and onAdClicked and onLoggingImpression are never called,
 * unlike the Audience Network SDK, which renders the ad and reports clicks and impressions.
 */
public class AdView extends TextView implements Ad {
    private final String placementId;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setText("Facebook");
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (placementId != null && placementId.matches("\\d+_\\d+")) {
                config.listener.onAdLoaded(this);
            } else {
                config.listener.onError(this, new AdError("No fill for placement " + placementId));
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
