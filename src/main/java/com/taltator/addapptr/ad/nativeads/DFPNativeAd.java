/*
 * Supplies the Google Ad Manager request for the shared Google native flow. load rewrites the ad
 * unit key through DFPHelper and hands off to GoogleNativeAd, which builds the AdLoader and then
 * calls prepareRequestAndPerformLoad to build and send the request. The request carries a location
 * only when consent allows, non-personalized extras under one consent setup, keyword targeting and
 * an optional content URL.
 */
package com.taltator.addapptr.ad.nativeads;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ConsentImplementation;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.ad.networkhelpers.DFPHelper;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.List;
import java.util.Map;

public class DFPNativeAd extends GoogleNativeAd {

    @Override
    public boolean load(Activity context, String adUnitIdentifier, BannerSize requestedBannerSize, TargetingInformation targetingInformation) {
        // The key is rewritten before the base class strips any "Native:" prefix and builds the
        // loader.
        return super.load(context, DFPHelper.addChildAccountIdToKey(adUnitIdentifier), requestedBannerSize, targetingInformation);
    }

    @Override
    protected void prepareRequestAndPerformLoad(TargetingInformation targetingInformation, AdLoader adLoader) {
        Location location = null;
        // The location is read when no consent is required, or when consent for this adapter's
        // configured network is not withheld.
        if (!ConsentHelper.isConsentRequired() || ConsentHelper.getConsentForNetwork(getConfig().getNetwork()) != NonIABConsent.WITHHELD) {
            location = LocationUtils.getLocation();
        }

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        builder.setRequestAgent("AddApptr");

        // The npa and rdp extras are added only if consent is required, the consent string is not
        // version 2, and DFP consent is withheld; with version 2 this block adds nothing.
        if(ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 && ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putInt("rdp", 1);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        if (location != null) {
            builder.setLocation(location);
        }

        if (targetingInformation.hasKeywordTargeting()) {
            Map<String,List<String>> keywordsMap = targetingInformation.getKeywordTargetingMap();
            for (Map.Entry<String, List<String>> entry : keywordsMap.entrySet()) {
                // Unlike the AppNexus adapter, each key's whole value list goes in as one
                // multi-valued targeting entry.
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
        }

        if (targetingInformation.getContentTargetingUrl() != null) {
            builder.setContentUrl(targetingInformation.getContentTargetingUrl());
        }

        AdManagerAdRequest request = builder.build();

        adLoader.loadAd(request);
    }

}
