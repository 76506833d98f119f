package com.taltator.addapptr;

/**
 * SimpleConsent implementation of {@link ConsentImplementation}. One {@link NonIABConsent} applies
 * to every ad network and to AddApptr; an IAB TCF string in SharedPreferences is read as well.
 */
public final class SimpleConsent extends ConsentImplementation {

    private final NonIABConsent nonIABConsent;

    public SimpleConsent(NonIABConsent nonIABConsent) {
        this.nonIABConsent = nonIABConsent;
    }

    NonIABConsent getNonIABConsent() {
        return nonIABConsent;
    }

    @Override
    NonIABConsent getConsentForNetwork(AdNetwork network) {
        return nonIABConsent;
    }
}
