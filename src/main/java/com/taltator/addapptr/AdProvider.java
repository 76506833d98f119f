/*
 * Turns one load call into a series of single-config loads on its own AdLoader. load filters and
 * orders the configs into the waterfall and starts at position 0. Each failure the loader reports
 * moves position on by one and requests the next config, and only a success or the failure of the
 * last config ends the run. The loading flag, the waterfall and the position are shared with the
 * loader callbacks under the provider's lock; cancel clears them, so late loader reports are
 * dropped.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * Runs the waterfall of a placement's configs. The configs are ordered by priority, highest first;
 * configs of equal priority are ordered by a random pick weighted by their percentage. The loader
 * tries them one after another until one loads.
 */
public class AdProvider {

    private final PlacementSize placementSize;
    private final String placementName;
    private final AdLoader loader;
    private final Random random = new Random();
    private final List<AdConfig> waterfall = new ArrayList<>();
    /**
     * Index in waterfall of the config being loaded.
     */
    private int position;
    /**
     * True from a started waterfall until a success, the last failure or cancel; loader failures
     * that arrive while it is false are ignored.
     */
    private boolean loading;
    private TargetingInformation targetingInformation = new TargetingInformation();
    private AdLoader.Listener listener;

    AdProvider(PlacementSize placementSize, PlacementStats stats, String placementName, boolean inTest, boolean removeCachedAd) {
        this.placementSize = placementSize;
        this.placementName = placementName;
        loader = createAdLoader(placementSize, inTest, removeCachedAd);
        loader.setListener(loaderListener);
    }

    /**
     * Factory for the loader, so a subclass can supply its own AdLoader.
     */
    protected AdLoader createAdLoader(PlacementSize placementSize, boolean inTest, boolean removeCachedAd) {
        return new AdLoader(placementSize, inTest, removeCachedAd);
    }

    void setListener(AdLoader.Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when a load is already running or no config can serve the placement; the
     * latter is also reported to the listener.
     */
    public synchronized boolean load(ArrayList<AdConfig> configs, TargetingInformation targetingInformation) {
        if (loading) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Load for " + placementName + " ignored, already loading.");
            }
            return false;
        }
        // A null targeting is replaced by an empty one, so the loader is handed a non-null value.
        this.targetingInformation = targetingInformation != null ? targetingInformation : new TargetingInformation();
        waterfall.clear();
        // Filtering comes before ordering, so only the configs that pass the filter take part in
        // the weighted picks.
        waterfall.addAll(orderConfigs(filterConfigs(configs)));
        position = 0;
        // With nothing to try, loading stays false and the listener gets onFailedToLoadAd right
        // away.
        if (waterfall.isEmpty()) {
            if (listener != null) {
                listener.onFailedToLoadAd("No configs for " + placementSize + " placement " + placementName);
            }
            return false;
        }
        // Set before the first request because the loader can fail synchronously, for example
        // without an activity, and onFailedToLoadAd drops failures while loading is false. In that
        // case the whole waterfall can run out before load returns, and it still returns true.
        loading = true;
        requestAdLoad(waterfall.get(0));
        return true;
    }

    void requestAdLoad(AdConfig config) {
        loader.requestAdLoad(config, getSpecificTargetingInformation(config.getNetwork()));
    }

    /**
     * Per-network hook; here every network gets the same targeting.
     */
    TargetingInformation getSpecificTargetingInformation(AdNetwork network) {
        return targetingInformation;
    }

    /**
     * Configs this provider may use. All of them by default.
     */
    List<AdConfig> filterConfigs(List<AdConfig> configs) {
        return configs;
    }

    public boolean isLoading() {
        return loading;
    }

    public void onResume(Activity activity) {
        loader.onResume(activity);
    }

    public void onPause() {
        loader.onPause();
    }

    /**
     * Stops the waterfall without reporting to the listener.
     */
    public synchronized void cancel() {
        // loading goes false first, so a failure the loader reports after this is not taken as a
        // step in the waterfall.
        loading = false;
        waterfall.clear();
        loader.cancel();
    }

    /**
     * Groups the configs by priority in a TreeMap and walks it in descending order. For example,
     * priorities 5, 3 and 5 give both priority-5 configs, in weighted random order, and then the
     * priority-3 one.
     */
    private List<AdConfig> orderConfigs(List<AdConfig> configs) {
        TreeMap<Integer, List<AdConfig>> byPriority = new TreeMap<>();
        for (AdConfig config : configs) {
            List<AdConfig> group = byPriority.get(config.getPriority());
            if (group == null) {
                group = new ArrayList<>();
                byPriority.put(config.getPriority(), group);
            }
            group.add(config);
        }
        List<AdConfig> result = new ArrayList<>();
        for (List<AdConfig> group : byPriority.descendingMap().values()) {
            while (!group.isEmpty()) {
                result.add(pickWeighted(group));
            }
        }
        return result;
    }

    /**
     * Removes and returns one config, each with a chance proportional to its percentage. When all
     * percentages are 0, every config has the same chance.
     */
    private AdConfig pickWeighted(List<AdConfig> group) {
        // Negative percentages count as 0.
        int total = 0;
        for (AdConfig config : group) {
            total += Math.max(0, config.getPercentage());
        }
        AdConfig picked = null;
        if (total > 0) {
            // Example: percentages 70, 30 and 0 give a total of 100. A value of 0 to 69 picks the
            // first and 70 to 99 the second; the 0-percent config is picked only once the others
            // are gone and the total is 0.
            int value = random.nextInt(total);
            for (AdConfig config : group) {
                value -= Math.max(0, config.getPercentage());
                if (value < 0) {
                    picked = config;
                    break;
                }
            }
        } else {
            picked = group.get(random.nextInt(group.size()));
        }
        Iterator<AdConfig> iterator = group.iterator();
        while (iterator.hasNext()) {
            // Removes by identity, so among equal-looking configs only the picked instance leaves
            // the group.
            if (iterator.next() == picked) {
                iterator.remove();
                break;
            }
        }
        return picked;
    }

    private final AdLoader.Listener loaderListener = new AdLoader.Listener() {
        @Override
        public void onAdLoaded(Ad ad) {
            // A success ends the run and drops the rest of the waterfall.
            synchronized (AdProvider.this) {
                loading = false;
                waterfall.clear();
            }
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        }

        // Per-config events pass straight through, so the listener sees each config's request and
        // response even though the failures before the last are hidden.
        @Override
        public void onAdRequested(AdConfig config) {
            if (listener != null) {
                listener.onAdRequested(config);
            }
        }

        @Override
        public void onAdResponse(AdConfig config) {
            if (listener != null) {
                listener.onAdResponse(config);
            }
        }

        @Override
        public void onAdNotRequested(AdConfig config) {
            if (listener != null) {
                listener.onAdNotRequested(config);
            }
        }

        @Override
        public void onFailedToLoadAd(String failReason) {
            AdConfig next = null;
            synchronized (AdProvider.this) {
                // False after cancel or once the run has ended.
                if (!loading) {
                    return;
                }
                // For example, with three configs, failures at positions 0 and 1 request the next
                // config, while a failure at 2 takes position to 3 and ends the run with that last
                // reason.
                position++;
                if (position < waterfall.size()) {
                    next = waterfall.get(position);
                } else {
                    loading = false;
                    waterfall.clear();
                }
            }
            // The next request is made outside the lock; the loader may report its failure at
            // once, re-entering this method.
            if (next != null) {
                requestAdLoad(next);
            } else if (listener != null) {
                listener.onFailedToLoadAd(failReason);
            }
        }
    };
}
