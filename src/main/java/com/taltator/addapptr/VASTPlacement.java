/*
 * Manages a VAST placement. It gathers request parameters per network, passes them with configs
 * and targeting to a VASTAdProvider on each load, and hands loaded VAST ads to listeners as
 * VASTAdData. The same parameter map instance goes to the provider without a copy, so later
 * entries reach later loads.
 */
package com.taltator.addapptr;

import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.VASTAd;
import com.taltator.addapptr.ad.VASTAdData;
import com.taltator.addapptr.module.Logger;

import java.util.HashMap;
import java.util.Map;

final class VASTPlacement extends ImpressionCappingPlacement {

    /**
     * The map is keyed by params.getAdNetwork(). Setting parameters again for the same network
     * replaces the earlier entry.
     */
    private final Map<AdNetwork, VASTRequestParameters> requestParameters;

    VASTPlacement(String placementName, PlacementSize size) {
        super(placementName, size);
        requestParameters = new HashMap<>();
    }

    @Override
    public AdType getAdType() {
        return AdType.VAST;
    }

    @Override
    void countAdSpace() {
        // counts the ad space in reportAdSpace
        reportAdSpace();
    }

    @Override
    protected AdProvider createAdProvider(PlacementSize placementSize, PlacementStats stats, String placementName) {
        return new VASTAdProvider(placementSize, stats, placementName);
    }

    @Override
    void handleAdLoad(Ad ad) {
        super.handleAdLoad(ad);

        // Base handling always runs first. Then each listener gets the ad as VASTAdData, but only
        // when it is a VASTAd.
        if (ad instanceof VASTAd) {
            for (Listener listener : listeners) {
                listener.onPlacementHaveVASTAd(this, (VASTAdData) ad);
            }
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "returned ad is not an instance of VAST ad!");
            }
        }
    }

    @Override
    boolean callAdLoader() {
        // This cast holds because createAdProvider always builds a VASTAdProvider. The method
        // returns true whatever load does.
        VASTAdProvider loader = (VASTAdProvider) getLoader();
        loader.load(getConfigs(), targetingInformation, requestParameters);
        return true;
    }

    void setVASTRequestParameters(VASTRequestParameters params) {
        requestParameters.put(params.getAdNetwork(), params);
    }

    @Override
    boolean shouldNotifyDelegateAboutAdLoad() {
        return false;
    }
}
