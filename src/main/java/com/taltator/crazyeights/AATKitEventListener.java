/*
 * Callback interface through which per-placement AATKit ad results reach interested code.
 */
package com.taltator.crazyeights;

import com.taltator.addapptr.ad.VASTAdData;

public interface AATKitEventListener {
    void hasVASTAd(int placementId, VASTAdData vastAdData);
    void noAd(int placementId);
}
