/*
 * Hands one ad config at a time to a network adapter and turns the adapter's callbacks into
 * AdLoader.Listener events. requestAdLoad checks the config, builds the adapter by reflection,
 * arms a timeout on the main thread and starts the load. The outcome arrives through adListener,
 * through the timeout, or at once when the load cannot start. Each ending goes through
 * clearCurrent, and callbacks are matched against currentAd, so those from an ad that is no longer
 * current are dropped. adLoadRequested blocks overlapping loads and is reset before the listener
 * hears of the end.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.lang.ref.WeakReference;

/**
 * Loads one config at a time: it creates the config's adapter by class name, starts its load and
 * reports the outcome. A config whose ad neither loads nor fails within LOAD_TIMEOUT counts as
 * failed.
 */
public class AdLoader {

    /**
     * Milliseconds, so an adapter that stays silent for 15 seconds after the start is failed and
     * unloaded.
     */
    static final int LOAD_TIMEOUT = 15000;

    private final PlacementSize placementSize;
    private final Handler handler;
    private WeakReference<Activity> activityReference;
    private Listener listener;
    /**
     * True from the accepted start of a load until it ends by success, failure or cancel; a
     * requestAdLoad in that time is ignored.
     */
    private boolean adLoadRequested;
    /**
     * The adapter whose callbacks count; callbacks from any other instance are ignored.
     */
    private Ad currentAd;
    private AdConfig currentConfig;
    private Runnable timeoutRunnable;

    AdLoader(PlacementSize placementSize, boolean inTest, boolean removeCachedAd) {
        this.placementSize = placementSize;
        handler = new Handler(Looper.getMainLooper());
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    synchronized boolean isAdLoadRequested() {
        return adLoadRequested;
    }

    /**
     * The activity is kept after a pause, so a load already under way can move on to its next
     * config.
     */
    void onResume(Activity activity) {
        activityReference = new WeakReference<>(activity);
        if (currentAd != null) {
            currentAd.resume(activity);
        }
    }

    void onPause() {
        if (currentAd != null) {
            currentAd.pause();
        }
    }

    Activity getActivity() {
        return activityReference != null ? activityReference.get() : null;
    }

    /**
     * Start a new request to load an ad.
     *
     * @param startConfig Config at which the ad load should start; null fails the load
     */
    synchronized void requestAdLoad(AdConfig startConfig, TargetingInformation targetingInformation) {
        // A null start config fails at once: onFailedToLoadAd is called without onAdNotRequested
        // and before the busy check.
        if (startConfig == null) {
            reportFailure("No config to load.");
            return;
        }
        if (adLoadRequested) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Ad load already requested, ignoring request for " + startConfig);
            }
            return;
        }
        adLoadRequested = true;
        if (targetingInformation == null) {
            targetingInformation = new TargetingInformation();
        }
        // Each check below ends through reportNotRequested, so the listener hears onAdNotRequested
        // and then onFailedToLoadAd, and no timeout is armed.
        if (getActivity() == null) {
            reportNotRequested(startConfig, "No activity to load an ad with.");
            return;
        }
        if (!SupportedNetworks.hasSDKForNetwork(startConfig.getNetwork())) {
            reportNotRequested(startConfig, "SDK for network " + startConfig.getNetwork() + " is missing.");
            return;
        }
        final Ad ad = createAd(startConfig);
        if (ad == null) {
            reportNotRequested(startConfig, "No adapter for network " + startConfig.getNetwork() + " and size " + placementSize + ".");
            return;
        }

