/*
 * A support-library Fragment that plays the same controller role as AOLAdActivity. The difference
 * is that the loader is created lazily in the first onStart and then kept across later starts. The
 * controller view is the parent of the fragment's view, and the layout view is the fragment's own
 * view. Unlike the activity, it also offers setAolScreenName, which forwards to the loader. Calls
 * that reach adLoader before the first onStart find it still null.
 */
package com.garrobex.adtechhelper;

import android.content.res.Configuration;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.view.AOLAdView;

public class AOLAdFragment extends Fragment implements AOLAdController {

    private AOLAdLoader adLoader;

    @Override
    public String getAolScreenName() {
        return adLoader.getAolScreenName();
    }

    @Override
    public ViewGroup getControllerView() {
        // Needs the fragment's view to be created and placed directly in a FrameLayout. getView()
        // is null before onCreateView, and any other parent type fails the cast.
        return (FrameLayout) getView().getParent();
    }

    @Override
    public String getIdentifierName() {
        return getClass().getSimpleName();
    }

    @Override
    public View getLayoutView() {
        return getView();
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
        // A Fragment has no window manager of its own, so the rotation is read through the host
        // activity.
        adLoader.setOrientation(getActivity().getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    public void onResume() {
        super.onResume();
        adLoader.onControllerResumed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after every stop, so this check keeps a single loader for the
        // fragment's whole lifetime.
        if (adLoader == null) {
            adLoader = new AOLAdLoader(this);
        }
        adLoader.onControllerStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        adLoader.onControlledStopped();
    }

    /**
     * Only usable after the first onStart, since the loader does not exist before then.
     */
    public void setAolScreenName(String aolScreenName) {
        adLoader.setAolScreenName(aolScreenName);
    }

    @Override
    public void setBannerPlacementType(int bannerPlacementType) {
        adLoader.setBannerPlacementType(bannerPlacementType);
    }
}
