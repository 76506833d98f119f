// Stand-in for the AppLovin SDK: one instance per SDK key.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings and context are ignored here, unlike the AppLovin SDK, which applies them.
 */
public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    final String sdkKey;
    private final AppLovinAdService adService;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
        adService = new AppLovinAdService(this);
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey);
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
