package com.taltator.crazyeights.timeutils;

/**
 * Told by TimeTracker, on the main thread, when the tracked activity has been in the foreground
 * for one of the intervals.
 */
public interface TimeTrackerListener {

	void onTimerFinished(TimeTracker.Interval interval);
}
