// Stand-in for the Amazon Publisher Services (DTB) SDK: a bid for one slot. The price point
// grows with the requested area, one cent per 1600 square pixels.
package com.amazon.device.ads;

public class DTBAdResponse {
    final String slotUuid;
    final String pricePoint;

    DTBAdResponse(DTBAdSize size) {
        slotUuid = size.slotUuid;
        pricePoint = size.width + "x" + size.height + "p" + (size.width * size.height / 1600);
    }
}
