// Stand-in for the AppLovin SDK: display events (a parameter type of
// AppLovinIncentivizedInterstitial.show only).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
}
