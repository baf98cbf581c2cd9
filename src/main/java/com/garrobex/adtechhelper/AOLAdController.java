/*
 * Contract for a screen that shows ads: it extends AOLAdLoaderListener with getters for the host
 * activity, views, screen name, identifier and location, plus a setter for the banner placement
 * type. AOLAdActivity and AOLAdFragment both implement it.
 */
package com.garrobex.adtechhelper;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.adtechhelper.loader.AOLAdLoaderListener;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.view.AOLAdView;

public interface AOLAdController extends AOLAdLoaderListener {

    /**
     * The two accepted values for setBannerPlacementType.
     */
    public final static int BANNER_PLACEMENT_TYPE_INLINE = 0;
    public final static int BANNER_PLACEMENT_TYPE_OVERLAY = 1;

    Activity getActivity();

    String getAolScreenName();

    ViewGroup getControllerView();

    String getIdentifierName();

    View getLayoutView();

    Location getLocation();

    @Override
    void onAdConfigurationUpdated(Manifest manifest);

    @Override
    void onAdContainerDisappeared(AOLAdView adView);

    @Override
    void onAdContainerLoaded(AOLAdView adView);

    void setBannerPlacementType(int bannerPlacementType);
}
