package com.taltator.addapptr.module;

import android.content.Context;
import android.util.Log;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.consent.TCF2ConsentReader;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the networks the app wants stopped when the TCF v2 data shows no consent to store and/or
 * access information on a device (purpose 1).
 */
public final class TCF2NetworkStopList {
    private static Set<AdNetwork> stopSet = new HashSet<>();

    /**
     * Copies the set, so later changes by the caller have no effect. Null empties the list.
     */
    public static synchronized void setStopSet(Set<AdNetwork> networks) {
        stopSet = networks == null ? new HashSet<AdNetwork>() : new HashSet<>(networks);
    }

    public static synchronized void reconfigure(Context context) {
        final boolean storageConsent = new TCF2ConsentReader(context).consentForPurpose(1);
        if (!storageConsent && !stopSet.isEmpty() && Logger.isLoggable(Log.DEBUG)) {
            Logger.d(TCF2NetworkStopList.class, "No TCF2 consent for purpose 1, stopped networks: " + stopSet);
        }
    }
}
