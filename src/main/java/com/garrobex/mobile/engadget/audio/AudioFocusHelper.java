package com.garrobex.mobile.engadget.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Convenience class to deal with audio focus. This class deals with everything related to audio focus:
 * it can request and abandon focus, and will intercept focus change events and deliver them to a
 * PodcastFocusable interface.
 */
public class AudioFocusHelper
        implements AudioManager.OnAudioFocusChangeListener {
    AudioManager mAM;
    PodcastFocusable mFocusable;

    /**
     * Constructs an instance of the class.
     *
     * @param ctx       The {@link android.content.Context} to use.
     * @param focusable The {@link PodcastFocusable} interface to deliver focus change notifications to.
     */
    public AudioFocusHelper(Context ctx, PodcastFocusable focusable) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /** Requests audio focus. Returns true on success. */
    public boolean requestFocus() {
        // Focus is asked for the music stream with lasting gain. Any result other than GRANTED,
        // such as a failed request, returns false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Abandons audio focus. Returns true on success. */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    /**
     * Called by AudioManager on audio focus changes. We implement this by calling our
     * PodcastFocusable interface.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes can still arrive when no focusable was given. In that case they are
        // dropped.
        if (mFocusable == null) {
            return;
        }
        switch (focusChange) {
            // Only a duckable transient loss passes true, so playback may continue at lower
            // volume. Transient and permanent losses are both reported as a plain loss. Other
            // codes make no call.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
        }
    }
}
