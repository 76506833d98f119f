/*
 * Groups several AdConfigs for one placement into a single config whose percentage is the sum of
 * its members. Each added config is wrapped in an RtaSubConfig linked back to this object, and the
 * list is re-sorted after every addition.
 */
package com.taltator.addapptr;

import com.taltator.addapptr.config.AdConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a list of AdConfigs combined with RTA priority.
 */
public final class CombinedRtaAdConfig extends AdConfig {
    private final List<AdConfig> adConfigs = new ArrayList<>();
    /**
     * Running total of member percentages, for example 30 and 20 give 50.
     */
    private int combinedPercentage;


    CombinedRtaAdConfig(int placementId) {
        super(null, null, null, placementId, 0, null, null, true, 0, false);
    }

    void addConfig(AdConfig config) {
        adConfigs.add(new RtaSubConfig(config, this));
        combinedPercentage += config.getPercentage();

        // Sorting after each add keeps getAdConfigs ordered at every point, not just after the
        // last addition.
        Collections.sort(adConfigs, AdConfigComparator);
    }

    @Override
    public int getPercentage() {
        return combinedPercentage;
    }

    /**
     * Returns the backing list itself, so callers see later additions and their changes affect
     * this object.
     */
    List<AdConfig> getAdConfigs() {
        return adConfigs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CombinedRtaAdConfig that = (CombinedRtaAdConfig) o;
        return adConfigs.equals(that.adConfigs);
    }

    @Override
    public int hashCode() {
        // Mixes in the list's hash so that configs equal under equals hash alike.
        return super.hashCode() * 31 + adConfigs.hashCode();
    }

    /**
     * Orders by network ascending, then higher percentage first, higher price factor first, ad id
     * ascending, and direct deals first; for example, on one network 40 sorts before 25.
     */
    private static final Comparator<AdConfig> AdConfigComparator = new Comparator<AdConfig>() {
        @Override
        public int compare(AdConfig adConfig, AdConfig adConfig2) {
            int comparedNetworks = adConfig.getNetwork().compareTo(adConfig2.getNetwork());
            if (comparedNetworks != 0) {
                return comparedNetworks;
            }

            if (adConfig.getPercentage() != adConfig2.getPercentage()) {
                return adConfig.getPercentage() > adConfig2.getPercentage() ? -1 : 1;
            }

            if (adConfig.getRtaPriceFactor() != adConfig2.getRtaPriceFactor()) {
                return adConfig.getRtaPriceFactor() > adConfig2.getRtaPriceFactor() ? -1 : 1;
            }

            int compareIds = adConfig.getAdId().compareTo(adConfig2.getAdId());
            if (compareIds != 0) {
                return compareIds;
            }

            if (adConfig.isDirectDeal() != adConfig2.isDirectDeal()) {
                return adConfig.isDirectDeal() ? -1 : 1;
            }

            return 0;
        }
    };

}
