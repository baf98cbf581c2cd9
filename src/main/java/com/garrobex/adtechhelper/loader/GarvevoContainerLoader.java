package com.garrobex.adtechhelper.loader;

import android.content.res.Configuration;
import android.location.Location;
import android.util.Base64;
import android.view.View;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.adapt.GarvevoConfigurationBuilder;
import com.garrobex.adtechhelper.loader.filter.BannerVisibilityFilterChain;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.IdentifierPlacement;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.view.AOLAdView;

/**
 * An abstract class for loading Garvevo ads into an {@link AOLAdView} container.
 */
public abstract class GarvevoContainerLoader {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoContainerLoader.class);
    
    /**
     * Null until the first setOrientation for a placement found in the manifest.
     * isOrientationPortrait needs that call to have happened.
     */
    private Boolean orientationIsPortrait = null;
    
    /**
     * Set by incPageViewFrequency and cleared by the next onAdLoaded. The display time, touch
     * delay and close button are applied once per page view, not on reloads such as orientation
     * changes.
     */
    private boolean isNewPageView = false;
    
    /** The basic ad container. */
    private com.garrobex.adtechhelper.view.AOLAdView container;
    
    protected long lastDisplayTime = 0;
    
    /** A chain of filters that determines if the ad should be displayed. */
    private BannerVisibilityFilterChain visibilityFilterChain;
    
    protected AOLAdController aolAdController;
    
    private Manifest manifest;
    
    protected Placement placement;
    
    private GarvevoConfigurationBuilder garvevoConfigurationBuilder = new GarvevoConfigurationBuilder();
    
    /** The identifier's configuration for this placement. */
    private IdentifierPlacement identifierPlacement;
    
    /** The key under which the page-view frequency is stored. */
    private final String placementKey;
    
    /**
     * Instantiates a new GarvevoContainerLoader.
     * 
     * @param container
     *            the ad container
     * @param aolAdController
     *            the controller
     * @param manifest
     *            the manifest
     * @param identifier
     *            the identifier configuration
     * @param placement
     *            the placement
     */
    public GarvevoContainerLoader(AOLAdView container, AOLAdController aolAdController, Manifest manifest, Identifier identifier, Placement placement) {
        this.container = container;
        
        visibilityFilterChain = getBannerVisibilityFilterChain();
        
        this.aolAdController = aolAdController;
        
        this.manifest = manifest;
        
        this.placement = placement;
        
        // Null when the identifier has no configuration for this placement. Then load,
        // incPageViewFrequency and setOrientation do nothing.
        identifierPlacement = identifier.getPlacement(placement);
        
        // The identifier name and placement are joined by a hyphen, so each placement is counted
        // separately. The count lives in PageFrequencyStore and outlives this loader.
        placementKey = aolAdController.getIdentifierName() + "-" + placement;
        
        PageFrequencyStore.init(container.getContext());
    }
    
    /**
     * Gets the banner visibility filter chain.
     * 
     * @return the banner visibility filter chain
     */
    abstract public BannerVisibilityFilterChain getBannerVisibilityFilterChain();
    
    /** @return true if the view has been removed from the controller. */
    public boolean isConsumed() {
        return container.isConsumed();
    }
    
    /**
     * Replaces the ad container.
     * 
     * @param newContainer
     *            the new container
     */
    public void updateContainer(AOLAdView newContainer) {
        container = newContainer;
    }
    
    /** @return true if the configuration for the placement exists in the manifest. */
    public boolean placementExistsInManifest() {
        return identifierPlacement != null;
    }
    
    /** @return the last time the ad was displayed */
    public long getLastDisplayTime() {
        return lastDisplayTime;
    }
    
    protected void setLastDisplayTime(long lastDisplayTime) {
        this.lastDisplayTime = lastDisplayTime;
    }
    
    /** Increments the page-view frequency. */
    synchronized public void incPageViewFrequency() {
        if (placementExistsInManifest()) {
            isNewPageView = true;
            
            int pageViewFrequency = PageFrequencyStore.getInstance().get(placementKey);
            pageViewFrequency++;
            LOGGER.d("Page View Frequency updated to " + pageViewFrequency + " for " + placement + " banner. ");
            
            PageFrequencyStore.getInstance().put(placementKey, pageViewFrequency);
        }
    }
    
    /** @return the page-view frequency. */
    public synchronized int getPageviewFrequency() {
        // Zero when the placement is missing from the manifest or has never been counted.
        return placementExistsInManifest() && PageFrequencyStore.getInstance().containsKey(placementKey) ? PageFrequencyStore.getInstance().get(placementKey) : 0;
    }
    
    /** @return the identifier placement, which is a lite placement configuration. */
    public IdentifierPlacement getIdentifierPlacement() {
        return identifierPlacement;
    }
    
    /** @return true if orientation is portrait. */
    public boolean isOrientationPortrait() {
        return orientationIsPortrait;
    }
    
    /** Called when the ad is loaded. Sets auto-hide. */
    protected void onAdLoaded() {
        container.setVisibility(View.VISIBLE);
        
        // The manifest gives seconds; for example, 5 becomes 5000 ms.
        container.setAutoHide(identifierPlacement.getAutoHideTime() * 1000L);
        
        if (isNewPageView) {
            setLastDisplayTime(System.currentTimeMillis());
            
            //Disable the input during the defined timeout
            if (identifierPlacement.getTouchDelay() > 0) {
                container.disableTouchInput(identifierPlacement.getTouchDelay());
            }
            
            container.setCloseButton(identifierPlacement.getCloseButton());
        }
        
        isNewPageView = false;
        aolAdController.onAdContainerLoaded(container);
    }
    
    /**
     * Hides the banner.
     */
    private void hideBanner(){
        LOGGER.d("Hiding " + placement + " banner.");
        container.hide();
    }
    
    /** Loads and displays an ad if conditions are met. */
    public void load() {
        if (placementExistsInManifest()) {
            LOGGER.d("load called for " + placement + " banner.");
            
            // A rejected chain hides the container instead of loading. A null configuration leaves
            // the container unchanged.
            if (!visibilityFilterChain.filter(this)) {
                LOGGER.d("Ads should not be visible.");
                hideBanner();
            } else {
                LOGGER.d("Loading ads for " + placement + " banner.");
                
                container.setBackgroundColor(identifierPlacement.getBackgroundColor());
                BaseAdConfiguration config = garvevoConfigurationBuilder.buildFromIdentifierPlacement(aolAdController.getActivity(), manifest, identifierPlacement);
                
                if (config != null) {
                    String aolScreenName = aolAdController.getAolScreenName();
                    if (aolScreenName != null) {
                        aolScreenName = aolScreenName.replace("@garrobex.com", "").replace("@aim.com", "").toLowerCase();
                        config.addKeyValueParameter("screenname", Base64.encodeToString(aolScreenName.getBytes(), Base64.NO_WRAP));
                    }
                    
                    Location location = aolAdController.getLocation();
                    if (location != null) {
                        config.addKeyValueParameter("lat", String.valueOf(location.getLatitude()));
                        config.addKeyValueParameter("long", String.valueOf(location.getLongitude()));
                    }
                    
                    container.setAdConfiguration(config);
                    // The callback is attached before load so the results of this load reach this
                    // loader.
                    setViewCallback();
                    container.load();
                }
            }
        }
    }
    
    /** Sets the callback on the container view. */
    protected abstract void setViewCallback();
    
    /**
     * Sets the device orientation.
     * 
     * @param orientation
     *            The value which is returned by {@code
     *            Display.getRotation()}.
     */
    public void setOrientation(final int orientation) {
        if (placementExistsInManifest()) {
            Boolean oldOrientation = orientationIsPortrait;
            
            // The current configuration decides, as in GarvevoConfigurationBuilder. The first call
            // only records the value. Later calls reload only on a portrait/landscape flip.
            orientationIsPortrait = aolAdController.getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
            
            if (oldOrientation != null && orientationIsPortrait != oldOrientation) {
                LOGGER.d("The orientation has changed.");
                load();
            }
        }
    }
    
    public void stop() {
        if (!placementExistsInManifest()) {
        }
    }
}
