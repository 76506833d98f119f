/*
 * Builds an ad config from the getter values of an existing config and keeps the combined RTA
 * config passed in, which getParent returns to the caller.
 */
package com.taltator.addapptr;

import com.taltator.addapptr.config.AdConfig;

final class RtaSubConfig extends AdConfig {

    private final CombinedRtaAdConfig parent;

    RtaSubConfig(AdConfig original, CombinedRtaAdConfig parent) {
        super(original.getSize(), original.getNetwork(), original.getAdId(),
                original.getPriority(), original.getPercentage(), original.getPlacementName(),
                original.getBannerSize(), original.isRtaRule(), original.getRtaPriceFactor(), original.isDirectDeal());
        this.parent = parent;
    }

    public final CombinedRtaAdConfig getParent() {
        return parent;
    }
}
