package com.garrobex.adtechhelper.loader.filter;

import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

/**
 * Lets the ad through on every n-th page view of its placement, n being the placement's
 * page-view frequency. For example, with n = 3 the ad shows on page views 3, 6, 9 and so on.
 */
public class PageViewFrequencyFilter implements BannerVisibilityFilterChain.Filter {

    @Override
    public boolean filter(GarvevoContainerLoader loader) {
        int frequency = loader.getIdentifierPlacement().getPageViewFrequency();
        return frequency <= 1 || loader.getPageviewFrequency() % frequency == 0;
    }
}
