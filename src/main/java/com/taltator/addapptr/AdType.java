package com.taltator.addapptr;

/**
 * Kind of ads a placement serves.
 */
public enum AdType {
    BANNER,
    FULLSCREEN,
    REWARDED,
    NATIVE,
    VAST
}
