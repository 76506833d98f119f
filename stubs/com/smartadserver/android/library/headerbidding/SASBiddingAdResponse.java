// Stand-in for the Smart AdServer SDK: a winning bid; the managers built from it load its ad.
package com.smartadserver.android.library.headerbidding;

public class SASBiddingAdResponse {
    private final SASBiddingAdPrice biddingAdPrice;

    SASBiddingAdResponse(SASBiddingAdPrice biddingAdPrice) {
        this.biddingAdPrice = biddingAdPrice;
    }

    public SASBiddingAdPrice getBiddingAdPrice() {
        return biddingAdPrice;
    }
}
