/*
 * Keeps a placement's name, size, config list and an optional AdProvider, and turns provider and
 * ad events into calls of its handle methods. The constructor builds the provider through
 * createAdProvider and points the provider's load listener at handleAdLoad and
 * handleAdFailedToLoad. Once an ad loads, handleAdLoad makes adListener that ad's listener, so its
 * shown, pause, resume, failure, expiry and reward events reach the handle methods. Subclasses
 * override those methods and pass them on to the registered Listeners. The pausedForAd flag is
 * shared state: handlePauseForAd sets it, and handleResumeAfterAd clears it, whether called from
 * the ad's resume event or from onResume.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.VASTAdData;
import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.config.PlacementConfig;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of all placements: its name and size, the configs from the ad rules, the provider that
 * loads for it, and the listeners told about its ads.
 */
public abstract class Placement {

    private final String name;
    private final PlacementSize size;
    private final boolean isSimulator;
    private final PlacementStats stats = new PlacementStats();
    /**
     * Final list whose contents setConfigs replaces in place, so every load made through
     * callAdLoader reads the current configs.
     */
    private final ArrayList<AdConfig> configs = new ArrayList<>();
    private final AdProvider loader;
    private PlacementConfig placementConfig;
    private String lastShownAdName;
    private boolean activityResumed;
    private boolean pausedForAd;

    /**
     * Passed with the configs into every load started by callAdLoader.
     */
    TargetingInformation targetingInformation = new TargetingInformation();
    /**
     * Iteration works on a snapshot, so a listener may add listeners during a callback without a
     * ConcurrentModificationException; a listener added that way is not called in the loop already
     * running.
     */
    final Collection<Listener> listeners = new CopyOnWriteArrayList<>();

    Placement(String name, PlacementSize size) {
        this(name, size, false);
    }

    Placement(String name, PlacementSize size, boolean isSimulator) {
        this.name = name;
        this.size = size;
        this.isSimulator = isSimulator;
        // This runs inside the base constructor, before any subclass field initializer, so an
        // override of createAdProvider must use only its arguments and not fields of its own
        // class.
        loader = createAdProvider(size, stats, name);
        if (loader != null) {
            loader.setListener(createLoadListener());
        }
    }

    /**
     * No provider by default; placements that load through a single provider return one.
     */
    protected AdProvider createAdProvider(PlacementSize placementSize, PlacementStats stats, String placementName) {
        return null;
    }

    public abstract AdType getAdType();

    public String getRealName() {
        return name;
    }

    public String getReportingName() {
        return name;
    }

    public PlacementSize getSize() {
        return size;
    }

    public AdProvider getLoader() {
        return loader;
    }

    public String getLoadedAdNames() {
        return "No ad loaded";
    }

    public String getLastShownAdName() {
        return lastShownAdName;
    }

    void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach the next load.
     */
    ArrayList<AdConfig> getConfigs() {
        return configs;
    }

    /**
     * A null argument leaves the placement with no configs.
     */
    void setConfigs(List<AdConfig> configs) {
        this.configs.clear();
        if (configs != null) {
            this.configs.addAll(configs);
        }
    }

    PlacementStats getStats() {
        return stats;
    }

    boolean isActivityResumed() {
        return activityResumed;
    }

    boolean isPausedForAd() {
        return pausedForAd;
    }

    void applyPlacementConfig(PlacementConfig placementConfig) {
        this.placementConfig = placementConfig;
    }

