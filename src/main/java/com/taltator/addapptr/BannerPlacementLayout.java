package com.taltator.addapptr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.module.Utils;

/**
 * View that holds one loaded banner at the banner's size. Its layout parameters are set here, so
 * it can be added to any FrameLayout as it is.
 */
public final class BannerPlacementLayout extends FrameLayout {

    private BannerAd bannerAd;
    private BannerDestroyListener destroyListener;

    /**
     * Width and height are in dp unless inPixels is true.
     */
    BannerPlacementLayout(int width, int height, int gravity, Context context, boolean inPixels) {
        super(context);
        int widthInPixels = inPixels ? width : Utils.convertDpToPixel(context, width);
        int heightInPixels = inPixels ? height : Utils.convertDpToPixel(context, height);
        setLayoutParams(new FrameLayout.LayoutParams(widthInPixels, heightInPixels, gravity));
    }

    void presentAd(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
        View bannerView = bannerAd.getBannerView();
        if (bannerView != null) {
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            addView(bannerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    void setDestroyListener(BannerDestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    /**
     * Removes the banner from this layout and this layout from its parent, and unloads the ad.
     */
    public void destroy() {
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (bannerAd != null) {
            Ad ad = bannerAd;
            bannerAd = null;
            ad.unload();
            if (destroyListener != null) {
                destroyListener.onBannerDestroy(ad);
            }
        }
    }

    public interface BannerDestroyListener {
        void onBannerDestroy(Ad ad);
    }
}
