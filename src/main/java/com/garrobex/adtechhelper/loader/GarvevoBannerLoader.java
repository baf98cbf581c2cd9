/*
 * Loads ads into an AOLBannerView through the shared GarvevoContainerLoader flow and turns the
 * view's SDK callbacks into view changes. The base load sets the ad configuration and then calls
 * setViewCallback, which attaches bannerCallback before the view loads. Default and failure
 * results hide the banner, success runs onAdLoaded, and a resize request rewrites the banner's
 * layout size. The visibility changes are posted to the banner instead of being made directly in
 * the callback.
 */
package com.garrobex.adtechhelper.loader;

import android.view.View;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeType;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.loader.filter.BannerVisibilityFilterChain;
import com.garrobex.adtechhelper.loader.filter.ExpiredFilter;
import com.garrobex.adtechhelper.loader.filter.OrientationFilter;
import com.garrobex.adtechhelper.loader.filter.PageViewFrequencyFilter;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.view.AOLBannerView;

public class GarvevoBannerLoader extends GarvevoContainerLoader {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoBannerLoader.class);
    /**
     * Kept in step with the base container by updateContainer, because the callbacks act on this
     * field.
     */
    private AOLBannerView banner;
    
    /** Represents a callback to the Garvevo Mobile SDK. */
    private GarvevoBannerViewCallback bannerCallback = new GarvevoBannerViewCallback() {
        
        @Override
        public void onAdDefault() {
            LOGGER.d("onAdDefault");
            
            // A default ad means nothing is shown, so the banner is hidden. The change is posted
            // to the view.
            banner.post(new SafeRunnable() {
                
                @Override
                public void safeRun() {
                    banner.setVisibility(View.GONE);
                }
            });
        }
        
        @Override
        public void onAdDidResize(BannerResizeProperties details) {
        }
        
        @Override
        public void onAdFailure() {
            LOGGER.d("onAdFailure");
            banner.post(new SafeRunnable() {
                
                @Override
                public void safeRun() {
                    banner.setVisibility(View.GONE);
                }
            });
        }
        
        @Override
        public void onAdLeave() {
            LOGGER.d("onAdLeave");
        }
        
        @Override
        public void onAdResume() {
            LOGGER.d("onAdResume");
        }

        @Override
        public void onAdSuccess() {
            LOGGER.d("onAdSuccess");
            
            banner.post(new SafeRunnable() {
                
                @Override
                public void safeRun() {
                    // Runs the base onAdLoaded, which shows the container, sets auto-hide and
                    // notifies the controller.
                    onAdLoaded();
                }
            });
        }
        
        @Override
        public void onAdSuspend() {
            LOGGER.d("onAdSuspend");
        }
        
        @Override
        public BannerResizeBehavior onAdWillResize(BannerResizeProperties details) {
            
            LOGGER.d("onAdWillResize");
            
            // The cast needs RelativeLayout params, which AOLAdLoader gives its banners.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            
            lp.height = details.getHeight();
            lp.width = details.getWidth();
            
            banner.setLayoutParams(lp);
            
            // The resize type taken from details is replaced below. Placement type 0 maps to
            // INLINE and any other value to OVERLAY, matching the layout AOLAdLoader chose.
            BannerResizeBehavior rb = new BannerResizeBehavior(details.getResizeType(), 0) ;
            
            if(banner.getBannerPlacemetType() == 0){
                rb.setResizeType(BannerResizeType.INLINE);
            }else{
                rb.setResizeType(BannerResizeType.OVERLAY);
            }

            return rb;
        }

        @Override
        public boolean shouldInterceptLandingPageOpening(String url, OpenLandingPageListener.NonModalLandingPageHandlerCallback callback) {
            // Landing-page opening is never intercepted.
            return false;
        }

        @Override
        public void onCustomMediation() {
        }
    };
    
    public GarvevoBannerLoader(AOLBannerView banner, AOLAdController aolAdController, Manifest manifest, Identifier identifier, Placement placement) {
        super(banner, aolAdController, manifest, identifier, placement);
        
        this.banner = banner;
        
        // The controller is handed to the view here, and updateContainer repeats this for any
        // replacement view.
        banner.setAOLAdController(aolAdController);
    }

    @Override
    public void updateContainer(com.garrobex.adtechhelper.view.AOLAdView newContainer) {
        super.updateContainer(newContainer);
        // The cast expects the replacement to be a banner view as well.
        banner = (AOLBannerView) newContainer;
        banner.setAOLAdController(aolAdController);
    }

    @Override
    public BannerVisibilityFilterChain getBannerVisibilityFilterChain() {
        // The filters are added in order: page-view frequency, orientation, then expiry. The base
        // load hides the banner when the chain rejects it.
        return new BannerVisibilityFilterChain.Builder()
            .addFilter(new PageViewFrequencyFilter())
            .addFilter(new OrientationFilter())
            .addFilter(new ExpiredFilter())
            .build();
    }
    
    @Override
    protected void onAdLoaded() {
        super.onAdLoaded();
        LOGGER.d("onAdLoaded");
    }
    
    @Override
    protected void setViewCallback() {
        // Called by the base load after the configuration is set and before the container loads,
        // so the callback is in place before any result arrives.
        banner.setViewCallback(bannerCallback);
    }
}
