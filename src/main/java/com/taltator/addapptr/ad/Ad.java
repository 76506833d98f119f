package com.taltator.addapptr.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taltator.addapptr.AATKitReward;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.module.TargetingInformation;

/**
 * Base of every network adapter. The engine sets the config and the listener before load, and the
 * adapter reports what happens through the notifyListener methods.
 */
public abstract class Ad {
    private static Handler handler;

    private Activity activity;
    private AdConfig config;
    private Listener listener;

    /**
     * Subclasses call this first. It only keeps the activity; the adapter starts the network
     * request and returns whether it was started.
     */
    public boolean load(Activity activity, String adKey, BannerSize bannerSize, TargetingInformation targetingInformation) {
        this.activity = activity;
        return true;
    }

    /**
     * The listener is cleared first, so the network's late callbacks no longer reach the engine.
     */
    public void unload() {
        listener = null;
        unloadInternal();
    }

    protected abstract void unloadInternal();

    public void pause() {
    }

    public void resume(Activity activity) {
        this.activity = activity;
    }

    public double getPrice() {
        return 0;
    }

    public AdConfig getConfig() {
        return config;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected Handler getHandler() {
        synchronized (Ad.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            return handler;
        }
    }

    protected void notifyListenerThatAdWasLoaded() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    protected void notifyListenerThatAdFailedToLoad(String reason) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, reason);
        }
    }

    protected void notifyListenerThatAdIsShown() {
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    protected void notifyListenerThatAdWasClicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    protected void notifyListenerPauseForAd() {
        if (listener != null) {
            listener.onPauseForAd(this);
        }
    }

    protected void notifyListenerThatUserEarnedIncentive(AATKitReward reward) {
        if (listener != null) {
            listener.onUserEarnedIncentive(this, reward);
        }
    }

    protected void notifyListenerThatAdExpired() {
        if (listener != null) {
            listener.onAdExpired(this);
        }
    }

    protected void notifyListenerViewableImpression() {
        if (listener != null) {
            listener.onViewableImpression(this);
        }
    }

    /**
     * For networks that report the end of a fullscreen ad. The placement fires resume-after-ad
     * only once, whether this or the next activity resume comes first.
     */
    protected void fallbackNotifyListenerThatAdWasDismissed() {
        if (listener != null) {
            listener.onResumeAfterAd(this);
        }
    }

    public interface Listener {
        void onAdLoaded(Ad ad);

        void onAdFailedToLoad(Ad ad, String reason);

        void onAdShown(Ad ad);

        void onAdClicked(Ad ad);

        void onPauseForAd(Ad ad);

        void onResumeAfterAd(Ad ad);

        void onUserEarnedIncentive(Ad ad, AATKitReward reward);

        void onAdExpired(Ad ad);

        void onViewableImpression(Ad ad);
    }
}
