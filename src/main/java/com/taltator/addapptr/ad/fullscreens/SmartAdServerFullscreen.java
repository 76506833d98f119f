/*
 * Adapts Smart Ad Server interstitial and rewarded-video ads to the FullscreenAd lifecycle. load
 * builds an ad placement from the site, page and format ids and target that the helper derives
 * from the placement key. It then either loads the ad directly or, when the config's isRtaRule
 * flag is set, first runs a bidding request whose response supplies the CPM and is then loaded
 * into a manager. The listener objects turn SDK callbacks into the base class's notify calls. The
 * two manager fields are shared by load, the bidding callback, showInternal and unloadInternal.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.view.ViewGroup;

import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.SmartAdServerHelper;
import com.taltator.addapptr.module.TargetingInformation;
import com.smartadserver.android.coresdk.util.SCSConfiguration;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType;
import com.smartadserver.android.library.headerbidding.SASBiddingManager;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager;
import com.smartadserver.android.library.ui.SASInterstitialManager;

public class SmartAdServerFullscreen extends FullscreenAd {
    private SASInterstitialManager interstitialManager;
    private SASRewardedVideoManager rewardedVideoManager;
    /**
     * CPM taken from the bidding response; nothing else assigns it, so on the non-bidding path it
     * stays 0.0 and getPrice reports zero.
     */
    private double price;
    /**
     * Read again in the bidding callback to choose which manager to build from the response, so it
     * must be set before the bidding request starts.
     */
    private boolean rewardedAdUsed;

    @Override
    public boolean load(Activity activity, String placementKey, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, placementKey, bannerSize, targetingInformation);
        try{
            // A key starting with the RewardedVideo: prefix selects the rewarded-video path, both
            // here and in the bidding callback.
            if (placementKey.startsWith("RewardedVideo:")) {
                rewardedAdUsed = true;
            }
            // The helper receives the key after removeRewardedVideoPrefix; its key and
            // configuration exceptions are caught below and reported as a load failure.
            SmartAdServerHelper.SmartAdServerArguments smartAdServerArguments =
                    SmartAdServerHelper.initAndPrepareSmartAdServerArguments(activity, removeRewardedVideoPrefix(placementKey), targetingInformation);
            SASAdPlacement adPlacement = new SASAdPlacement(smartAdServerArguments.getSiteId(),
                    smartAdServerArguments.getPageId(),
                    smartAdServerArguments.getFormatId(),
                    smartAdServerArguments.getTarget());
            if (rewardedAdUsed) {
                // With the RTA rule the ad is not loaded directly: the bidding manager fetches a
                // priced response first, so rewardedVideoManager stays null until
                // onBiddingManagerAdLoaded builds it.
                if(getConfig().isRtaRule()){
                    SASBiddingManager biddingManager = new SASBiddingManager(activity, adPlacement, SASBiddingFormatType.REWARDED_VIDEO, "USD", createSasBiddingManagerListener());
                    biddingManager.load();
                }else{
                    rewardedVideoManager = new SASRewardedVideoManager(activity, adPlacement);
                    rewardedVideoManager.setRewardedVideoListener(createVideoListener());
                    rewardedVideoManager.loadRewardedVideo();
                }
            }else{
                // Same split as the rewarded branch, with the INTERSTITIAL bidding format and
                // interstitialManager filled in later by the bidding callback.
                if(getConfig().isRtaRule()){
                    SASBiddingManager biddingManager = new SASBiddingManager(activity, adPlacement, SASBiddingFormatType.INTERSTITIAL, "USD", createSasBiddingManagerListener());
                    biddingManager.load();
                }else{
                    interstitialManager = new SASInterstitialManager(activity, adPlacement);
                    interstitialManager.setInterstitialListener(createInterstitialListener());
                    interstitialManager.loadAd();
                }
            }

            // True only means a request was started; success or failure arrives later through one
            // of the listeners.
            return true;
        } catch (SmartAdServerHelper.SmartAdServerKeyException | SCSConfiguration.ConfigurationException e) {
            // Errors raised while the placement is being prepared are reported twice: once through
            // the listener and once as the false return value.
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }
    }

    private SASInterstitialManager.InterstitialListener createInterstitialListener() {
        return new SASInterstitialManager.InterstitialListener() {

            @Override
            public void onInterstitialAdLoaded(SASInterstitialManager sasInterstitialManager, SASAdElement sasAdElement) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onInterstitialAdFailedToLoad(SASInterstitialManager sasInterstitialManager, Exception e) {
                notifyListenerThatAdFailedToLoad(e.getMessage());
            }

            @Override
            public void onInterstitialAdShown(SASInterstitialManager sasInterstitialManager) {
                // The pause notice goes out before the shown notice; the rewarded listener does
                // the same.
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onInterstitialAdVideoEvent(SASInterstitialManager sasInterstitialManager, int event) {

            }

            @Override
            public void onInterstitialAdDismissed(SASInterstitialManager sasInterstitialManager) {
                fallbackNotifyListenerThatAdWasDismissed();
            }

            @Override
            public void onInterstitialAdClicked(SASInterstitialManager sasInterstitialManager) {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onInterstitialAdFailedToShow(SASInterstitialManager sasInterstitialManager, Exception e) {

            }
        };
    }

    private SASRewardedVideoManager.RewardedVideoListener createVideoListener() {
        return new SASRewardedVideoManager.RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded(SASRewardedVideoManager sasRewardedVideoManager, SASAdElement sasAdElement) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager sasRewardedVideoManager, Exception e) {
                notifyListenerThatAdFailedToLoad(e.getMessage());
            }

            @Override
            public void onRewardedVideoAdShown(SASRewardedVideoManager sasRewardedVideoManager) {
                notifyListenerPauseForAd();
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onRewardedVideoAdClosed(SASRewardedVideoManager sasRewardedVideoManager) {
                fallbackNotifyListenerThatAdWasDismissed();
            }

            @Override
            public void onRewardedVideoEvent(SASRewardedVideoManager sasRewardedVideoManager, int event) {

            }

            @Override
            public void onRewardReceived(SASRewardedVideoManager sasRewardedVideoManager, SASReward sasReward) {
                // The SDK reward's currency and amount become an AATKitReward, with the amount
                // turned into its string form by String.valueOf.
                notifyListenerThatUserEarnedIncentive(new AATKitReward(sasReward.getCurrency(), String.valueOf(sasReward.getAmount())));
            }

            @Override
            public void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager sasRewardedVideoManager, ViewGroup viewGroup) {

            }

            @Override
            public void onRewardedVideoAdFailedToShow(SASRewardedVideoManager sasRewardedVideoManager, Exception e) {

            }

            @Override
            public void onRewardedVideoAdClicked(SASRewardedVideoManager sasRewardedVideoManager) {
                notifyListenerThatAdWasClicked();
            }
        };
    }

    private SASBiddingManager.SASBiddingManagerListener createSasBiddingManagerListener(){
        return new SASBiddingManager.SASBiddingManagerListener() {
            @Override
            public void onBiddingManagerAdLoaded(SASBiddingAdResponse sasBiddingAdResponse) {
                // The CPM is stored before any manager is built, so getPrice returns the bid price
                // even if the following ad load fails.
                price = sasBiddingAdResponse.getBiddingAdPrice().getCpm();
                if(rewardedAdUsed) {
                    // The bidding callback gets no activity of its own, so it uses getActivity
                    // from the base class, which super.load was given in load.
                    rewardedVideoManager = new SASRewardedVideoManager(getActivity(), sasBiddingAdResponse);
                    rewardedVideoManager.setRewardedVideoListener(createVideoListener());
                    rewardedVideoManager.loadRewardedVideo();
                }else{
                    // Built from the bidding response rather than from the placement, so the ad
                    // that won the bid is the one loaded and shown.
                    interstitialManager = new SASInterstitialManager(getActivity(), sasBiddingAdResponse);
                    interstitialManager.setInterstitialListener(createInterstitialListener());
                    interstitialManager.loadAd();
                }
            }

            @Override
            public void onBiddingManagerAdFailedToLoad(Exception e) {
                // A failed bid ends the load: no manager is created, so showInternal later returns
                // false.
                notifyListenerThatAdFailedToLoad(e.getMessage());
            }
        };
    }

    @Override
    public boolean showInternal() {
        // A manager is shown only when its status is READY, and the interstitial is checked first.
        // False tells the caller nothing was shown, for example while a bid or load is still
        // pending or after unload.
        if (interstitialManager != null && interstitialManager.getAdStatus() == SASAdStatus.READY) {
            interstitialManager.show();
            return true;
        }
        if (rewardedVideoManager != null && rewardedVideoManager.getAdStatus() == SASAdStatus.READY) {
            rewardedVideoManager.showRewardedVideo();
            return true;
        }
        return false;
    }

    @Override
    public void unloadInternal() {
        // Each manager is destroyed and then nulled, so a later showInternal returns false instead
        // of calling a destroyed manager.
        if (interstitialManager != null) {
            interstitialManager.onDestroy();
            interstitialManager = null;
        }
        if (rewardedVideoManager != null) {
            rewardedVideoManager.onDestroy();
            rewardedVideoManager = null;
        }
    }

    @Override
    public double getPrice() {
        // Zero unless a bid arrived on the bidding path.
        return price;
    }
}
