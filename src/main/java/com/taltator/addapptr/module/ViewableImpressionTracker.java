/*
 * Polls a view's on-screen share every 100 ms on the handler's thread and tells the delegate once
 * the view has been more than half visible for ten checks in a row. Construction starts polling.
 * pause cancels the pending check, resume restarts it unless an impression was reported or the
 * tracker was destroyed, and destroy drops the view and delegate. Each check first asks the
 * delegate whether the ad has expired and, if so, destroys the tracker instead of counting.
 */
package com.taltator.addapptr.module;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;

/**
 * Helper class used to detect when viewableImpression should be reported by the ad view.
 * Does the work by periodically calculating ad view's visibility and waiting for it to be
 * consistently visible above a given threshold to reach required time.
 */
public final class ViewableImpressionTracker {

    private static final int REQUIRED_VISIBLE_TIME = 1000;
    private static final int REQUIRED_VISIBLE_PERCENTAGE = 50;
    private static final int VISIBILITY_CHECK_DELAY = 100;
    /**
     * 1000 / 100 gives 10 checks; the time is approximate, because each check is posted only after
     * the previous one has run.
     */
    private static final int REQUIRED_PASSED_VISIBILITY_CHECKS = (REQUIRED_VISIBLE_TIME / VISIBILITY_CHECK_DELAY);

    public interface Delegate {
        void onViewableImpressionDetected();
        boolean hasExpired();
    }

    private final Handler handler;
    private final Runnable checkVisibilityRunnable;

    private int passedVisibilityChecks;
    /**
     * Prevents posting the runnable twice, which would run two checks per interval and fill the
     * streak in half the time.
     */
    private boolean visibilityCheckScheduled = false;
    private boolean reportedImpression;

    private Delegate delegate;
    private View view;

    public ViewableImpressionTracker(Delegate delegate, View view) {
        this.delegate = delegate;
        // Bound to the looper of the constructing thread, which must have one; every check and
        // every delegate callback runs there.
        handler = new Handler();

        checkVisibilityRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before the check so that its own reschedule at the end can post again.
                visibilityCheckScheduled = false;
                checkImpression();
            }
        };

        this.view = view;
        scheduleVisibilityCheck();
    }

    public void pause() {
        cancelVisibilityCheck();
    }

    public void resume() {
        // destroy nulls the view, so resume does nothing after it.
        if (!reportedImpression && view != null) {
            scheduleVisibilityCheck();
        }
    }

    public void destroy() {
        cancelVisibilityCheck();
        view = null;
        delegate = null;
    }

    private void scheduleVisibilityCheck() {
        if (!visibilityCheckScheduled) {
            visibilityCheckScheduled = true;
            handler.postDelayed(checkVisibilityRunnable, VISIBILITY_CHECK_DELAY);
        }
    }

    private void cancelVisibilityCheck() {
        handler.removeCallbacks(checkVisibilityRunnable);
        visibilityCheckScheduled = false;
    }

    private void checkImpression() {
        if (delegate != null && delegate.hasExpired()) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Ad has expired, viewable impression will not be counted.");
            }
            destroy();
            return;
        }
        // Strictly above 50: a 100x200 view showing 100x100 scores exactly 50, fails and resets
        // the streak.
        if (visiblePercentage(view) > REQUIRED_VISIBLE_PERCENTAGE) {
            ++passedVisibilityChecks;
            if (passedVisibilityChecks >= REQUIRED_PASSED_VISIBILITY_CHECKS) {
                if (!reportedImpression) {
                    reportedImpression = true;
                    if (delegate != null) {
                        delegate.onViewableImpressionDetected();
                    }
                }
            }
        } else {
            // Any failed check restarts the count, so the visible checks must be consecutive.
            passedVisibilityChecks = 0;
        }

        // Polling stops for good once reported.
        if (!reportedImpression) {
            scheduleVisibilityCheck();
        }
    }

    private int visiblePercentage(View view) {
        Rect clipRect = new Rect();

        if (view == null || view.getVisibility() != View.VISIBLE) {
            return 0;
        }

        // False when the view is entirely clipped or off screen.
        if (!view.getGlobalVisibleRect(clipRect)) {
            return 0;
        }

        // Areas are computed as long so that large width-height products do not overflow int.
        long visibleViewArea = (long) clipRect.height() * clipRect.width();
        long totalViewArea = (long) view.getHeight() * view.getWidth();
        if (totalViewArea <= 0) {
            return 0;
        }

        // Integer division truncates: 400x151 visible of 400x300 gives 6040000 / 120000 = 50, not
        // 50.33, and so does not pass.
        return (int)(100 * visibleViewArea / totalViewArea);
    }

}
