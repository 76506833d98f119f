// Stand-in for the AppLovin SDK: video playback events (a parameter type of
// AppLovinIncentivizedInterstitial.show only).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
