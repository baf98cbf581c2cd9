package com.garrobex.adtechhelper.loader.filter;

import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

/**
 * Lets the ad through when the placement is enabled for the current orientation.
 */
public class OrientationFilter implements BannerVisibilityFilterChain.Filter {

    @Override
    public boolean filter(GarvevoContainerLoader loader) {
        if (loader.isOrientationPortrait()) {
            return loader.getIdentifierPlacement().isOrientationPortraitEnabled();
        }
        return loader.getIdentifierPlacement().isOrientationLandscapeEnabled();
    }
}
