package com.taltator.addapptr.ad.networkhelpers;

import android.content.Context;
import android.util.Log;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.module.Logger;

/**
 * AppNexus is given no consent settings: the consent that applies to a request is only logged.
 */
public class AppNexusHelper {

    public static void reconfigureConsent(Context context) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(AppNexusHelper.class, "AppNexus consent required: " + ConsentHelper.isConsentRequired()
                    + ", consent: " + ConsentHelper.getConsentForNetwork(AdNetwork.APPNEXUS)
                    + ", consent string: " + ConsentHelper.getConsentString());
        }
    }
}
