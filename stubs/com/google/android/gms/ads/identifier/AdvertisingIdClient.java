// Stand-in for Google Play services' advertising id: a random id made once and kept in preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFERENCES_NAME = "com.google.android.gms.ads.identifier";
    private static final String ID_KEY = "adid";
    private static final String LIMIT_AD_TRACKING_KEY = "limit_ad_tracking";

    /**
     * Play services read the device-wide id in a blocking call barred from the main thread, while
     * this stub reads preferences on any thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(ID_KEY, id).apply();
        }
        return new Info(id, preferences.getBoolean(LIMIT_AD_TRACKING_KEY, false));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        private Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
