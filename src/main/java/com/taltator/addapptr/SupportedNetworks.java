/*
 * Static tables map each network to one class of its SDK and, for each kind of placement, to the
 * full name of its adapter class. hasSDKForNetwork reads a presence map that getSdkPresence builds
 * once, on first use, by looking up every SDK class, and getNetworksWithRemovedSdks is built from
 * hasSDKForNetwork. getUnsupportedNetworks reads only the adapter tables. getAdapterClassName
 * picks a table by the placement size. The tables are filled in the static initializer and are not
 * changed afterwards.
 */
package com.taltator.addapptr;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Knows which network SDKs are in the app and which adapter class serves each network. Both are
 * looked up by class name, so an adapter whose SDK is left out of the build is simply skipped.
 */
public final class SupportedNetworks {

    /**
     * One class of each network's SDK, probed to tell whether the SDK is present.
     */
    private static final Map<AdNetwork, String> SDK_CLASSES = new EnumMap<>(AdNetwork.class);
    /**
     * A network missing from one of these tables has no adapter for that kind of placement.
     */
    private static final Map<AdNetwork, String> BANNER_ADAPTERS = new EnumMap<>(AdNetwork.class);
    private static final Map<AdNetwork, String> FULLSCREEN_ADAPTERS = new EnumMap<>(AdNetwork.class);
    private static final Map<AdNetwork, String> NATIVE_ADAPTERS = new EnumMap<>(AdNetwork.class);
    /**
     * Ends in a dot so that entries append subpackage and class, for example
     * "banners.FacebookBanner" becomes com.taltator.addapptr.ad.banners.FacebookBanner.
     */
    private static final String ADAPTER_PACKAGE = "com.taltator.addapptr.ad.";

    /**
     * Null until the first call of getSdkPresence, which fills it and keeps it from then on.
     */
    private static Map<AdNetwork, Boolean> sdkPresence;

    static {
        // ADMOB and ADX probe the same class, so they are reported as present or absent together.
        SDK_CLASSES.put(AdNetwork.ADMOB, "com.google.android.gms.ads.MobileAds");
        SDK_CLASSES.put(AdNetwork.ADX, "com.google.android.gms.ads.MobileAds");
        SDK_CLASSES.put(AdNetwork.DFP, "com.google.android.gms.ads.admanager.AdManagerAdRequest");
        SDK_CLASSES.put(AdNetwork.ADCOLONY, "com.adcolony.sdk.AdColony");
        SDK_CLASSES.put(AdNetwork.AMAZONHB, "com.amazon.device.ads.AdRegistration");
        SDK_CLASSES.put(AdNetwork.APPLOVIN, "com.applovin.sdk.AppLovinSdk");
        SDK_CLASSES.put(AdNetwork.APPNEXUS, "com.appnexus.opensdk.NativeAdRequest");
        SDK_CLASSES.put(AdNetwork.CRITEOSDK, "com.criteo.publisher.Criteo");
        SDK_CLASSES.put(AdNetwork.FACEBOOK, "com.facebook.ads.AudienceNetworkAds");
        SDK_CLASSES.put(AdNetwork.HUAWEI, "com.huawei.hms.ads.HwAds");
        SDK_CLASSES.put(AdNetwork.MOPUB, "com.mopub.common.MoPub");
        SDK_CLASSES.put(AdNetwork.PUBNATIVE, "net.pubnative.lite.sdk.HyBid");
        SDK_CLASSES.put(AdNetwork.SMAATO, "com.smaato.sdk.banner.widget.BannerView");
        SDK_CLASSES.put(AdNetwork.SMARTAD, "com.smartadserver.android.library.ui.SASInterstitialManager");
        SDK_CLASSES.put(AdNetwork.UNITYADS, "com.unity3d.ads.metadata.MetaData");
        SDK_CLASSES.put(AdNetwork.YANDEX, "com.yandex.mobile.ads.common.MobileAds");

        BANNER_ADAPTERS.put(AdNetwork.AMAZONHB, ADAPTER_PACKAGE + "banners.AmazonHBBanner");
        BANNER_ADAPTERS.put(AdNetwork.FACEBOOK, ADAPTER_PACKAGE + "banners.FacebookBanner");
        BANNER_ADAPTERS.put(AdNetwork.HUAWEI, ADAPTER_PACKAGE + "banners.HuaweiBanner");
        BANNER_ADAPTERS.put(AdNetwork.SMAATO, ADAPTER_PACKAGE + "banners.SmaatoBanner");
        BANNER_ADAPTERS.put(AdNetwork.YANDEX, ADAPTER_PACKAGE + "banners.YandexBanner");

        FULLSCREEN_ADAPTERS.put(AdNetwork.ADMOB, ADAPTER_PACKAGE + "fullscreens.AdMobFullscreen");
        FULLSCREEN_ADAPTERS.put(AdNetwork.DFP, ADAPTER_PACKAGE + "fullscreens.DFPFullscreen");
        FULLSCREEN_ADAPTERS.put(AdNetwork.AMAZONHB, ADAPTER_PACKAGE + "fullscreens.AmazonHBFullscreen");
        FULLSCREEN_ADAPTERS.put(AdNetwork.APPLOVIN, ADAPTER_PACKAGE + "fullscreens.AppLovinFullscreen");
        FULLSCREEN_ADAPTERS.put(AdNetwork.CRITEOSDK, ADAPTER_PACKAGE + "fullscreens.CriteoSdkFullscreen");
        FULLSCREEN_ADAPTERS.put(AdNetwork.SMARTAD, ADAPTER_PACKAGE + "fullscreens.SmartAdServerFullscreen");
        FULLSCREEN_ADAPTERS.put(AdNetwork.YANDEX, ADAPTER_PACKAGE + "fullscreens.YandexFullscreen");

        NATIVE_ADAPTERS.put(AdNetwork.APPNEXUS, ADAPTER_PACKAGE + "nativeads.AppNexusNativeAd");
        NATIVE_ADAPTERS.put(AdNetwork.DFP, ADAPTER_PACKAGE + "nativeads.DFPNativeAd");
        NATIVE_ADAPTERS.put(AdNetwork.HUAWEI, ADAPTER_PACKAGE + "nativeads.HuaweiNativeAd");
    }

