// Stand-in for the Huawei Ads Kit: SDK init and the global request options.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    private static boolean initialized;
    private static RequestOptions requestOptions = new RequestOptions(null);

    public static void init(Context context) {
        initialized = true;
    }

    public static RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public static void setRequestOptions(RequestOptions options) {
        requestOptions = options;
    }
}
