package com.taltator.addapptr;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;

/**
 * Placement for interstitials and rewarded ads. It keeps one loaded ad until it is shown, and
 * with auto-reload it loads the next one after a dismissal and retries after a failed load.
 */
class FullscreenPlacement extends ImpressionCappingPlacement {

    static final int RETRY_DELAY = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullscreenAd ad;
    private boolean autoReload;

    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            loadIfNeeded();
        }
    };

    FullscreenPlacement(String placementName, PlacementSize size) {
        super(placementName, size);
    }

    @Override
    public AdType getAdType() {
        return AdType.FULLSCREEN;
    }

    @Override
    protected AdProvider createAdProvider(PlacementSize placementSize, PlacementStats stats, String placementName) {
        return new AdProvider(placementSize, stats, placementName, false, false);
    }

    boolean hasUnusedAd() {
        return ad != null && !ad.wasUtilized();
    }

    /**
     * Shows the loaded ad unless it was already used or an impression cap is reached. Every call
     * counts as one ad space.
     */
    boolean show() {
        reportAdSpace();
        if (!hasUnusedAd()) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "No loaded ad to show for placement " + getRealName());
            }
            return false;
        }
        if (isImpressionFrequencyCapReached()) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Impression cap reached for placement " + getRealName());
            }
            return false;
        }
        boolean shown = ad.show();
        if (!shown) {
            // show() uses the ad up even when the network could not show it.
            discardAd();
            scheduleReload();
        }
        return shown;
    }

    void startAutoReload() {
        autoReload = true;
        scheduleReload();
    }

    /**
     * Stops the timers; a loaded ad and a load under way are kept.
     */
    void stopAutoReload() {
        autoReload = false;
        handler.removeCallbacks(reloadRunnable);
    }

    @Override
    public boolean reload(boolean mediate) {
        if (hasUnusedAd() || getLoader().isLoading()) {
            return false;
        }
        return callAdLoader();
    }

    @Override
    public String getLoadedAdNames() {
        if (hasUnusedAd() && ad.getConfig() != null) {
            return ad.getConfig().getNetwork().toString();
        }
        return super.getLoadedAdNames();
    }

    @Override
    public void configsFinishedDownloading() {
        super.configsFinishedDownloading();
        if (autoReload) {
            scheduleReload();
        }
    }

    @Override
    void handleAdLoad(Ad ad) {
        if (ad instanceof FullscreenAd) {
            if (this.ad != null && this.ad != ad && !isPausedForAd()) {
                this.ad.unload();
            }
            this.ad = (FullscreenAd) ad;
        }
        super.handleAdLoad(ad);
    }

    @Override
    void handleAdFailedToLoad(String reason) {
        super.handleAdFailedToLoad(reason);
        if (autoReload) {
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, RETRY_DELAY);
        }
    }

    @Override
    void handleResumeAfterAd(Ad ad) {
        boolean wasPausedForAd = isPausedForAd();
        super.handleResumeAfterAd(ad);
        if (wasPausedForAd && this.ad != null && this.ad.wasUtilized()) {
            discardAd();
            scheduleReload();
        }
    }

    @Override
    void handleLoadedAdFailed(Ad ad, String reason) {
        super.handleLoadedAdFailed(ad, reason);
        if (ad == this.ad && !isPausedForAd()) {
            discardAd();
            scheduleReload();
        }
    }

    private void discardAd() {
        if (ad != null) {
            ad.unload();
            ad = null;
        }
    }

    /**
     * Loads now, or once the reached impression cap clears. A session cap clears only with a new
     * session, so then the next start of auto-reload tries again.
     */
    private void scheduleReload() {
        if (!autoReload) {
            return;
        }
        handler.removeCallbacks(reloadRunnable);
        FrequencyCapType capType = getTypeOfImpressionCapReached();
        if (capType == FrequencyCapType.NONE) {
            loadIfNeeded();
        } else if (capType != FrequencyCapType.SESSION) {
            handler.postDelayed(reloadRunnable, calculateTimeTillReloadAfterFrequencyCap(capType));
        }
    }

    private void loadIfNeeded() {
        // An ad used by a show that never paused the app will not report its end.
        if (ad != null && ad.wasUtilized() && !isPausedForAd()) {
            discardAd();
        }
        if (!autoReload || hasUnusedAd() || isPausedForAd() || getLoader().isLoading()) {
            return;
        }
        callAdLoader();
    }
}
