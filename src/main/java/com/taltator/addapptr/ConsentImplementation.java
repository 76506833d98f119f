/*
 * Base for consent types that read the IAB TCF v2 string from the default shared preferences and
 * derive whether the SDK's own vendor may use the advertising ID and location. reconfigure stores
 * the string and its version on the instance, computes the two permission flags into static
 * fields, and then lets TCF2NetworkStopList update itself. When no string is stored, the flags
 * become null and the accessors fall back to the subclass's non-IAB answer. Subclasses supply the
 * per-network consent.
 */
package com.taltator.addapptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taltator.addapptr.consent.TCF2ConsentReader;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TCF2NetworkStopList;

import java.util.Set;

public abstract class ConsentImplementation implements AATKit.Consent {
    /**
     * ConsentHelper watches this same key, so a change here re-triggers reconfigure.
     */
    final static String IAB_TC_STRING_KEY = "IABTCF_TCString";
    /**
     * Vendor ID of AddApptr in the IAB TCF vendor list.
     */
    private final static int ADDAPPTR_VENDOR_ID = 377;

    /**
     * These flags are static, so the most recent reconfigure of any instance decides them. Null
     * means no TC string was parsed.
     */
    private static Boolean addApptrHasConsentForAdId;
    private static Boolean addApptrHasConsentForLocation;

    private String consentString;
    private ConsentStringVersion consentStringVersion;

    ConsentImplementation() {
    }

    final String getConsentString() {
        return consentString;
    }

    final ConsentStringVersion getConsentStringVersion() {
        return consentStringVersion;
    }

    abstract NonIABConsent getConsentForNetwork(AdNetwork network);

    final void reconfigure(final Context context) {
        readConsentStringFromSharedPreferences(context);
    }

    final void readConsentStringFromSharedPreferences(Context context) {
        ConsentStringVersion consentStringVersion = ConsentStringVersion.CONSENT_VERSION_UNKNOWN;

        // Read consent string from SharedPreferences
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored value is treated as a v2 string; no validation happens here.
        String consentString = sharedPreferences.getString(IAB_TC_STRING_KEY, null);
        if (consentString != null) {
            // We have found consent string v2
            consentStringVersion = ConsentStringVersion.CONSENT_VERSION_2;
            if (Logger.isLoggable(Log.DEBUG))
                Logger.d(this, "Found consent string v2");
        } else {
            if (Logger.isLoggable(Log.DEBUG))
                Logger.d(this, "No consent string found");
        }
        if (Logger.isLoggable(Log.DEBUG))
            Logger.d(this, "Reading consent string from shared preferences: " + consentString);

        // Both fields are assigned before initializeHasConsentForAddApptr, because that method
        // branches on consentStringVersion.
        this.consentString = consentString;
        this.consentStringVersion = consentStringVersion;

        initializeHasConsentForAddApptr(context);

        // Allow TCF2 network stop list to update itself according to new consent data.
        TCF2NetworkStopList.reconfigure(context);
    }

    private void initializeHasConsentForAddApptr(Context context) {
        if (consentStringVersion == ConsentStringVersion.CONSENT_VERSION_2) {
            final TCF2ConsentReader reader = new TCF2ConsentReader(context);
            // Ad ID use needs vendor consent, consent to purpose 1, and for each of purposes 7 and
            // 10 either purpose consent or legitimate interest for both the vendor and the
            // purpose. Example: vendor consent, purpose 1 and 10 consented, purpose 7 only via
            // vendor and purpose legitimate interest gives true.
            addApptrHasConsentForAdId = reader.consentForVendor(ADDAPPTR_VENDOR_ID)
                    && reader.consentForPurpose(1)                          // Store and/or access information on a device
                    && (reader.consentForPurpose(7) || (reader.legitimateInterestForVendor(ADDAPPTR_VENDOR_ID) && reader.legitimateInterestForPurpose(7)))            // Measure ad performance
                    && (reader.consentForPurpose(10) || (reader.legitimateInterestForVendor(ADDAPPTR_VENDOR_ID) && reader.legitimateInterestForPurpose(10)));          // Develop and improve services
            // Location additionally needs special feature 1, so it is false whenever the ad ID
            // flag is false.
            addApptrHasConsentForLocation = addApptrHasConsentForAdId
                    && (reader.consentForSpecialFeature(1));                // Use precise geolocation data
        } else {
            // Clearing the flags to null makes the accessors use their non-IAB fallback instead of
            // stale TCF results.
            addApptrHasConsentForAdId = null;
            addApptrHasConsentForLocation = null;
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Parsed AddApptr consent for advertising ID: " + addApptrHasConsentForAdId);
            Logger.v(this, "Parsed AddApptr consent for location: " + addApptrHasConsentForLocation);
        }
    }

    final Boolean addApptrHasConsentForAdId() {
        // The fallback permits use unless the subclass reports WITHHELD, so UNKNOWN counts as
        // allowed. Any other subclass type gets true.
        if (addApptrHasConsentForAdId == null) {
            if (this instanceof SimpleConsent)
                return ((SimpleConsent) this).getNonIABConsent() != NonIABConsent.WITHHELD;
            else if (this instanceof VendorConsent)
                return ((VendorConsent) this).getConsentForAddapptr() != NonIABConsent.WITHHELD;
            else
                return true;
        }
        return addApptrHasConsentForAdId;
    }

    final Boolean addApptrHasConsentForLocation() {
        // Same fallback as the ad ID accessor, applied to location.
        if (addApptrHasConsentForLocation == null) {
            if (this instanceof SimpleConsent)
                return ((SimpleConsent) this).getNonIABConsent() != NonIABConsent.WITHHELD;
            else if (this instanceof VendorConsent)
                return ((VendorConsent) this).getConsentForAddapptr() != NonIABConsent.WITHHELD;
            else
                return true;
        }
        return addApptrHasConsentForLocation;
    }

    @Override
    public final void setNoConsentNetworkStopSet(final Set<AdNetwork> networks) {
        // The stop set is held statically by TCF2NetworkStopList, so it does not depend on which
        // consent instance set it.
        TCF2NetworkStopList.setStopSet(networks);
    }


    public enum ConsentStringVersion {
        CONSENT_VERSION_UNKNOWN,
        CONSENT_VERSION_2
    }
}
