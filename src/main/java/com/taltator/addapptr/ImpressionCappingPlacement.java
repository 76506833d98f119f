/*
 * Placement that enforces frequency caps on shown ads and on reported ad spaces. It keeps
 * timestamp lists of displays and ad spaces, loads them from shared preferences at construction
 * (dropping entries older than a day) and saves them on pause. It also keeps session counters that
 * reset after a pause longer than one hour. Cap limits come from the placement config, and a zero
 * limit disables that cap. checkTypeOfFrequencyCapReached tests session, hourly, daily and
 * minimum-gap caps in that order, and calculateTimeTillReloadAfterFrequencyCap uses the display
 * list to estimate how long until the reached cap clears.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.config.PlacementConfig;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ImpressionCappingPlacement extends Placement {

    /**
     * The placement's real name is appended to each prefix, so every placement stores its own
     * history.
     */
    private static final String SHARED_PREFERENCES_PREFIX_DISPLAYS = "aatkit_placement_";
    private static final String SHARED_PREFERENCES_PREFIX_ADSPACES = "aatkit_adspaces_placement_";
    private static final int ONE_HOUR = 60 * 60 * 1000;
    private static final int ONE_DAY = 24 * ONE_HOUR;
    /**
     * These 500 ms are added to each computed wait so a reload lands just after the cap has
     * expired rather than exactly on its boundary.
     */
    private static final int RELOAD_DELAY_EXTRA_MARGIN = 500;

    /**
     * Timestamps are appended in time order with the newest last. The counting loops depend on
     * this to stop at the first entry that is too old. Old entries are trimmed only when the lists
     * are loaded.
     */
    private final List<Long> displays = new ArrayList<>();
    private final List<Long> adspaces = new ArrayList<>();
    private int impressionsDuringSession;
    private int adspacesDuringSession;
    /**
     * All four limits are zero, meaning unlimited, until applyPlacementConfig provides values.
     */
    private int maxImpressionsPerSession;
    private int maxImpressionsPerHour;
    private int maxImpressionsPerDay;
    /**
     * Held in seconds; the code multiplies it by 1000 wherever it is compared with timestamps.
     */
    private int minTimeBetweenImpressions;
    /**
     * Stays null until the first onPause, so the first resume never resets the session counters.
     */
    private Date timeWhenPaused;

    /* Package-private constructors */
    ImpressionCappingPlacement(String name, PlacementSize placementSize) {
        super(name, placementSize);
        // The stored history is loaded so that hourly and daily caps carry over from earlier runs.
        initListFromSharedPreferences(this.displays, SHARED_PREFERENCES_PREFIX_DISPLAYS);
        initListFromSharedPreferences(this.adspaces, SHARED_PREFERENCES_PREFIX_ADSPACES);
    }

    ImpressionCappingPlacement(String name, PlacementSize placementSize, boolean isSimulator) {
        super(name, placementSize, isSimulator);
        initListFromSharedPreferences(this.displays, SHARED_PREFERENCES_PREFIX_DISPLAYS);
        initListFromSharedPreferences(this.adspaces, SHARED_PREFERENCES_PREFIX_ADSPACES);
    }

    /* Impression capping */
    final boolean isImpressionFrequencyCapReached() {
        return getTypeOfImpressionCapReached() != FrequencyCapType.NONE;
    }

    /**
     * Ad spaces are checked against the impression limits but counted from their own counter and
     * timestamp list.
     */
    private boolean isAdspaceFrequencyCapReached() {
        // adspaces use the same frequency caps as impressions
        return checkTypeOfFrequencyCapReached(adspacesDuringSession, adspaces) != FrequencyCapType.NONE;
    }

    private void onNewImpressionDuringSession() {
        impressionsDuringSession++;
    }

    private void onNewAdspaceDuringSession() {
        adspacesDuringSession++;
    }

    private void onNewDisplay() {
        displays.add(new Date().getTime());
    }

    private void onNewAdspace() {
        adspaces.add(new Date().getTime());
    }

    @Override
    void handleAdShown(Ad ad) {
        super.handleAdShown(ad);
        onNewImpressionDuringSession();
        onNewDisplay();
    }

    @Override
    final boolean reportAdSpace() {
        // A capped ad space is neither counted nor passed to super, so nothing is reported and
        // false is returned.
        if (isAdspaceFrequencyCapReached()) {
            if (Logger.isLoggable(Log.VERBOSE))
                Logger.v(this, "Adspace will not be reported- cap reached");
            return false;
        }
        onNewAdspaceDuringSession();
        onNewAdspace();
        return super.reportAdSpace();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        Date date = new Date();
        // Example: paused at 10:00 and resumed at 11:30 is 90 minutes, which exceeds one hour, so
        // both session counters are zeroed. The timestamp lists still count toward the hourly and
        // daily caps.
        if (timeWhenPaused != null && date.getTime() - timeWhenPaused.getTime() > ONE_HOUR) {
            // reset session caps if placement was paused for more than one hour
            impressionsDuringSession = 0;
            adspacesDuringSession = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        timeWhenPaused = new Date();

        // The lists are persisted only here, as JSON arrays of millisecond timestamps.
        JSONArray arrayDisplays = new JSONArray(displays);
        JSONArray arrayAdspaces = new JSONArray(adspaces);
        SharedPreferencesHelper.write(SHARED_PREFERENCES_PREFIX_DISPLAYS + getRealName(), arrayDisplays.toString());
        SharedPreferencesHelper.write(SHARED_PREFERENCES_PREFIX_ADSPACES + getRealName(), arrayAdspaces.toString());
    }

    final FrequencyCapType getTypeOfImpressionCapReached() {
        return checkTypeOfFrequencyCapReached(impressionsDuringSession, displays);
    }

    private FrequencyCapType checkTypeOfFrequencyCapReached(int itemsCount, List<Long> timestamps) {
        // The first matching cap wins. Example: with 3 per hour and 10 per day, three displays in
        // the last hour return HOURLY even if the daily limit is also met. The session count
        // compares with >=, so a limit of 2 blocks the third item.
        if (maxImpressionsPerSession != 0 && itemsCount >= maxImpressionsPerSession) {
            return FrequencyCapType.SESSION;
        } else if (maxImpressionsPerHour != 0
                && countTimestampsYoungerThan(ONE_HOUR, timestamps) >= maxImpressionsPerHour) {
            return FrequencyCapType.HOURLY;
        } else if (maxImpressionsPerDay != 0
                && countTimestampsFromToday(timestamps) >= maxImpressionsPerDay) {
            return FrequencyCapType.DAILY;
        } else if (minTimeBetweenImpressions != 0
                && countTimestampsYoungerThan(minTimeBetweenImpressions * 1000, timestamps) > 0) {
            return FrequencyCapType.TIME_BETWEEN_IMPRESSIONS;
        }
        return FrequencyCapType.NONE;
    }

    @Override
    final void applyPlacementConfig(PlacementConfig placementConfig) {
        super.applyPlacementConfig(placementConfig);
        // A null config disables every cap.
        if (placementConfig != null) {
            maxImpressionsPerSession = placementConfig.getMaxImpressionsPerSession();
            maxImpressionsPerDay = placementConfig.getMaxImpressionsPerDay();
            maxImpressionsPerHour = placementConfig.getMaxImpressionsPerHour();
            minTimeBetweenImpressions = placementConfig.getMinTimeBetweenImpressions();
        } else {
            maxImpressionsPerSession = 0;
            maxImpressionsPerDay = 0;
            maxImpressionsPerHour = 0;
            minTimeBetweenImpressions = 0;
        }
    }

    private int countTimestampsFromToday(List<Long> timestamps) {
        int result = 0;
        // The loop counts back from the newest entry and stops at the first timestamp outside
        // today, so in-order storage keeps this equal to today's total.
        for (int i = timestamps.size() - 1; i >= 0; i--) {
            if (!DateUtils.isToday(timestamps.get(i))) {
                break;
            }
            result++;
        }
        return result;
    }

    private int countTimestampsYoungerThan(int ageInMillis, List<Long> timestamps) {
        long timestampNow = new Date().getTime();
        // A timestamp exactly on the boundary still counts as young.
        long oldestTimestampTooYoung = timestampNow - ageInMillis;

        int result = 0;
        for (int i = timestamps.size() - 1; i >= 0; i--) {
            long timestamp = timestamps.get(i);
            if (timestamp < oldestTimestampTooYoung) {
                break;
            } else {
                ++result;
            }
        }
        return result;
    }

    /**
     * Returns milliseconds until the given cap should clear. SESSION and NONE are not handled and
     * yield 0.
     */
    final long calculateTimeTillReloadAfterFrequencyCap(FrequencyCapType capType) {
        Date currentDate = new Date();
        long now = currentDate.getTime();

        int capInterval;

        switch (capType) {
            case HOURLY:
                capInterval = ONE_HOUR;
                break;
            case DAILY:
                // special calculation for daily cap - reload at the 12 AM next day
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                return calendar.getTime().getTime() - currentDate.getTime() + RELOAD_DELAY_EXTRA_MARGIN;
            case TIME_BETWEEN_IMPRESSIONS:
                capInterval = minTimeBetweenImpressions * 1000;
                break;
            default:
                if (Logger.isLoggable(Log.ERROR))
                    Logger.e(this, "Cannot calculate time for reload after reaching frequency cap, unhandled cap type: " + capType);
                return 0;
        }

        long firstTimestampToCount = now - capInterval;
        long returnValue = 0;
        // The loop walks back to the oldest display still inside the window, and the wait is the
        // time until that display leaves it. Example: hourly cap, now 12:00, displays at 11:10 and
        // 11:40 give a window starting at 11:00, so the wait is 10 minutes plus 500 ms. Only
        // displays are used here, never ad spaces.
        for (int i = displays.size() - 1; i >= 0; i--) {
            long timestamp = displays.get(i);
            if (timestamp < firstTimestampToCount)
                break;
            returnValue = timestamp - firstTimestampToCount + RELOAD_DELAY_EXTRA_MARGIN;
        }
        return returnValue;
    }

    private void initListFromSharedPreferences(List<Long> list, String sharedPreferencesPrefix) {
        // Null is returned when nothing is stored yet, which leaves the list empty.
        String valueToRead = SharedPreferencesHelper.read(sharedPreferencesPrefix + getRealName(), null);

        JSONArray array = null;

        if (valueToRead != null) {
            try {
                array = new JSONArray(valueToRead);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.e(this, "Error reading JSON array: " + e.getMessage());
            }
        }

        if (array != null) {
            // Entries at or older than 24 hours are dropped. Null entries are skipped, and a
            // non-numeric entry reads as 0 through optLong, so it is dropped as too old.
            long oneDayAgo = new Date().getTime() - ONE_DAY;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    long millis = array.optLong(i);
                    if (millis > oneDayAgo) {
                        list.add(millis);
                    }
                }
            }
        }
    }

    enum FrequencyCapType {
        NONE, SESSION, HOURLY, DAILY, TIME_BETWEEN_IMPRESSIONS
    }
}
