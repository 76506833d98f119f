// Stand-in for the Google Mobile Ads SDK: a rewarded ad; closing it grants one reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenContentAd {
    /**
     * This reward is fixed, while in the SDK its type and amount come from the ad unit's settings.
     */
    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    private RewardedAd(AdRequest adRequest) {
        super(adRequest);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        deliver(adUnitId, new RewardedAd(adRequest), loadCallback);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener onUserEarnedRewardListener) {
        showDialog(activity, "Rewarded ad: close it to receive the reward.", new Runnable() {
            @Override
            public void run() {
                onUserEarnedRewardListener.onUserEarnedReward(REWARD);
            }
        });
    }
}
