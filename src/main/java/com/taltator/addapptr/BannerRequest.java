package com.taltator.addapptr;

import java.util.Set;

/**
 * One request for a banner. A request can be used once; it is compared by identity.
 */
public final class BannerRequest {
    private final Set<BannerSize> bannerSizes;
    private boolean wasUtilized;
    private boolean cancelled;
    private BannerRequestCompletionListener completionListener;

    /**
     * @param bannerSizes sizes the banner may have, or null for any size the rules provide
     */
    public BannerRequest(Set<BannerSize> bannerSizes) {
        this.bannerSizes = bannerSizes;
    }

    public Set<BannerSize> getBannerSizes() {
        return bannerSizes;
    }

    boolean wasUtilized() {
        return wasUtilized;
    }

    void setWasUtilized(boolean wasUtilized) {
        this.wasUtilized = wasUtilized;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    BannerRequestCompletionListener getCompletionListener() {
        return completionListener;
    }

    void setCompletionListener(BannerRequestCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public String toString() {
        return "BannerRequest{sizes=" + bannerSizes + '}';
    }
}
