/*
 * Supplies a VASTAdLoader to the base provider and carries VAST request parameters from a load
 * call through to each ad request. load stores the map before running the base load. requestAdLoad
 * then sends the config, that network's targeting and the stored map to the loader, which is set
 * only by createAdLoader.
 */
package com.taltator.addapptr;

import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayList;
import java.util.Map;

final class VASTAdProvider extends AdProvider {

    private Map<AdNetwork, VASTRequestParameters> requestParameters;

    private VASTAdLoader loader;

    VASTAdProvider(PlacementSize placementSize, PlacementStats stats, String placementName) {
        super(placementSize, stats, placementName, true, false);
    }

    @Override
    protected AdLoader createAdLoader(PlacementSize placementSize, boolean inTest, boolean removeCachedAd) {
        // The concrete type is kept so that requestAdLoad can call the overload that takes request
        // parameters.
        loader = new VASTAdLoader(placementSize, inTest, removeCachedAd);
        return loader;
    }

    public synchronized void load(ArrayList<AdConfig> configs, TargetingInformation targetingInformation, Map<AdNetwork, VASTRequestParameters> requestParameters) {
        // The map is stored before load runs, so requestAdLoad calls made during this load see the
        // new parameters.
        this.requestParameters = requestParameters;
        load(configs, targetingInformation);
    }

    @Override
    void requestAdLoad(AdConfig config) {
        loader.requestAdLoad(config, getSpecificTargetingInformation(config.getNetwork()), requestParameters);
    }
}
