package com.taltator.addapptr;

/**
 * The purpose of this class is to support a mechanism to enable
 * obtaining the current version of AATKit.
 */
public final class Version {

    static String NAME = "2.31.7";
    /**
     * Built once when the class loads. Reassigning NAME later leaves FULL_NAME unchanged.
     */
    static String FULL_NAME = "AATKitAnd_v" + NAME;

    /**
     * Returns the full AATKit version string.
     *
     * @return A string denoting full version of AATKit.
     */
    public static String getFullName() {
        return FULL_NAME;
    }
}
