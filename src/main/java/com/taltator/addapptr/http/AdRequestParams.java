package com.taltator.addapptr.http;

import android.content.Context;
import android.os.Build;

/**
 * Parameters sent with every request to the AddApptr servers: the app, the test account, the
 * device model and the advertising ID in its encoded form.
 */
public final class AdRequestParams {
    private static String appID;
    private static int testAppId;
    private static String zeroAdvertisingId;
    private static String realAdvertisingId;

    /**
     * @param testAppId test account id, 0 for live mode.
     */
    public static void init(Context context, int testAppId) {
        AdRequestParams.appID = context.getPackageName();
        AdRequestParams.testAppId = testAppId;
    }

    /**
     * @return the package name of the app, or null before init.
     */
    public static String getAppID() {
        return appID;
    }

    /**
     * A test bundle replaces the app's own package name in test requests; none is ever set.
     */
    public static String getTestAppBundle() {
        return null;
    }

    public static int getTestAppId() {
        return testAppId;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static void setZeroAdvertisingId(String encodedId) {
        zeroAdvertisingId = encodedId;
    }

    public static void setRealAdvertisingId(String encodedId) {
        realAdvertisingId = encodedId;
    }
}
