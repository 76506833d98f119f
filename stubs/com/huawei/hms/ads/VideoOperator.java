// Stand-in for the Huawei Ads Kit: the video part of a native ad.
package com.huawei.hms.ads;

public class VideoOperator {
    private final boolean hasVideo;

    public VideoOperator(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasVideo() {
        return hasVideo;
    }
}
