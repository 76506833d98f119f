/*
 * Loads and shows one of three Google Mobile Ads formats: an Ad Manager interstitial, a rewarded
 * ad or an app open ad, chosen by a format prefix in the key. Every format uses a request built by
 * getAdRequest with consent, location, keyword and content URL settings. Each load callback stores
 * its ad, attaches the same kind of full screen content callback and reports the load.
 * showInternal shows whichever ad is set, but not while the static isShowingAd flag marks an ad as
 * on screen, and app open ads expire four hours after loading. The content callback sets and
 * clears that flag and keeps a lifecycle listener while the ad is displayed; unloadInternal
 * detaches the callbacks, drops the ads and removes that listener.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ConsentImplementation;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.DFPHelper;
import com.taltator.addapptr.module.LifecycleHelper;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.List;
import java.util.Map;

public class DFPFullscreen extends FullscreenAd {

    /**
     * One hour in milliseconds, matching System.currentTimeMillis.
     */
    private static final int ONE_HOUR = 3600 * 1000;

    /**
     * Static, so it is shared by every instance: while one instance's ad is on screen,
     * showInternal on any other instance returns false.
     */
    private static boolean isShowingAd = false;

    private AdManagerInterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private AppOpenAd appOpenAd;
    /**
     * Wall-clock time of the app open load; it stays 0 until then and is reset to 0 on unload.
     */
    private long timeWhenLoadedAppOpenAds;

    private LifecycleHelper.Listener lifecycleListener;

    @Override
    public boolean load(final Activity activity, String identifier, BannerSize requestedSize, TargetingInformation targetingInformation) {
        super.load(activity, identifier, requestedSize, targetingInformation);

        // The key is passed through DFPHelper before it is split, so the format prefix is read
        // from the adjusted key.
        identifier = DFPHelper.addChildAccountIdToKey(identifier);

        // Example: "RewardedVideo:unit" gives format RewardedVideo and ad unit "unit"; a bare
        // "unit" keeps the default Fullscreen format; any parts after the second are ignored.
        String[] splits = identifier.split(":");
        String adFormat = "Fullscreen";
        String adUnitId = splits[0];
        if (splits.length >= 2) {
            adFormat = splits[0];
            adUnitId = splits[1];
        }

        if (adFormat.equalsIgnoreCase("Fullscreen")) {
            AdManagerInterstitialAd.load(activity.getApplicationContext(), adUnitId, getAdRequest(targetingInformation), createAdManagerInterstitialAdLoadCallback());
        } else if (adFormat.equalsIgnoreCase("RewardedVideo")) {
            RewardedAd.load(activity.getApplicationContext(), adUnitId, getAdRequest(targetingInformation), createRewardedAdLoadCallback());
        } else if (adFormat.equals("AppOpen")) {
            MobileAds.initialize(getActivity());
            AdManagerAdRequest adRequest = getAdRequest(targetingInformation);
            // Only a portrait configuration requests a portrait app open ad; any other orientation
            // value requests landscape.
            int orientation = activity.getResources().getConfiguration().orientation;
            AppOpenAd.load(getActivity(),
                    adUnitId,
                    adRequest,
                    (orientation == Configuration.ORIENTATION_PORTRAIT
                            ? AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT
                            : AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE),
                    createAppOpenAdLoadCallback());
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Wrong ad format provided for DFP fullscreen. Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for DFP fullscreen.");
            return false;
        }
        return true;
    }

    private AdManagerAdRequest getAdRequest(TargetingInformation targetingInformation) {

        AdManagerAdRequest.Builder adManagerAdRequestBuilder = new AdManagerAdRequest.Builder();
        adManagerAdRequestBuilder.setRequestAgent("AddApptr");

        // The non-personalized-ads ("npa") and restricted-data-processing ("rdp") extras are added
        // only when consent is required, the consent string is not version 2 and DFP consent is
        // withheld; in that case no location is attached.
        if (ConsentHelper.isConsentRequired() &&
                ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
                ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            final Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);
            adManagerAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            Location location = LocationUtils.getLocation();
            if (location != null) {
                adManagerAdRequestBuilder.setLocation(location);
            }
        }

        // Each keyword key is sent with its whole list of values as one custom targeting entry.
        if (targetingInformation.hasKeywordTargeting()) {
            for (Map.Entry<String, List<String>> keyword : targetingInformation.getKeywordTargetingMap().entrySet()) {
                adManagerAdRequestBuilder.addCustomTargeting(keyword.getKey(), keyword.getValue());
            }
        }

        if (targetingInformation.getContentTargetingUrl() != null) {
            adManagerAdRequestBuilder.setContentUrl(targetingInformation.getContentTargetingUrl());
        }

        return adManagerAdRequestBuilder.build();
    }

    @Override
    public boolean showInternal() {
        // Checks run in a fixed order of interstitial, rewarded, then app open, and each one is
        // blocked while isShowingAd is true.
        if (interstitialAd != null && !isShowingAd) {
            interstitialAd.show(getActivity());
            return true;

        } else if (rewardedAd != null && !isShowingAd) {
            rewardedAd.show(getActivity(), createOnUserEarnedRewardListener());
            return true;

        } else if (appOpenAd != null && !isShowingAd) {
            long timeDiff = System.currentTimeMillis() - timeWhenLoadedAppOpenAds;

            // Worked case: an app open ad loaded three hours ago is shown, one loaded five hours
            // ago is not shown; the expired ad stays stored and showInternal returns false.
            if (timeDiff < 4 * ONE_HOUR) {
                appOpenAd.show(getActivity());
                return true;
            }
        }
        return false;
    }

    @Override
    public void unloadInternal() {
        // lifecycleListener is non-null only between the shown and dismissed callbacks.
        if (lifecycleListener != null) {
            LifecycleHelper.removeListener(lifecycleListener);
            lifecycleListener = null;
            // This instance's ad was shown; without its callback, its close can't clear the flag.
            isShowingAd = false;
        }

        // Removing the content callbacks stops a dropped ad's later dismiss or show events from
        // changing the shared flag or notifying this instance's listener.
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }

        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }

        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
        }
        timeWhenLoadedAppOpenAds = 0;
    }

    private AdManagerInterstitialAdLoadCallback createAdManagerInterstitialAdLoadCallback() {
        return new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                super.onAdLoaded(ad);

                // The ad is stored before the load is reported, so a showInternal call made in
                // response to that report finds it.
                interstitialAd = ad;

                interstitialAd.setFullScreenContentCallback(createFullScreenContentCallback());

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
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);

                rewardedAd = ad;

                rewardedAd.setFullScreenContentCallback(createFullScreenContentCallback());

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
                // The reward type becomes the reward name and the integer amount is converted to
                // text.
                notifyListenerThatUserEarnedIncentive(new AATKitReward(rewardItem.getType(), String.valueOf(rewardItem.getAmount())));
            }
        };
    }

    private AppOpenAd.AppOpenAdLoadCallback createAppOpenAdLoadCallback() {
        return new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(appOpenAd);

                appOpenAd = ad;

                appOpenAd.setFullScreenContentCallback(createFullScreenContentCallback());

                // The load time is recorded here so that showInternal can apply the four-hour
                // limit.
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
                // Dismissal clears the shared flag and drops the click-detecting lifecycle
                // listener before reporting the dismissal.
                isShowingAd = false;
                LifecycleHelper.removeListener(lifecycleListener);
                lifecycleListener = null;
                fallbackNotifyListenerThatAdWasDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A show failure is forwarded with its message through the same notification used
                // for load failures, and isShowingAd is left as it was.
                notifyListenerThatAdFailedToLoad(adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // The flag is set only when the SDK reports the ad on screen, not at the show call
                // in showInternal.
                isShowingAd = true;
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();

                // While the ad is on screen, the app about to pause is reported as a click. The
                // listener stays registered until the ad closes or unloadInternal removes it.
                lifecycleListener = new LifecycleHelper.Listener() {
                    @Override
                    public void onAppPaused() {
                    }

                    @Override
                    public void onAppWillPause() {
                        notifyListenerThatAdWasClicked();
                    }

                    @Override
                    public void onActivityPause() {
                    }

                    @Override
                    public void onActivityResume() {
                    }
                };

                LifecycleHelper.addListener(lifecycleListener);
            }

            @Override
            public void onAdImpression() {
                // Impressions produce no notification of their own.
                super.onAdImpression();
            }
        };
    }

}
