// Stand-in for the Smart AdServer SDK: where an ad is requested.
package com.smartadserver.android.library.model;

/**
 * Holds a placement's ids; unlike the SDK class, keyword targeting has no getter here.
 */
public class SASAdPlacement {
    private final long siteId;
    private final long pageId;
    private final long formatId;
    private final String keywordTargeting;

    public SASAdPlacement(long siteId, long pageId, long formatId, String keywordTargeting) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.keywordTargeting = keywordTargeting;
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
}
