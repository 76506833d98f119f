/*
 * Enforces single use of a fullscreen ad and derives a viewable impression from the shown event.
 * Once the ad is shown, a runnable is posted on the ad's handler and fires after
 * REQUIRED_VISIBLE_TIME unless the ad is unloaded first. A click during that wait reports the
 * viewable impression at once. Subclasses implement showInternal and call the final notify methods
 * from their network callbacks.
 */
package com.taltator.addapptr.ad;

import android.util.Log;

import com.taltator.addapptr.module.Logger;

public abstract class FullscreenAd extends Ad {
    public static final String REWARDED_VIDEO_TAG = "RewardedVideo";
    /**
     * Delay in milliseconds, as passed to postDelayed, between the shown notification and the
     * viewable impression.
     */
    private static final int REQUIRED_VISIBLE_TIME = 1000;
    /**
     * Set on the first show call and never reset here, so a second show fails even if the first
     * showInternal returned false.
     */
    private boolean wasUtilized;
    /**
     * Non-null only while a viewable impression is pending; it also tells a click whether to
     * report that impression.
     */
    private Runnable viewableImpressionReportingRunnable;

    public final boolean show() {
        if (wasUtilized) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "This fullscreen ad has already been used!");
            }
            return false;
        }
        wasUtilized = true;

        return showInternal();
    }

    protected abstract boolean showInternal();

    public final boolean wasUtilized() {
        return wasUtilized;
    }

    /**
     * Call this method from your ad class when your ad is shown:
     * <pre>{@code
     * public void onAdImpression() {
     *     notifyListenerThatAdIsShown();
     * }
     * }</pre>
     */
    @Override
    protected final void notifyListenerThatAdIsShown() {
        super.notifyListenerThatAdIsShown();
        viewableImpressionReportingRunnable = new Runnable() {
            @Override
            public void run() {
                onViewableImpression();
            }
        };
        getHandler().postDelayed(viewableImpressionReportingRunnable, REQUIRED_VISIBLE_TIME);
    }

    /**
     * Call this method from your ad class when your ad is clicked:
     * <pre>{@code
     * public void onAdClick() {
     *     notifyListenerThatAdWasClicked();
     * }
     * }</pre>
     */
    @Override
    protected final void notifyListenerThatAdWasClicked() {
        super.notifyListenerThatAdWasClicked();
        // A click before the delay ends shows the ad was seen, so the pending viewable impression
        // is reported now; once it has fired the field is null and nothing is reported twice.
        if (viewableImpressionReportingRunnable != null) {
            onViewableImpression();
        }
    }

    /**
     * @hide
     */
    @Override
    public final void unload() {
        // Cancels any pending report so no viewable impression fires for an unloaded ad.
        stopViewableImpressionTracking();
        super.unload();
    }

    /**
     * Removes the "RewardedVideo:" prefix from the given string, if present.
     */
    protected final String removeRewardedVideoPrefix(String str) {
        if (str.startsWith(REWARDED_VIDEO_TAG + ":")) {
            // 14 is the length of "RewardedVideo:", so "RewardedVideo:abc" yields "abc".
            return str.substring(14);
        } else {
            return str;
        }
    }

    private void stopViewableImpressionTracking() {
        if (viewableImpressionReportingRunnable != null) {
            getHandler().removeCallbacks(viewableImpressionReportingRunnable);
        }

        viewableImpressionReportingRunnable = null;
    }

    /**
     * Clearing the runnable after notifying stops the timer and a later click from reporting a
     * second time.
     */
    private void onViewableImpression() {
        notifyListenerViewableImpression();
        stopViewableImpressionTracking();
    }
}
