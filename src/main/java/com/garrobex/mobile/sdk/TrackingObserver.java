/*
 * Produces one watch-time report per ad, identified by its txid. The ElapsedTimer measures time
 * while the ad stream plays: each update stops it, and each playing update with ad time starts it
 * again. A report is sent when the session completes or the ad finishes while ad time is present,
 * using the player's current ad time. It is also sent when the playlist moves to another item
 * after the ad, using the timer and the values remembered from earlier updates.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

//Observes player properties changes and executes tracking callbacks.

public class TrackingObserver implements PlayerStateObserver {

    /**
     * Set once a report is sent for the current txid; cleared when a new txid starts.
     */
    private boolean reported = false;
    private int startIndex = 0;
    @Nullable private String startTxid = null;
    private int currentIndex = 0;
    @Nullable private String videoId = null;
    @Nullable private String txid = null;
    @Nullable private String sourceName = null;
    @Nullable private String adId = null;
    private long adDuration = 0;

    @NonNull private TrackingListener listener;
    @NonNull private ElapsedTimer timer;

    public TrackingObserver(@NonNull TrackingListener listener) {
        this(listener, new ElapsedTimer());
    }

    private TrackingObserver(@NonNull TrackingListener listener, @NonNull ElapsedTimer timer) {
        this.listener = listener;
        this.timer = timer;
    }

    void track(@NonNull Properties properties, long timeMilliseconds, @NonNull VideoProperties videoProperties) {
        // Also true on the first update. A null txid after a known one keeps the current ad.
        if (startTxid == null || properties.ad.txid != null && !startTxid.equals(properties.ad.txid)) {
            startTxid = properties.ad.txid;
            startIndex = properties.playlist.currentIndex;
            reported = false;
            timer.reset(); //txid changed, old ad, reset
        }

        // Stopping before the checks makes the elapsed time include the interval up to this
        // update.
        timer.stop(timeMilliseconds);

        if (startIndex == properties.playlist.currentIndex) {
            //remember index and video of the item the tracked ad started on
            currentIndex = properties.playlist.currentIndex;
            videoId = videoProperties.uniqueVideoId;
        }
        // Each of these keeps its last non-null value, so the delayed report below still has data
        // after the ad properties are cleared.
        if (properties.ad.txid != null)
            txid = properties.ad.txid;
        if (properties.ad.source != null)
            sourceName = properties.ad.source.getRid();
        if (properties.ad.adId != null)
            adId = properties.ad.adId;
        if (properties.ad.time != null)
            adDuration = properties.ad.time.duration;

        //new ad started and previous not reported - report previous ad, at this point we already have all the data and only watch time can be updated
        if (!reported && startIndex != properties.playlist.currentIndex && properties.ad.time == null && timer.getElapsed() > 0) {
            // Times go from milliseconds to seconds; for example, 15250 ms becomes 15.25.
            listener.onTrackingReport(currentIndex, videoId, txid, sourceName, adId, timer.getElapsed() / 1000f, adDuration / 1000f);
            // Moves the start index to the new item so that this report is not repeated for it.
            startIndex = properties.playlist.currentIndex;
            reported = true;
        }

        if (!reported && properties.isSessionCompleted && properties.ad.time != null) {
            // Uses the player's ad time instead of the timer, so the watch time is the playback
            // position when the session completed.
            listener.onTrackingReport(properties.playlist.currentIndex, videoProperties.uniqueVideoId, properties.ad.txid, properties.ad.source != null ? properties.ad.source.getRid() : null, properties.ad.adId, properties.ad.time.current / 1000f, properties.ad.time.duration / 1000f);
            reported = true;
        }

        if (!reported && properties.ad.isFinished && properties.ad.time != null) {
            listener.onTrackingReport(properties.playlist.currentIndex, videoProperties.uniqueVideoId, properties.ad.txid, properties.ad.source != null ? properties.ad.source.getRid() : null, properties.ad.adId, properties.ad.time.current / 1000f, properties.ad.time.duration / 1000f);
            reported = true;
        }

        // Started at the end so that the next update's stop measures the time from this update to
        // that one.
        if (properties.ad.time != null && properties.ad.isVideoStreamPlaying) {
            timer.start(timeMilliseconds);
        }
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        if (properties.playlistItem.video == null)
            return;

        track(properties, System.currentTimeMillis(), properties.playlistItem.video);
    }

    public interface TrackingListener {
        void onTrackingReport(int currentIndex, @NonNull String videoId, @Nullable String txid, @Nullable String sourceName, @Nullable String adId, float watchTime, float adDuration);
    }
}
