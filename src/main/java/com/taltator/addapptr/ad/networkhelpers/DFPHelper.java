package com.taltator.addapptr.ad.networkhelpers;

/**
 * Ad unit keys of Google Ad Manager (DFP).
 */
public class DFPHelper {

    /**
     * A child account id would be inserted into the key's ad unit path. No child account is
     * configured, so the key is returned unchanged.
     */
    public static String addChildAccountIdToKey(String key) {
        return key;
    }
}
