// Stand-in for the Yandex Mobile Ads SDK: an ad request with optional location and targeting
// parameters.
package com.yandex.mobile.ads.common;

import android.location.Location;

import java.util.Map;

/**
 * The loaders in these stubs ignore the whole request, while the SDK sends its location and
 * parameters.
 */
public class AdRequest {
    private final Location location;
    private final Map<String, String> parameters;

    private AdRequest(Location location, Map<String, String> parameters) {
        this.location = location;
        this.parameters = parameters;
    }

    public static class Builder {
        private Location location;
        private Map<String, String> parameters;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setParameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(location, parameters);
        }
    }
}
