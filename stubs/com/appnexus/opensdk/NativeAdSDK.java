// Stand-in for the AppNexus (Xandr) Mobile SDK: impression and click tracking of a native ad's
// view. Registering reports the impression; a tap on the view reports a click.
package com.appnexus.opensdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAdSDK {
    public static void registerTracking(NativeAdResponse response, View view, NativeAdEventListener listener) {
        view.setOnClickListener(v -> listener.onAdWasClicked());
        new Handler(Looper.getMainLooper()).post(listener::onAdImpression);
    }

    public static void unRegisterTracking(View view) {
        view.setOnClickListener(null);
    }
}
