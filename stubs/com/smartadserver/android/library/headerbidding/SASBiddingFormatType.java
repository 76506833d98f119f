// Stand-in for the Smart AdServer SDK: the ad format a bid is requested for.
package com.smartadserver.android.library.headerbidding;

public enum SASBiddingFormatType {
    INTERSTITIAL,
    REWARDED_VIDEO
}
