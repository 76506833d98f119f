// Stand-in for the Google Mobile Ads SDK: an Ad Manager request, which adds custom targeting.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {
    private final Map<String, List<String>> customTargeting;

    private AdManagerAdRequest(Builder builder) {
        super(builder);
        customTargeting = new HashMap<>(builder.customTargeting);
    }

    public static class Builder extends AdRequest.Builder {
        private final Map<String, List<String>> customTargeting = new HashMap<>();

        public Builder() {
        }

        /**
         * This stub only stores the targeting, while the SDK sends it to Ad Manager with the
         * request.
         */
        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
