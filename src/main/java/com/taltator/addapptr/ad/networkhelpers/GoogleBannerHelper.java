/*
 * Turns a Google ad id and a requested BannerSize into arguments for a Google Mobile Ads banner:
 * the ad unit id plus either one AdSize or an array of sizes. A bare "unitId" maps the requested
 * BannerSize to a fixed size. "unitId:WxH:WxH" gives a multi-size list, and an id whose last part
 * is "adaptive" gives an anchored adaptive size. An id whose shape does not fit the requested size
 * throws. The result is an immutable GoogleBannerArguments.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.AdSize;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.module.Logger;

import java.util.ArrayList;
import java.util.List;

public class GoogleBannerHelper {

    /**
     * usesCustomSize is true for the multi-size and adaptive cases and false for fixed sizes.
     */
    public static GoogleBannerArguments prepareGoogleBannerArguments(String adId, BannerSize requestedBannerSize, boolean adaptiveBannerAllowed, Activity activity) throws Exception {
        boolean usesCustomSize = false;
        String[] adIdParts = adId.split(":");

        // The unit id is the text before the first colon; split always returns at least one
        // element.
        String adUnitId = adIdParts[0];

        AdSize bannerSize = null;
        AdSize[] adSizesArray = null;

        if (adIdParts.length > 1) {
            // ad id with sizes
            if (requestedBannerSize != BannerSize.MultipleSizes) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(GoogleBannerHelper.class, "Obtained config with multiple banner sizes for fixed-size banner.");
                }
                throw new Exception("Obtained config with multiple banner sizes for fixed-size banner.");
            }
            // Only the last part is checked, so "unit:300x250:adaptive" is adaptive and the listed
            // size is ignored.
            if (adIdParts[adIdParts.length - 1].equals("adaptive")) {
                // The adaptive size is accepted only when adaptiveBannerAllowed is true.
                if (!adaptiveBannerAllowed) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.w(GoogleBannerHelper.class, "Obtained config for adaptive banner, but adaptive banners are not allowed.");
                    }
                    throw new Exception("Obtained config for adaptive banner, but adaptive banners are not allowed.");
                }
                bannerSize = getAdaptiveAdSize(activity);
                usesCustomSize = true;
            } else {
                // For example, "unit:320x50:300x250" yields [320x50, 300x250]. A malformed part
                // such as "320" or "abc" is rethrown as a generic exception, and the parse error's
                // message is only logged.
                try {
                    List<AdSize> bannerSizes = new ArrayList<>();
                    for (int i = 1; i < adIdParts.length; i++) {
                        String[] sizeParts = adIdParts[i].split("x");
                        int width = Integer.parseInt(sizeParts[0]);
                        int height = Integer.parseInt(sizeParts[1]);
                        bannerSizes.add(new AdSize(width, height));
                    }
                    adSizesArray = bannerSizes.toArray(new AdSize[0]);
                    usesCustomSize = true;
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(GoogleBannerHelper.class, "Exception when parsing banner sizes for DFP: " + e.getMessage());
                    }
                    throw new Exception("Exception when parsing banner sizes");
                }
            }
        } else {
            // without sizes
            if (requestedBannerSize == BannerSize.MultipleSizes) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(GoogleBannerHelper.class, "Obtained config without banner sizes for multi-size banner.");
                }
                throw new Exception("Obtained config without banner sizes for multi-size banner.");
            }

            // The five listed sizes use the SDK's named constants. Any other BannerSize gets an
            // AdSize built from its own width and height.
            if (requestedBannerSize == BannerSize.Banner300x250) {
                bannerSize = AdSize.MEDIUM_RECTANGLE;
            } else if (requestedBannerSize == BannerSize.Banner768x90) {
                bannerSize = AdSize.LEADERBOARD;
            } else if (requestedBannerSize == BannerSize.Banner468x60) {
                bannerSize = AdSize.FULL_BANNER;
            } else if (requestedBannerSize == BannerSize.Banner320x100) {
                bannerSize = AdSize.LARGE_BANNER;
            } else if (requestedBannerSize == BannerSize.Banner320x53) {
                bannerSize = AdSize.BANNER;
            } else {
                bannerSize = new AdSize(requestedBannerSize.getWidth(), requestedBannerSize.getHeight());
            }
        }
        // adSizesArray is set only in the multi-size case, and adSize only in the other two.
        return new GoogleBannerArguments(adUnitId, bannerSize, adSizesArray, usesCustomSize);
    }

    /**
     * Converts the display width from pixels to dp. For example, 1080 px at density 2.625 gives
     * 411.4, truncated to 411. It uses the whole display width, not the width of a container.
     */
    private static AdSize getAdaptiveAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public static final class GoogleBannerArguments {
        private final String adUnitId;
        private final AdSize adSize;
        private final AdSize[] adSizesArray;
        private final boolean usesCustomSize;


        GoogleBannerArguments(String adUnitId, AdSize adSize, AdSize[] adSizesArray, boolean usesCustomSize) {
            this.adUnitId = adUnitId;
            this.adSize = adSize;
            this.adSizesArray = adSizesArray;
            this.usesCustomSize = usesCustomSize;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public boolean isUsesCustomSize() {
            return usesCustomSize;
        }

        public AdSize getAdSize() {
            return adSize;
        }

        public AdSize[] getAdSizesArray() {
            return adSizesArray;
        }
    }
}
