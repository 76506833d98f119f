/*
 * Takes a snapshot of the TCF strings once, in the constructor. Later writes by the CMP are not
 * seen until a new reader is created. Every query method reduces to the same 1-based bit lookup on
 * one of the five strings.
 */
package com.taltator.addapptr.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the IAB TCF v2 bit strings that a CMP stores in the default SharedPreferences. Bit n is
 * character n-1 of its string, and '1' means yes; a missing string or position means no.
 */
public final class TCF2ConsentReader {
    private final String vendorConsents;
    private final String vendorLegitimateInterests;
    private final String purposeConsents;
    private final String purposeLegitimateInterests;
    private final String specialFeaturesOptIns;

    public TCF2ConsentReader(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // getString throws ClassCastException if the CMP stored a value of another type under one
        // of these keys.
        vendorConsents = preferences.getString("IABTCF_VendorConsents", null);
        vendorLegitimateInterests = preferences.getString("IABTCF_VendorLegitimateInterests", null);
        purposeConsents = preferences.getString("IABTCF_PurposeConsents", null);
        purposeLegitimateInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", null);
        specialFeaturesOptIns = preferences.getString("IABTCF_SpecialFeaturesOptIns", null);
    }

    public boolean consentForVendor(int vendorId) {
        return isBitSet(vendorConsents, vendorId);
    }

    public boolean consentForPurpose(int purposeId) {
        return isBitSet(purposeConsents, purposeId);
    }

    public boolean legitimateInterestForVendor(int vendorId) {
        return isBitSet(vendorLegitimateInterests, vendorId);
    }

    public boolean legitimateInterestForPurpose(int purposeId) {
        return isBitSet(purposeLegitimateInterests, purposeId);
    }

    public boolean consentForSpecialFeature(int featureId) {
        return isBitSet(specialFeaturesOptIns, featureId);
    }

    /**
     * Worked example: with bits "0110", n=2 checks charAt(1), which is '1', so the result is true.
     * n=5 is past the length and n=0 is below the 1-based range, so both are false and no index is
     * ever out of bounds.
     */
    private static boolean isBitSet(String bits, int n) {
        return bits != null && n >= 1 && n <= bits.length() && bits.charAt(n - 1) == '1';
    }
}
