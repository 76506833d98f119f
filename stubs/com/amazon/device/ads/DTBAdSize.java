// Stand-in for the Amazon Publisher Services (DTB) SDK: the size and slot of a bid request.
package com.amazon.device.ads;

public class DTBAdSize {
    final int width;
    final int height;
    final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(320, 480, slotUuid);
        }
    }
}
