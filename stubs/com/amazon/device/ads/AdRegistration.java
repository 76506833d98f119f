// Stand-in for the Amazon Publisher Services (DTB) SDK: registration of the app key and the
// global request settings.
package com.amazon.device.ads;

import android.content.Context;

/**
 * Keeps only the first app key and context it is given. The other setters just store values that
 * nothing in this stub reads. DTBAdRequest fails every bid until a non-empty key is registered.
 */
public class AdRegistration {
    private static AdRegistration instance;
    private static boolean geoLocationEnabled;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;

    private final String appKey;
    private final Context context;

    private AdRegistration(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context;
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appKey, context);
        }
        return instance;
    }

    static boolean isInitialized() {
        return instance != null && instance.appKey != null && !instance.appKey.isEmpty();
    }

    public static void useGeoLocation(boolean enabled) {
        geoLocationEnabled = enabled;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
