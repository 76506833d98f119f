package com.taltator.addapptr.ad.networkhelpers;

import android.util.Log;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.module.Logger;

/**
 * MoPub has no SDK in this build, so its consent settings are only logged.
 */
public class MoPubHelper {

    public static void updateConsentSettings() {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(MoPubHelper.class, "MoPub consent: " + ConsentHelper.getConsentForNetwork(AdNetwork.MOPUB));
        }
    }
}
