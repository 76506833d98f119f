package com.taltator.addapptr;

/**
 * Banner placement that loads a banner for each request it is given.
 */
public interface BannerPlacement {
    void requestAd(BannerRequest request, BannerRequestCompletionListener completionListener);

    void cancel(BannerRequest request);

    void countAdSpace();
}
