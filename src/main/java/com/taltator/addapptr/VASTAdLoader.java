/*
 * Loads VAST ads on top of the base loader and gives each loaded VASTAd the request parameters
 * that apply to it before the base load runs. requestAdLoad stores a parameter map and then starts
 * the base request. performAdLoad reads that stored map later, so the parameters must come through
 * requestAdLoad first.
 */
package com.taltator.addapptr;

import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.VASTAd;
import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.Map;

final class VASTAdLoader extends AdLoader {

    private Map<AdNetwork, VASTRequestParameters> requestParameters;

    VASTAdLoader(PlacementSize placementSize, boolean inTest, boolean removeCachedAd) {
        super(placementSize, inTest, removeCachedAd);
    }

    /**
     * Start a new request to load an ad.
     *
     * @param startConfig Config at which the ad load should start
     */
    synchronized void requestAdLoad(AdConfig startConfig, TargetingInformation targetingInformation, Map<AdNetwork, VASTRequestParameters> requestParameters) {
        // The map is replaced only for a real start config while isAdLoadRequested() is false, so
        // a request that arrives during a pending load keeps the earlier parameters.
        if (startConfig != null && !isAdLoadRequested()) {
            this.requestParameters = requestParameters;
        }

        super.requestAdLoad(startConfig, targetingInformation);
    }

    @Override
    boolean performAdLoad(Ad ad, AdConfig config, BannerSize newAdSizeToUse, TargetingInformation targetingInformation) {
        // Any non-VAST ad is refused with false, and the base load is never reached.
        if (!(ad instanceof VASTAd)) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Returned ad is not an instance of VASTAd! Aborting load.");
            }
            return false;
        }
        VASTAd vastAd = (VASTAd) ad;
        if (requestParameters != null) {
            // The null key holds parameters that are not tied to one network. The ad gets both
            // this entry and the one for the config's network, and either may be null when the map
            // has no such key.
            VASTRequestParameters genericRequestParameters = requestParameters.get(null);
            VASTRequestParameters specificRequestParameters = requestParameters.get(config.getNetwork());
            vastAd.setRequestParams(genericRequestParameters, specificRequestParameters);
        }
        return super.performAdLoad(vastAd, config, newAdSizeToUse, targetingInformation);
    }
}
