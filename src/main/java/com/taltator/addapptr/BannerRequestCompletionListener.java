package com.taltator.addapptr;

/**
 * Receives the result of a banner request: a layout holding the banner, or an error.
 */
public interface BannerRequestCompletionListener {
    void onRequestCompleted(BannerPlacementLayout layout, BannerRequestError error);
}
