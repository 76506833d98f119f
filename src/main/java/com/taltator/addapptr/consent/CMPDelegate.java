/*
 * Callbacks a CMP uses to report failures, a need to show its UI, and consent changes.
 */
package com.taltator.addapptr.consent;

import com.taltator.addapptr.ManagedConsent;

/**
 * Receives the events of a CMP.
 */
public interface CMPDelegate {
    void onCMPFailedToLoad(String error);

    void onCMPFailedToShow(String error);

    void CMPNeedsUI();

    void onConsentUpdated(ManagedConsent.ManagedConsentState state);
}
