// Stand-in for the Yandex Mobile Ads SDK: banner events.
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;

public interface BannerAdEventListener {
    void onAdFailedToLoad(AdRequestError error);

    void onAdLoaded();

    void onLeftApplication();

    void onReturnedToApplication();
}
