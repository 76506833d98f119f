// Stand-in for the Yandex Mobile Ads SDK: a banner view showing the network's name and size. A
// block id of the form "R-M-123456-7" fills, any other fails.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends TextView {
    private String blockId;
    private BannerAdEventListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
        setText("Yandex");
        setGravity(Gravity.CENTER);
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setAdSize(AdSize adSize) {
        setText("Yandex " + adSize);
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Only the block id decides the outcome, and adRequest is ignored.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (blockId != null && blockId.matches("R-M-\\d+-\\d+")) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(new AdRequestError("Invalid block id: " + blockId));
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
