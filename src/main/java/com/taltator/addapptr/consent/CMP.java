package com.taltator.addapptr.consent;

/**
 * A consent management platform that can be handed to a ManagedConsent. It declares no methods:
 * CMPImplementation declares them protected, so only the library calls them.
 */
public interface CMP {
}
