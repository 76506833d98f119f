// Stand-in for the Yandex Mobile Ads SDK: banner sizes in dp.
package com.yandex.mobile.ads.banner;

/**
 * Fixed dp sizes; unlike the SDK class, width and height have no getters here.
 */
public class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize(320, 50);
    public static final AdSize BANNER_728x90 = new AdSize(728, 90);
    public static final AdSize BANNER_300x250 = new AdSize(300, 250);
    public static final AdSize BANNER_320x100 = new AdSize(320, 100);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
