package com.taltator.addapptr.module;

import android.location.Location;

/**
 * Location passed to the ad networks. Geo tracking stays off, as in the default runtime
 * configuration (useGeoLocation false), so no location is read and none is passed on.
 */
public final class LocationUtils {

    public static boolean isGeoTrackingEnabled() {
        return false;
    }

    /**
     * @return null, since geo tracking is off.
     */
    public static Location getLocation() {
        return null;
    }
}
