/*
 * Holds a random session id and adds up played time across segments, fed by updatePlayback calls
 * that pass the current position.
 */
package com.garrobex.mobile.sdk;

import java.util.UUID;

public class PlaybackSession {
    public String sessionId;
    public long segmentStart;
    public long playbackDuration;

    PlaybackSession() {
        reset();
    }

    public void reset() {
        sessionId = UUID.randomUUID().toString();
        segmentStart = 0;
        playbackDuration = 0;
    }

    public void updatePlayback(boolean isPlaying, long position) {
        // segmentStart 0 marks no open segment, so playing from position exactly 0 is not counted;
        // playing at 1000 and then updating at 4000 adds 3000.
        if (segmentStart != 0) {
            playbackDuration += position - segmentStart;
        }
        segmentStart = isPlaying ? position : 0;
    }
}
