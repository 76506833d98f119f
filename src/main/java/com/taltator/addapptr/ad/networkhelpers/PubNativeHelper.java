package com.taltator.addapptr.ad.networkhelpers;

import android.util.Log;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.module.Logger;

/**
 * PubNative has no SDK in this build, so its consent settings are only logged.
 */
public class PubNativeHelper {

    public static void updateConsentSettings() {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(PubNativeHelper.class, "PubNative consent: " + ConsentHelper.getConsentForNetwork(AdNetwork.PUBNATIVE));
        }
    }
}
