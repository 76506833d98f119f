package com.taltator.addapptr.ad.networkhelpers;

import android.app.Application;

/**
 * Smaato ad ids have the form "publisherId:adSpaceId".
 */
public class SmaatoHelper {

    /**
     * @return the ad space id of the ad id.
     * @throws IllegalArgumentException if the ad id does not have exactly two non-empty parts.
     */
    public static String initAndExtractAdSpaceId(String adId, Application application) {
        final String[] parts = adId.split(":");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            throw new IllegalArgumentException("Wrong ad id for Smaato: " + adId);
        }
        return parts[1];
    }
}
