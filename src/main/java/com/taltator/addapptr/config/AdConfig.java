/*
 * Immutable record of one placement rule. Every field is final and set only by the constructor, so
 * a single instance can be shared by any number of ads and threads without copying. Ad keeps it
 * through setConfig and getConfig, and NativeAd.getNetwork reads its network.
 */
package com.taltator.addapptr.config;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.PlacementSize;

/**
 * One rule of a placement: which network to ask, with which ad id, and how it ranks against the
 * placement's other rules. Higher priorities are tried first; among equal priorities the
 * percentage is the weight of a random pick.
 */
public class AdConfig {
    private final PlacementSize size;
    private final AdNetwork network;
    private final String adId;
    private final int priority;
    private final int percentage;
    private final String placementName;
    private final BannerSize bannerSize;
    private final boolean isRtaRule;
    private final double rtaPriceFactor;
    private final boolean isDirectDeal;

    /**
     * The constructor checks nothing: a null network or ad id, or a negative priority or
     * percentage, is stored exactly as given and only shows up where it is read, as with
     * NativeAd.getNetwork returning null.
     */
    public AdConfig(PlacementSize size, AdNetwork network, String adId, int priority, int percentage, String placementName,
                    BannerSize bannerSize, boolean isRtaRule, double rtaPriceFactor, boolean isDirectDeal) {
        this.size = size;
        this.network = network;
        this.adId = adId;
        this.priority = priority;
        this.percentage = percentage;
        this.placementName = placementName;
        this.bannerSize = bannerSize;
        this.isRtaRule = isRtaRule;
        this.rtaPriceFactor = rtaPriceFactor;
        this.isDirectDeal = isDirectDeal;
    }

    public PlacementSize getSize() {
        return size;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public String getAdId() {
        return adId;
    }

    public int getPriority() {
        return priority;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getPlacementName() {
        return placementName;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public boolean isRtaRule() {
        return isRtaRule;
    }

    public double getRtaPriceFactor() {
        return rtaPriceFactor;
    }

    public boolean isDirectDeal() {
        return isDirectDeal;
    }

    @Override
    public String toString() {
        // The size, the RTA flag and price factor, and the direct-deal flag are left out, so two
        // rules that differ only in those print identically in logs.
        return "AdConfig{network=" + network + ", adId=" + adId + ", priority=" + priority + ", percentage=" + percentage
                + ", placement=" + placementName + ", bannerSize=" + bannerSize + '}';
    }
}
