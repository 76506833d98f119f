package com.taltator.addapptr.ad;

/**
 * A loaded VAST ad: its XML, and the calls the player makes to report what the user saw and did.
 */
public interface VASTAdData {
    String getXml();

    void reportImpression();

    void reportViewableImpression();

    void reportClick();
}
