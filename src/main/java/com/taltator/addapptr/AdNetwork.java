package com.taltator.addapptr;

/**
 * Ad networks known to AATKit. The declaration order is also the order in which real-time auction
 * configs are sorted.
 */
public enum AdNetwork {
    ADMOB,
    ADX,
    DFP,
    ADCOLONY,
    AMAZONHB,
    APPLOVIN,
    APPNEXUS,
    CRITEOSDK,
    FACEBOOK,
    HUAWEI,
    MOPUB,
    PUBNATIVE,
    SMAATO,
    SMARTAD,
    UNITYADS,
    YANDEX
}
