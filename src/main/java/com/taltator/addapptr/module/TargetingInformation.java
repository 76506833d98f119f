/*
 * Holds ad targeting data: a map from keyword keys to value lists, and a content URL. Both can
 * come from the constructor or a setter and are stored as passed. Readers normalise emptiness:
 * hasKeywordTargeting is false for a null or empty map, and the URL getter gives null for an empty
 * string.
 */
package com.taltator.addapptr.module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TargetingInformation {

    private Map<String, List<String>> keywordTargeting;
    private String contentTargetingUrl;

    public TargetingInformation() {
    }

    public TargetingInformation(Map<String, List<String>> keywordTargeting, String contentTargetingUrl) {
        this.keywordTargeting = keywordTargeting;
        this.contentTargetingUrl = contentTargetingUrl;
    }

    public void setMap(Map<String, List<String>> map) {
        keywordTargeting = map;
    }

    /**
     * @return TargetingMap containing keyword targeting key-value pairs.
     */
    public Map<String, List<String>> getKeywordTargetingMap() {
        return keywordTargeting;
    }

    public boolean hasKeywordTargeting() {
        return keywordTargeting != null && !keywordTargeting.isEmpty();
    }

    /**
     * Flattens every value list into one string and drops the keys; {"a":["x","y"],"b":["z"]} with
     * "," gives "x,y,z", in the map's iteration order. An empty list adds an empty element, so
     * {"a":[],"b":["z"]} gives ",z". The map is dereferenced directly, so callers check
     * hasKeywordTargeting first.
     */
    public String getValuesAsString(String delimiter) {
        List<String> result = new ArrayList<>();
        for (List<String> keyTargeting : keywordTargeting.values()) {
            result.add(TextUtils.join(delimiter, keyTargeting));
        }
        return TextUtils.join(delimiter, result);
    }

    /**
     * @return Content targeting url, or null if it is not set or empty.
     */
    public String getContentTargetingUrl() {
        // An empty URL is treated the same as an unset one.
        if (contentTargetingUrl != null && !contentTargetingUrl.isEmpty()) {
            return contentTargetingUrl;
        }
        return null;
    }

    public void setContentTargetingUrl(String contentTargetingUrl) {
        this.contentTargetingUrl = contentTargetingUrl;
    }
}
