/*
 * Starts an Amazon header-bidding request from an ad id of the form
 * "appKey:slotUuid[:minimalPrice]" and reports the result through LoadListener. The SDK is
 * registered with the first app key seen, and later ids with another key are refused. A true
 * return means a request was started and its outcome will arrive later; false means onFailed has
 * already been called synchronously. A winning bid's price point is turned into a number by
 * AmazonHBPriceMapping, so unless that mapping was initialised, every bid counts as 0.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.content.Context;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.amazon.device.ads.SDKUtilities;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;

public class AmazonHBHelper {
    /**
     * Static and never reset, so it holds for the whole process.
     */
    private static String usedAppKey = null;
    public static boolean load(Context context, String adId, boolean isInterstitial, int width, int height, final LoadListener listener) {
        String[] adIdParts = adId.split(":");

        if (adIdParts.length > 1) {
            String appKey = adIdParts[0];
            String slotUuid = adIdParts[1];

            double minimalPrice;
            // For example, "key:slot:0.5" sets a floor of 0.5. Without a third part the floor is
            // 0.0, so any mapped price passes, including 0.
            if (adIdParts.length > 2) {
                try {
                    minimalPrice = Double.parseDouble(adIdParts[2]);
                } catch (NumberFormatException e) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.w(AmazonHBHelper.class, "Failed to parse minimal price.");
                    }
                    listener.onFailed("Failed to parse minimal price.");
                    return false;
                }
            } else {
                minimalPrice = 0.0;
            }

            // Registration happens only once. A mismatched key fails before any SDK setting is
            // touched.
            if (usedAppKey == null) {
                usedAppKey = appKey;
                AdRegistration.getInstance(appKey, context.getApplicationContext());
            } else if (!appKey.equals(usedAppKey)) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(AmazonHBHelper.class, "AmazonHB already initialized with different appId. Check your network key configuration.");
                }
                listener.onFailed("AmazonHB is already initialized with different AppKey.");
                return false;
            }
            // These settings are applied again on every load.
            AdRegistration.useGeoLocation(LocationUtils.isGeoTrackingEnabled());
            AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            DTBAdRequest loader = new DTBAdRequest();

            DTBAdSize dtbAdSize;
            // Interstitials use only the slot; width and height are ignored.
            if (isInterstitial) {
                dtbAdSize = new DTBAdSize.DTBInterstitialAdSize(slotUuid);
            } else {
                dtbAdSize = new DTBAdSize(width, height, slotUuid);
            }
            loader.setSizes(dtbAdSize);
            // minimalPrice is assigned in several branches, so this final copy is what the
            // callback captures.
            final double finalMinimalPrice = minimalPrice;

            // Runs asynchronously; by the time a callback fires, load has already returned true.
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    listener.onFailed(adError.getMessage());
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    try {
                        String amazonPrice = SDKUtilities.getPricePoint(dtbAdResponse);
                        double price = AmazonHBPriceMapping.getPrice(amazonPrice);

                        // A price equal to the floor passes. An unmapped price maps to 0 and fails
                        // any positive floor.
                        if (price < finalMinimalPrice) {
                            listener.onFailed("Floor price not reached.");
                            return;
                        }
                        String bidInfo = SDKUtilities.getBidInfo(dtbAdResponse);
                        listener.onSucceeded(bidInfo, price);
                    } catch (Exception e) {
                        listener.onFailed("Exception when handling AmazonHB response: " + e.getMessage());
                    }
                }
            });
            return true;
        } else {
            // An id with no colon fails here.
            listener.onFailed("Not enough ad id parts for AmazonHB Banner");
            return false;
        }
    }

    public interface LoadListener {
        void onSucceeded(String bidInfo, double price);

        void onFailed(String errorMessage);
    }
}
