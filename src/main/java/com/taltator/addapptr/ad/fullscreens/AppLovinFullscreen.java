/*
 * Loads and shows an AppLovin interstitial or rewarded ad, chosen by the colon-separated module
 * info. load reads a format, an SDK key and an optional zone from that string. It then either
 * preloads an incentivized interstitial or creates an interstitial dialog and asks the ad service
 * for the next ad. Both paths share one load listener, which stores the received ad and reports
 * success. showInternal shows whichever of the two objects load created and reports pause and
 * shown straight after the show call. The rewarded path forwards the reward currency and amount
 * from the SDK's callback map.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.Map;

public class AppLovinFullscreen extends FullscreenAd {

    /**
     * Set on the first click and checked in the click listener, so only the first click event
     * reaches the listener; nothing in this class clears it again.
     */
    private boolean adWasClicked;

    // Interstitial
    private AppLovinInterstitialAdDialog adDialog;

    // Incent
    private AppLovinIncentivizedInterstitial myIncent;
    /**
     * Ad handed over by the load listener; only the interstitial dialog path reads it, in
     * showInternal.
     */
    private AppLovinAd ad;


    @Override
    public boolean load(final Activity activity, String moduleInfo, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, moduleInfo, size, targetingInformation);
        // Check if we received ZoneId
        String zoneId = null;
        String network = null;
        String format = null;
        // Worked cases: "RewardedVideo:key:zone" gives format RewardedVideo, network key, zone
        // zone; "Fullscreen:key" gives no zone; "key:zone" becomes Fullscreen with that zone; a
        // plain "key" becomes Fullscreen without a zone.
        String[] splits = moduleInfo.split(":");
        if (splits.length >= 3) {
            format = splits[0];
            network = splits[1];
            zoneId = splits[2];
        } else if (splits.length >= 2) {
            // This match is exact-case, so a two-part "fullscreen:key" is read as network
            // "fullscreen" with zone "key".
            if (splits[0].equals("Fullscreen") || splits[0].equals("RewardedVideo")) {
                format = splits[0];
                network = splits[1];
            } else {
                format = "Fullscreen";
                network = splits[0];
                zoneId = splits[1];
            }
        } else {
            format = "Fullscreen";
            network = splits[0];
        }

        // The parsed network part is used as the SDK key.
        AppLovinSdk sdk = AppLovinSdk.getInstance(network, new AppLovinSdkSettings(), activity);

        // The format is compared ignoring case here, so a three-part "rewardedvideo:..." still
        // selects the rewarded path.
        if (format.equalsIgnoreCase("RewardedVideo")) {
            if (zoneId != null) {
                myIncent = AppLovinIncentivizedInterstitial.create(zoneId, sdk);
            } else {
                myIncent = AppLovinIncentivizedInterstitial.create(sdk);
            }

            // Returning true only means the request started; the outcome arrives later through the
            // shared load listener.
            myIncent.preload(createAdLoadListener());
            return true;
        } else if (format.equalsIgnoreCase("Fullscreen")) {
            adDialog = AppLovinInterstitialAd.create(sdk, activity);
            adDialog.setAdClickListener(createAdClickListener());

            if (zoneId != null) {
                sdk.getAdService().loadNextAdForZoneId(zoneId, createAdLoadListener());
            } else {
                sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, createAdLoadListener());
            }
            return true;
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Wrong ad format provided for AppLovin fullscreen. Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for AppLovin fullscreen.");
            return false;
        }
    }


    private AppLovinAdLoadListener createAdLoadListener() {
        return new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                ad = appLovinAd;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                notifyListenerThatAdFailedToLoad("error code " + errorCode);
            }


        };
    }

    private AppLovinAdClickListener createAdClickListener() {
        return new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (!adWasClicked) { //Workaround for double click events
                    adWasClicked = true;
                    notifyListenerThatAdWasClicked();
                }
            }
        };
    }


    @Override
    public boolean showInternal() {
        // The dialog is checked first; each load branch creates only one of the two objects.
        if (adDialog != null) {
            adDialog.showAndRender(ad);
            // Pause and shown are reported right after the show call, not from an SDK display
            // callback.
            notifyListenerPauseForAd();
            notifyListenerThatAdIsShown();
            return true;
        } else if (myIncent != null) {
            // Only the reward and click listeners are passed; the video playback and display
            // listeners are null.
            myIncent.show(getActivity(), createRewardListener(), null, null, createAdClickListener());
            notifyListenerPauseForAd();
            notifyListenerThatAdIsShown();
            return true;
        }
        return false;
    }

    @Override
    public void unloadInternal() {
    }

    private AppLovinAdRewardListener createRewardListener() {
        return new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                // String.valueOf turns a missing map entry into the text "null" rather than
                // failing.
                notifyListenerThatUserEarnedIncentive(new AATKitReward(String.valueOf(map.get("currency")), String.valueOf(map.get("amount"))));
            }

            // Over-quota, rejected, failed validation and declined outcomes produce no
            // notification.
            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map map) {

            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {

            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

            }
        };
    }

}
