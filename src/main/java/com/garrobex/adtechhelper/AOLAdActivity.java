/*
 * An Activity that is its own ad controller: onCreate builds an AOLAdLoader around this activity,
 * and the start, resume and stop lifecycle hooks, display rotation changes and banner placement
 * type are then passed on to that loader. The screen name and location are read back from the
 * loader. The view getters expose the window's content frame and its first child. The three ad
 * callbacks have empty bodies here. Every method that touches adLoader needs onCreate to have run
 * first, because the field is null until then.
 */
package com.garrobex.adtechhelper;

import android.app.Activity;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.view.AOLAdView;

public class AOLAdActivity extends Activity implements AOLAdController {

    private AOLAdLoader adLoader;
    private FrameLayout contentView;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getAolScreenName() {
        return adLoader.getAolScreenName();
    }

    @Override
    public ViewGroup getControllerView() {
        // The content frame is looked up once and cached in contentView, so later calls skip the
        // findViewById lookup.
        if (contentView == null) {
            contentView = (FrameLayout) findViewById(android.R.id.content);
        }
        return contentView;
    }

    @Override
    public String getIdentifierName() {
        // Uses the runtime class, so a subclass named MainAdActivity reports "MainAdActivity", not
        // this class's name.
        return getClass().getSimpleName();
    }

    @Override
    public View getLayoutView() {
        // The first child of the content frame is the root view set through setContentView, and is
        // null when no content has been set yet.
        return getControllerView().getChildAt(0);
    }

    @Override
    public Location getLocation() {
        return adLoader.getLocation();
    }

    @Override
    public void onAdConfigurationUpdated(Manifest manifest) {
    }

    @Override
    public void onAdContainerDisappeared(AOLAdView adView) {
    }

    @Override
    public void onAdContainerLoaded(AOLAdView adView) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the display's rotation (a Surface.ROTATION_* value), not the orientation field of
        // newConfig.
        adLoader.setOrientation(getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the loader exists before onStart and onResume, which use it without a
        // null check.
        adLoader = new AOLAdLoader(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adLoader.onControllerResumed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        adLoader.onControllerStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adLoader.onControlledStopped();
    }

    @Override
    public void setBannerPlacementType(int bannerPlacementType) {
        adLoader.setBannerPlacementType(bannerPlacementType);
    }
}
