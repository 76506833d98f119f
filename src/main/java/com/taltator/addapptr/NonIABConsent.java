package com.taltator.addapptr;

/**
 * Consent given outside the IAB framework, for AddApptr or for a single network.
 */
public enum NonIABConsent {
    OBTAINED,
    WITHHELD,
    UNKNOWN
}
