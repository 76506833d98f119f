// Stand-in for the AppNexus (Xandr) Mobile SDK: a native ad request. A numeric placement id fills,
// any other fails.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon, image and click-through choices are kept but never used, and no image is ever fetched,
 * unlike the AppNexus SDK, which downloads the icon and main image when asked to.
 */
public class NativeAdRequest {
    private final String placementId;
    private final List<String> keywords = new ArrayList<>();
    private boolean loadIcon;
    private boolean loadImage;
    private NativeAdRequestListener listener;
    private ANClickThroughAction clickThroughAction;
    private boolean loading;

    public NativeAdRequest(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void shouldLoadIcon(boolean loadIcon) {
        this.loadIcon = loadIcon;
    }

    public void shouldLoadImage(boolean loadImage) {
        this.loadImage = loadImage;
    }

    public void setListener(NativeAdRequestListener listener) {
        this.listener = listener;
    }

    public void setClickThroughAction(ANClickThroughAction clickThroughAction) {
        this.clickThroughAction = clickThroughAction;
    }

    public void addCustomKeywords(String key, String value) {
        keywords.add(key + "=" + value);
    }

    public void loadAd() {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (placementId != null && placementId.matches("\\d+")) {
                listener.onAdLoaded(new NativeAdResponse("AppNexus ad " + placementId,
                        keywords.isEmpty() ? "AppNexus native ad" : "AppNexus native ad for " + String.join(", ", keywords)));
            } else {
                listener.onAdFailed(new ResultCode("Invalid placement id: " + placementId), new ANAdResponseInfo());
            }
        });
    }

    /**
     * False while a request is waiting for its answer.
     */
    public boolean isReadyToStart() {
        return !loading;
    }
}
