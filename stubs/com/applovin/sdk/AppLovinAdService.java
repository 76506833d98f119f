// Stand-in for the AppLovin SDK: loads ads and answers on the main looper. An ad fills when the SDK
// key is made of letters, digits, '-' and '_' only, and the zone id, when one is given, is not
// empty.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    /**
     * Error code reported when no ad fills (as HTTP 204, no content).
     */
    private static final int NO_FILL = 204;

    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, listener);
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        load(null, listener);
    }

    private void load(String zoneId, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sdk.sdkKey != null && sdk.sdkKey.matches("[A-Za-z0-9_-]+") && (zoneId == null || !zoneId.isEmpty())) {
                listener.adReceived(new AppLovinAd() {
                });
            } else {
                listener.failedToReceiveAd(NO_FILL);
            }
        });
    }
}
