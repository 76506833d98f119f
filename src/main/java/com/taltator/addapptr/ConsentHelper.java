/*
 * Keeps the current runtime configuration in a static field and pushes its consent state to each
 * bundled ad network SDK. reconfigure stores the configuration, applies the consent, and then
 * calls reconfigureNetworks. For a SimpleConsent it also registers a single preference listener
 * that reruns this work whenever the IAB TC string changes; for any other consent it removes that
 * listener. The static getters read the consent from the stored configuration, so reconfigure must
 * run before any of them, because the field starts out null. Most getters fall back to UNKNOWN,
 * true or null when the consent is not a ConsentImplementation.
 */
package com.taltator.addapptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.taltator.addapptr.ad.networkhelpers.MoPubHelper;
import com.taltator.addapptr.ad.networkhelpers.PubNativeHelper;
import com.taltator.addapptr.module.Logger;
import com.unity3d.ads.metadata.MetaData;
import com.yandex.mobile.ads.common.MobileAds;

public final class ConsentHelper {
    /**
     * Written only by reconfigure. It is read by every getter and by the posted listener task, so
     * they all see the latest configuration rather than the one in force when the listener was
     * made.
     */
    private static AATKitRuntimeConfiguration configuration;
    /**
     * A null value means no listener is registered. The null check in reconfigure keeps at most
     * one registered at a time.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener;

    /**
     * The configuration is stored first because the consent update, reconfigureNetworks and every
     * getter read it through the static field.
     */
    static void reconfigure(final AATKitRuntimeConfiguration configuration, final Context context) {
        ConsentHelper.configuration = configuration;

        final AATKit.Consent consent = configuration.getConsent();
        if (consent instanceof SimpleConsent) {
            // Later reconfigure calls that also carry a SimpleConsent keep the first listener, so
            // its task goes on using the context captured on that first call.
            if (sharedPreferenceChangeListener == null) {
                sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        if (ConsentImplementation.IAB_TC_STRING_KEY.equals(key)) {
                            // Posted reconfiguration:
                            final Handler handler = new Handler();
                            // Posting the re-read defers it until after the preference callback
                            // returns. It runs on the looper of the thread that created the
                            // Handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Logger.isLoggable(Log.VERBOSE))
                                        Logger.v(ConsentHelper.class, "SharedPrefences value for IAB consent string changed.");
                                    // The consent of the latest configuration, not the one this listener was made with.
                                    final AATKit.Consent current = ConsentHelper.configuration.getConsent();
                                    // The configuration may have been replaced after the task was
                                    // posted. In that case only the network update runs.
                                    if (current instanceof SimpleConsent) {
                                        ((SimpleConsent) current).reconfigure(context);
                                    }
                                    reconfigureNetworks(context);
                                }
                            });
                        }
                    }
                };
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The listener is tied to the default shared preferences, which is the same store
                // ConsentImplementation reads the TC string from.
                preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
            }
        } else if (sharedPreferenceChangeListener != null) {
            // Once the consent is no longer a SimpleConsent, later edits to the TC string stop
            // triggering updates.
            PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
            sharedPreferenceChangeListener = null;
        }

        if (consent instanceof ConsentImplementation)
            ((ConsentImplementation) consent).reconfigure(context);
        else if (consent != null && Logger.isLoggable(Log.ERROR))
            Logger.e(ConsentHelper.class, "Obtained Consent is not an instance of allowed classes!");

        reconfigureNetworks(context);
    }

    /**
     * Each network is handled only if its SDK is bundled. Each call is wrapped in a catch of
     * Throwable, so an error from one SDK is logged and the others are still configured.
     */
    static void reconfigureNetworks(final Context context) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(ConsentHelper.class, "Reconfigured with consentRequired: " + isConsentRequired() + ", consent: " + configuration.getConsent());
        }

        // Provide GDPR data for AppLovin
        if (SupportedNetworks.hasSDKForNetwork(AdNetwork.APPLOVIN) && isConsentRequired()) {
            try {
                // UNKNOWN matches neither branch, so AppLovin is left with whatever it held
                // before.
                if (getConsentForNetwork(AdNetwork.APPLOVIN) == NonIABConsent.OBTAINED) {
                    AppLovinPrivacySettings.setHasUserConsent(true,context);
                } else if (getConsentForNetwork(AdNetwork.APPLOVIN) == NonIABConsent.WITHHELD) {
                    AppLovinPrivacySettings.setHasUserConsent(false,context);
                }
            } catch (Throwable e) {
                Logger.e(ConsentHelper.class, "Exception when setting GDPR data for AppLovin: " + e);
            }
        }

        // Provide GDPR data for UnityAds
        if (SupportedNetworks.hasSDKForNetwork(AdNetwork.UNITYADS)) {
            // Unlike the other networks, this block is not gated by isConsentRequired, so Unity
            // metadata is always written. OBTAINED sets both flags true. WITHHELD sets both false.
            // UNKNOWN sets gdpr.consent false and privacy.consent true.
            try {
                if (getConsentForNetwork(AdNetwork.UNITYADS) == NonIABConsent.OBTAINED) {
                    MetaData gdprMetaData = new MetaData(context);
                    gdprMetaData.set("gdpr.consent", true);
                    gdprMetaData.set("privacy.consent", true);
                    gdprMetaData.commit();
                } else {
                    MetaData gdprMetaData = new MetaData(context);
                    gdprMetaData.set("gdpr.consent", false);
                    if (getConsentForNetwork(AdNetwork.UNITYADS) == NonIABConsent.WITHHELD) {
                        gdprMetaData.set("privacy.consent", false);
                    } else {
                        gdprMetaData.set("privacy.consent", true);
                    }
                    gdprMetaData.commit();
                }
            } catch (Throwable e) {
                Logger.e(ConsentHelper.class, "Exception when setting GDPR data for UnityAds: " + e);
            }
        }

        // Provide GDPR data for MoPub
        if (SupportedNetworks.hasSDKForNetwork(AdNetwork.MOPUB) && isConsentRequired()) {
            try {
                MoPubHelper.updateConsentSettings();
            } catch (Throwable e) {
                Logger.e(ConsentHelper.class, "Exception when setting GDPR data for MoPub: " + e);
            }
        }

        // Provide GDPR data for Yandex
        if (SupportedNetworks.hasSDKForNetwork(AdNetwork.YANDEX) && isConsentRequired()) {
            try {
                if (getConsentForNetwork(AdNetwork.YANDEX) == NonIABConsent.OBTAINED) {
                    MobileAds.setUserConsent(true);
                } else if (getConsentForNetwork(AdNetwork.YANDEX) == NonIABConsent.WITHHELD) {
                    MobileAds.setUserConsent(false);
                }
            } catch (Throwable e) {
                Logger.e(ConsentHelper.class, "Exception when setting GDPR data for Yandex: " + e);
            }
        }

        // Provide GDPR data for PubNative
        if (SupportedNetworks.hasSDKForNetwork(AdNetwork.PUBNATIVE) && isConsentRequired()) {
            try {
                PubNativeHelper.updateConsentSettings();
            } catch (Throwable e) {
                Logger.e(ConsentHelper.class, "Exception when setting GDPR data for PubNative: " + e);
            }
        }

    }

    /**
     * Throws if reconfigure has not yet stored a configuration.
     */
    public static boolean isConsentRequired() {
        return configuration.isConsentRequired();
    }

    /**
     * Returns UNKNOWN when the consent is null or of any other type. For a ConsentImplementation,
     * the per-network answer comes from its subclass.
     */
    public static NonIABConsent getConsentForNetwork(AdNetwork network) {
        final AATKit.Consent consent = configuration.getConsent();
        if (consent instanceof ConsentImplementation)
            return ((ConsentImplementation) consent).getConsentForNetwork(network);
        else
            return NonIABConsent.UNKNOWN;
    }

    public static NonIABConsent getSimpleConsent() {
        final AATKit.Consent consent = configuration.getConsent();
        if (consent instanceof SimpleConsent)
            return ((SimpleConsent) consent).getNonIABConsent();
        else
            return NonIABConsent.UNKNOWN;
    }

    /**
     * Defaults to permitting ad ID use when there is no ConsentImplementation, including when the
     * consent is null.
     */
    public static boolean addApptrHasConsentForAdId() {
        final AATKit.Consent consent = configuration.getConsent();
        if (consent instanceof ConsentImplementation)
            return ((ConsentImplementation) consent).addApptrHasConsentForAdId();
        else
            return true;
    }

    static boolean addApptrHasConsentForLocation() {
        final AATKit.Consent consent = configuration.getConsent();
        if (consent instanceof ConsentImplementation)
            return ((ConsentImplementation) consent).addApptrHasConsentForLocation();
        else
            return true;
    }

    /**
     * Returns null both when there is no ConsentImplementation and when no TC string was found in
     * preferences.
     */
    public static String getConsentString() {
        final AATKit.Consent consent = configuration.getConsent();
        if (consent instanceof ConsentImplementation)
            return ((ConsentImplementation) consent).getConsentString();
        else
            return null;
    }

    public static ConsentImplementation.ConsentStringVersion getConsentStringVersion() {
        final AATKit.Consent consent = configuration.getConsent();
        if (consent instanceof ConsentImplementation)
            return ((ConsentImplementation) consent).getConsentStringVersion();
        else
            return ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_UNKNOWN;
    }
}
