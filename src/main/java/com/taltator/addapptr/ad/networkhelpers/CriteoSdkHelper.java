package com.taltator.addapptr.ad.networkhelpers;

import android.app.Application;

import com.criteo.publisher.Criteo;

/**
 * Criteo ad ids have the form "publisherId:adUnitId[:floorPrice]"; without a floor price any bid
 * is taken.
 */
public class CriteoSdkHelper {

    /**
     * Initialises the Criteo SDK with the ad id's publisher id; after the first initialisation
     * the SDK keeps its publisher.
     *
     * @throws IllegalArgumentException if the ad id does not have two or three parts, or has a
     *                                  floor price that is not a number.
     */
    public static CriteoSdkArguments initAndPrepareCriteoSdkArguments(String adId, Application application) {
        final String[] parts = adId.split(":");
        if (parts.length < 2 || parts.length > 3 || parts[0].isEmpty() || parts[1].isEmpty()) {
            throw new IllegalArgumentException("Wrong ad id for CriteoSdk: " + adId);
        }
        double floorPrice = 0.0;
        if (parts.length == 3) {
            try {
                floorPrice = Double.parseDouble(parts[2]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Failed to parse floor price for CriteoSdk: " + adId);
            }
        }
        new Criteo.Builder(application, parts[0]).init();
        return new CriteoSdkArguments(parts[1], floorPrice);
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
