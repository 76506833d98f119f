// Stand-in for the Criteo Publisher SDK: interstitial events.
package com.criteo.publisher;

public interface CriteoInterstitialAdListener {
    void onAdReceived(CriteoInterstitial interstitial);

    void onAdFailedToReceive(CriteoErrorCode code);

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdLeftApplication();
}
