/*
 * Turns system audio events and podcast state broadcasts into actions. Becoming-noisy broadcasts
 * and media button presses become explicit service intents for this package. State-change
 * broadcasts go to the application's podcast controls map so the views update. Other actions are
 * ignored.
 */
package com.garrobex.mobile.engadget.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.garrobex.mobile.engadget.EngadgetApplication;

/**
 * Receives noisy-audio, media button and podcast state broadcasts.
 * Playback requests are forwarded to the playback service as intents; state changes
 * are passed on to the podcast controls.
 */
public class PodcastIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // This broadcast is sent when audio output is about to move back to the speaker, such as
        // when headphones are unplugged, so playback is paused.
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // pause playback
            context.startService(new Intent("com.garrobex.mobile.engadget.action.PAUSE").setPackage(context.getPackageName()));
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Each button press arrives as a down event and an up event; acting only on down sends
            // one command per press.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // The headset hook and the play/pause key both toggle playback; keys not listed here
            // are ignored.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    context.startService(new Intent("com.garrobex.mobile.engadget.action.TOGGLE_PLAYBACK").setPackage(context.getPackageName()));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    context.startService(new Intent("com.garrobex.mobile.engadget.action.PLAY").setPackage(context.getPackageName()));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    context.startService(new Intent("com.garrobex.mobile.engadget.action.PAUSE").setPackage(context.getPackageName()));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    context.startService(new Intent("com.garrobex.mobile.engadget.action.STOP").setPackage(context.getPackageName()));
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    context.startService(new Intent("com.garrobex.mobile.engadget.action.SKIP").setPackage(context.getPackageName()));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    context.startService(new Intent("com.garrobex.mobile.engadget.action.REWIND").setPackage(context.getPackageName()));
                    break;
            }
        } else if (action.equals("com.garrobex.mobile.engadget.action.PODCAST_STATE_CHANGED")) {
            // handlePodcastStateChangeIntent reads the broadcast's URL and state extras.
            EngadgetApplication.getPodcastsMap().handlePodcastStateChangeIntent(intent);
        }
    }
}
