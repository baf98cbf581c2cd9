package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;

//Executes callback when the stream of specific video is playing or paused

public final class VideoStreamStateObserver implements PlayerStateObserver {

    @NonNull private VideoStreamListener listener;
    /**
     * Starts true, so the first play after a reset fires no onStreamPlaying. Only a later pause,
     * and then a resume, fire callbacks.
     */
    private boolean wasPlaying = true;
    private boolean started = false;

    public VideoStreamStateObserver(@NonNull VideoStreamListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {

        // Also resets when current equals duration, so each ad starts over from the initial state.
        if (properties.ad.time == null || properties.ad.time.current == properties.ad.time.duration) {
            //no ad time or ad reached its end - reset state
            wasPlaying = true;
            started = false;
        }

        //calling callback only if the video stream has started to avoid
        //receiving play event on init, not before the stream has started playing
        if (properties.ad.isVideoStreamPlaying) {
            started = true;
        }

        // Fires only on a change from the last reported state, never twice in a row for the same
        // state.
        if (properties.ad.isVideoStreamPlaying != wasPlaying && started) {
            if (properties.ad.isVideoStreamPlaying) {
                listener.onStreamPlaying(properties);
            }else {
                listener.onStreamPaused(properties);
            }
            wasPlaying = properties.ad.isVideoStreamPlaying;
        }
    }

    public interface VideoStreamListener {
        void onStreamPlaying(@NonNull Properties properties);
        void onStreamPaused(@NonNull Properties properties);
    }
}
