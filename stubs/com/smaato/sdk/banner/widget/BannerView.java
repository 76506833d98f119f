// Stand-in for the Smaato SDK: a banner view showing the network's name and size. A numeric ad
// space id fills, any other fails.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.smaato.sdk.banner.ad.BannerAdSize;

public class BannerView extends TextView {
    private EventListener eventListener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
        setText("Smaato");
        setGravity(Gravity.CENTER);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Shows the part of the size name after its last underscore (320x50 for XX_LARGE_320x50).
     * Unlike the SDK, this stub never fires onAdImpression, onAdClicked or onAdTTLExpired.
     */
    public void loadAd(String adSpaceId, BannerAdSize bannerAdSize) {
        setText("Smaato " + bannerAdSize.name().substring(bannerAdSize.name().lastIndexOf('_') + 1));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || eventListener == null) {
                return;
            }
            if (adSpaceId != null && adSpaceId.matches("\\d+")) {
                eventListener.onAdLoaded(this);
            } else {
                eventListener.onAdFailedToLoad(this, BannerError.INVALID_REQUEST);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }
}
