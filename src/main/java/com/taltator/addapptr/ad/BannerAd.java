package com.taltator.addapptr.ad;

import android.view.View;

/**
 * Adapter for a banner network. The layout shows the view from getBannerView.
 */
public abstract class BannerAd extends Ad {
    private CustomSize customSize;

    public abstract View getBannerView();

    /**
     * Null unless the network chose its own size, which then replaces the config's banner size.
     */
    public CustomSize getCustomSize() {
        return customSize;
    }

    protected void setCustomSize(CustomSize customSize) {
        this.customSize = customSize;
    }

    public static class CustomSize {
        private final int width;
        private final int height;
        private final boolean dimensionsInPixels;

        public CustomSize(int width, int height, boolean dimensionsInPixels) {
            this.width = width;
            this.height = height;
            this.dimensionsInPixels = dimensionsInPixels;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public boolean areDimensionsInPixels() {
            return dimensionsInPixels;
        }
    }
}
