// Stand-in for the AppNexus (Xandr) Mobile SDK: keeps the global request settings.
package com.appnexus.opensdk;

import android.location.Location;

public class SDKSettings {
    private static boolean locationEnabled;
    private static boolean https;
    private static Location location;

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public static void useHttps(boolean useHttps) {
        https = useHttps;
    }

    public static void setLocation(Location deviceLocation) {
        location = deviceLocation;
    }
}