    public void configsFinishedDownloading() {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Placement " + name + " has " + configs.size() + " configs" + (isSimulator ? " (simulator)" : ""));
        }
    }

    /**
     * Placements that resume while an ad has paused the app report resume-after-ad here.
     */
    public void onResume(Activity activity) {
        activityResumed = true;
        if (loader != null) {
            loader.onResume(activity);
        }
        // The activity may come back before the ad reports its end; with a null ad,
        // handleResumeAfterAd and every override of it must accept a null argument.
        if (pausedForAd) {
            handleResumeAfterAd(null);
        }
    }

    public void onPause() {
        activityResumed = false;
        if (loader != null) {
            loader.onPause();
        }
    }

    /**
     * The base ignores mediate and starts a load straight away.
     */
    public boolean reload(boolean mediate) {
        return callAdLoader();
    }

    /**
     * Returns false when the placement has no provider; otherwise it returns whatever the
     * provider's load reports.
     */
    boolean callAdLoader() {
        if (loader == null) {
            return false;
        }
        return loader.load(getConfigs(), targetingInformation);
    }

    void countAdSpace() {
        reportAdSpace();
    }

    /**
     * Only logs in this class and always returns true.
     */
    boolean reportAdSpace() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Ad space for placement " + name);
        }
        return true;
    }

    boolean shouldNotifyDelegateAboutAdLoad() {
        return true;
    }

    /**
     * From here on the placement receives the ad's events.
     */
    void handleAdLoad(Ad ad) {
        // The listener is set before anyone is told, so a listener that reacts to the have-ad
        // callback already finds the ad's events routed here.
        ad.setListener(adListener);
        if (shouldNotifyDelegateAboutAdLoad()) {
            for (Listener listener : listeners) {
                listener.onPlacementHaveAd(this);
            }
        }
    }

    void handleAdFailedToLoad(String reason) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "No ad for placement " + name + ": " + reason);
        }
        for (Listener listener : listeners) {
            listener.onPlacementNoAd(this);
        }
    }

    void handleAdShown(Ad ad) {
        // When the ad has no config, lastShownAdName keeps the name of the ad shown before it.
        if (ad.getConfig() != null) {
            lastShownAdName = ad.getConfig().getNetwork().toString();
        }
    }

    void handlePauseForAd(Ad ad) {
        pausedForAd = true;
        for (Listener listener : listeners) {
            listener.onPlacementPauseForAd(this);
        }
    }

    /**
     * Fires resume-after-ad once per pause-for-ad, whichever of its triggers comes first.
     */
    void handleResumeAfterAd(Ad ad) {
        // A second trigger for the same pause, such as onResume after the ad's own resume event,
        // finds the flag already cleared and fires nothing.
        if (!pausedForAd) {
            return;
        }
        pausedForAd = false;
        for (Listener listener : listeners) {
            listener.onPlacementResumeAfterAd(this);
        }
    }

    /**
     * An ad that was already loaded failed, for example when it could not be shown.
     */
    void handleLoadedAdFailed(Ad ad, String reason) {
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, "Loaded ad of placement " + name + " failed: " + reason);
        }
    }

    private AdLoader.Listener createLoadListener() {
        return new AdLoader.Listener() {
            @Override
            public void onAdLoaded(Ad ad) {
                handleAdLoad(ad);
            }

            // Request, response and not-requested events are ignored here.
            @Override
            public void onAdRequested(AdConfig config) {
            }

            @Override
            public void onAdResponse(AdConfig config) {
            }

            @Override
            public void onAdNotRequested(AdConfig config) {
            }

            @Override
            public void onFailedToLoadAd(String failReason) {
                handleAdFailedToLoad(failReason);
            }
        };
    }

    private final Ad.Listener adListener = new Ad.Listener() {
        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdFailedToLoad(Ad ad, String reason) {
            handleLoadedAdFailed(ad, reason);
        }

        @Override
        public void onAdShown(Ad ad) {
            handleAdShown(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(Placement.this, "Ad of placement " + name + " clicked");
            }
        }

        @Override
        public void onPauseForAd(Ad ad) {
            handlePauseForAd(ad);
        }

        @Override
        public void onResumeAfterAd(Ad ad) {
            handleResumeAfterAd(ad);
        }

        @Override
        public void onUserEarnedIncentive(Ad ad, AATKitReward reward) {
            // The reward is only passed on; no placement state changes.
            for (Listener listener : listeners) {
                listener.onPlacementUserEarnedIncentive(Placement.this, reward);
            }
        }

        @Override
        public void onAdExpired(Ad ad) {
            // An expired ad is handled like a loaded ad that failed, so a subclass that drops its
            // ad on failure also drops it when it expires.
            handleLoadedAdFailed(ad, "Ad expired");
        }

        @Override
        public void onViewableImpression(Ad ad) {
        }
    };

    public interface Listener {
        void onPlacementHaveAd(Placement placement);

        void onPlacementNoAd(Placement placement);

        void onPlacementPauseForAd(Placement placement);

        void onPlacementResumeAfterAd(Placement placement);

        void onPlacementUserEarnedIncentive(Placement placement, AATKitReward reward);

        void onPlacementHaveVASTAd(Placement placement, VASTAdData vastAdData);
    }
}
