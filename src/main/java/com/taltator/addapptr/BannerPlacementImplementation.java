/*
 * Serves asynchronous multi-size banner requests through a pool of BannerAdProvider workers.
 * requestAd validates and marks a request, then requestAdInternal hands it to an idle or newly
 * created loader, queues it when none is free, or, while no configs exist, schedules a 10 second
 * failure. The load listener wraps each loaded ad in a BannerPlacementLayout, tracks the ad weakly
 * and answers the caller; onAdLoadFinished then frees the loader and posts the next queued
 * request. configsFinishedDownloading restarts requests waiting for configs, and onPause/onResume
 * pass lifecycle to loaders and loaded ads while holding the weak activity needed to build new
 * loaders.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.ServerLogger;
import com.taltator.addapptr.module.SynchronizedWeakList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

final class BannerPlacementImplementation extends Placement implements BannerPlacement, BannerPlacementLayout.BannerDestroyListener {

    private final BannerConfiguration configuration;
    private final Handler handler;
    /**
     * Requests waiting out the no-config timeout; configsFinishedDownloading drains it, cancel
     * removes a single entry, and each runnable removes itself when it fires.
     */
    private final List<NoConfigTimeoutRunnable> emptyConfigAdFailRunnables = new ArrayList<>();
    /**
     * Worker pool, grown lazily by getAdLoader up to configuration.getNumberOfWorkers(); nothing
     * here ever removes a loader.
     */
    private final List<BannerAdProvider> adLoaders = new ArrayList<>();
    /**
     * In-flight request to its loader, so cancel can stop the right loader; the entry is dropped
     * in onAdLoadFinished.
     */
    private final Map<BannerRequest, BannerAdProvider> currentAdRequests = new HashMap<>();
    /**
     * FIFO of requests that found no usable loader; one is taken per finished load and, on resume,
     * up to the number of free worker slots.
     */
    private final Queue<BannerRequest> pendingRequests = new LinkedList<>();
    /**
     * Loaded ads held weakly so pause and resume reach them without keeping them alive;
     * onBannerDestroy removes an ad once its layout is destroyed.
     */
    private final SynchronizedWeakList<Ad> loadedBannersWeakList;
    private final Context applicationContext;
    /**
     * Activity used to create new loaders; onPause clears it, so getAdLoader cannot grow the pool
     * until the next onResume.
     */
    private WeakReference<Activity> activityReference;

    /**
     * A null configuration falls back to a default BannerConfiguration; otherwise one is built
     * from the given config.
     */
    BannerPlacementImplementation(String placementName, Context applicationContext, BannerConfiguration bannerConfig) {
        super(placementName, PlacementSize.MultiSizeBanner, false);

        if (bannerConfig == null) {
            configuration = new BannerConfiguration();
        } else {
            configuration = new BannerConfiguration(bannerConfig);
        }

        this.applicationContext = applicationContext;

        // The no-arg Handler binds to the calling thread's Looper, so construction must happen on
        // a thread that has one; all delayed and posted work runs there.
        handler = new Handler();

        loadedBannersWeakList = new SynchronizedWeakList<>();
    }

    @Override
    public void requestAd(BannerRequest request, BannerRequestCompletionListener completionListener) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this,
                    "Requested ad for placement " + getRealName() + " (reporting name:" + getReportingName() + ")" + " with request: " + request + " and listener: " + completionListener);
        }
        if (request == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, request cannot be null.");
            }
            return;
        }
        if (completionListener == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, completion listener cannot be null.");
            }
            return;
        }
        if (!isActivityResumed()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot reload placement: " + getRealName() + " (reporting name:" + getReportingName() + ")" + " with ad request: " + request + ", activity is paused!");
            }
            completionListener.onRequestCompleted(null, new BannerRequestError("Activity is paused!"));
            request.setWasUtilized(true);
            return;
        }
        if (request.isCancelled()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, this banner request was cancelled.");
            }
            return;
        }
        if (request.wasUtilized()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, this banner request has already been utilized.");
            }
            return;
        }
        request.setWasUtilized(true);
        request.setCompletionListener(completionListener);
        // In automatic mode each accepted request counts one ad space; in manual mode the app
        // counts through countAdSpace instead.
        if (!configuration.isManualAdSpaceCounting()) {
            reportAdSpace();
        }
        requestAdInternal(request);
    }

    @Override
    public boolean reload(boolean mediate) {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Cannot call \"reloadPlacement\" on this type of placement. Use BannerPlacement.requestAd method instead.");
        }
        return false;
    }

    /**
     * Listener and request are attached to the loader and the mapping stored before load starts,
     * so callbacks and cancel can find this request. A null loader means every worker is busy at
     * the limit or no activity is held, so the request waits in the queue.
     */
    private synchronized void requestAdInternal(BannerRequest request) {
        if (!getConfigs().isEmpty()) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.i(this, "Loading ad for placement " + getRealName() + " (reporting name:" + getReportingName() + ") with request: " + request);
            }
            if (AdController.isOptionEnabled("LOGLOAD")) {
                ServerLogger.log("LoadAd called for placement:" + getReportingName() + ", size:" + getSize());
            }

            BannerAdProvider adLoader = getAdLoader();
            if (adLoader != null) {
                adLoader.setListener(createLoadListener(request, adLoader, request.getCompletionListener()));
                currentAdRequests.put(request, adLoader);
                adLoader.setRequest(request);
                adLoader.load(getConfigs(), null);
            } else {
                pendingRequests.add(request);
            }
        } else {
            if (AdController.isOptionEnabled("LOGLOAD")) {
                ServerLogger.log("LoadAd called for placement without rules available:" + getReportingName() + ", size:" + getSize());
            }
            postOnNoConfigFailTimeoutAction(request);
        }
    }

    /**
     * The request fails 10000 ms later unless configs arrive first, in which case
     * configsFinishedDownloading removes the callback and retries, or cancel removes it.
     */
    private void postOnNoConfigFailTimeoutAction(BannerRequest request) {
        NoConfigTimeoutRunnable noConfigTimeoutRunnable = new NoConfigTimeoutRunnable(request);
        emptyConfigAdFailRunnables.add(noConfigTimeoutRunnable);
        handler.postDelayed(noConfigTimeoutRunnable, 10000);
    }

    /**
     * The listener closes over one request and loader. A load for a cancelled request unloads the
     * ad and frees the loader without answering, because cancel already told the caller. A
     * successful load yields a layout, or, when no layout can be built, the ad is unloaded and an
     * error is returned.
     */
    private AdLoader.Listener createLoadListener(final BannerRequest request, final BannerAdProvider adLoader,
                                                 final BannerRequestCompletionListener completionListener) {
        return new AdLoader.Listener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (request.isCancelled()) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.i(BannerPlacementImplementation.this, "Loaded ad for cancelled request: " + request);
                    }
                    ad.unload();
                    onAdLoadFinished(request, adLoader);
                } else {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.i(BannerPlacementImplementation.this, "Loaded ad for placement " + getRealName() + " (reporting name:" + getReportingName() + ") and request: " + request);
                    }
                    handleAdLoad(ad);
                    // A null layout means the ad config carried no banner size; see
                    // prepareNewBannerPlacementLayout.
                    BannerPlacementLayout bannerPlacementLayout = prepareNewBannerPlacementLayout(ad);
                    if (bannerPlacementLayout != null) {
                        bannerPlacementLayout.setDestroyListener(BannerPlacementImplementation.this);
                        loadedBannersWeakList.add(ad);

                        onAdLoadFinished(request, adLoader);
                        if (completionListener != null) {
                            completionListener.onRequestCompleted(bannerPlacementLayout, null);
                        }
                    } else {
                        ad.unload();
                        onAdLoadFinished(request, adLoader);
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.e(BannerPlacementImplementation.this, "Ad for placement " + getRealName() + " (reporting name:" + getReportingName() + ")" + " and request: "
                                    + request + " was loaded, but failed to prepare placement layout.");
                        }
                        if (completionListener != null) {
                            completionListener.onRequestCompleted(null, new BannerRequestError("Failed to prepare placement layout"));
                        }
                    }
                }
            }

            @Override
            public void onAdRequested(AdConfig config) {
            }

            @Override
            public void onAdResponse(AdConfig config) {
            }

            @Override
            public void onAdNotRequested(AdConfig config) {
            }

            // The loader is freed first; the caller is told only if the request was not cancelled,
            // since cancel already sent its own error.
            @Override
            public void onFailedToLoadAd(String failReason) {
                onAdLoadFinished(request, adLoader);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.i(BannerPlacementImplementation.this, "Failed to load ad for placement " + getRealName() + " (reporting name:" + getReportingName() + ") and request: " + request);
                }
                if (completionListener != null && !request.isCancelled()) {
                    completionListener.onRequestCompleted(null, new BannerRequestError(failReason));
                }
            }
        };
    }

    /**
     * A custom size on the ad wins over the config's banner size, and only a custom size can mark
     * dimensions as pixels; config sizes keep inPixels false. Returns null when the config has no
     * banner size, and assumes any ad reaching here is a BannerAd.
     */
    private BannerPlacementLayout prepareNewBannerPlacementLayout(Ad ad) {
        BannerPlacementLayout bannerPlacementLayout = null;
        if (ad.getConfig().getBannerSize() != null) {
            BannerAd bannerAd = (BannerAd) ad;
            int width;
            int height;
            boolean inPixels = false;
            BannerAd.CustomSize customSize = bannerAd.getCustomSize();
            if (customSize != null) {
                width = customSize.getWidth();
                height = customSize.getHeight();
                inPixels = customSize.areDimensionsInPixels();
            } else {
                width = ad.getConfig().getBannerSize().getWidth();
                height = ad.getConfig().getBannerSize().getHeight();
            }
            bannerPlacementLayout = new BannerPlacementLayout(width, height, Gravity.CENTER, applicationContext, inPixels);
            bannerPlacementLayout.presentAd(bannerAd);
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Error, banner ad does not have information about size.");
            }
        }
        return bannerPlacementLayout;
    }

    /**
     * Detaching listener and request stops late callbacks from reaching this request. The next
     * queued request is posted rather than started directly, so it begins after the current
     * callback or cancel call returns.
     */
    private synchronized void onAdLoadFinished(BannerRequest request, BannerAdProvider adLoader) {
        adLoader.setListener(null);
        adLoader.setRequest(null);
        currentAdRequests.remove(request);
        final BannerRequest pendingRequest = pendingRequests.poll();
        if (pendingRequest != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestAdInternal(pendingRequest);
                }
            });
        }
    }

    @Override
    public synchronized void cancel(BannerRequest request) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "Canceling request: " + request + " for placement " + getRealName() + " (reporting name:" + getReportingName() + ")");
        }
        if (!request.isCancelled()) {
            request.setCancelled(true);
            BannerAdProvider loader = currentAdRequests.get(request);
            if (loader != null) {
                // Stopping the loader and running onAdLoadFinished frees the worker for the next
                // queued request.
                loader.cancel();
                onAdLoadFinished(request, loader);
            } else if (pendingRequests.contains(request)) {
                pendingRequests.remove(request);
            } else {
                NoConfigTimeoutRunnable emptyConfigRunnable = null;
                for (NoConfigTimeoutRunnable noConfigTimeoutRunnable : emptyConfigAdFailRunnables) {
                    if (noConfigTimeoutRunnable.getRequest() == request) {
                        emptyConfigRunnable = noConfigTimeoutRunnable;
                        break;
                    }
                }
                if (emptyConfigRunnable != null) {
                    handler.removeCallbacks(emptyConfigRunnable);
                    emptyConfigAdFailRunnables.remove(emptyConfigRunnable);
                } else {
                    // Already completed: the listener has had its answer.
                    return;
                }
            }
            if (request.getCompletionListener() != null) {
                request.getCompletionListener().onRequestCompleted(null, new BannerRequestError("Request has been cancelled"));
            }
        }
    }

    /**
     * Reuses the first loader not loading; otherwise creates one only below the worker limit and
     * with a live activity. For example, with a limit of 2 and both loaders busy the result is
     * null and the caller queues the request. A new loader is resumed with the activity before
     * use.
     */
    private BannerAdProvider getAdLoader() {
        BannerAdProvider adLoader = null;
        for (BannerAdProvider loader : adLoaders) {
            if (!loader.isLoading()) {
                adLoader = loader;
                break;
            }
        }
        if (adLoader == null && adLoaders.size() < configuration.getNumberOfWorkers()) {
            Activity activity = (activityReference != null) ? activityReference.get() : null;
            if (activity != null) {
                adLoader = new BannerAdProvider(getSize(), getStats(), getRealName());
                adLoader.onResume(activity);
                adLoaders.add(adLoader);
            } else {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Cannot prepare ad loader- activity is null!");
                }
            }
        }
        return adLoader;
    }

    @Override
    public void configsFinishedDownloading() {
        super.configsFinishedDownloading();
        List<BannerRequest> requests = new ArrayList<>();
        for (NoConfigTimeoutRunnable runnable : emptyConfigAdFailRunnables) {
            handler.removeCallbacks(runnable);
            requests.add(runnable.getRequest());
        }
        emptyConfigAdFailRunnables.clear();
        for (BannerRequest request : requests) {
            requestAdInternal(request);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        for (AdProvider provider : adLoaders) {
            provider.onPause();
        }

        // Iteration holds the list's monitor, as getLoadedAdNames does as well.
        synchronized (loadedBannersWeakList) {
            for (Ad ad : loadedBannersWeakList) {
                if (ad != null) {
                    ad.pause();
                }
            }
        }

        if (activityReference != null) {
            activityReference.clear();
        }
    }

    @Override
    public synchronized void onResume(Activity activity) {
        super.onResume(activity);

        for (AdProvider provider : adLoaders) {
            provider.onResume(activity);
        }

        synchronized (loadedBannersWeakList) {
            for (Ad ad : loadedBannersWeakList) {
                if (ad != null) {
                    ad.resume(activity);
                }
            }
        }

        activityReference = new WeakReference<>(activity);

        if (!pendingRequests.isEmpty() && adLoaders.size() < configuration.getNumberOfWorkers()) {
            int requestsAmount = Math.min(pendingRequests.size(), configuration.getNumberOfWorkers() - adLoaders.size());
            for (int i = 0; i < requestsAmount; i++) {
                BannerRequest request = pendingRequests.poll();
                if (request != null) {
                    // If requestAdInternal still finds no loader, the request simply goes back
                    // into the queue.
                    requestAdInternal(request);
                } else if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Failed to request ad reload on resume, pending requests queue is already empty.");
                }
            }
        }
    }

    @Override
    public String getLoadedAdNames() {
        String result;
        if (!loadedBannersWeakList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            try {
                synchronized (loadedBannersWeakList) {
                    for (Ad ad : loadedBannersWeakList) {
                        if (ad != null) {
                            if (sb.length() > 0) {
                                sb.append(", ");
                            }
                            sb.append(ad.getConfig().getNetwork().toString());
                        }
                    }
                }
            } catch (Exception e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Exception when reading list of loaded ad names: " + e.getMessage());
                }
                return "Error accessing list";
            }
            result = sb.toString();
        } else {
            result = super.getLoadedAdNames();
        }

        return result;
    }

    @Override
    public void onBannerDestroy(Ad ad) {
        loadedBannersWeakList.remove(ad);
    }

    @Override
    public void countAdSpace() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "CountAdSpace method called for placement " + getRealName() + " (reporting name:" + getReportingName() + ")");
        }
        if (configuration.isManualAdSpaceCounting()) {
            super.reportAdSpace();
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Automatic adspace counting is enabled, manual counting is not permitted.");
            }
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }

    /**
     * Fails one request when configs are still missing after the delay; cancel and
     * configsFinishedDownloading find it through getRequest and remove it before it fires.
     */
    private class NoConfigTimeoutRunnable implements Runnable {

        private final BannerRequest request;

        NoConfigTimeoutRunnable(BannerRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Removing itself first keeps cancel from later finding this request and sending a
            // second answer.
            emptyConfigAdFailRunnables.remove(this);
            BannerRequestCompletionListener completionListener = request.getCompletionListener();
            if (completionListener != null) {
                completionListener.onRequestCompleted(null, new BannerRequestError("Config for placement: " + getRealName() + " (reporting name:" + getReportingName() + ")" + " is empty"));
            }
        }

        /**
         * cancel compares this value by identity against the request it was given.
         */
        BannerRequest getRequest() {
            return request;
        }
    }
}
