package com.taltator.addapptr;

import android.app.Activity;
import android.view.View;

import com.taltator.addapptr.ad.VASTAdData;

import java.util.Set;

/**
 * Entry point of the ad library. Call init once from Application.onCreate, then create the
 * placements; every call is made on the main thread, and the delegate is called there too.
 */
public final class AATKit {

    private static AdController adController;

    private AATKit() {
    }

    public static void init(AATKitConfiguration configuration) {
        adController = new AdController(configuration);
    }

    public static void reconfigure(AATKitRuntimeConfiguration configuration) {
        adController.reconfigure(configuration);
    }

    public static String getFullVersion() {
        return Version.getFullName();
    }

    /**
     * @return the id of the new placement, or -1 when no placement serves that size
     */
    public static int createPlacement(String name, PlacementSize size) {
        return adController.createPlacement(name, size);
    }

    /**
     * Shows a loaded fullscreen ad; false when there is none to show.
     */
    public static boolean showPlacement(int placementId) {
        return adController.showPlacement(placementId);
    }

    public static void startPlacementAutoReload(int placementId) {
        adController.startPlacementAutoReload(placementId);
    }

    public static void stopPlacementAutoReload(int placementId) {
        adController.stopPlacementAutoReload(placementId);
    }

    /**
     * The view that shows a banner placement's banners; the same view for the life of the
     * placement. Null for other placements.
     */
    public static View getPlacementView(int placementId) {
        return adController.getPlacementView(placementId);
    }

    public static void onActivityResume(Activity activity) {
        adController.onActivityResume(activity);
    }

    public static void onActivityPause(Activity activity) {
        adController.onActivityPause(activity);
    }

    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitObtainedAdRules(boolean fromTheServer);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitShowingEmpty(int placementId);

        void aatkitUnknownBundleId();

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerView);

        void aatkitHaveVASTAd(int placementId, VASTAdData data);

        void aatkitUserEarnedIncentive(int placementId, AATKitReward reward);
    }

    public interface Consent {
        void setNoConsentNetworkStopSet(Set<AdNetwork> networks);
    }
}
