// Stand-in for the Google Mobile Ads SDK: an ad request with the targeting the adapters set.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The request agent, extras, location, keywords and content URL are kept in private fields without
 * getters, so nothing here sends them anywhere, unlike the Google Mobile Ads SDK, which sends them
 * with the ad request.
 */
public class AdRequest {
    private final String requestAgent;
    private final Map<Class<?>, Bundle> networkExtras;
    private final Location location;
    private final List<String> keywords;
    private final String contentUrl;

    protected AdRequest(Builder builder) {
        requestAgent = builder.requestAgent;
        networkExtras = new HashMap<>(builder.networkExtras);
        location = builder.location;
        keywords = new ArrayList<>(builder.keywords);
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private String requestAgent;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private Location location;
        private final List<String> keywords = new ArrayList<>();
        private String contentUrl;

        public Builder() {
        }

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
