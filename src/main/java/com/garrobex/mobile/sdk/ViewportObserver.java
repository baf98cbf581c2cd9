/*
 * Reports the first viewport size that is not zero by zero, together with the time since the
 * observer was created. The constructor records the creation time and calls onStart. After the
 * single report, later updates are ignored.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;

//Observes player properties and executes viewport callbacks.

public final class ViewportObserver implements PlayerStateObserver {

    long startTime;
    private boolean reported;
    @NonNull private ViewportListener listener;
    public interface ViewportListener {
        void onStart();
        void onViewportMeasured(int width, int height, long measureTime, @NonNull String videoId);
    }

    public ViewportObserver(@NonNull ViewportListener listener) {
        this.listener = listener;
        // Start of the measurement; the first report replaces it with the elapsed time.
        startTime = System.currentTimeMillis();
        this.listener.onStart();
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        // Evaluated before the checks, so voidVideo must be present whenever video is null, even
        // on updates that report nothing.
        String videoId = properties.playlistItem.video == null ? properties.playlistItem.voidVideo.uniqueVideoId : properties.playlistItem.video.uniqueVideoId; //fall back to voidVideo when there is no video

        // Only zero width together with zero height counts as unmeasured; a size of 0 by 480 is
        // reported.
        if (reported || (properties.viewport.width == 0 && properties.viewport.height == 0))
            return;

        // Example: created at 1000 and first measured at 1350 gives 350 ms.
        startTime = System.currentTimeMillis() - startTime;
        listener.onViewportMeasured(properties.viewport.width, properties.viewport.height, startTime, videoId);
        reported = true;
    }
}
