package com.taltator.addapptr;

import android.util.Log;

import com.taltator.addapptr.module.Logger;

/**
 * VendorConsent implementation of {@link ConsentImplementation}. Use this {@link ConsentImplementation} if you have your own ConsentManagementProvider (CMP)
 * and would like to determine consent on per ad network basis.
 */
public final class VendorConsent extends ConsentImplementation {

    /**
     * VendorConsentDelegate is the delegate that must be implemented by your app in order to provide consent information
     * from your CMP to AATKit.
     */
    public interface VendorConsentDelegate {
        /**
         * Provides consent for specific AdNetwork to AATKit.
         *
         * @param adNetwork AdNetwork whose consent is checked.
         * @return NonIABConsent object that contains info on whether consent was provided for AdNetwork or not.
         */
        NonIABConsent getConsentForNetwork(AdNetwork adNetwork);

        /**
         * Provides consent for AddApptr to AATKit.
         *
         * @return NonIABConsent object that contains info on whether consent was provided for AddApptr or not.
         */
        NonIABConsent getConsentForAddapptr();
    }

    /**
     * Must not be null: both consent lookups call it without a check.
     */
    private VendorConsentDelegate vendorConsentDelegate;

    public VendorConsent(VendorConsentDelegate vendorConsentDelegate) {
        // The guard keeps the string building from running unless verbose logging is on.
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Creating VendorConsent with delegate: " + vendorConsentDelegate);
        }
        this.vendorConsentDelegate = vendorConsentDelegate;
    }

    @Override
    NonIABConsent getConsentForNetwork(AdNetwork adNetwork) {
        // Whatever the delegate returns, including null, is passed back unchanged. This class only
        // logs it.
        NonIABConsent nonIABConsent = vendorConsentDelegate.getConsentForNetwork(adNetwork);
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Checking consent for network: " + adNetwork + ", result: " + nonIABConsent);
        }
        return nonIABConsent;
    }

    NonIABConsent getConsentForAddapptr() {
        // Asked on every call with no caching, so a change in the app's CMP shows up on the next
        // check.
        NonIABConsent nonIABConsent = vendorConsentDelegate.getConsentForAddapptr();
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Checking consent for AddApptr, result: " + nonIABConsent);
        }
        return nonIABConsent;
    }

    @Override
    public String toString() {
        // Prints the consent string from the base class, so logging this object writes that string
        // to the log.
        return "VendorConsent{" +
                "vendorConsentDelegate=" + vendorConsentDelegate +
                ", consentStringVersion=" + getConsentStringVersion() +
                ", consentString=" + getConsentString() +
                "} " + super.toString();
    }
}
