/*
 * Turns the public AATKit calls into work on placement objects, and turns placement events back
 * into delegate calls. Construction sets up the shared helpers and then marks the ad rules as
 * obtained, so from then on createPlacement applies each new placement's rules on the spot. Each
 * banner placement is paired with a BannerSlot that owns its container view and its reload timer,
 * while fullscreen placements are started, stopped and shown directly. Every placement reports
 * through a PlacementListener that knows its id. The last resumed activity is held weakly and
 * handed to each placement, including ones created after that resume.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.taltator.addapptr.ad.VASTAdData;
import com.taltator.addapptr.http.AdRequestParams;
import com.taltator.addapptr.module.AdvertisingIdHelper;
import com.taltator.addapptr.module.DebugScreenHelper;
import com.taltator.addapptr.module.LifecycleHelper;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.SharedPreferencesHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adrules.AdRulesServer;

/**
 * The engine behind AATKit: it owns the placements, applies the ad rules to them, drives the
 * banner placements through their container views and passes every placement event to the
 * delegate on the main thread. A placement's id is its index in the placement list.
 */
final class AdController implements DebugScreenHelper.Delegate {

    /**
     * Milliseconds, so 30 seconds between timer ticks. The timer is counted from start and from
     * each earlier tick, not from when a request completes.
     */
    static final int BANNER_RELOAD_INTERVAL = 30000;

    private final Application application;
    private final AATKit.Delegate delegate;
    private final int testModeAccountId;
    private final Handler handler;
    private final DebugScreenHelper debugScreenHelper;
    /**
     * Entries are only ever appended, so an id handed out by createPlacement keeps pointing at the
     * same placement.
     */
    private final List<Placement> placements = new ArrayList<>();
    /**
     * Keyed by placement id, with an entry only for banner placements; the other methods use this
     * map to tell banners from the rest.
     */
    private final Map<Integer, BannerSlot> bannerSlots = new HashMap<>();
    /**
     * Weak so the controller does not keep an activity alive. It is kept through a pause and
     * replaced on the next resume.
     */
    private WeakReference<Activity> activityReference;
    /**
     * Set by obtainAdRules in the constructor. createPlacement checks it to decide whether a new
     * placement gets its rules at once.
     */
    private boolean adRulesObtained;
    /**
     * Created on first need and shared by every unknown id passed to getPlacementView.
     */
    private View emptyPlacementView;

