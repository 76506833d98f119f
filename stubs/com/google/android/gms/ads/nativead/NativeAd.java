// Stand-in for the Google Mobile Ads SDK: the assets of a loaded native ad.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import java.util.List;

public abstract class NativeAd {

    public abstract void destroy();

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract Double getStarRating();

    public abstract static class Image {
        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
