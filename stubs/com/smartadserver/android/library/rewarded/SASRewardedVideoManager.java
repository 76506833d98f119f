// Stand-in for the Smart AdServer SDK: a rewarded video shown as a plain dialog naming the
// network; closing it grants the reward. It fills for a placement with positive site and format
// ids, or for a winning bid.
package com.smartadserver.android.library.rewarded;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.model.SASReward;

public class SASRewardedVideoManager {
    private final Context context;
    private final boolean fills;
    private RewardedVideoListener listener;
    private SASAdStatus adStatus = SASAdStatus.NOT_AVAILABLE;
    private boolean destroyed;

    public SASRewardedVideoManager(Context context, SASAdPlacement adPlacement) {
        this.context = context;
        fills = adPlacement.getSiteId() > 0 && adPlacement.getFormatId() > 0;
    }

    public SASRewardedVideoManager(Context context, SASBiddingAdResponse biddingAdResponse) {
        this.context = context;
        fills = biddingAdResponse != null;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (fills) {
                adStatus = SASAdStatus.READY;
                listener.onRewardedVideoAdLoaded(this, new SASAdElement());
            } else {
                listener.onRewardedVideoAdFailedToLoad(this, new Exception("No ad for this placement."));
            }
        });
    }

    public SASAdStatus getAdStatus() {
        return adStatus;
    }

    public void showRewardedVideo() {
        if (adStatus != SASAdStatus.READY) {
            listener.onRewardedVideoAdFailedToShow(this, new Exception("No ad ready to show."));
            return;
        }
        adStatus = SASAdStatus.NOT_AVAILABLE;
        new AlertDialog.Builder(context)
                .setTitle("Smart AdServer")
                .setMessage("Smart AdServer rewarded video")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    // Every dismissal grants a fixed reward of 1 "coins", whether or not the video
                    // was watched. The SDK instead grants the placement's configured reward once
                    // the video has been watched long enough.
                    listener.onRewardReceived(this, new SASReward("coins", 1));
                    listener.onRewardedVideoAdClosed(this);
                })
                .show();
        listener.onRewardedVideoAdShown(this);
    }

    public void onDestroy() {
        destroyed = true;
        adStatus = SASAdStatus.NOT_AVAILABLE;
    }

    /**
     * This stub never calls onRewardedVideoEvent, onRewardedVideoEndCardDisplayed or
     * onRewardedVideoAdClicked, which the SDK reports during playback.
     */
    public interface RewardedVideoListener {
        void onRewardedVideoAdLoaded(SASRewardedVideoManager rewardedVideoManager, SASAdElement adElement);

        void onRewardedVideoAdFailedToLoad(SASRewardedVideoManager rewardedVideoManager, Exception e);

        void onRewardedVideoAdShown(SASRewardedVideoManager rewardedVideoManager);

        void onRewardedVideoAdClosed(SASRewardedVideoManager rewardedVideoManager);

        void onRewardedVideoEvent(SASRewardedVideoManager rewardedVideoManager, int event);

        void onRewardReceived(SASRewardedVideoManager rewardedVideoManager, SASReward reward);

        void onRewardedVideoEndCardDisplayed(SASRewardedVideoManager rewardedVideoManager, ViewGroup endCardView);

        void onRewardedVideoAdFailedToShow(SASRewardedVideoManager rewardedVideoManager, Exception e);

        void onRewardedVideoAdClicked(SASRewardedVideoManager rewardedVideoManager);
    }
}
