package com.taltator.addapptr.module;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows every activity of the app, including those of ad SDKs, and tells the listeners when the
 * app is about to leave the foreground and when it has left it. Listeners are called on the main
 * thread.
 */
public final class LifecycleHelper {

    /**
     * An activity pause with no activity resumed within this time, in milliseconds, means the
     * app is leaving the foreground rather than switching between its own activities.
     */
    private static final long APP_WILL_PAUSE_DELAY = 700;

    public interface Listener {
        void onAppWillPause();

        void onActivityPause();

        void onActivityResume();

        void onAppPaused();
    }

    private static final List<Listener> listeners = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int startedActivities;

    private static final Runnable appWillPauseRunnable = new Runnable() {
        @Override
        public void run() {
            for (Listener listener : copyOfListeners()) {
                listener.onAppWillPause();
            }
        }
    };

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                handler.removeCallbacks(appWillPauseRunnable);
                for (Listener listener : copyOfListeners()) {
                    listener.onActivityResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (Listener listener : copyOfListeners()) {
                    listener.onActivityPause();
                }
                handler.postDelayed(appWillPauseRunnable, APP_WILL_PAUSE_DELAY);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // No started activity left: the app is in the background.
                if (startedActivities == 0) {
                    for (Listener listener : copyOfListeners()) {
                        listener.onAppPaused();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners may remove themselves while being called, so each event walks a copy.
     */
    private static List<Listener> copyOfListeners() {
        return new ArrayList<>(listeners);
    }
}
