// Stand-in for the Huawei Ads Kit: the container a native ad is bound to.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
