/*
 * Builder collects filters in the order they are added. build copies that list, so filters added
 * to the builder later do not reach chains already built. filter asks each filter in turn and
 * stops at the first one that rejects the ad.
 */
package com.garrobex.adtechhelper.loader.filter;

import com.garrobex.adtechhelper.loader.GarvevoContainerLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad is shown only when every filter of the chain lets it through.
 */
public class BannerVisibilityFilterChain {

    /** One condition on showing a loader's ad. */
    public interface Filter {
        /**
         * Returns true to let the ad through. Any false hides it, whatever the other filters would
         * say.
         */
        boolean filter(GarvevoContainerLoader loader);
    }

    private final List<Filter> filters;

    private BannerVisibilityFilterChain(List<Filter> filters) {
        this.filters = filters;
    }

    /**
     * With no filters the loop never runs, so an empty chain always lets the ad through.
     */
    public boolean filter(GarvevoContainerLoader loader) {
        for (Filter f : filters) {
            if (!f.filter(loader)) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<Filter>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public BannerVisibilityFilterChain build() {
            return new BannerVisibilityFilterChain(new ArrayList<Filter>(filters));
        }
    }
}
