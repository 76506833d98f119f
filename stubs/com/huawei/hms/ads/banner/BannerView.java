// Stand-in for the Huawei Ads Kit: a banner view showing the network's name and size. An ad id of
// letters and digits fills, any other fails.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends TextView {
    /**
     * Error code reported for a malformed ad id.
     */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private String adId;
    private AdListener adListener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
        setText("Huawei");
        setGravity(Gravity.CENTER);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBannerAdSize(BannerAdSize size) {
        setText("Huawei " + size);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (adId != null && adId.matches("[A-Za-z0-9]+")) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailed(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /**
     * The stand-in has no refresh to stop, so pause and resume change nothing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
