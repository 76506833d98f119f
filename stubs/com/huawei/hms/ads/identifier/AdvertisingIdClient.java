// Stand-in for the Huawei Ads Kit identifier library: the OAID is a random id made once per
// process, with ad tracking not limited.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info info = new Info(UUID.randomUUID().toString(), false);

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return info;
    }

    public static class Info {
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
