// Stand-in for the AdColony SDK: app options; keeps the privacy settings per framework.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the privacy settings in two maps that nothing in this stub reads back.
 */
public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";

    private final Map<String, Boolean> privacyFrameworkRequired = new HashMap<>();
    private final Map<String, String> privacyConsentStrings = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        privacyFrameworkRequired.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        privacyConsentStrings.put(framework, consentString);
        return this;
    }
}
