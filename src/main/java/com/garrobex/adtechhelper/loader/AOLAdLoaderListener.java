package com.garrobex.adtechhelper.loader;

import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.view.AOLAdView;

/**
 * A listener for the ad configuration and display events of the
 * {@link AOLAdLoader}.
 */
public interface AOLAdLoaderListener {
    
    /**
     * Callback for when the Manifest has been updated and may require action.
     * 
     * @param manifest
     *            the updated manifest
     */
    public void onAdConfigurationUpdated(Manifest manifest);
    
    /**
     * Callback for when the AOL Ad Container has disappeared.
     * 
     * Called on the UI thread.
     * 
     * @param container the container view
     */
    public void onAdContainerDisappeared(AOLAdView container);
    
    /**
     * Callback for when the AOL Ad Container has been successfully prepared for display.
     * 
     * Called on the UI thread.
     * 
     * @param container the container view
     */
    public void onAdContainerLoaded(AOLAdView container);
    
}
