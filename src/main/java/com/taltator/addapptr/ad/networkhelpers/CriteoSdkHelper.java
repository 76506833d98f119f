package com.taltator.addapptr.ad.networkhelpers;

import android.app.Application;

/**
 * Criteo ad ids have the form "adUnitId[:floorPrice]"; without a floor price any bid is taken.
 */
public class CriteoSdkHelper {

    /**
     * @throws IllegalArgumentException if the ad id is empty, has more than two parts or a floor
     *                                  price that is not a number.
     */
    public static CriteoSdkArguments initAndPrepareCriteoSdkArguments(String adId, Application application) {
        final String[] parts = adId.split(":");
        if (parts.length > 2 || parts[0].isEmpty()) {
            throw new IllegalArgumentException("Wrong ad id for CriteoSdk: " + adId);
        }
        double floorPrice = 0.0;
        if (parts.length == 2) {
            try {
                floorPrice = Double.parseDouble(parts[1]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Failed to parse floor price for CriteoSdk: " + adId);
            }
        }
        return new CriteoSdkArguments(parts[0], floorPrice);
    }

    public static class CriteoSdkArguments {
        private final String adUnit;
        private final double floorPrice;

        CriteoSdkArguments(String adUnit, double floorPrice) {
            this.adUnit = adUnit;
            this.floorPrice = floorPrice;
        }

        public String getAdUnit() {
            return adUnit;
        }

        public double getFloorPrice() {
            return floorPrice;
        }
    }
}
