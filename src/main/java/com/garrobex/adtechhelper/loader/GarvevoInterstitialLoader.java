/*
 * Loads ads into an interstitial container. It turns the ad view's callbacks into loader actions:
 * success queues onAdLoaded on the view, while dismiss, default and failure queue hiding the view.
 * The constructor and updateContainer both give the current view the ad controller.
 * setViewCallback hangs the single shared callback on whichever view is current. The visibility
 * chain checks, in order, page-view frequency, orientation and expiry.
 */
package com.garrobex.adtechhelper.loader;

import android.view.View;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialViewCallback;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.loader.filter.BannerVisibilityFilterChain;
import com.garrobex.adtechhelper.loader.filter.ExpiredFilter;
import com.garrobex.adtechhelper.loader.filter.OrientationFilter;
import com.garrobex.adtechhelper.loader.filter.PageViewFrequencyFilter;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.view.AOLInterstitialView;

/**
 * Interstitial loader. On success the interstitial is shown through onAdLoaded; on default,
 * failure or dismissal it is hidden.
 */
public class GarvevoInterstitialLoader extends GarvevoContainerLoader {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoInterstitialLoader.class);
    /**
     * Not final because updateContainer replaces it. The queued runnables read it when they run,
     * not when they are posted.
     */
    private AOLInterstitialView interstitial;

    /**
     * One callback object is kept for the loader's whole life and is reused for every container
     * the loader gets.
     */
    private GarvevoInterstitialViewCallback interstitialCallback = new GarvevoInterstitialViewCallback() {

        @Override
        public void onAdDismiss() {
            LOGGER.d("onAdDismiss");
            hideInterstitial();
        }

        @Override
        public void onAdLeave() {
            // Leaving the app only logs and leaves the view as it is.
            LOGGER.d("onAdLeave");
        }

        @Override
        public void onAdDefault() {
            LOGGER.d("onAdDefault");
            hideInterstitial();
        }

        @Override
        public void onAdSuccess() {
            LOGGER.d("onAdSuccess");
            // View.post runs onAdLoaded on the thread that handles the view's messages, not on the
            // thread that delivered the callback.
            interstitial.post(new SafeRunnable() {

                @Override
                public void safeRun() {
                    onAdLoaded();
                }
            });
        }

        @Override
        public void onAdFailure() {
            LOGGER.d("onAdFailure");
            hideInterstitial();
        }

        @Override
        public void onCustomMediation() {
        }

        @Override
        public boolean shouldInterceptLandingPageOpening(String url, OpenLandingPageListener.NonModalLandingPageHandlerCallback callback) {
            // Returning false means no landing-page opening is intercepted.
            return false;
        }
    };

    public GarvevoInterstitialLoader(AOLInterstitialView interstitial, AOLAdController aolAdController, Manifest manifest, Identifier identifier) {
        super(interstitial, aolAdController, manifest, identifier, Placement.INTERSTITIAL);
        this.interstitial = interstitial;
        // The controller is set here and again in updateContainer, so every view the loader holds
        // has one.
        interstitial.setAOLAdController(aolAdController);
    }

    private void hideInterstitial() {
        interstitial.post(new SafeRunnable() {

            @Override
            public void safeRun() {
                interstitial.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateContainer(com.garrobex.adtechhelper.view.AOLAdView newContainer) {
        super.updateContainer(newContainer);
        // The new container must be an AOLInterstitialView, or this cast throws
        // ClassCastException.
        interstitial = (AOLInterstitialView) newContainer;
        interstitial.setAOLAdController(aolAdController);
    }

    @Override
    public BannerVisibilityFilterChain getBannerVisibilityFilterChain() {
        // A new chain is built on each call. If the page-view check rejects the ad, the
        // orientation and expiry filters are never asked.
        return new BannerVisibilityFilterChain.Builder()
            .addFilter(new PageViewFrequencyFilter())
            .addFilter(new OrientationFilter())
            .addFilter(new ExpiredFilter())
            .build();
    }

    @Override
    protected void setViewCallback() {
        // Registers the shared callback on the view the field holds at the moment of the call.
        interstitial.setViewCallback(interstitialCallback);
    }
}
