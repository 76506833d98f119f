package com.taltator.addapptr;

/**
 * Settings of a banner placement: whether ad spaces are counted by hand, and how many banners may
 * load at the same time.
 */
public final class BannerConfiguration {
    private boolean manualAdSpaceCounting = false;
    private int numberOfWorkers = 1;

    public BannerConfiguration() {
    }

    public BannerConfiguration(BannerConfiguration configuration) {
        manualAdSpaceCounting = configuration.manualAdSpaceCounting;
        numberOfWorkers = configuration.numberOfWorkers;
    }

    public boolean isManualAdSpaceCounting() {
        return manualAdSpaceCounting;
    }

    public int getNumberOfWorkers() {
        return numberOfWorkers;
    }
}
