/*
 * Holds consent and geolocation settings, and each new instance starts from the current values of
 * the instance constructed just before it, so settings carry forward from one configuration to the
 * next.
 */
package com.taltator.addapptr;

public class AATKitRuntimeConfiguration {

    /**
     * Most recently constructed instance; the next constructor copies its field values as they are
     * at that moment, including changes made after it was built.
     */
    private static AATKitRuntimeConfiguration oldConfiguration;

    private boolean consentRequired = true;
    private boolean useGeoLocation = false;
    /**
     * Stays null until set or copied from a previous instance.
     */
    private AATKit.Consent consent;

    public AATKitRuntimeConfiguration() {
        // Start from the values of the most recently created configuration
        if (oldConfiguration != null) {
            consentRequired = oldConfiguration.consentRequired;
            consent = oldConfiguration.consent;
            useGeoLocation   = oldConfiguration.useGeoLocation;
        }
        // Registered after copying, so calling setUseGeoLocation(true) on this instance makes the
        // next new instance start with useGeoLocation true.
        oldConfiguration = this;
    }

    @Override
    public String toString() {
        return "AATKitRuntimeConfiguration{" +
                "consentRequired=" + consentRequired +
                ", consent=" + consent +
                ", useGeoLocation=" + useGeoLocation +
                '}';
    }

    public final void setConsentRequired(boolean consentRequired) {
        this.consentRequired = consentRequired;
    }

    final boolean isConsentRequired() {
        return consentRequired;
    }

    public final void setUseGeoLocation(boolean useGeoLocation) {
        this.useGeoLocation = useGeoLocation;
    }

    final boolean isUseGeoLocation() {
        return useGeoLocation;
    }

    public final void setConsent(AATKit.Consent consent) {
        this.consent = consent;
    }

    final AATKit.Consent getConsent() {
        return consent;
    }
}
