/*
 * Declares what a loaded native ad offers: named assets, readiness and expiry checks, binding to
 * and releasing a layout, and its network, type, rating and logo.
 */
package com.taltator.addapptr.ad;

import android.view.View;
import android.view.ViewGroup;

import com.taltator.addapptr.AdNetwork;

public interface NativeAdData {
    String getAsset(String assetName);

    boolean isReady();

    boolean isExpired();

    void attachToLayout(ViewGroup parentLayout, View clickableView, View optionalMediaView, View optionalImpressionView);

    void detachFromLayout();

    AdNetwork getNetwork();

    NativeAd.Type getAdType();

    NativeAd.NativeAdRating getRating();

    View getBrandingLogo();
}
