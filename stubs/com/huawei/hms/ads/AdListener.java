// Stand-in for the Huawei Ads Kit: ad events; subclasses override the ones they need.
package com.huawei.hms.ads;

public class AdListener {
    public void onAdFailed(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
