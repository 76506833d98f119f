// Stand-in for the AppsFlyer SDK: init and start are recorded; events are kept in a list and logged.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing is sent anywhere and the conversion listener is never called, unlike the AppsFlyer SDK,
 * which reports attribution to that listener after start.
 */
public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;
    private final List<String> events = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        Log.i(TAG, "init with dev key " + devKey);
    }

    public synchronized void start(Context context) {
        started = true;
        Log.i(TAG, "start");
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + new HashMap<>(eventValues);
        events.add(event);
        Log.i(TAG, "event " + events.size() + ": " + event);
    }
}
