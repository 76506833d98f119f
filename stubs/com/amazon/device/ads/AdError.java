// Stand-in for the Amazon Publisher Services (DTB) SDK: the reason a bid request failed.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
