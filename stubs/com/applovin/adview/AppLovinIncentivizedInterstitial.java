// Stand-in for the AppLovin SDK: a rewarded ad, loaded through the SDK's ad service and shown as a
// plain dialog naming the network. Closing the dialog grants the reward.
package com.applovin.adview;

import android.app.AlertDialog;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the ad from the last successful preload and passes each load result on to the caller.
 */
public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keepingListener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd loadedAd) {
                ad = loadedAd;
                listener.adReceived(loadedAd);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        };
        if (zoneId != null) {
            sdk.getAdService().loadNextAdForZoneId(zoneId, keepingListener);
        } else {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keepingListener);
        }
    }

    /**
     * The video, display and click listeners are never called, unlike in the AppLovin SDK. The
     * dialog opens even when no ad was preloaded, and then the reward carries a null ad.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener videoPlaybackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        new AlertDialog.Builder(context)
                .setTitle("AppLovin")
                .setMessage("AppLovin rewarded video")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (rewardListener != null) {
                        Map<String, String> response = new HashMap<>();
                        // Every reward is the same fixed pair, currency "coins" and amount "1",
                        // whatever the ad.
                        response.put("currency", "coins");
                        response.put("amount", "1");
                        rewardListener.userRewardVerified(ad, response);
                    }
                })
                .show();
    }
}
