// Stand-in for the AppLovin SDK: settings passed to AppLovinSdk.getInstance.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
