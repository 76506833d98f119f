// Stand-in for the Smart AdServer SDK: the price of a winning bid.
package com.smartadserver.android.library.headerbidding;

public class SASBiddingAdPrice {
    private final double cpm;

    SASBiddingAdPrice(double cpm) {
        this.cpm = cpm;
    }

    public double getCpm() {
        return cpm;
    }
}
