/*
 * Wraps the UMP consent flow as a CMP implementation. Construction checks that the UMP classes are
 * present, parses the stored additional-consent string and requests consent info. On success it
 * loads a form, and if the status is REQUIRED it reports that UI is needed. Delegate events raised
 * while no delegate is set go into one missed-callback slot, which setDelegate replays. Showing
 * the form through editConsent refreshes the partner list, loads a new form and derives a
 * ManagedConsentState from the stored IAB TCF strings. Per-network consent is looked up by a fixed
 * provider id in the parsed partner list.
 */
package com.taltator.addapptr.consent;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.CMPImplementation;
import com.taltator.addapptr.ManagedConsent;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.module.Logger;

import java.util.Arrays;
import java.util.List;

public final class CMPGoogle extends CMPImplementation {
    /**
     * Default shared-preferences key whose string value updateMorePartnersData splits into enabled
     * provider ids.
     */
    private static final String MORE_PARTNERS_STRING_KEY = "IABTCF_AddtlConsent";

    /**
     * Delegate events that can be deferred until setDelegate supplies a delegate. There is a
     * single slot, so a later event overwrites an earlier one that was never delivered.
     */
    private enum MissedCallback {
        FAILED_TO_LOAD,
        FAILED_TO_SHOW,
        NEEDS_UI,
        CONSENT_UPDATED,
    }

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Guards against issuing a second request while one is in flight. Each flag is cleared in both
     * the success and failure listeners of its request.
     */
    private boolean consentInfoLoading, consentFormLoading;
    /**
     * Provider ids as strings, or null when no additional-consent string is stored. While null,
     * readConsentForProviderId answers WITHHELD for every provider.
     */
    private List<String> enabledAdditionalPartners;
    private CMPDelegate delegate;
    private MissedCallback missedCallback;
    private String missedCallbackErrorDescription;
    /**
     * Set only when a form loads while the status is REQUIRED. Cleared when editConsent starts
     * showing the form.
     */
    private boolean needsUI;

    public CMPGoogle(@NonNull final Activity activity) {
        // When any UMP class is missing, nothing is loaded and onSuccessfulInitialization is not
        // called.
        if (checkRequiredClasses(
                "com.google.android.ump.ConsentForm",
                "com.google.android.ump.ConsentInformation",
                "com.google.android.ump.ConsentRequestParameters",
                "com.google.android.ump.FormError",
                "com.google.android.ump.UserMessagingPlatform"
        )) {
            // Runs before the info request, so getConsentForNetwork can already answer from
            // consent stored by an earlier session.
            updateMorePartnersData(activity);
            loadConsentInfo(activity);
            onSuccessfulInitialization();
        }
    }

    @Override
    protected void setDelegate(@Nullable final CMPDelegate delegate) {
        this.delegate = delegate;
        // Replays only when a deferred event exists and the new delegate is non-null. Passing null
        // just detaches the delegate and keeps any pending event.
        if (missedCallback != null && delegate != null) {
            handleMissedCallback();
        }
    }

    private void handleMissedCallback() {
        // CONSENT_UPDATED replays as UNKNOWN because the state computed at dismissal is not kept
        // when no delegate is present.
        switch (missedCallback) {
            case FAILED_TO_LOAD:
                delegate.onCMPFailedToLoad(missedCallbackErrorDescription);
                break;
            case FAILED_TO_SHOW:
                delegate.onCMPFailedToShow(missedCallbackErrorDescription);
                break;
            case NEEDS_UI:
                delegate.CMPNeedsUI();
                break;
            case CONSENT_UPDATED:
                delegate.onConsentUpdated(ManagedConsent.ManagedConsentState.UNKNOWN);
                break;
        }

        // Clearing the slot means each deferred event is delivered at most once.
        missedCallbackErrorDescription = null;
        missedCallback = null;
    }

