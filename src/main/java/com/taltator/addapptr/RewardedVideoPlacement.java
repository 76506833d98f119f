/*
 * A fullscreen placement fixed to the RewardedVideo size that reports the rewarded ad type.
 */
package com.taltator.addapptr;

final class RewardedVideoPlacement extends FullscreenPlacement {
    
    RewardedVideoPlacement(String placementName) {
        super(placementName, PlacementSize.RewardedVideo);
    }
    
    @Override
    public AdType getAdType() {
        return AdType.REWARDED;
    }
}
