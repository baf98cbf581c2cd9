/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: the hook through which an
 * app may open an ad's landing page itself.
 */
package com.garvevo.mobilesdk.publisher.view;

public interface OpenLandingPageListener {

    interface NonModalLandingPageHandlerCallback {
        void onLandingPageClosed();
    }
}
