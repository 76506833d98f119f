// Stand-in for the Yandex Mobile Ads SDK: keeps the user's GDPR consent.
package com.yandex.mobile.ads.common;

public class MobileAds {
    private static boolean userConsent;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
