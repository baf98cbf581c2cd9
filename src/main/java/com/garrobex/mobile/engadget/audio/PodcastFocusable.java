package com.garrobex.mobile.engadget.audio;

/**
 * Interface to be implemented by any object that wishes to be
 * notified of audio focus changes.
 */
public interface PodcastFocusable {
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost. If canDuck is true, playback may
     * continue at a lowered volume.
     */
    public void onLostAudioFocus(boolean canDuck);
}
