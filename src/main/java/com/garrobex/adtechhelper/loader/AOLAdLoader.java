/*
 * Hosts the top banner, bottom banner and interstitial for one activity and drives them through
 * its lifecycle. The first constructor takes a controller: onControllerStarted wraps the
 * controller's layout view in a new RelativeLayout that also holds the banners. The second
 * constructor takes ready-made views and wraps a listener in a controller that reposts each event
 * to the UI thread. onControllerResumed asks the shared manifest provider for a manifest, and the
 * first enabled manifest with a matching identifier creates one loader per present view.
 * setOrientation forwards rotations to those loaders, and onControlledStopped stops the views, the
 * loaders and the session.
 */
package com.garrobex.adtechhelper.loader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.manifest.provider.ManifestProviderCallback;
import com.garrobex.adtechhelper.session.AOLHelperSession;
import com.garrobex.adtechhelper.view.AOLAdView;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.adtechhelper.view.AOLInterstitialView;

import java.util.concurrent.atomic.AtomicBoolean;

public class AOLAdLoader {
    /**
     * Fixed view ids let the inline layout place the content view BELOW the top banner and ABOVE
     * the bottom banner through RelativeLayout rules.
     */
    private final static int TOP_BANNER_ID = 999999991;
    private final static int BOTTOM_BANNER_ID = 999999992;
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AOLAdLoader.class);
    
    /**
     * Must be set before onControllerStarted builds the layout. A value of 0 selects inline
     * banners and any other value selects overlay banners; the value is also passed to each
     * AOLBannerView.
     */
    private int bannerPlacementType;
    
    private AOLAdController aolAdController;
    
    private AOLBannerView topBanner;
    
    private AOLBannerView bottomBanner;
    
    private AOLInterstitialView interstitial;
    /**
     * These loaders are created in startAdLoading, and only for views that exist. They stay null
     * until a usable manifest arrives, which is why setOrientation and stop check them for null.
     */
    private GarvevoContainerLoader topBannerLoader;
    private GarvevoContainerLoader bottomBannerLoader;
    private GarvevoInterstitialLoader interstitialLoader;
    private Identifier identifier;
    private RelativeLayout aolAdActivityLayout;
    
    /**
     * True only for the view-taking constructor. No layout is built, and the interstitial is never
     * recreated on resume or rotation, so the caller's views stay in place.
     */
    private boolean containerProvidedByController = false;
    /**
     * Lets setUpAdViews move the layout view only once, although onControllerStarted runs on every
     * start.
     */
    private boolean viewsInitialized = false;
    
    /** A value that indicates whether the ad loading started. */
    private AtomicBoolean adLoadingStarted = new AtomicBoolean();
    
    /** Represents a callback to the {@link AOLManifestProvider}. */
    private ManifestProviderCallback manifestProviderCallback = new ManifestProviderCallback() {
        
        @Override
        public void onFailed(Throwable t) {
            // A failure is only logged, and no loader is created; the next onControllerResumed
            // asks the provider again.
            LOGGER.e("Failed to provide manifest.");
        }
        
        @Override
        public void onManifestProvided(Manifest manifest) {
            LOGGER.d("New manifest ready.");
            
            // The controller hears about every manifest, including one without this identifier and
            // one with loading disabled.
            aolAdController.onAdConfigurationUpdated(manifest);
            AOLAdLoader.this.manifest = manifest;
            // A manifest without this identifier stores null here and starts nothing.
            identifier = manifest.getIdentifierByName(aolAdController.getIdentifierName());
            if (identifier != null) {
                if (manifest.isEnabled()) {
                    // Loaders are built only for the first enabled manifest. Later manifests
                    // replace these fields, but the existing loaders keep the manifest and
                    // identifier they were built with.
                    if (!adLoadingStarted.get()) {
                        startAdLoading();
                    }
                    adLoadingStarted.set(true);
                } else {
                    LOGGER.i("Ad loading is disabled.");
                }
            } else {
                LOGGER.w("The manifest does not contain any configuration for the " + aolAdController.getIdentifierName() + " identifier.");
            }
        }
    };
    
    private String aolScreenName;
    
    private Location location;
    
    private Manifest manifest;
    
    /**
     * For a controller that supplies its activity, controller view and layout view; the ad views
     * are built later, in onControllerStarted.
     */
    public AOLAdLoader(AOLAdController aolAdController) {
        this.aolAdController = aolAdController;
        
        adLoadingStarted.set(false);
        
        // Location is looked up at construction so that it can be added to ad requests made after
        // the first manifest.
        Context context = aolAdController.getActivity().getApplicationContext();
        updateLocation(context);
    }
    
    /**
     * The AOL Ad Experience will try to pre-deliver ads while this constructor is used, however the controller will be responsible 
     * for presenting the AOL Ad views using the provided ViewGroups. Ad selection/filtering will happen.
     * 
     * @param activity
     *            The current activity
     * @param identifierName
     *            The name of the identifier configured in the manifest
     * @param topBanner
     *            (Optional) The ViewGroup that will be instrumented for the AOL Ad Experience Top Banner.
     * @param bottomBanner
     *            (Optional) The ViewGroup that will be instrumented for the AOL Ad Experience Bottom Banner.
     * @param interstitial
     *            (Optional) The ViewGroup that will be instrumented for the AOL Ad Experience Interstitial.
     * @param loaderListener
     *            (Optional) The callback for events that occur to the pre-delivered ads.
     */
    public AOLAdLoader(final Activity activity, final String identifierName, AOLBannerView topBanner, AOLBannerView bottomBanner, 
            final AOLInterstitialView interstitial, final AOLAdLoaderListener loaderListener) {
        
        // Marks the views as owned by the caller and already set up, so setUpAdViews builds
        // nothing and the interstitial is never replaced.
        containerProvidedByController = true;
        viewsInitialized = true;
        
        // Any of the three views may be null. startAdLoading, setOrientation and
        // onControlledStopped skip the null ones.
        this.topBanner = topBanner;
        this.bottomBanner = bottomBanner;
        this.interstitial = interstitial;
        
        // Controller that forwards the ad events to the listener on the UI thread.
        aolAdController = new AOLAdController() {
            
            @Override
            public Activity getActivity() {
                return activity;
            }
            
            @Override
            public String getAolScreenName() {
                // Reads the outer field at call time, so setAolScreenName still takes effect after
                // construction.
                return aolScreenName;
            }
            
            @Override
            public ViewGroup getControllerView() {
                // This mode has no controller view or layout view; setUpAdViews, which uses them,
                // does nothing here because viewsInitialized is already true.
                return null;
            }
            
            @Override
            public String getIdentifierName() {
                return identifierName;
            }
            
            @Override
            public View getLayoutView() {
                return null;
            }
            
            @Override
            public Location getLocation() {
                return location;
            }
            
            @Override
            public void onAdConfigurationUpdated(final Manifest manifest) {
                // Each event is dropped when no listener was given; otherwise it is reposted to
                // the activity's UI thread.
                if (loaderListener != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loaderListener.onAdConfigurationUpdated(manifest);
                        }
                    });
                }
            }
            
            @Override
            public void onAdContainerDisappeared(final AOLAdView adView) {
                if (loaderListener != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loaderListener.onAdContainerDisappeared(adView);
                        }
                    });
                }
            }
            
            @Override
            public void onAdContainerLoaded(final AOLAdView adView) {
                if (loaderListener != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loaderListener.onAdContainerLoaded(adView);
                        }
                    });
                }
            }
            
            // Ignored. Only the loader's own setBannerPlacementType sets the field read when
            // banners are built.
            @Override
            public void setBannerPlacementType(int bannerPlacementType) {
            }
        };
        
        updateLocation(activity.getApplicationContext());
    }
    
    public String getAolScreenName() {
        return aolScreenName;
    }
    
    public Location getLocation() {
        return location;
    }
    
    /**
     * Stops each existing view first, then removes the manifest callback and stops the loaders in
     * stop, and finally reports the stop to the shared session.
     */
    public void onControlledStopped() {
        if (topBanner != null)
            topBanner.stop();
        
        if (bottomBanner != null)
            bottomBanner.stop();
        
        if (interstitial != null)
            interstitial.stop();
        
        stop();
        AOLHelperSession.getInstance().onActivityStopped();
    }
    
    public void onControllerResumed() {
        // Each resume of a loader-built layout replaces the interstitial with a fresh, hidden one.
        // This needs aolAdActivityLayout, so onControllerStarted must have run before.
        if (!containerProvidedByController)
            interstitial = createInterstitialContainer();
        
        // Only the first enabled manifest starts loading, because adLoadingStarted stays true
        // after that.
        loadAds();
    }
    
    public void onControllerStarted() {
        // The session is told about the start before the layout is built; the layout itself is
        // built on the first start only.
        AOLHelperSession.getInstance().onActivityStarted();
        
        setUpAdViews();
    }
    
    public void setAolScreenName(String value) {
        this.aolScreenName = value;
    }
    
    public void setBannerPlacementType(int bannerPlacementType){
        this.bannerPlacementType = bannerPlacementType;
    }
    
    public void setLocation(Location value) {
        this.location = value;
    }
    
    /**
     * Sets the device orientation.
     * 
     * @param orientation
     *            The value which is returned by
     *            {@code Display.getRotation()}.
     */
    public void setOrientation(int orientation) {
        // Rotation goes only to loaders that exist. GarvevoContainerLoader reloads only when
        // portrait and landscape flip.
        if (topBanner != null && topBannerLoader != null) {
            topBannerLoader.setOrientation(orientation);
        }
        
        if (bottomBanner != null && bottomBannerLoader != null) {
            bottomBannerLoader.setOrientation(orientation);
        }
        
        // For a loader-built layout, the interstitial is rebuilt and handed to its loader before
        // the orientation is set. A reload triggered by the flip then uses the new view.
        if (interstitial != null && interstitialLoader != null && !containerProvidedByController) {
            interstitial = createInterstitialContainer();
            interstitialLoader.updateContainer(interstitial);
            interstitialLoader.setOrientation(orientation);
        }
    }
    
    /**
     * Creates a {@link RelativeLayout} with both banners and places the
     * controller's layout view in it, replacing that view in the controller
     * view.
     */
    private void setUpAdViews() {
        // Runs once, and only for the first constructor.
        if (!viewsInitialized && !containerProvidedByController) {
            // Get the standard banner height based on the screen density.
            DisplayMetrics outMetrics = new DisplayMetrics();
            aolAdController.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Converts 50 density-independent pixels to pixels; for example, a density of 2.0
            // gives banners 100 px high.
            defaultBannerHeight = (int) (50.0F * outMetrics.density);
            
            ViewGroup controllerView = aolAdController.getControllerView();
            
            layoutView = aolAdController.getLayoutView();
            // A view can have only one parent, so the layout view is detached here and re-added
            // inside the new RelativeLayout by the banner setup.
            controllerView.removeView(layoutView);
            
            aolAdActivityLayout = new RelativeLayout(aolAdController.getActivity());
            ViewGroup.LayoutParams aolAdActivityLayoutLP = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);
            controllerView.addView(aolAdActivityLayout, aolAdActivityLayoutLP);
            
            // With 0, the banners take their own space and the content sits between them. Any
            // other value lays the banners over full-size content.
            if(bannerPlacementType == 0){
                setupInlineBanners();
            }else{
                setupOverlayBanners();
            }

            viewsInitialized = true;
        }
    }
    
    private AOLInterstitialView createInterstitialContainer() {
        // Stops and detaches any previous interstitial so that only one is in the layout. The
        // method also assigns the field itself, and callers assign the return value again.
        if (interstitial != null) {
            interstitial.stop();
            if (interstitial.getParent() != null) {
                aolAdActivityLayout.removeView(interstitial);
            }
        }
        
        interstitial = new AOLInterstitialView(aolAdController.getActivity());
        LayoutParams interstitialLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The interstitial is added after the banners and content, so it is drawn above them when
        // shown.
        aolAdActivityLayout.addView(interstitial, interstitialLP);
        // It starts hidden; GarvevoContainerLoader.onAdLoaded makes it visible once an ad has
        // loaded.
        interstitial.setVisibility(View.GONE);
        
        return interstitial;
    }
    
    private int defaultBannerHeight;
    
    private View layoutView;

    private void loadAds() {
        // Registers the callback with the shared provider; onManifestProvided does the rest of the
        // work.
        AOLManifestProvider.getInstance().provideManifest(manifestProviderCallback);
    }
    
    private void setupInlineBanners() {
        topBanner = new AOLBannerView(aolAdController.getActivity(), Placement.TOP, bannerPlacementType);
        LayoutParams topBannerLP = new LayoutParams(LayoutParams.FILL_PARENT, defaultBannerHeight);
        topBanner.setId(TOP_BANNER_ID);
        topBannerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Both banners are pinned to the parent's edges and given ids, and the content below
        // refers to those ids.
        aolAdActivityLayout.addView(topBanner, topBannerLP);
        
        bottomBanner = new AOLBannerView(aolAdController.getActivity(), Placement.BOTTOM, bannerPlacementType);
        LayoutParams bottomBannerLP = new LayoutParams(LayoutParams.FILL_PARENT, defaultBannerHeight);
        bottomBanner.setId(BOTTOM_BANNER_ID);
        bottomBannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        aolAdActivityLayout.addView(bottomBanner, bottomBannerLP);
        
        LayoutParams mainLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mainLp.addRule(RelativeLayout.BELOW, TOP_BANNER_ID);
        mainLp.addRule(RelativeLayout.ABOVE, BOTTOM_BANNER_ID);
        // The content fills the space between the banners, so it shrinks by the height of each
        // banner that is laid out.
        aolAdActivityLayout.addView(layoutView, mainLp);
        

        // Both banners start GONE until onAdLoaded shows them.
        topBanner.setVisibility(View.GONE);
        bottomBanner.setVisibility(View.GONE);
    }
    
    private void setupOverlayBanners() {
        
        LayoutParams mainLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The content is added first, at full size, and the banners after it, so the banners are
        // drawn over the content instead of pushing it aside.
        aolAdActivityLayout.addView(layoutView, mainLp);
        
        topBanner = new AOLBannerView(aolAdController.getActivity(), Placement.TOP, bannerPlacementType);
        LayoutParams topBannerLP = new LayoutParams(LayoutParams.FILL_PARENT, defaultBannerHeight);
        topBanner.setId(TOP_BANNER_ID);
        topBannerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        aolAdActivityLayout.addView(topBanner, topBannerLP);
        
        bottomBanner = new AOLBannerView(aolAdController.getActivity(), Placement.BOTTOM, bannerPlacementType);
        LayoutParams bottomBannerLP = new LayoutParams(LayoutParams.FILL_PARENT, defaultBannerHeight);
        bottomBanner.setId(BOTTOM_BANNER_ID);
        bottomBannerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        aolAdActivityLayout.addView(bottomBanner, bottomBannerLP);
        
        // The banners stay GONE until an ad loads, leaving the content uncovered.
        topBanner.setVisibility(View.GONE);
        bottomBanner.setVisibility(View.GONE);
    }
    
    /** Starts displaying the ads when the manifest is ready. */
    private void startAdLoading() {
        
        // Rotation is read once and given to each loader before load. Each loader's first
        // setOrientation only records portrait or landscape and does not reload.
        int orientation = aolAdController.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        
        if (topBanner != null) {
            topBannerLoader = new GarvevoBannerLoader(topBanner, aolAdController, manifest, identifier, Placement.TOP);
            // The page view is counted before load, so the visibility filters see a count that
            // includes this view.
            topBannerLoader.incPageViewFrequency();
            topBannerLoader.setOrientation(orientation);
            topBannerLoader.load();
        }
        
        if (bottomBanner != null) {
            bottomBannerLoader = new GarvevoBannerLoader(bottomBanner, aolAdController, manifest, identifier, Placement.BOTTOM);
            bottomBannerLoader.incPageViewFrequency();
            bottomBannerLoader.setOrientation(orientation);
            bottomBannerLoader.load();
        }
        
        if (interstitial != null) {
            interstitialLoader = new GarvevoInterstitialLoader(interstitial, aolAdController, manifest, identifier);
            interstitialLoader.incPageViewFrequency();
            interstitialLoader.setOrientation(orientation);
            interstitialLoader.load();
        }
    }
    
    /** Stops displaying the ads. */
    private void stop() {
        // Removes the manifest callback, then stops every loader that was created.
        AOLManifestProvider.getInstance().removeCallback(manifestProviderCallback);
        
        if (topBannerLoader != null)
            topBannerLoader.stop();
        
        if (bottomBannerLoader != null)
            bottomBannerLoader.stop();
        
        if (interstitialLoader != null)
            interstitialLoader.stop();
    }
    
    /**
     * Obtains the device location via the network location provider. This is
     * used for the targeting parameters.
     * 
     * @param context
     *            the Android context
     */
    @SuppressWarnings("deprecation")
    private void updateLocation(Context context) {
        // Runs only when no location is known yet and coarse-location permission is granted;
        // otherwise the existing field is kept.
        if (context != null && location == null && context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            
            // The cached network fix is used when one exists.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            
            // Without a cached fix, and only if the network provider exists, live updates are
            // requested. The listener stores the first fix and unregisters itself.
            if (location == null && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                
                final LocationListener locationListener = new LocationListener() {
                    
                    @Override
                    public void onLocationChanged(Location location) {
                        locationManager.removeUpdates(this);
                        AOLAdLoader.this.location = location;
                    }
                    
                    @Override
                    public void onProviderDisabled(String provider) {
                        locationManager.removeUpdates(this);
                        LOGGER.w("The " + provider + " location provider is disabled.");
                    }
                    
                    @Override
                    public void onProviderEnabled(String provider) {
                    }
                    
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                };
                
                // A minimum time and distance of 0 ask for updates as soon as they come.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                
                LOGGER.w("Posting delayed unregister...");
                // The Handler posts to the calling thread. After 1000 ms the listener is removed,
                // so a fix arriving later is never stored and location may stay null.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        LOGGER.w("Calling unregister...");
                        if (locationManager != null)
                            locationManager.removeUpdates(locationListener);
                    }
                }, 1000);
            }
        }
    }
}