        currentAd = ad;
        currentConfig = startConfig;
        // The timeout holds its own ad and fires only if that ad is still current, so a late run
        // after the ad has finished does nothing.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (currentAd == ad) {
                    finishWithFailure(ad, "Timeout when loading ad from " + currentConfig.getNetwork());
                }
            }
        };
        // Armed before onAdRequested and before load, so it also covers an adapter that never
        // calls back.
        handler.postDelayed(timeoutRunnable, LOAD_TIMEOUT);
        if (listener != null) {
            listener.onAdRequested(startConfig);
        }

        // A config's own banner size wins; without one, the placement's size is used, which may be
        // null for sizes that have no banner size.
        BannerSize size = startConfig.getBannerSize() != null ? startConfig.getBannerSize() : placementSize.getBannerSize();
        boolean started;
        try {
            started = performAdLoad(ad, startConfig, size, targetingInformation);
        } catch (Throwable t) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Exception when loading ad from " + startConfig.getNetwork(), t);
            }
            started = false;
        }
        // The adapter may already have reported a failure from inside load.
        if (!started && currentAd == ad) {
            finishWithFailure(ad, "Failed to start loading ad from " + startConfig.getNetwork());
        }
    }

    /**
     * The config and listener are set before load, so callbacks the adapter makes during load
     * already reach adListener. The activity was checked non-null in requestAdLoad.
     */
    boolean performAdLoad(Ad ad, AdConfig config, BannerSize newAdSizeToUse, TargetingInformation targetingInformation) {
        ad.setConfig(config);
        ad.setListener(adListener);
        return ad.load(getActivity(), config.getAdId(), newAdSizeToUse, targetingInformation);
    }

    /**
     * Stops the load under way without reporting it.
     */
    synchronized void cancel() {
        // clearCurrent runs before unload, so any callback that unload triggers no longer matches
        // currentAd and is dropped; the listener hears nothing.
        if (currentAd != null) {
            Ad ad = currentAd;
            clearCurrent();
            ad.unload();
        }
        adLoadRequested = false;
    }

    private Ad createAd(AdConfig config) {
        String className = SupportedNetworks.getAdapterClassName(placementSize, config.getNetwork());
        if (className == null) {
            return null;
        }
        try {
            // Needs a public no-argument constructor. Any failure here, including a missing class,
            // makes the load end as not requested.
            return (Ad) Class.forName(className).newInstance();
        } catch (Throwable t) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot create adapter " + className, t);
            }
            return null;
        }
    }

    private void clearCurrent() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        currentAd = null;
        currentConfig = null;
    }

    private void reportNotRequested(AdConfig config, String reason) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, reason);
        }
        if (listener != null) {
            listener.onAdNotRequested(config);
        }
        reportFailure(reason);
    }

    private void reportFailure(String reason) {
        // Reset before the listener is called, so AdProvider can request the next config from
        // inside onFailedToLoadAd.
        adLoadRequested = false;
        if (listener != null) {
            listener.onFailedToLoadAd(reason);
        }
    }

    /**
     * The config is read before clearCurrent wipes it, and the listener then gets onAdResponse for
     * it, followed by onFailedToLoadAd.
     */
    private synchronized void finishWithFailure(Ad ad, String reason) {
        AdConfig config = currentConfig;
        clearCurrent();
        ad.unload();
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Failed to load ad from " + config.getNetwork() + ": " + reason);
        }
        if (listener != null) {
            listener.onAdResponse(config);
        }
        reportFailure(reason);
    }

    private final Ad.Listener adListener = new Ad.Listener() {
        @Override
        public void onAdLoaded(Ad ad) {
            AdConfig config;
            // Only the identity check and the reset happen under the lock; the listener is called
            // outside it.
            synchronized (AdLoader.this) {
                if (ad != currentAd) {
                    return;
                }
                config = currentConfig;
                clearCurrent();
                // Detaches the loader, so later events of the loaded ad no longer reach it.
                ad.setListener(null);
                adLoadRequested = false;
            }
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(AdLoader.this, "Loaded ad from " + config.getNetwork());
            }
            if (listener != null) {
                // onAdResponse comes before onAdLoaded, the same order as on failure.
                listener.onAdResponse(config);
                listener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdFailedToLoad(Ad ad, String reason) {
            if (ad == currentAd) {
                finishWithFailure(ad, reason);
            }
        }

        @Override
        public void onAdShown(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onPauseForAd(Ad ad) {
        }

        @Override
        public void onResumeAfterAd(Ad ad) {
        }

        @Override
        public void onUserEarnedIncentive(Ad ad, AATKitReward reward) {
        }

        @Override
        public void onAdExpired(Ad ad) {
            // An ad that expires before its load finished is treated as a failed load.
            if (ad == currentAd) {
                finishWithFailure(ad, "Ad expired while loading.");
            }
        }

        @Override
        public void onViewableImpression(Ad ad) {
        }
    };

    public interface Listener {
        void onAdLoaded(Ad ad);

        void onAdRequested(AdConfig config);

        void onAdResponse(AdConfig config);

        void onAdNotRequested(AdConfig config);

        /**
         * Terminal: the load is over and no ad was loaded.
         */
        void onFailedToLoadAd(String failReason);
    }
}
