/*
 * Base for native ad adapters: a subclass stores text assets with setAsset and an optional rating
 * with setRating, and the app reads them back through the NativeAdData getters. attachToLayout and
 * detachFromLayout record the parent layout. unloadInternal, which Ad.unload calls after clearing
 * the listener, detaches the layout and empties the assets and rating, so the getters return null
 * afterwards. getNetwork reads the network from the config, so calling it before setConfig throws
 * a NullPointerException.
 */
package com.taltator.addapptr.ad;

import android.view.View;
import android.view.ViewGroup;

import com.taltator.addapptr.AdNetwork;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for a native ad network. The adapter fills the assets and the rating when its ad
 * arrives.
 */
public abstract class NativeAd extends Ad implements NativeAdData {
    /**
     * Keyed by asset name: a repeated setAsset with the same name replaces the earlier value, and
     * a name that was never set reads as null.
     */
    private final Map<String, String> assets = new HashMap<>();
    private NativeAdRating rating;
    private ViewGroup attachedLayout;

    @Override
    public void attachToLayout(ViewGroup parentLayout, View clickableView, View optionalMediaView, View optionalImpressionView) {
        // Only the parent is kept; this base does nothing with the clickable, media or impression
        // views.
        attachedLayout = parentLayout;
    }

    @Override
    public void detachFromLayout() {
        attachedLayout = null;
    }

    @Override
    public void unloadInternal() {
        // Goes through the overridable detachFromLayout rather than nulling the field, so a
        // subclass's own detach work also runs on unload.
        detachFromLayout();
        assets.clear();
        rating = null;
    }

    @Override
    public String getAsset(String assetName) {
        return assets.get(assetName);
    }

    protected void setAsset(String assetName, String value) {
        assets.put(assetName, value);
    }

    @Override
    public AdNetwork getNetwork() {
        return getConfig().getNetwork();
    }

    @Override
    public Type getAdType() {
        return Type.UNKNOWN;
    }

    @Override
    public NativeAdRating getRating() {
        return rating;
    }

    protected void setRating(NativeAdRating rating) {
        this.rating = rating;
    }

    public enum Type {
        UNKNOWN,
        APP_INSTALL,
        CONTENT,
        VIDEO,
        OTHER
    }

    public static class NativeAdRating {
        private final double value;
        private final double scale;

        public NativeAdRating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }
}
