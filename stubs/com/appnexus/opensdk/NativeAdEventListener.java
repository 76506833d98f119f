// Stand-in for the AppNexus (Xandr) Mobile SDK: events of a registered native ad.
package com.appnexus.opensdk;

public interface NativeAdEventListener {
    void onAdWasClicked();

    void onAdExpired();

    void onAdAboutToExpire();

    void onAdImpression();

    void onAdWasClicked(String clickUrl, String fallbackURL);

    void onAdWillLeaveApplication();
}
