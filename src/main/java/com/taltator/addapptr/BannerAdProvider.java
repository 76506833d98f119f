package com.taltator.addapptr;

import com.taltator.addapptr.config.AdConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Provider that loads a banner for one BannerRequest at a time. Only configs with a banner size
 * the request accepts take part.
 */
final class BannerAdProvider extends AdProvider {

    private BannerRequest request;

    BannerAdProvider(PlacementSize placementSize, PlacementStats stats, String placementName) {
        super(placementSize, stats, placementName, false, false);
    }

    void setRequest(BannerRequest request) {
        this.request = request;
    }

    @Override
    List<AdConfig> filterConfigs(List<AdConfig> configs) {
        Set<BannerSize> sizes = request != null ? request.getBannerSizes() : null;
        List<AdConfig> result = new ArrayList<>();
        for (AdConfig config : configs) {
            if (config.getBannerSize() != null && (sizes == null || sizes.contains(config.getBannerSize()))) {
                result.add(config);
            }
        }
        return result;
    }
}
