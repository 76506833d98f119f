// Stand-in for the Huawei Ads Kit: options of a native ad request.
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {
    private NativeAdConfiguration() {
    }

    public static class Builder {
        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
