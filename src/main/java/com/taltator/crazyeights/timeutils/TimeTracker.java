package com.taltator.crazyeights.timeutils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts the time the tracked activity spends resumed and tells the listener once per install
 * when the total passes each interval. The total and the fired marks are kept in
 * SharedPreferences, so they add up across sessions. Everything runs on the main thread.
 */
public final class TimeTracker {

	public enum Interval {
		INTERVAL_15_MIN(15 * 60 * 1000L),
		INTERVAL_30_MIN(30 * 60 * 1000L);

		private final long millis;

		Interval(long millis) {
			this.millis = millis;
		}
	}

	private static final String PREFERENCES_NAME = "TimeTracker";
	private static final String KEY_ACCUMULATED_MILLIS = "accumulated_millis";
	private static final String KEY_FIRED_PREFIX = "fired_";

	private static Application application;
	private static Class<? extends Activity> trackedActivityClass;
	private static TimeTrackerListener listener;
	private static Handler handler;
	private static long accumulatedMillis;
	/** elapsedRealtime of the last resume, or -1 while not counting. */
	private static long resumedAtMillis = -1;

	private TimeTracker() {
	}

	/**
	 * May be called again after the activity is recreated: the listener and the tracked class are
	 * replaced, the counted time is kept and the lifecycle callbacks are registered only once.
	 */
	public static void Init(Activity activity, TimeTrackerListener listener) {
		TimeTracker.listener = listener;
		trackedActivityClass = activity.getClass();
		if (application == null) {
			application = activity.getApplication();
			handler = new Handler(Looper.getMainLooper());
			accumulatedMillis = getPreferences().getLong(KEY_ACCUMULATED_MILLIS, 0);
			application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
		}
	}

	/**
	 * Starts counting for the tracked activity. Calling it while already counting changes nothing.
	 */
	public static void onResume(Activity activity) {
		if (application == null || activity.getClass() != trackedActivityClass || resumedAtMillis >= 0) {
			return;
		}
		resumedAtMillis = SystemClock.elapsedRealtime();
		scheduleNextInterval();
	}

	private static void onPause(Activity activity) {
		if (activity.getClass() != trackedActivityClass || resumedAtMillis < 0) {
			return;
		}
		accumulatedMillis = getForegroundMillis();
		resumedAtMillis = -1;
		handler.removeCallbacks(fireReachedIntervals);
		getPreferences().edit().putLong(KEY_ACCUMULATED_MILLIS, accumulatedMillis).apply();
	}

	private static long getForegroundMillis() {
		if (resumedAtMillis < 0) {
			return accumulatedMillis;
		}
		return accumulatedMillis + SystemClock.elapsedRealtime() - resumedAtMillis;
	}

	/** The intervals are in ascending order, so the first unfired one is due next. */
	private static void scheduleNextInterval() {
		handler.removeCallbacks(fireReachedIntervals);
		long foregroundMillis = getForegroundMillis();
		for (Interval interval : Interval.values()) {
			if (!isFired(interval)) {
				handler.postDelayed(fireReachedIntervals, Math.max(0, interval.millis - foregroundMillis));
				return;
			}
		}
	}

	private static final Runnable fireReachedIntervals = new Runnable() {

		@Override
		public void run() {
			long foregroundMillis = getForegroundMillis();
			for (Interval interval : Interval.values()) {
				if (!isFired(interval) && foregroundMillis >= interval.millis) {
					getPreferences().edit()
							.putBoolean(KEY_FIRED_PREFIX + interval.name(), true)
							.putLong(KEY_ACCUMULATED_MILLIS, foregroundMillis)
							.apply();
					listener.onTimerFinished(interval);
				}
			}
			scheduleNextInterval();
		}
	};

	private static boolean isFired(Interval interval) {
		return getPreferences().getBoolean(KEY_FIRED_PREFIX + interval.name(), false);
	}

	private static SharedPreferences getPreferences() {
		return application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			onResume(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			onPause(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};
}