    public static boolean hasSDKForNetwork(AdNetwork network) {
        // A network with no entry in SDK_CLASSES gets null here and is reported as having no SDK.
        Boolean present = getSdkPresence().get(network);
        return present != null && present;
    }

    /**
     * No network can be disabled from code in this build, so the collection is always empty.
     */
    public static Collection<AdNetwork> getDisabledNetworks() {
        return EnumSet.noneOf(AdNetwork.class);
    }

    public static Collection<AdNetwork> getNetworksWithRemovedSdks() {
        // Includes every network without an SDK_CLASSES entry as well as those whose probe class
        // was not found.
        Set<AdNetwork> result = EnumSet.noneOf(AdNetwork.class);
        for (AdNetwork network : AdNetwork.values()) {
            if (!hasSDKForNetwork(network)) {
                result.add(network);
            }
        }
        return result;
    }

    /**
     * Networks that have no adapter for any kind of placement.
     */
    public static Collection<AdNetwork> getUnsupportedNetworks() {
        // For example AMAZONHB has banner and fullscreen adapters and is left out, while ADX is in
        // none of the three tables and is added even though its SDK may be present.
        Set<AdNetwork> result = EnumSet.noneOf(AdNetwork.class);
        for (AdNetwork network : AdNetwork.values()) {
            if (!BANNER_ADAPTERS.containsKey(network) && !FULLSCREEN_ADAPTERS.containsKey(network)
                    && !NATIVE_ADAPTERS.containsKey(network)) {
                result.add(network);
            }
        }
        return result;
    }

    /**
     * Banner sizes use the banner adapters, Fullscreen and RewardedVideo the fullscreen ones and
     * Native the native ones. Returns null when the network has no adapter for that size.
     */
    static String getAdapterClassName(PlacementSize size, AdNetwork network) {
        // Each banner size, MultiSizeBanner included, carries a BannerSize, so (MultiSizeBanner,
        // FACEBOOK) gives the FacebookBanner adapter, while (RewardedVideo, ADMOB) gives
        // AdMobFullscreen and (Native, ADMOB) gives null.
        if (size.getBannerSize() != null) {
            return BANNER_ADAPTERS.get(network);
        }
        switch (size) {
            case Fullscreen:
            case RewardedVideo:
                return FULLSCREEN_ADAPTERS.get(network);
            case Native:
                return NATIVE_ADAPTERS.get(network);
            // Every PlacementSize value is either a banner size or one of the three cases above,
            // so none of them reaches this branch.
            default:
                return null;
        }
    }

    private static synchronized Map<AdNetwork, Boolean> getSdkPresence() {
        // Synchronized on the class, so concurrent first calls build the map only once; the result
        // is cached, and an SDK class that becomes loadable later is not noticed.
        if (sdkPresence == null) {
            sdkPresence = new EnumMap<>(AdNetwork.class);
            for (Map.Entry<AdNetwork, String> entry : SDK_CLASSES.entrySet()) {
                boolean present;
                try {
                    // Only looks the class up; its static initializers do not run.
                    Class.forName(entry.getValue(), false, SupportedNetworks.class.getClassLoader());
                    present = true;
                } catch (ClassNotFoundException e) {
                    // A missing class only marks the network absent; the other networks are still
                    // probed.
                    present = false;
                }
                sdkPresence.put(entry.getKey(), present);
            }
        }
        return sdkPresence;
    }
}
