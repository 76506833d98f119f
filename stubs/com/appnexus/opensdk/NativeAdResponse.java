// Stand-in for the AppNexus (Xandr) Mobile SDK: the assets of a native ad, made from the request's
// placement id and keywords. No images are served, so both image URLs are null.
package com.appnexus.opensdk;

public class NativeAdResponse {
    private final String title;
    private final String description;

    NativeAdResponse(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }
}
