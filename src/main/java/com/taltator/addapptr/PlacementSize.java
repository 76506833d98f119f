package com.taltator.addapptr;

/**
 * Size of a placement. Banner sizes carry their BannerSize; the other sizes return null.
 */
public enum PlacementSize {
    Banner320x53(BannerSize.Banner320x53),
    Banner768x90(BannerSize.Banner768x90),
    Banner300x250(BannerSize.Banner300x250),
    Banner468x60(BannerSize.Banner468x60),
    Banner320x100(BannerSize.Banner320x100),
    MultiSizeBanner(BannerSize.MultipleSizes),
    Fullscreen(null),
    RewardedVideo(null),
    Native(null);

    private final BannerSize bannerSize;

    PlacementSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }
}
