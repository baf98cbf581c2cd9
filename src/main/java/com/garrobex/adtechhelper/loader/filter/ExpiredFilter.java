package com.garrobex.adtechhelper.loader.filter;

import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

/**
 * Stops an ad whose display time has run out from coming back when the loader reloads (for
 * example on rotation): once shown, an ad with an auto-hide time is not shown again after that
 * time has passed.
 */
public class ExpiredFilter implements BannerVisibilityFilterChain.Filter {

    @Override
    public boolean filter(GarvevoContainerLoader loader) {
        long lastDisplayTime = loader.getLastDisplayTime();
        long displayMillis = loader.getIdentifierPlacement().getAutoHideTime() * 1000L;
        if (lastDisplayTime == 0 || displayMillis <= 0) {
            return true;
        }
        return System.currentTimeMillis() - lastDisplayTime < displayMillis;
    }
}
