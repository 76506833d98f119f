// Stand-in for Google's User Messaging Platform: the consent form, a plain dialog with two choices.
// The answer is written as the IAB TCF v2 preferences (IABTCF_*) and the consent status.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.Arrays;

public class ConsentForm {
    private static final int PURPOSE_COUNT = 11;
    private static final int SPECIAL_FEATURE_COUNT = 2;
    /**
     * The form asks for the vendors 1 to VENDOR_COUNT of the vendor list.
     */
    private static final int VENDOR_COUNT = 1000;
    private static final int VENDOR_LIST_VERSION = 1;
    private static final int CMP_ID = 300;
    private static final int CMP_VERSION = 1;
    private static final int TCF_POLICY_VERSION = 4;
    /**
     * Google's additional consent providers, as the "1~id.id..." AC string lists them.
     */
    private static final String ADDITIONAL_PARTNERS = "89.229.1031.1033.1301.2977";

    ConsentForm() {
    }

    public void show(final Activity activity, final OnConsentFormDismissedListener onConsentFormDismissedListener) {
        DialogInterface.OnClickListener onAnswer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveAnswer(activity, which == DialogInterface.BUTTON_POSITIVE);
                onConsentFormDismissedListener.onConsentFormDismissed(null);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners store and read data on your device to show you personalised ads and to measure them. Do you agree?")
                .setPositiveButton("Accept", onAnswer)
                .setNegativeButton("Decline", onAnswer)
                .setCancelable(false)
                .show();
    }

    private static void saveAnswer(Context context, boolean accepted) {
        String purposes = bits(accepted, PURPOSE_COUNT);
        String specialFeatures = bits(accepted, SPECIAL_FEATURE_COUNT);
        String vendors = bits(accepted, VENDOR_COUNT);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(ConsentInformation.CONSENT_STATUS_KEY, ConsentInformation.CONSENT_STATUS_OBTAINED)
                .putString("IABTCF_TCString", encodeTCString(purposes, specialFeatures, vendors))
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_PurposeLegitimateInterests", purposes)
                .putString("IABTCF_SpecialFeaturesOptIns", specialFeatures)
                .putString("IABTCF_VendorConsents", vendors)
                .putString("IABTCF_VendorLegitimateInterests", vendors)
                .putString("IABTCF_AddtlConsent", accepted ? "1~" + ADDITIONAL_PARTNERS : "1~")
                .apply();
    }

    private static String bits(boolean set, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, set ? '1' : '0');
        return new String(chars);
    }

    /**
     * Writes the core segment of a TC string (TCF v2): the fields in order, each a fixed number of
     * bits, then base64url without padding. Vendor sections are bit fields up to the highest vendor
     * with consent; there are no publisher restrictions.
     */
    private static String encodeTCString(String purposes, String specialFeatures, String vendors) {
        long now = System.currentTimeMillis() / 100;
        int maxVendorId = vendors.lastIndexOf('1') + 1;
        StringBuilder bits = new StringBuilder();
        appendInt(bits, 2, 6);                       // Version
        appendInt(bits, now, 36);                    // Created
        appendInt(bits, now, 36);                    // LastUpdated
        appendInt(bits, CMP_ID, 12);
        appendInt(bits, CMP_VERSION, 12);
        appendInt(bits, 0, 6);                       // ConsentScreen
        appendLetters(bits, "EN");                   // ConsentLanguage
        appendInt(bits, VENDOR_LIST_VERSION, 12);
        appendInt(bits, TCF_POLICY_VERSION, 6);
        appendInt(bits, 1, 1);                       // IsServiceSpecific
        appendInt(bits, 0, 1);                       // UseNonStandardTexts
        appendField(bits, specialFeatures, 12);      // SpecialFeatureOptIns
        appendField(bits, purposes, 24);             // PurposesConsent
        appendField(bits, purposes, 24);             // PurposesLITransparency
        appendInt(bits, 0, 1);                       // PurposeOneTreatment
        appendLetters(bits, "AA");                   // PublisherCC
        for (int section = 0; section < 2; section++) {
            // Vendor consents, then vendor legitimate interests
            appendInt(bits, maxVendorId, 16);
            appendInt(bits, 0, 1);                   // IsRangeEncoding
            bits.append(vendors, 0, maxVendorId);
        }
        appendInt(bits, 0, 12);                      // NumPubRestrictions

        byte[] bytes = new byte[(bits.length() + 7) / 8];
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                bytes[i / 8] |= 0x80 >>> (i % 8);
            }
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static void appendInt(StringBuilder bits, long value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            bits.append((value >>> i & 1) == 1 ? '1' : '0');
        }
    }

    private static void appendLetters(StringBuilder bits, String letters) {
        for (int i = 0; i < letters.length(); i++) {
            appendInt(bits, letters.charAt(i) - 'A', 6);
        }
    }

    private static void appendField(StringBuilder bits, String field, int width) {
        bits.append(field);
        for (int i = field.length(); i < width; i++) {
            bits.append('0');
        }
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
