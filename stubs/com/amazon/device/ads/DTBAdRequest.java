// Stand-in for the Amazon Publisher Services (DTB) SDK: a bid request. It bids when the SDK is
// registered and the slot UUID is not empty, and fails otherwise.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError("AdRegistration is not initialized with an app key."));
                return;
            }
            for (DTBAdSize size : sizes) {
                if (size.slotUuid != null && !size.slotUuid.isEmpty()) {
                    callback.onSuccess(new DTBAdResponse(size));
                    return;
                }
            }
            callback.onFailure(new AdError("No bid for the requested slots."));
        });
    }
}
