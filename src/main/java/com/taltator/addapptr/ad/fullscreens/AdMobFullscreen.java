/*
 * Loads and shows one of three AdMob fullscreen formats, chosen by a prefix in the network key:
 * interstitial, rewarded or app open. Each format's load callback stores the ad and gives it a
 * shared content callback, and showInternal displays whichever ad is present. The content callback
 * sets a static showing flag. While an ad is on screen, it also registers a lifecycle listener
 * that reports app pauses as clicks. Both are cleared when the ad is dismissed or the wrapper is
 * unloaded. The AdRequest follows the consent state: without personalised consent it adds
 * non-personalised extras and leaves out location.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ConsentImplementation;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.LifecycleHelper;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.Collection;
import java.util.List;

public class AdMobFullscreen extends FullscreenAd {

    /**
     * Set only by their format's load callback and cleared in unloadInternal; showInternal checks
     * them in the order interstitial, rewarded, app open.
     */
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;

    private AppOpenAd appOpenAd;
    /**
     * Time of the app-open load in epoch milliseconds; 0 when no app-open ad is loaded.
     */
    private long timeWhenLoadedAppOpenAds;
    /**
     * 3,600,000 ms. showInternal allows app-open ads for four of these, 14,400,000 ms, which still
     * fits in an int.
     */
    private static final int ONE_HOUR = 3600000;
    /**
     * Static, so every instance shares it: while any AdMob fullscreen is on screen, no instance
     * shows another.
     */
    private static boolean isShowingAd = false;

    /**
     * Non-null only while this instance's ad is on screen.
     */
    private LifecycleHelper.Listener lifecycleListener;

    public AdMobFullscreen() {
    }

    @Override
    public boolean load(Activity currentDisplayingActivity, String networkKey, BannerSize size, TargetingInformation targetingInformation) {
        super.load(currentDisplayingActivity, networkKey, size, targetingInformation);

        // Parse networkKey to decide which format was set for this network
        String[] netKeyFormatSplit = networkKey.split(":");
        String format;
        String key;

        if (netKeyFormatSplit.length >= 2) {
            format = netKeyFormatSplit[0];
            key = netKeyFormatSplit[1];
        } else {
            format = "Fullscreen";
            key = netKeyFormatSplit[0];
        }

        // Start the AdMob ads initialization
        MobileAds.initialize(getActivity());

        // Fullscreen and RewardedVideo match in any letter case, but AppOpen must match exactly.
        // Any other format fails at once.
        if (format.equalsIgnoreCase("Fullscreen")) {
            InterstitialAd.load(currentDisplayingActivity.getApplicationContext(), key, getAdRequest(targetingInformation), createInterstitialAdLoadCallback());
            return true;
        } else if (format.equalsIgnoreCase("RewardedVideo")) {
            RewardedAd.load(currentDisplayingActivity.getApplicationContext(), key, getAdRequest(targetingInformation), createRewardedAdLoadCallback());
            return true;
        } else if (format.equals("AppOpen")) {
            AdRequest adRequest = getAdRequest(targetingInformation);
            int deviceOrientation = currentDisplayingActivity.getResources().getConfiguration().orientation;
            // Only portrait maps to the portrait app-open orientation; every other configuration
            // value is requested as landscape.
            int orientation = Configuration.ORIENTATION_PORTRAIT == deviceOrientation ? AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT : AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
            AppOpenAd.load(
                    getActivity(), key, adRequest, orientation, createAppOpenAdLoadCallback());
            // True only means the request was started; the outcome comes through the load
            // callback.
            return true;
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Wrong ad format provided for AdMob fullscreen. Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for AdMob fullscreen.");
            return false;
        }
    }

    @Override
    public boolean showInternal() {
        // Returns false when another AdMob ad is already showing or nothing is loaded.
        if (interstitialAd != null && !isShowingAd) {
            interstitialAd.show(getActivity());
            return true;
        } else if (rewardedAd != null && !isShowingAd) {
            rewardedAd.show(getActivity(), createOnUserEarnedRewardListener());
            return true;
        } else if (appOpenAd != null && !isShowingAd && (System.currentTimeMillis() - timeWhenLoadedAppOpenAds) < (ONE_HOUR * 4)) {
                appOpenAd.show(getActivity());
                return true;
        } else {
            return false;
        }
    }

    private AdRequest getAdRequest(TargetingInformation targetingInformation) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().setRequestAgent("AddApptr");

        boolean consentRequired = ConsentHelper.isConsentRequired();
        // Personalised ads are allowed when consent is not required, when the consent string is
        // version 2, or when this network's consent is not WITHHELD. For example, consent
        // required, another version and WITHHELD gives false, so the npa and rdp extras are added
        // and no location is sent.
        boolean personalizedConsentGivenOrNotRequired = !consentRequired || ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 || ConsentHelper.getConsentForNetwork(getConfig().getNetwork()) != NonIABConsent.WITHHELD;

        if (!personalizedConsentGivenOrNotRequired) {
            // If personalized consent is required but not given, request non-personalized ads with restricted data processing
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            Location location = LocationUtils.getLocation();
            if (location != null) {
                adRequestBuilder.setLocation(location);
            }
        }

        // Every value from every list is added as a keyword, and the map keys themselves are not
        // sent.
        if (targetingInformation.hasKeywordTargeting()) {
            Collection<List<String>> keywordLists = targetingInformation.getKeywordTargetingMap().values();
            for (List<String> keywordList : keywordLists) {
                for (String keyword : keywordList) {
                    adRequestBuilder.addKeyword(keyword);
                }
            }
        }
        // A content URL is set only when one is present.
        if (targetingInformation.getContentTargetingUrl() != null) {
            adRequestBuilder.setContentUrl(targetingInformation.getContentTargetingUrl());
        }

        return adRequestBuilder.build();
    }

    @Override
    public void unloadInternal() {
        if (lifecycleListener != null) {
            // Removing the listener first stops a later app pause from reporting a click for an
            // unloaded ad.
            LifecycleHelper.removeListener(lifecycleListener);
            lifecycleListener = null;
            // This instance's ad was shown; without its callback, its close can't clear the flag.
            isShowingAd = false;
        }

        if (interstitialAd != null) {
            // Callbacks are detached before the references are dropped, so later content events
            // from the SDK no longer reach this wrapper.
            interstitialAd.setFullScreenContentCallback(null);
        }
        interstitialAd = null;

        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
        }
        rewardedAd = null;

        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(null);
        }
        appOpenAd = null;
        // Resetting the load time clears the four-hour window along with the ad.
        timeWhenLoadedAppOpenAds = 0;
    }

    private InterstitialAdLoadCallback createInterstitialAdLoadCallback() {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                AdMobFullscreen.this.interstitialAd = interstitialAd;
                // The content callback is attached before the loaded notification, so a show
                // started from that notification already has it.
                AdMobFullscreen.this.interstitialAd.setFullScreenContentCallback(createFullScreenContentCallback());
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                notifyListenerThatAdFailedToLoad(loadAdError.getMessage());
            }
        };
    }

    private RewardedAdLoadCallback createRewardedAdLoadCallback() {
        return new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);

                AdMobFullscreen.this.rewardedAd = rewardedAd;
                AdMobFullscreen.this.rewardedAd.setFullScreenContentCallback(createFullScreenContentCallback());
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                notifyListenerThatAdFailedToLoad(loadAdError.getMessage());
            }
        };
    }

    private OnUserEarnedRewardListener createOnUserEarnedRewardListener() {
        return new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // The SDK's numeric amount is turned into a decimal string, for example 10 becomes
                // "10".
                notifyListenerThatUserEarnedIncentive(new AATKitReward(rewardItem.getType(), String.valueOf(rewardItem.getAmount())));
            }
        };
    }

    private AppOpenAd.AppOpenAdLoadCallback createAppOpenAdLoadCallback() {
        return new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAdData) {
                super.onAdLoaded(appOpenAd);

                appOpenAd = appOpenAdData;
                appOpenAd.setFullScreenContentCallback(createFullScreenContentCallback());
                // Starts the four-hour window that showInternal checks.
                timeWhenLoadedAppOpenAds = System.currentTimeMillis();
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                notifyListenerThatAdFailedToLoad(loadAdError.getMessage());
            }
        };
    }

    private FullScreenContentCallback createFullScreenContentCallback() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                isShowingAd = false;
                // Clearing the shared flag and removing the listener ends click detection before
                // the dismissal is reported.
                LifecycleHelper.removeListener(lifecycleListener);
                lifecycleListener = null;
                fallbackNotifyListenerThatAdWasDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                notifyListenerThatAdFailedToLoad(adError.getMessage());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                isShowingAd = true;
                // The listener is asked to pause before the ad is reported as shown.
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();

                // While the ad is on screen, the app going to the background counts as a click.
                // The listener is removed when the ad closes or in unloadInternal.
                lifecycleListener = new LifecycleHelper.Listener() {
                    @Override
                    public void onAppWillPause() {
                        // Fires for each app pause while the listener is registered, so
                        // backgrounding the app twice reports two clicks.
                        notifyListenerThatAdWasClicked();
                    }

                    @Override
                    public void onActivityPause() {
                    }

                    @Override
                    public void onActivityResume() {
                    }

                    @Override
                    public void onAppPaused() {
                    }
                };
                // Registered only once the ad is shown, so pauses before display never count as
                // clicks.
                LifecycleHelper.addListener(lifecycleListener);
            }
        };
    }
}
