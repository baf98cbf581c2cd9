/*
 * Sends one viewport measurement per session through ViewportListener: the playlist index, the
 * viewport width and height, and the unique video id. A session counts as measured only once a
 * report is made, so later states of the same session are retried until the conditions hold.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

public final class ViewportTracker implements PlayerStateObserver {

    @NonNull
    private ViewportListener listener;
    private String lastSessionId;

    public ViewportTracker(@NonNull ViewportListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        VideoProperties videoProperties = properties.playlistItem.video;
        // States without a video, or from a session already measured, are skipped; session.id must
        // be non-null.
        if (videoProperties != null && !properties.session.id.equals(lastSessionId)) {
            // Measures only while the stream plays and no ad URL is set.
            if (videoProperties.isVideoStreamPlaying && properties.ad.url == null) {
                // A 0 by 0 viewport waits for a later state; one non-zero side is enough, so 640
                // by 0 is reported.
                if (properties.viewport.width != 0 || properties.viewport.height != 0) {
                    lastSessionId = properties.session.id;
                    listener.onViewportMeasured(properties.playlist.currentIndex,
                            properties.viewport.width,
                            properties.viewport.height,
                            videoProperties.uniqueVideoId);
                }
            }
        }
    }

    public interface ViewportListener {
        void onViewportMeasured(int index,
                                int width,
                                int height,
                                @NonNull String uniqueId);
    }
}
