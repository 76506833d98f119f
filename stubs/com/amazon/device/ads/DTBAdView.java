// Stand-in for the Amazon Publisher Services (DTB) SDK: a banner view showing the network's name,
// filled from the bid info of a successful bid.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class DTBAdView extends TextView {
    private final DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
        setText("Amazon");
        setGravity(Gravity.CENTER);
    }

    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bidInfo != null && !bidInfo.isEmpty()) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdFailed(this);
            }
        });
    }
}
