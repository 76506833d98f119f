// Stand-in for the Huawei Ads Kit: banner sizes in dp.
package com.huawei.hms.ads;

public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize(320, 50);
    public static final BannerAdSize BANNER_SIZE_300_250 = new BannerAdSize(300, 250);
    public static final BannerAdSize BANNER_SIZE_728_90 = new BannerAdSize(728, 90);
    public static final BannerAdSize BANNER_SIZE_468_60 = new BannerAdSize(468, 60);
    public static final BannerAdSize BANNER_SIZE_320_100 = new BannerAdSize(320, 100);

    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
