// Stand-in for the Amazon Publisher Services (DTB) SDK: reads the price point and the bid info
// (what fetchAd takes) out of a bid.
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getPricePoint(DTBAdResponse response) {
        return response.pricePoint;
    }

    public static String getBidInfo(DTBAdResponse response) {
        return response.slotUuid + ";" + response.pricePoint;
    }
}
