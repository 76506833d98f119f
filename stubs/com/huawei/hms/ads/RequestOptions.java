// Stand-in for the Huawei Ads Kit: request options; 1 in nonPersonalizedAd asks for
// non-personalised ads only.
package com.huawei.hms.ads;

public class RequestOptions {
    /**
     * This stub never reads the value back, while the Ads Kit applies it to each request.
     */
    private final Integer nonPersonalizedAd;

    RequestOptions(Integer nonPersonalizedAd) {
        this.nonPersonalizedAd = nonPersonalizedAd;
    }

    public Builder toBuilder() {
        return new Builder(nonPersonalizedAd);
    }

    public static class Builder {
        private Integer nonPersonalizedAd;

        Builder(Integer nonPersonalizedAd) {
            this.nonPersonalizedAd = nonPersonalizedAd;
        }

        public Builder setNonPersonalizedAd(Integer nonPersonalizedAd) {
            this.nonPersonalizedAd = nonPersonalizedAd;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(nonPersonalizedAd);
        }
    }
}
