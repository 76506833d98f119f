// Stand-in for the Huawei Ads Kit: a loaded native ad. Its texts name the network and the ad id;
// it has no icon and no video.
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoOperator;

public class NativeAd {
    private final String adId;
    private final VideoOperator videoOperator = new VideoOperator(false);
    private boolean destroyed;

    NativeAd(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return destroyed ? null : "Huawei ad " + adId;
    }

    public String getDescription() {
        return destroyed ? null : "Huawei native ad";
    }

    public String getCallToAction() {
        return destroyed ? null : "Open";
    }

    public String getAdSource() {
        return destroyed ? null : "Huawei";
    }

    public Image getIcon() {
        return null;
    }

    public VideoOperator getVideoOperator() {
        return videoOperator;
    }

    public void destroy() {
        destroyed = true;
    }

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