    AdController(AATKitConfiguration configuration) {
        application = configuration.getApplication();
        // ImpressionCappingPlacement reads its stored caps when it is created, so the preferences
        // must be ready before any placement exists.
        SharedPreferencesHelper.init(application);
        delegate = configuration.getDelegate();
        testModeAccountId = configuration.getTestModeAccountId();
        AdRequestParams.init(application, testModeAccountId);
        // Main-thread handler; every delegate call and every banner reload tick runs through it.
        handler = new Handler(Looper.getMainLooper());
        ConsentHelper.reconfigure(configuration, application);
        LifecycleHelper.init(application);
        AdvertisingIdHelper.init(application, new AdvertisingIdHelper.AdvertisingIdTaskListener() {
            @Override
            public void onFinishedObtainingAdvertisingId() {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.d(AdController.this, "Finished obtaining advertising ID.");
                }
            }
        });
        debugScreenHelper = new DebugScreenHelper(this);
        debugScreenHelper.enableDebugScreen(application, false);
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "Initialized " + Version.getFullName() + (testModeAccountId != 0 ? " in test mode with account " + testModeAccountId : ""));
        }
        // Runs last, after every helper is ready. No placement exists yet, so it only flags the
        // rules as obtained and queues aatkitObtainedAdRules; when init is called on the main
        // thread, that callback reaches the delegate only after init has returned.
        obtainAdRules();
    }

    /**
     * No server options come with the ad rules, so every option is off.
     */
    static boolean isOptionEnabled(String option) {
        return false;
    }

    void reconfigure(AATKitRuntimeConfiguration configuration) {
        ConsentHelper.reconfigure(configuration, application);
    }

    /**
     * Fullscreen and RewardedVideo get their own types, and any other size that has a banner size
     * becomes a banner placement. A size with neither gets -1 and nothing is stored.
     */
    int createPlacement(String name, PlacementSize size) {
        final Placement placement;
        if (size == PlacementSize.Fullscreen) {
            placement = new FullscreenPlacement(name, size);
        } else if (size == PlacementSize.RewardedVideo) {
            placement = new RewardedVideoPlacement(name);
        } else if (size.getBannerSize() != null) {
            placement = new BannerPlacementImplementation(name, application, null);
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "No placement serves size " + size + ", placement " + name + " not created.");
            }
            return -1;
        }
        // The id is the list size before adding, so the first placement gets 0, the second 1, and
        // so on; it must be read before add.
        final int placementId = placements.size();
        placements.add(placement);
        placement.addListener(new PlacementListener(placementId));
        if (placement instanceof BannerPlacementImplementation) {
            // The slot keeps the size the caller passed, because getRulesSize asks for this
            // placement's rules by that size rather than by the placement's own size.
            bannerSlots.put(placementId, new BannerSlot(placementId, (BannerPlacementImplementation) placement, size));
        }
        // onActivityResume only reaches placements that already exist, so a placement created
        // after a resume is given the current activity here.
        Activity activity = getActivity();
        if (activity != null) {
            placement.onResume(activity);
        }
        if (adRulesObtained) {
            applyAdRules(placement);
        }
        return placementId;
    }

    /**
     * Only fullscreen placements can be shown. An out-of-range id, such as -1, gives a null
     * placement, which fails the instanceof test and ends in the logged error and false.
     */
    boolean showPlacement(int placementId) {
        Placement placement = getPlacement(placementId);
        if (placement instanceof FullscreenPlacement) {
            return ((FullscreenPlacement) placement).show();
        }
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Placement " + placementId + " is not a fullscreen placement and cannot be shown.");
        }
        return false;
    }

    /**
     * Fullscreen placements are told to reload themselves, while banner placements are driven by
     * their slot. Any other id, including an unknown one, is ignored without a log.
     */
    void startPlacementAutoReload(int placementId) {
        Placement placement = getPlacement(placementId);
        if (placement instanceof FullscreenPlacement) {
            ((FullscreenPlacement) placement).startAutoReload();
        } else if (bannerSlots.containsKey(placementId)) {
            bannerSlots.get(placementId).start();
        }
    }

    void stopPlacementAutoReload(int placementId) {
        Placement placement = getPlacement(placementId);
        if (placement instanceof FullscreenPlacement) {
            ((FullscreenPlacement) placement).stopAutoReload();
        } else if (bannerSlots.containsKey(placementId)) {
            bannerSlots.get(placementId).stop();
        }
    }

    /**
     * A banner placement's container. An unknown id gets an empty view, so callers can add and
     * remove the result as they would a banner container.
     */
    View getPlacementView(int placementId) {
        BannerSlot slot = bannerSlots.get(placementId);
        if (slot != null) {
            return slot.container;
        }
        if (getPlacement(placementId) != null) {
            return null;
        }
        if (emptyPlacementView == null) {
            emptyPlacementView = new View(application);
        }
        return emptyPlacementView;
    }

    void onActivityResume(Activity activity) {
        activityReference = new WeakReference<>(activity);
        for (Placement placement : placements) {
            placement.onResume(activity);
        }
        debugScreenHelper.handleActivityResume();
        debugScreenHelper.onActivityResume(activity);
    }

    /**
     * The activity reference is left in place, so getActivity still returns the paused activity
     * until another resume replaces it or it is collected.
     */
    void onActivityPause(Activity activity) {
        for (Placement placement : placements) {
            placement.onPause();
        }
        debugScreenHelper.handleActivityPause();
    }

    @Override
    public Activity getActivity() {
        return activityReference != null ? activityReference.get() : null;
    }

    @Override
    public List<Placement> getPlacements() {
        // Read-only view for the debug screen; it shows placements added later but cannot be
        // changed through it.
        return Collections.unmodifiableList(placements);
    }

    /**
     * Turns an out-of-range id, such as -1 from a failed createPlacement, into null instead of an
     * exception.
     */
    private Placement getPlacement(int placementId) {
        if (placementId < 0 || placementId >= placements.size()) {
            return null;
        }
        return placements.get(placementId);
    }

    /**
     * Requests the rules of every placement created so far; placements created later get theirs
     * when they are created.
     */
    private void obtainAdRules() {
        for (Placement placement : placements) {
            applyAdRules(placement);
        }
        adRulesObtained = true;
        post(new Runnable() {
            @Override
            public void run() {
                delegate.aatkitObtainedAdRules(true);
            }
        });
    }

    /**
     * Fetches the configs from AdRulesServer by real name and rules size, hands them to the
     * placement, applies them and then marks the configs as complete. createPlacement and
     * obtainAdRules are the only callers.
     */
    private void applyAdRules(Placement placement) {
        placement.setConfigs(AdRulesServer.requestPlacementRules(placement.getRealName(), getRulesSize(placement)));
        placement.applyPlacementConfig(null);
        placement.configsFinishedDownloading();
    }

    /**
     * Banner placements are created as MultiSizeBanner; their rules are asked for by the size
     * the game created them with.
     */
    private PlacementSize getRulesSize(Placement placement) {
        // Matches by identity, so only the exact banner placement object finds its slot; a
        // non-banner placement falls through to its own size.
        for (Map.Entry<Integer, BannerSlot> entry : bannerSlots.entrySet()) {
            if (entry.getValue().placement == placement) {
                return entry.getValue().size;
            }
        }
        return placement.getSize();
    }

    /**
     * Drops the event when no delegate was set, which is why the posted runnables call delegate
     * without a null check. The runnable is queued even on the main thread, so the callback runs
     * after the current call returns.
     */
    private void post(Runnable runnable) {
        if (delegate != null) {
            handler.post(runnable);
        }
    }

    /**
     * One instance per placement, made in createPlacement. It ignores the placement argument and
     * reports with the id it was built with.
     */
    private final class PlacementListener implements Placement.Listener {
        private final int placementId;

        PlacementListener(int placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onPlacementHaveAd(Placement placement) {
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.aatkitHaveAd(placementId);
                }
            });
        }

        @Override
        public void onPlacementNoAd(Placement placement) {
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.aatkitNoAd(placementId);
                }
            });
        }

        @Override
        public void onPlacementPauseForAd(Placement placement) {
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.aatkitPauseForAd(placementId);
                }
            });
        }

        @Override
        public void onPlacementResumeAfterAd(Placement placement) {
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.aatkitResumeAfterAd(placementId);
                }
            });
        }

        @Override
        public void onPlacementUserEarnedIncentive(Placement placement, final AATKitReward reward) {
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.aatkitUserEarnedIncentive(placementId, reward);
                }
            });
        }

        @Override
        public void onPlacementHaveVASTAd(Placement placement, final VASTAdData vastAdData) {
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.aatkitHaveVASTAd(placementId, vastAdData);
                }
            });
        }
    }

    /**
     * Drives one banner placement: while auto-reload runs it requests a banner at once and then
     * every BANNER_RELOAD_INTERVAL, one request at a time, and shows the newest banner in the
     * container.
     */
    private final class BannerSlot implements BannerRequestCompletionListener {
        private final int placementId;
        private final BannerPlacementImplementation placement;
        private final PlacementSize size;
        private final FrameLayout container;
        private BannerRequest request;
        private BannerPlacementLayout layout;
        private boolean running;

        /**
         * A single instance per slot, so handler.removeCallbacks can find it and drop it.
         */
        private final Runnable reloadRunnable = new Runnable() {
            @Override
            public void run() {
                requestBanner();
            }
        };

        BannerSlot(int placementId, BannerPlacementImplementation placement, PlacementSize size) {
            this.placementId = placementId;
            this.placement = placement;
            this.size = size;
            // Created once with the slot and returned by getPlacementView for the placement's
            // whole life; banners are added to it as they arrive.
            container = new FrameLayout(application);
        }

        /**
         * Does nothing while already running, so a second call neither requests twice nor restarts
         * the timer.
         */
        void start() {
            if (running) {
                return;
            }
            running = true;
            requestBanner();
        }

        /**
         * The shown banner stays in the container.
         */
        void stop() {
            running = false;
            handler.removeCallbacks(reloadRunnable);
            if (request != null) {
                // request is cleared before cancel, so any completion for it, even one that cancel
                // triggers right away, is treated as given up and its banner is destroyed.
                BannerRequest cancelledRequest = request;
                request = null;
                placement.cancel(cancelledRequest);
            }
        }

        /**
         * Reschedules the timer on every call, so ticks keep coming while a request is still open;
         * such a tick only skips the request. For example, a request started at 0 that takes 40 s
         * spans the tick at 30 s, and the next request starts at 60 s.
         */
        private void requestBanner() {
            if (!running) {
                return;
            }
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, BANNER_RELOAD_INTERVAL);
            if (request != null) {
                return;
            }
            // Asks only for the single banner size of the size the caller created the placement
            // with.
            request = new BannerRequest(Collections.singleton(size.getBannerSize()));
            placement.requestAd(request, this);
        }

        @Override
        public void onRequestCompleted(final BannerPlacementLayout newLayout, BannerRequestError error) {
            // Completions of a request this slot gave up (cancelled) are ignored.
            if (request == null) {
                if (newLayout != null) {
                    newLayout.destroy();
                }
                return;
            }
            // Clearing this lets the next tick start a new request, whether this one succeeded or
            // failed.
            request = null;
            if (newLayout != null) {
                // The old banner is destroyed only once a new one is ready, so a failed reload
                // leaves the shown banner in place.
                if (layout != null) {
                    layout.destroy();
                }
                layout = newLayout;
                container.addView(newLayout);
                post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.aatkitHaveAdForPlacementWithBannerView(placementId, newLayout);
                    }
                });
            } else {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.d(AdController.this, "No banner for placement " + placementId + ": " + (error != null ? error.getMessage() : null));
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.aatkitNoAd(placementId);
                    }
                });
                // aatkitShowingEmpty follows aatkitNoAd only while the slot has never shown a
                // banner.
                if (layout == null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            delegate.aatkitShowingEmpty(placementId);
                        }
                    });
                }
            }
        }
    }
}
