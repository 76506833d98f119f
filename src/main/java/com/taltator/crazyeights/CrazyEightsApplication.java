/*
 * Sets up ads and attribution once per process and shares the results through static fields that
 * CrazyEightsActivity reads. onCreate chooses from the package name whether ads and AppsFlyer run,
 * configures AATKit with a delegate, initializes it, and then creates the banner and two
 * fullscreen placements only when ads are on. The delegate sends no-ad events to the listener list
 * and stores VAST data in VASTContainer. Consent is set up lazily: the activity calls
 * showConsentDialogIfNeeded on every resume, the first call creates the ManagedConsent and
 * reconfigures AATKit, and a later call shows the consent UI once.
 */
package com.taltator.crazyeights;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AATKitConfiguration;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.AATKitRuntimeConfiguration;
import com.taltator.addapptr.BannerPlacementLayout;
import com.taltator.addapptr.ManagedConsent;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.VASTAdData;
import com.taltator.addapptr.consent.CMP;
import com.taltator.addapptr.consent.CMPGoogle;
import com.taltator.crazyeights.vast.VASTContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrazyEightsApplication extends Application implements ManagedConsent.ManagedConsentDelegate {

    /**
     * Developer key passed to AppsFlyerLib.init, which runs only when the package name enables
     * ads.
     */
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /** Debug tag. */
    private static final String TAG = "CrazyEights";
    /**
     * Overwritten in onCreate from the package name; the activity checks it in onPause and
     * onResume before stopping or starting placements.
     */
    public static boolean ADS_ENABLED = true;
    /**
     * Set only as a side effect of getTestmodeId.
     */
    public static boolean TESTMODE_ENABLED = false;
    /**
     * True when the package name contains either lite identifier; the activity then starts
     * TimeTracker.
     */
    public static boolean isComTaltatorCrazyEightsLite = false;
    /**
     * Null until the first showConsentDialogIfNeeded call; being static, it then stays for the
     * life of the process.
     */
    public static ManagedConsent managedConsent;
    /**
     * Starts true and is cleared the first time the consent UI is requested; nothing shown here
     * sets it back.
     */
    private boolean cmpNeedsUI = true;

    /**
     * Created lazily with the first activity passed in, then reused for later consent objects.
     */
    public static CMP cmp;
    ManagedConsent firstConsent;

    /**
     * -1 means test mode is off; any other value is used as the AATKit test account id.
     */
    public static int AATKIT_TEST_ID = -1;

    public static boolean vastLoaded = false;
    public static boolean fbInitialized = false;
    /**
     * Stays -1 unless ads are enabled during onCreate.
     */
    private int bannerPlacementId = -1;
    public static int fullscreenPlacementId = -1;
    public static int vastPlacementId = -1;
    public static int fullscreenPlacementId2 = -1;
    /**
     * Created in onCreate, so it is null before onCreate runs; only aatkitNoAd iterates it.
     */
    List<AATKitEventListener> aatkitEventListeners;

    public boolean isCmpNeedsUI() {
        return cmpNeedsUI;
    }

    /**
     * Creates the managed consent on the first call and shows the consent dialog once when needed.
     * @param activity The activity used to show the consent UI.
     */
    public void showConsentDialogIfNeeded(Activity activity) {
        Log.d("manco", "showConsentDialogIfNeeded");

        // No managed consent yet: create it and hand it to AATKit.
        if (managedConsent == null) {
            Log.d("manco", "mC = null");

            // Reuse the existing CMP so repeated calls do not create a new one.
            if (cmp == null) {
                cmp = new CMPGoogle(activity);
            }

            managedConsent = new ManagedConsent(cmp, this, this);

            // AATKit was initialized in onCreate without this consent, so it is attached
            // afterwards through a runtime reconfiguration; this first call shows no UI.
            AATKitRuntimeConfiguration runtimeConfiguration = new AATKitRuntimeConfiguration();
            runtimeConfiguration.setConsent(managedConsent);
            AATKit.reconfigure(runtimeConfiguration);

        } else { // if managedConsent is not null but cmpNeedsUi is true we have to show UMP for the first time!
            if (cmpNeedsUI) {
                Log.d("manco", "mc Not Null, cmpNeedsUI SHOOOW app");
                // The flag is cleared before showIfNeeded, so the UI is requested at most once,
                // even if showing fails.
                cmpNeedsUI = false;
                managedConsent.showIfNeeded(activity);
            }
        }
    }


    // Function that handles Testmode_ENABLED setter
    int getTestmodeId() {
        // If -1 => disabled. If != -1 => enabled and value is the Testmode ID
        int testmodeId = AATKIT_TEST_ID;
        // Example: with -1 the flag becomes false and -1 is returned, so onCreate leaves the test
        // account unset.
        if (testmodeId != -1) {
            TESTMODE_ENABLED = true;
            Log.d("testmode", testmodeId + "");
        } else {
            TESTMODE_ENABLED = false;
            Log.d("testmode", "Testmode not enabled");
        }
        return testmodeId;
    }

    /**
     * Empty until onCreate fills it; it decides whether ads are enabled.
     */
    String packageName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the delegate is registered so aatkitNoAd can iterate it.
        aatkitEventListeners  = new ArrayList<>();

        if ((getPackageName().contains("com.taltator.crazyeights.lite")) || (getPackageName().contains("com.taltator.crazy8original"))) {
            isComTaltatorCrazyEightsLite = true;
        } else {
            isComTaltatorCrazyEightsLite = false;
        }

        packageName = getApplicationContext().getPackageName();
        AATKitConfiguration config = new AATKitConfiguration(this);
        // Called before AATKit.init so the configuration already carries the test account.
        int testmodeId=getTestmodeId();
        if (testmodeId != -1) {
            config.setTestModeAccountId(testmodeId);
        }
        config.setConsentRequired(true);
        // Of these callbacks, only aatkitHaveAd, aatkitNoAd and aatkitHaveVASTAd contain code; the
        // rest are empty.
        config.setDelegate(new AATKit.Delegate() {
                               @Override
                               public void aatkitHaveAd(int placementId) {
                                   Log.d("myTag", "haveAd in application for placement ID" + placementId);
                               }

                               @Override
                               public void aatkitNoAd(int placementId) {
                                   for (AATKitEventListener listener : aatkitEventListeners) {
                                       listener.noAd(placementId);
                                   }
                               }

                               @Override
                               public void aatkitObtainedAdRules(boolean fromTheServer) {

                               }

                               @Override
                               public void aatkitPauseForAd(int placementId) {

                               }

                               @Override
                               public void aatkitResumeAfterAd(int placementId) {

                               }

                               @Override
                               public void aatkitShowingEmpty(int placementId) {

                               }

                               @Override
                               public void aatkitUnknownBundleId() {

                               }

                               @Override
                               public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerPlacementLayout) {

                               }

                               @Override
                               public void aatkitHaveVASTAd(int placementId, VASTAdData vastAdData) {
                                   // Each VAST ad replaces the previously stored data in the
                                   // static VASTContainer field.
                                   VASTContainer.vastAdData = vastAdData;
                               }

                               @Override
                               public void aatkitUserEarnedIncentive(int placementId, AATKitReward aatKitReward) {

                               }
                           }
        );

        // Runs after the configuration is complete and before any createPlacement call.
        AATKit.init(config);
        Resources res = getResources();
        ApplicationInfo ai;

        try {
            // A failed lookup is only logged, and startup continues.
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        if (TESTMODE_ENABLED) {
            AATKit.getFullVersion();
        }else{
            AATKit.getFullVersion();
        }

        // Ads and AppsFlyer are only for package names containing "lite", "free" or "original";
        // the paid build shows no ads.
        if (packageName.contains("lite") ||
                packageName.contains("free") ||
                packageName.contains("original")) {
            // Example: the package "com.taltator.crazy8original" contains "original", so ads turn
            // on; it also sets the lite flag earlier.
            ADS_ENABLED = true;

            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {

                }

                @Override
                public void onConversionDataFail(String errorMessage) {

                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {

                }

                @Override
                public void onAttributionFailure(String errorMessage) {

                }
            };

            // init must come before start; start then reports the app launch.
            AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
            AppsFlyerLib.getInstance().start(this);
        } else {
            ADS_ENABLED = false;
        }

        if (ADS_ENABLED) {
            // Placements exist only when ads are enabled, so the getters return -1 otherwise; the
            // activity uses them only under ADS_ENABLED.
            bannerPlacementId = AATKit.createPlacement("Crazy_8s_Legacy_Banner", PlacementSize.Banner320x53);
            fullscreenPlacementId = AATKit.createPlacement("Crazy_8s_Legacy_Fullscreen", PlacementSize.Fullscreen);
            fullscreenPlacementId2 = AATKit.createPlacement("CrazyEights_FirstFullscreen", PlacementSize.Fullscreen);
        }

    }

    public int getBannerPlacementId() {
        return bannerPlacementId;
    }

    public int getFullscreenPlacementId() {
        return fullscreenPlacementId;
    }

    public int getFullscreenPlacement2Id() {
        return fullscreenPlacementId2;
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files are loadable when the SDKs
        // initialize.
        MultiDex.install(this);
    }

    /**
     * Returns a runnable that runs the given callback, or does nothing when the callback is null.
     */
    private Runnable closeConsentDialog(Runnable dontShowAccountLoss) { return () -> {
        if (dontShowAccountLoss != null) {
            dontShowAccountLoss.run();
        }
    };
    }

    @Override
    public void managedConsentNeedsUserInterface(ManagedConsent firstConsent) {
        // Stores the consent that reported it needs UI.
        this.firstConsent = firstConsent;
    }

    @Override
    public void managedConsentCMPFinished(ManagedConsent.ManagedConsentState managedConsentState) {

    }

    @Override
    public void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error) {
        // Reloads using the activity kept in CrazyEightsActivity.cea, which stays null until an
        // activity has run onStart.
        managedConsent.reload(CrazyEightsActivity.cea);
    }

    @Override
    public void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error) {

    }
}
