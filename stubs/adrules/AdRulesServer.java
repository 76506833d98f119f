// Stand-in for the ad-rules server (an ad service): answers the engine with each placement's configs.
package adrules;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.config.AdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad-rules server, which is an ad service and not part of this app. It answers a
 * request for a placement's rules with one AdConfig per network adapter that serves the
 * placement's size. The ad ids have the form each adapter and its helper parse; the ids
 * themselves are made up.
 */
public final class AdRulesServer {

    private static final String AMAZON_APP_KEY = "a7e2c1f0b9d84c3e9a51f6b2d0c4e8a7";

    private AdRulesServer() {
    }

    /**
     * Rules for one placement. Banner sizes get the banner
     * networks, each for a 320x53 banner; Fullscreen and RewardedVideo get the fullscreen
     * networks. Other sizes have no rules.
     */
    public static List<AdConfig> requestPlacementRules(String placementName, PlacementSize size) {
        List<AdConfig> rules = new ArrayList<>();
        if (size.getBannerSize() != null) {
            rules.add(banner(placementName, AdNetwork.FACEBOOK, "Banner:284519667012345_284519987012346", 3, 50));
            rules.add(banner(placementName, AdNetwork.YANDEX, "R-M-1742285-1", 3, 50));
            rules.add(banner(placementName, AdNetwork.HUAWEI, "c8bnr7x2q1", 2, 100));
            rules.add(banner(placementName, AdNetwork.SMAATO, "1100048931:130982214", 1, 60));
            rules.add(banner(placementName, AdNetwork.AMAZONHB, AMAZON_APP_KEY + ":5f3b2e1a-9c7d-4e8f-b6a2-1d0c9e8f7a6b", 1, 40));
        } else if (size == PlacementSize.Fullscreen) {
            rules.add(fullscreen(placementName, size, AdNetwork.ADMOB, "Fullscreen:ca-app-pub-4820376156213790/9124830117", 3, 60));
            rules.add(fullscreen(placementName, size, AdNetwork.DFP, "Fullscreen:/21798345012/crazy8_fullscreen", 3, 40));
            rules.add(fullscreen(placementName, size, AdNetwork.APPLOVIN, "Fullscreen:kT4vQ9wZ2mR7pL1xN8cB5hJ3fY6dS0aE:3f9a2c7b1e8d4a60", 2, 50));
            rules.add(fullscreen(placementName, size, AdNetwork.YANDEX, "R-M-1742285-2", 2, 50));
            rules.add(fullscreen(placementName, size, AdNetwork.SMARTAD, "104808:663262:12167", 1, 40));
            rules.add(fullscreen(placementName, size, AdNetwork.CRITEOSDK, "B-057351:crazy8-android-interstitial", 1, 30));
            rules.add(fullscreen(placementName, size, AdNetwork.AMAZONHB, AMAZON_APP_KEY + ":8c1d4f2e-3b6a-4d9c-a7e5-2f0b1c8d9e4a", 1, 30));
        } else if (size == PlacementSize.RewardedVideo) {
            rules.add(fullscreen(placementName, size, AdNetwork.ADMOB, "RewardedVideo:ca-app-pub-4820376156213790/5530916742", 3, 60));
            rules.add(fullscreen(placementName, size, AdNetwork.DFP, "RewardedVideo:/21798345012/crazy8_rewarded", 3, 40));
            rules.add(fullscreen(placementName, size, AdNetwork.APPLOVIN, "RewardedVideo:kT4vQ9wZ2mR7pL1xN8cB5hJ3fY6dS0aE:7b2e9d4c1a6f3e80", 2, 50));
            rules.add(fullscreen(placementName, size, AdNetwork.YANDEX, "R-M-1742285-3", 2, 50));
            rules.add(fullscreen(placementName, size, AdNetwork.SMARTAD, "RewardedVideo:104808:663262:12168", 1, 40));
            rules.add(fullscreen(placementName, size, AdNetwork.CRITEOSDK, "B-057351:crazy8-android-rewarded", 1, 30));
            rules.add(fullscreen(placementName, size, AdNetwork.AMAZONHB, AMAZON_APP_KEY + ":2a9e7c3b-6d1f-4b8a-9c5e-0f4d2b7a1c6e", 1, 30));
        }
        return rules;
    }

    private static AdConfig banner(String placementName, AdNetwork network, String adId, int priority, int percentage) {
        return new AdConfig(PlacementSize.Banner320x53, network, adId, priority, percentage, placementName,
                BannerSize.Banner320x53, false, 0, false);
    }

    private static AdConfig fullscreen(String placementName, PlacementSize size, AdNetwork network, String adId, int priority, int percentage) {
        return new AdConfig(size, network, adId, priority, percentage, placementName, null, false, 0, false);
    }
}
