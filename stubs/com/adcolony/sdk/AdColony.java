// Stand-in for the AdColony SDK: keeps the app id, zone ids and options it was configured with.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    private static String appId;
    private static String[] zoneIds;
    private static AdColonyAppOptions appOptions;

    public static void configure(Activity activity, AdColonyAppOptions options, String id, String... zones) {
        appId = id;
        zoneIds = zones;
        appOptions = options;
    }
}
