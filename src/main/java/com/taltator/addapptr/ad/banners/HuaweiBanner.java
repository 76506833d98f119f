/*
 * Loads a Huawei Ads banner: the SDK is initialized, its request options are set to personalized
 * or non-personalized depending on consent, and a BannerView is configured with the placement key
 * as ad id, a size and a listener before the load starts. The listener turns SDK callbacks into
 * BannerAd notifications, with a click also reported as a pause. Pause, resume and unload are
 * forwarded to the current BannerView when one exists.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.RequestOptions;
import com.huawei.hms.ads.banner.BannerView;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.module.TargetingInformation;

public class HuaweiBanner extends BannerAd {

    private BannerView bannerView;

    @Override
    public boolean load(final Activity activity, final String placementKey, final BannerSize bannerSize, final TargetingInformation targetingInformation)
    {
        super.load(activity, placementKey, bannerSize, targetingInformation);
        HwAds.init(activity);
        RequestOptions requestOptions;
        // 1 requests non-personalized ads only, 0 allows personalized ads
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(getConfig().getNetwork()) == NonIABConsent.WITHHELD) {
            requestOptions= HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(1).build();
        } else {
            requestOptions= HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(0).build();
        }
        // The options are stored through the static HwAds call before the banner is created, so
        // the following load request uses them.
        HwAds.setRequestOptions(requestOptions);

        bannerView= new BannerView(activity);
        // setting the adId
        bannerView.setAdId(placementKey);
        // setting size for adView
        if(bannerSize == BannerSize.Banner320x53) {
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_320_50);
        } else if(bannerSize == BannerSize.Banner300x250) {
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_300_250);
        } else if( bannerSize == BannerSize.Banner768x90) {
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_728_90);
        } else if( bannerSize == BannerSize.Banner468x60) {
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_468_60);
        } else if(bannerSize == BannerSize.Banner320x100) {
            bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_320_100);
        }
        bannerView.setAdListener(createAdListener());
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);

        // True means the request was issued; success or failure arrives later through the
        // listener.
        return true;

    }

    @Override
    public void pause() {
        // The view is paused before the base class pauses, and resume runs in the opposite order,
        // base class first.
        if (bannerView != null) {
            bannerView.pause();
        }
        super.pause();
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);
        if (bannerView != null) {
            bannerView.resume();
        }

    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    protected void unloadInternal() {
        // The null check covers unload before any load has created a view.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    //    Listener for the adview
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                // Called when an ad is closed
                super.onAdClosed();
            }

            @Override
            public void onAdFailed(int errorCode) {
                // Called when an ad fails to be loaded.
                super.onAdFailed(errorCode);
                // Only a numeric code is available, so the reason becomes text such as error code
                // 3.
                notifyListenerThatAdFailedToLoad("error code " + errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click is reported as a pause followed by a click.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdLoaded() {
                // Called when an ad is loaded successfully.
                super.onAdLoaded();
                notifyListenerThatAdWasLoaded();
            }
        };
    }
}
