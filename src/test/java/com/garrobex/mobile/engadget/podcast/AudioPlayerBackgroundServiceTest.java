/*
 * Runs AudioPlayerBackgroundService under Robolectric's ServiceController while the app's own code
 * sends it intents. startWithEpisode reads the first episode URL from the podcast feed, registers
 * it with ShadowMediaPlayer as a 120000 ms clip, and creates the service from the service intent
 * the app has already started. After that, every app action that starts the service (a button
 * press, a seek, a media key broadcast) is followed by deliver. deliver takes the next started
 * service intent, hands it to onStartCommand, and runs the main looper so the player and the
 * controls update. The service field is shared by all helpers and must be set before deliver runs.
 */
package com.garrobex.mobile.engadget.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.model.Podcast;
import com.garrobex.mobile.engadget.parser.EngadgetFeedParser;
import com.garrobex.mobile.engadget.utils.FeedData;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(DeviceTestRunner.class)
public class AudioPlayerBackgroundServiceTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * Set by startWithEpisode; every assertion reads the live service through it.
     */
    private ServiceController<AudioPlayerBackgroundService> service;

    /**
     * The service the app starts at its start plays the episode the podcast controls ask for (their button then shows
     * pause), seeks and reports the position to them, pauses on the headset's pause key (the button shows play) and
     * stops.
     */
    @Test
    public void playsSeeksPausesAndStopsForThePodcastControls() throws Exception {
        String episode = startWithEpisode();
        Podcast podcast = new Podcast();
        podcast.setTitle("Podcast 1");
        podcast.setMp3Url(episode);
        // The controls are inflated without a parent and bound to the podcast, so the play click
        // goes through the app's own binding code to the service.
        View controls = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.podcast_view_item, null);
        EngadgetApplication.getPodcastsMap().bindControls(podcast, controls, false);
        controls.findViewById(R.id.playButton).performClick();
        deliver();
        assertTrue(service.get().isMediaPlayerPlaying());
        assertEquals("Podcast 1", service.get().getAudioFileName());
        assertTrue(controls.findViewById(R.id.playButton).isEnabled());
        // Drawable level 1 is the image the button shows while playing; after the pause below it
        // returns to level 0.
        assertEquals(1, ((ImageButton) controls.findViewById(R.id.playButton)).getDrawable().getLevel());

        SeekBar bar = (SeekBar) controls.findViewById(R.id.audio_seekbar);
        // Sets the seek to 65000 of 120000. The drag's end is then simulated by calling the
        // listener's onStopTrackingTouch directly, which hands the bar's progress to the service.
        bar.setMax(120000);
        bar.setProgress(65000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        deliver();
        assertEquals(65000, service.get().getCurrentPosition());
        // One second of playback from 65000 ms gives 66000 ms, shown as 00:01:06 in hh:mm:ss.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01:06", ((TextView) controls.findViewById(R.id.podcast_progress)).getText().toString());

        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.get().isMediaPlayerPlaying());
        assertEquals(0, ((ImageButton) controls.findViewById(R.id.playButton)).getDrawable().getLevel());

        // The STOP action is started by its action name and package, then delivered like any other
        // command. The progress text drops back to 00:00:00.
        RuntimeEnvironment.getApplication().startService(new Intent("com.garrobex.mobile.engadget.action.STOP")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        deliver();
        assertFalse(service.get().isMediaPlayerPlaying());
        assertEquals("00:00:00", ((TextView) controls.findViewById(R.id.podcast_progress)).getText().toString());
    }

    /** Media keys and unplugged headphones reach the service; an episode that ends stops. */
    @Test
    public void mediaKeysAndEndOfEpisode() throws Exception {
        String episode = startWithEpisode();
        // This start passes the episode as the URL action's data, without going through the
        // podcast controls.
        RuntimeEnvironment.getApplication().startService(new Intent("com.garrobex.mobile.engadget.action.URL",
                Uri.parse(episode)).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        deliver();
        assertTrue(service.get().isMediaPlayerPlaying());
        // PLAY_PAUSE toggles playback off, and HEADSETHOOK toggles it back on.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.get().isMediaPlayerPlaying());
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(service.get().isMediaPlayerPlaying());
        // Moving to 30000 ms first shows that MEDIA_PREVIOUS really rewinds to 0, rather than
        // finding the player already there.
        service.get().seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(0, service.get().getCurrentPosition());
        // The audio-becoming-noisy broadcast, as sent when headphones are unplugged, pauses
        // playback.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(service.get().isMediaPlayerPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        // Playing from 0, 121 s runs past the 120000 ms clip, so the completion stops the player.
        // A further PLAY then does not restart it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertFalse(service.get().isMediaPlayerPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertFalse(service.get().isMediaPlayerPlaying());
    }

    /** The service the app starts at its start, and the first episode of the stub server's podcast feed. */
    private String startWithEpisode() {
        // The same URL is set on the podcast and sent in the URL action, so the media info
        // registered next matches it. ShadowMediaPlayer needs that registration before a data
        // source is used: here a duration of 120000 ms and no preparation delay.
        String episode = new EngadgetFeedParser(FeedData.podcastFeed[0], null).parsePodcast().get(0).get("audioURL");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode), new ShadowMediaPlayer.MediaInfo(120000, 0));
        // create() runs onCreate, and startCommand(0, 1) gives the first start id 1; every later
        // delivery uses id 2.
        service = Robolectric.buildService(AudioPlayerBackgroundService.class, started()).create();
        service.startCommand(0, 1);
        return episode;
    }

    /**
     * A key-down media button event, sent as a broadcast limited to this app.
     */
    private void key(int code) {
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }

    private void broadcast(Intent intent) {
        // Setting the package keeps the broadcast to this app's receivers. deliver then expects
        // the receiver to have started the service; if it did not, started gets no intent and
        // fails.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication()
                .getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        deliver();
    }

    /** The service intent the app sent last, resolved through the manifest's filters to this service. */
    private static Intent started() {
        // Each call consumes one intent from the shadow's queue, so every deliver needs one new
        // start from the app. An implicit intent is resolved through the package manager to a
        // class name.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
        assertEquals(AudioPlayerBackgroundService.class.getName(), name);
        return intent;
    }

    private void deliver() {
        // Hands the intent to onStartCommand with start id 2, then idles the main looper so both
        // the service and the bound controls reflect it before the next assertion.
        service.withIntent(started()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