    private void loadConsentInfo(@NonNull final Activity activity) {
        if (consentInfoLoading) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Consent info already loading, reload request ignored");
            }
            return;
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Loading consent info");
        }
        final ConsentRequestParameters consentParams = new ConsentRequestParameters.Builder().build();
        // Set before the asynchronous request, so a reload during the request is ignored by the
        // check above.
        consentInfoLoading = true;
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, consentParams, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(CMPGoogle.this, "Consent info update successful");
                }
                consentInfoLoading = false;
                // The field is assigned only when a form is available. Otherwise it stays null, so
                // reload requests consent info again instead of only the form.
                if (consentInformation.isConsentFormAvailable()) {
                    CMPGoogle.this.consentInformation = consentInformation;
                    loadForm(activity);
                } else {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.w(CMPGoogle.this, "Consent form not available");
                    }
                    if (delegate != null) {
                        delegate.onCMPFailedToLoad("Consent form not available");
                    } else {
                        // Stored so a delegate attached later still learns of the failure.
                        missedCallback = MissedCallback.FAILED_TO_LOAD;
                        missedCallbackErrorDescription = "Consent form not available";
                    }
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(@NonNull final FormError formError) {
                consentInfoLoading = false;
                final String errorString = "Failed to update consent info: " + formError.getMessage();
                if (delegate != null) {
                    delegate.onCMPFailedToLoad(errorString);
                } else {
                    missedCallback = MissedCallback.FAILED_TO_LOAD;
                    missedCallbackErrorDescription = errorString;
                }
            }
        });
    }

    private void loadForm(@NonNull final Context context) {
        if (consentFormLoading) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Consent form already loading, reload request ignored");
            }
            return;
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Loading consent form");
        }
        consentFormLoading = true;
        UserMessagingPlatform.loadConsentForm(context, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(@NonNull final ConsentForm consentForm) {
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(CMPGoogle.this, "Consent form loaded");
                        }
                        consentFormLoading = false;
                        CMPGoogle.this.consentForm = consentForm;
                        // Only REQUIRED triggers UI. Under any other status the form is simply
                        // kept ready for an explicit editConsent.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // Consent form loaded with the required ConsentStatus means we have to show the form
                            needsUI = true;
                            if (delegate != null) {
                                delegate.CMPNeedsUI();
                            } else {
                                missedCallback = MissedCallback.NEEDS_UI;
                            }
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(@NonNull final FormError formError) {
                        consentFormLoading = false;
                        final String errorString = "Failed to load consent form: " + formError.getMessage();
                        if (delegate != null) {
                            delegate.onCMPFailedToLoad(errorString);
                        } else {
                            missedCallback = MissedCallback.FAILED_TO_LOAD;
                            missedCallbackErrorDescription = errorString;
                        }
                    }
                }
        );
    }

    @Override
    protected void reload(@NonNull final Activity activity) {
        // If no usable consent info is held, the whole chain runs again. If info is held but the
        // form is missing, only the form is loaded. If both are present, the call does nothing.
        if (consentInformation == null) {
            loadConsentInfo(activity);
        } else if (consentForm == null) {
            // Consent info loaded but form not - reload the form
            loadForm(activity);
        }
    }

    @Override
    protected void showIfNeeded(@NonNull final Activity activity) {
        // Shows at most once per REQUIRED form load, because editConsent clears needsUI before
        // showing.
        if (needsUI) {
            editConsent(activity);
        }
    }

    @Override
    protected void editConsent(@NonNull final Activity activity) {
        if (consentForm != null) {
            // Cleared before showing so a repeated showIfNeeded does not open the form again.
            needsUI = false;
            consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(final FormError formError) {
                    // The partner list is refreshed first so getConsentForNetwork reflects the
                    // choices just made. A new form is then requested, and until it loads
                    // editConsent reports that the form is not ready.
                    updateMorePartnersData(activity);
                    consentForm = null;
                    loadForm(activity);
                    if (delegate != null) {
                        String vendorConsent = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_VendorConsents", null);
                        String purposes = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", null);
                        ManagedConsent.ManagedConsentState state;
                        // One '1' anywhere in both strings is enough for CUSTOM. For example,
                        // vendors "0100" with purposes "1110" gives CUSTOM, while vendors "0000"
                        // with any purposes gives WITHHELD. If either string is absent the state
                        // is UNKNOWN.
                        if (vendorConsent != null && purposes != null) {
                            state = vendorConsent.contains("1") && purposes.contains("1") ?
                                    ManagedConsent.ManagedConsentState.CUSTOM : ManagedConsent.ManagedConsentState.WITHHELD;
                        } else {
                            state = ManagedConsent.ManagedConsentState.UNKNOWN;
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.e(this, "At least one of the required consent strings was not saved!\nvendor consents: " + vendorConsent + "\npurpose consents:" + purposes);
                            }
                        }
                        delegate.onConsentUpdated(state);
                    } else {
                        // No state is stored here, so the replay in handleMissedCallback reports
                        // UNKNOWN.
                        missedCallback = MissedCallback.CONSENT_UPDATED;
                    }
                }
            });
        } else {
            // Reached before any form has loaded, and also between a dismissal and the next form
            // load finishing.
            if (delegate != null) {
                delegate.onCMPFailedToShow("Consent form not ready");
            } else {
                missedCallback = MissedCallback.FAILED_TO_SHOW;
                missedCallbackErrorDescription = "Consent form not ready";
            }
        }
    }

    @Override
    @NonNull
    protected NonIABConsent getConsentForNetwork(@NonNull final AdNetwork network) {
        // ADMOB, ADX and DFP share provider id 229. Any network not listed is treated as WITHHELD.
        switch (network) {
            case ADMOB:
            case ADX:
            case DFP:
                return readConsentForProviderId(229);
            case FACEBOOK:
                return readConsentForProviderId(89);
            case MOPUB:
                return readConsentForProviderId(1031);
            case PUBNATIVE:
                return readConsentForProviderId(2977);
            case YANDEX:
                return readConsentForProviderId(1033);
            case APPLOVIN:
                return readConsentForProviderId(1301);
            default:
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "No mapping for network " + network + " available, treating consent as withheld");
                }
                return NonIABConsent.WITHHELD;
        }
    }

    // Helper methods
    private void updateMorePartnersData(@NonNull final Context context) {
        // The string is read fresh each time, so the list reflects whatever the consent SDK last
        // stored in default preferences.
        final String additionalPartnersConsent = PreferenceManager.getDefaultSharedPreferences(context).getString(MORE_PARTNERS_STRING_KEY, null);
        enabledAdditionalPartners = null;
        if (additionalPartnersConsent != null) {
            // The greedy pattern removes everything up to the last '~', and the rest is split on
            // dots. For example, "1~7.89.229" becomes "7.89.229" and then ["7", "89", "229"]. A
            // string without '~' is split whole.
            enabledAdditionalPartners = Arrays.asList(additionalPartnersConsent.replaceFirst(".*~", "").split("\\."));
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "No more partners string found");
            }
        }
    }

    private NonIABConsent readConsentForProviderId(final int providerId) {
        if (enabledAdditionalPartners != null) {
            // Matching is exact string equality against the decimal id, so 229 matches "229" but
            // not "0229".
            if (enabledAdditionalPartners.contains(String.valueOf(providerId))) {
                return NonIABConsent.OBTAINED;
            }
            return NonIABConsent.WITHHELD;
        }

        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, "Enabled additional partners list is not available");
        }
        // When no partner list is available, consent is treated as withheld, the same as an id
        // missing from the list.
        return NonIABConsent.WITHHELD;
    }
}
