/*
 * Adapts an AppNexus native ad to the NativeAd base. load sets up the request and the process-wide
 * SDK settings, then starts it; the request listener copies title, description, call-to-action,
 * image URL and icon URL into assets, keeps the response and reports the load. attachToLayout
 * registers tracking on the container only when a response exists, and unloadInternal unregisters
 * that same container. The event listener turns clicks into pause and click notifications and sets
 * the expired flag that isExpired reports. isReady asks the request object, so load must run
 * first.
 */
package com.taltator.addapptr.ad.nativeads;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.appnexus.opensdk.ANAdResponseInfo;
import com.appnexus.opensdk.ANClickThroughAction;
import com.appnexus.opensdk.NativeAdEventListener;
import com.appnexus.opensdk.NativeAdRequest;
import com.appnexus.opensdk.NativeAdRequestListener;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.NativeAdSDK;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.ad.networkhelpers.AppNexusHelper;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.List;
import java.util.Map;

public class AppNexusNativeAd extends NativeAd {
    /**
     * Request object, created anew on each load call; isReady reads its state.
     */
    private NativeAdRequest nativeAd;
    /**
     * Set by onAdLoaded and null until a load succeeds; attachToLayout registers tracking only
     * when it is present.
     */
    private NativeAdResponse nativeAdResponse;
    /**
     * Container given to attachToLayout, kept so unloadInternal can unregister tracking on the
     * same view.
     */
    private View attachedLayout;
    /**
     * Set to true only by the onAdExpired event and never set back to false here.
     */
    private boolean expired;

    @Override
    public boolean load(Activity context, String adUnitIdentifier, BannerSize requestedBannerSize, TargetingInformation targetingInformation) {
        super.load(context, adUnitIdentifier, requestedBannerSize, targetingInformation);
        AppNexusHelper.reconfigureConsent(context);
        nativeAd = new NativeAdRequest(context, adUnitIdentifier);
        // Icon and image bitmaps are not fetched here, so only their URLs reach the assets in
        // onAdLoaded.
        nativeAd.shouldLoadIcon(false);
        nativeAd.shouldLoadImage(false);
        nativeAd.setListener(createNativeAdRequestListener());
        nativeAd.setClickThroughAction(ANClickThroughAction.OPEN_DEVICE_BROWSER);
        boolean geoTrackingEnabled = LocationUtils.isGeoTrackingEnabled();
        // These SDKSettings calls are static, so they hold for every AppNexus request in the
        // process and not just this one.
        SDKSettings.setLocationEnabled(geoTrackingEnabled);
        SDKSettings.useHttps(true);
        Location location = LocationUtils.getLocation();
        if (location != null) {
            SDKSettings.setLocation(location);
        }
        // Example: {"sport": ["ski", "golf"]} adds two custom keywords, sport=ski and sport=golf.
        if (targetingInformation.hasKeywordTargeting()) {
            Map<String, List<String>> keywordsMap = targetingInformation.getKeywordTargetingMap();
            for (Map.Entry<String, List<String>> entry : keywordsMap.entrySet()) {
                //each value of a key is added as a separate custom keyword
                for (String keyword : entry.getValue()) {
                    nativeAd.addCustomKeywords(entry.getKey(), keyword);
                }
            }
        }

        nativeAd.loadAd();
        // Returns true once the request is sent; success or failure arrives later through the
        // request listener.
        return true;
    }

    private NativeAdRequestListener createNativeAdRequestListener() {
        return new NativeAdRequestListener() {

            @Override
            public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                setAsset("headline", nativeAdResponse.getTitle());
                setAsset("description", nativeAdResponse.getDescription());
                setAsset("cta", nativeAdResponse.getCallToAction());
                setAsset("main", nativeAdResponse.getImageUrl());
                setAsset("icon", nativeAdResponse.getIconUrl());
                // The response is stored before the listener is notified, so an attachToLayout
                // call made during that notification finds it and registers tracking.
                AppNexusNativeAd.this.nativeAdResponse = nativeAdResponse;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdFailed(ResultCode resultCode, ANAdResponseInfo anAdResponseInfo) {
                String errorDescription = "Ad request failed: " + resultCode.getMessage();
                notifyListenerThatAdFailedToLoad(errorDescription);
            }
        };
    }

    private NativeAdEventListener createNativeAdEventListener() {
        return new NativeAdEventListener() {

            @Override
            public void onAdWasClicked() {
                // Pause is reported before the click, the same order the Google and Huawei
                // adapters use.
                AppNexusNativeAd.this.notifyListenerPauseForAd();
                AppNexusNativeAd.this.notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdExpired() {
                AppNexusNativeAd.this.expired = true;
            }

            // These callbacks do nothing; only the no-argument onAdWasClicked reports clicks, and
            // the two-argument overload below is ignored.
            @Override
            public void onAdAboutToExpire() {
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdWasClicked(String clickUrl, String fallbackURL) {
            }

            @Override
            public void onAdWillLeaveApplication() {
            }
        };
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public boolean isReady() {
        return nativeAd.isReadyToStart();
    }

    @Override
    public View getBrandingLogo() {
        return null;
    }

    @Override
    public void attachToLayout(ViewGroup adContainer, View clickableView, View optionalMediaView, View optionalImpressionView) {
        super.attachToLayout(adContainer, clickableView, optionalMediaView, optionalImpressionView);
        attachedLayout = adContainer;
        // With no response yet, nothing is registered, so clicks and expiry for this attachment
        // are never reported.
        if (nativeAdResponse != null) {
            NativeAdSDK.registerTracking(nativeAdResponse, adContainer, createNativeAdEventListener());
        }
    }

    @Override
    public void unloadInternal() {
        super.unloadInternal();
        if (attachedLayout != null) {
            NativeAdSDK.unRegisterTracking(attachedLayout);
            // Cleared so a repeated unload does not unregister the view again.
            attachedLayout = null;
        }
    }
}
