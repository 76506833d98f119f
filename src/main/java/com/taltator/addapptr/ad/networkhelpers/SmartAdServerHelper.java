/*
 * Checks a Smart AdServer ad id and turns it into the numeric site, page and format ids, together
 * with a target string built from the keyword targeting. The result is returned as an immutable
 * SmartAdServerArguments. Any malformed id is reported as the checked SmartAdServerKeyException,
 * so callers have to handle it.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.app.Activity;

import com.smartadserver.android.coresdk.util.SCSConfiguration;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.List;
import java.util.Map;

/**
 * Smart AdServer ad ids have the form "siteId:pageId:formatId", three whole numbers.
 */
public class SmartAdServerHelper {

    /**
     * The keyword targeting becomes the target string "key=value;key=value", one pair per value.
     *
     * @throws SmartAdServerKeyException if the ad id is not three whole numbers.
     * @throws SCSConfiguration.ConfigurationException declared for the SDK's site configuration; not
     *                                                 thrown here.
     */
    public static SmartAdServerArguments initAndPrepareSmartAdServerArguments(Activity activity, String adId, TargetingInformation targetingInformation)
            throws SmartAdServerKeyException, SCSConfiguration.ConfigurationException {
        // split drops trailing empty parts, so "1:2:" yields two parts and fails the count check,
        // while "1::3" yields three parts whose empty middle then fails Long.parseLong.
        final String[] parts = adId.split(":");
        if (parts.length != 3) {
            throw new SmartAdServerKeyException("Wrong ad id for SmartAdServer, expected siteId:pageId:formatId: " + adId);
        }
        final long siteId, pageId, formatId;
        try {
            siteId = Long.parseLong(parts[0]);
            pageId = Long.parseLong(parts[1]);
            formatId = Long.parseLong(parts[2]);
        } catch (NumberFormatException e) {
            throw new SmartAdServerKeyException("Wrong ad id for SmartAdServer, ids must be numbers: " + adId);
        }

        // Stays empty when there is no keyword targeting, so the target is then "", never null.
        final StringBuilder target = new StringBuilder();
        if (targetingInformation.hasKeywordTargeting()) {
            for (Map.Entry<String, List<String>> keyword : targetingInformation.getKeywordTargetingMap().entrySet()) {
                for (String value : keyword.getValue()) {
                    // The separator goes before every pair except the first, so there is no
                    // leading or trailing ';'. For example, a keyword a with values 1 and 2
                    // followed by a keyword b with value 3 gives "a=1;a=2;b=3". A keyword with an
                    // empty value list adds nothing, and the pair order follows the map's
                    // iteration order.
                    if (target.length() > 0) {
                        target.append(';');
                    }
                    target.append(keyword.getKey()).append('=').append(value);
                }
            }
        }
        return new SmartAdServerArguments(siteId, pageId, formatId, target.toString());
    }

    /**
     * A checked exception, so an ad id that cannot be parsed cannot go unhandled at the call site.
     */
    public static class SmartAdServerKeyException extends Exception {
        SmartAdServerKeyException(String message) {
            super(message);
        }
    }

    public static class SmartAdServerArguments {
        private final long siteId;
        private final long pageId;
        private final long formatId;
        private final String target;

        SmartAdServerArguments(long siteId, long pageId, long formatId, String target) {
            this.siteId = siteId;
            this.pageId = pageId;
            this.formatId = formatId;
            this.target = target;
        }

        public long getSiteId() {
            return siteId;
        }

        public long getPageId() {
            return pageId;
        }

        public long getFormatId() {
            return formatId;
        }

        public String getTarget() {
            return target;
        }
    }
}
