// Stand-in for Google's User Messaging Platform: the consent status, kept in the default
// SharedPreferences. Consent is required until the user answered the form.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {
    static final String CONSENT_STATUS_KEY = "UMP_consentStatus";
    static final int CONSENT_STATUS_OBTAINED = 3;

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        });
    }

    /**
     * The form is bundled, so it stays available after the user answered, for changing the choice.
     */
    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CONSENT_STATUS_KEY, ConsentStatus.REQUIRED);
    }

    public @interface ConsentStatus {
        int REQUIRED = 2;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
