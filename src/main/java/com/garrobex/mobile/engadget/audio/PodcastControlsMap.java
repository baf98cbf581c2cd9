/*
 * Keeps the podcast play buttons, seek bars and time labels shown in the app in step with the
 * playback service. bindControls registers each view's holder under the podcast's MP3 URL. The
 * button and seek-bar listeners send request intents to the service, and each intent carries a
 * Messenger for the shared static handler. The service answers with progress messages, routed
 * through that handler to setProgress, and with state broadcasts, passed to
 * handlePodcastStateChangeIntent. The current URL, state and last progress live in static fields,
 * so views bound later can be restored by checkPlayingPodcast.
 */
package com.garrobex.mobile.engadget.audio;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.model.Podcast;

import java.util.HashMap;
import java.util.Locale;

public class PodcastControlsMap {
    /**
     * Static, so every request can name the same Messenger target; each incoming message is
     * forwarded to the map instance held by the application.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EngadgetApplication.getPodcastsMap().handleMessage(msg);
        }
    };
    // 0 = paused, 1 = playing, 2 = stopped
    private static int podcastState = 2;
    /**
     * URL of the podcast the service last reported, or "" when nothing is active. It is compared
     * against holder URLs to choose which view gets updates.
     */
    private static String playingPodcast = "";
    /**
     * Last progress and maximum from the service, kept so that a view for the active podcast bound
     * later starts at the right position; the maximum starts at 1.
     */
    private static int seekProgress = 0;
    private static int seekMax = 1;
    /**
     * Per instance, one holder per MP3 URL. Binding a second view for the same URL replaces the
     * first, so only the latest view is updated.
     */
    private HashMap<String, PodcastViewHolder> podcastMap = new HashMap<String, PodcastViewHolder>();
    /**
     * Only the end of a drag is handled, so one seek request is sent per gesture.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Report the scrub and ask the service to seek to the new position
            PodcastViewHolder holder = (PodcastViewHolder) seekBar.getTag();

            if (holder.isCard) {
                MetricHelper.trackEvent("EVENT: ArticleScrubsPodcastFromCard",
                        holder.podcast.getMp3Url());
            } else {
                MetricHelper.trackEvent("EVENT: ArticleScrubsPodcast",
                        holder.podcast.getMp3Url());
            }
            // Stays disabled until the next progress message, where setProgress enables it again,
            // so no new drag can start while the seek is pending.
            seekBar.setEnabled(false);

            Intent i = new Intent("com.garrobex.mobile.engadget.action.SEEK");
            // The progress is in the same units the service reports in its progress messages,
            // which getTimeString shows as milliseconds.
            i.putExtra("com.garrobex.mobile.engadget.extra.SEEK_TIME", seekBar.getProgress());
            startService(i);

        }
    };
    private View.OnClickListener playButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button stays disabled until a playing or paused state broadcast enables it
            // again, so repeated taps don't send extra requests.
            v.setEnabled(false);

            // Level 0 shows the play icon and level 1 the pause icon, matching the levels set on
            // state broadcasts, so level 0 means this tap is a play.
            boolean isPlay = ((ImageView) v).getDrawable().getLevel() == 0;

            PodcastViewHolder p = (PodcastViewHolder) v.getTag();
            String url = p != null ? p.podcast.getMp3Url() : "";
            String strEvent;

            boolean isCard = p.isCard;

            if (isCard) {
                strEvent = isPlay ? "EVENT: ArticlePlaysPodcastFromCard" : "EVENT: ArticlePausesPodcastFromCard";
            } else {
                strEvent = isPlay ? "EVENT: ArticlePlaysPodcast" : "EVENT: ArticlePausesPodcast";
            }
            MetricHelper.trackEvent(strEvent, url);

            PodcastViewHolder holder = (PodcastViewHolder) v.getTag();

            if (holder.btnPlayPause != null) {
                holder.btnPlayPause.setEnabled(false);
            }

            // Tapping the podcast that is already active only toggles playback. Any other podcast
            // is sent to the service as a new URL together with its title.
            if (playingPodcast.equals(holder.podcast.getMp3Url())) {
                startService(new Intent("com.garrobex.mobile.engadget.action.TOGGLE_PLAYBACK"));
            } else {
                Intent i = new Intent("com.garrobex.mobile.engadget.action.URL");
                Uri uri = Uri.parse(holder.podcast.getMp3Url());
                i.setData(uri);
                i.putExtra("com.garrobex.mobile.engadget.extra.TITLE", holder.podcast.getTitle());
                startService(i);
            }
        }
    };

    public PodcastControlsMap() {
        super();
    }

    /**
     * Resets every bound view to its idle look before dropping the holders. The static playback
     * state is kept, so views bound again can restore it.
     */
    public void clear() {
        if (podcastMap != null) {
            for (PodcastViewHolder p : podcastMap.values()) {
                setInitialValues(p);
            }
            podcastMap.clear();
        }
    }

    /**
     * A null podcast or layout is ignored. When the layout is recycled, the holder is reused from
     * its tag and refreshed with the new podcast and child views.
     */
    public void bindControls(Podcast podcast, View audioLayout, boolean isCard) {
        if (podcast == null || audioLayout == null)
            return;

        String mp3Url = podcast.getMp3Url();

        PodcastViewHolder podcastViewHolder = (PodcastViewHolder) audioLayout.getTag();

        if (podcastViewHolder == null) {
            podcastViewHolder = new PodcastViewHolder();
        }

        podcastViewHolder.podcast = podcast;
        podcastViewHolder.isCard = isCard;
        podcastViewHolder.btnPlayPause = (ImageButton) audioLayout.findViewById(R.id.playButton);
        podcastViewHolder.textProgress = (TextView) audioLayout.findViewById(R.id.podcast_progress);
        podcastViewHolder.seekBar = (SeekBar) audioLayout.findViewById(R.id.audio_seekbar);

        // The holder is set as the tag on the seek bar and the button so the shared listeners can
        // find their podcast.
        podcastViewHolder.seekBar.setOnSeekBarChangeListener(mSeekListener);
        podcastViewHolder.seekBar.setTag(podcastViewHolder);

        podcastViewHolder.btnPlayPause.setOnClickListener(playButtonClickListener);
        podcastViewHolder.btnPlayPause.setTag(podcastViewHolder);

        audioLayout.setTag(podcastViewHolder);

        // A recycled holder also stays under its old URL key, which is why setProgress checks the
        // holder's podcast URL again.
        podcastMap.put(mp3Url, podcastViewHolder);

        // Restores the active state if this podcast is the one playing or paused; otherwise it
        // shows idle values.
        checkPlayingPodcast(podcast, podcastViewHolder);
    }

    /**
     * Handles the service's state broadcast. The URL extra names the podcast, and the state extra
     * is 0 for paused, 1 for playing and anything else for stopped, defaulting to 2.
     */
    public void handlePodcastStateChangeIntent(Intent intent) {
        String url = intent.getStringExtra("com.garrobex.mobile.engadget.extra.URL");

        // Gone from current podcast
        if (url == null || !url.equals(playingPodcast)) {
            // reset the active views.
            resetActiveViews();
        }

        podcastState = intent.getIntExtra(
                "com.garrobex.mobile.engadget.extra.PODCAST_STATE",
                2);

        // Save what is now playing
        playingPodcast = url;

        if (podcastMap != null) {
            PodcastViewHolder podcastViewHolder = podcastMap.get(url);

            // Playing shows the pause icon (level 1) and enables the button again, while the seek
            // bar stays disabled until the next progress message. Paused changes only the button,
            // back to the play icon. Any other state clears the active URL and resets the view.
            switch (podcastState) {
                case 1:
                    if (podcastViewHolder != null) {
                        if (podcastViewHolder.btnPlayPause != null) {
                            podcastViewHolder.btnPlayPause.setEnabled(true);
                            podcastViewHolder.btnPlayPause.getDrawable().setLevel(1);
                        }
                        if (podcastViewHolder.seekBar != null) {
                            podcastViewHolder.seekBar.setEnabled(false);
                        }
                    }
                    break;
                case 0:
                    if (podcastViewHolder != null && podcastViewHolder.btnPlayPause != null) {
                        podcastViewHolder.btnPlayPause.setEnabled(true);
                        podcastViewHolder.btnPlayPause.getDrawable().setLevel(0);
                    }
                    break;
                default:
                    playingPodcast = "";
                    setInitialValues(podcastViewHolder);
                    break;
            }
        } else {
            playingPodcast = "";
        }
    }

    /**
     * A message whose what is 1 carries the progress in arg1 and the maximum in arg2; other codes
     * are ignored.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int progress = msg.arg1;
                int max = msg.arg2;
                setProgress(progress, max);
                break;
        }
    }

    /**
     * The values are saved statically first, so they are kept even when no view for the active
     * podcast is bound.
     */
    public void setProgress(int progress, int max) {
        // save for recreating views when coming back...
        seekProgress = progress;
        seekMax = max;

        PodcastViewHolder podcastViewHolder = podcastMap.get(playingPodcast);

        // If no holder is found, setInitialValues receives null and does nothing. A holder found
        // under the URL but now bound to another podcast is reset instead.
        if (podcastViewHolder != null && playingPodcast.equals(podcastViewHolder.podcast.getMp3Url())) {
            if (podcastViewHolder.seekBar != null) {
                podcastViewHolder.seekBar.setEnabled(true);
                podcastViewHolder.seekBar.setMax(max);
                podcastViewHolder.seekBar.setProgress(progress);
                podcastViewHolder.seekBar.setSecondaryProgress(progress);
            }
            if (podcastViewHolder.textProgress != null) {
                podcastViewHolder.textProgress.setText(getTimeString(progress));
            }
        } else {
            setInitialValues(podcastViewHolder);
        }
    }


    /**
     * Formats the time as hours:minutes:seconds with two-digit fields. For example, 3725000 ms is
     * 3725 s, which gives 01:02:05. Hours are not wrapped, so they can run past two digits.
     */
    private String getTimeString(long millis) {
        int seconds = (int) (millis / 1000);
        int secs = seconds % 60;
        int min = (seconds / 60) % 60;
        int hours = seconds / 3600;

        StringBuilder stringBuilder = new StringBuilder();
        java.util.Formatter formatter = new java.util.Formatter(stringBuilder, Locale.US);
        return formatter.format("%02d" + ":%02d" + ":%02d", hours, min, secs).toString();
    }

    /**
     * Resets every bound view and clears the saved URL and progress, with the maximum going back
     * to 1.
     */
    private void resetActiveViews() {
        // reset the active views.
        if (podcastMap != null) {
            for (PodcastViewHolder p : podcastMap.values()) {
                setInitialValues(p);
            }
        }

        playingPodcast = "";
        seekProgress = 0;
        seekMax = 1;
    }

    /**
     * The saved values are applied only when the state is not stopped and this podcast is the
     * active one. The seek bar is enabled only while paused, since setProgress enables it while
     * playing.
     */
    private void checkPlayingPodcast(Podcast podcast, PodcastViewHolder podcastViewHolder) {
        if (podcast != null && podcastViewHolder != null) {
            if (podcastState != 2 &&
                    playingPodcast.equals(podcast.getMp3Url())) {

                if (podcastViewHolder.btnPlayPause != null) {
                    // Same level mapping as the state broadcast: playing gives 1 (pause), paused gives 0 (play).
                    podcastViewHolder.btnPlayPause.getDrawable().setLevel(podcastState == 1 ? 1 : 0);
                }
                if (podcastViewHolder.seekBar != null) {
                    podcastViewHolder.seekBar.setEnabled(podcastState == 0);
                    podcastViewHolder.seekBar.setMax(seekMax);
                    podcastViewHolder.seekBar.setProgress(seekProgress);
                }
                if (podcastViewHolder.textProgress != null) {
                    podcastViewHolder.textProgress.setText(getTimeString(seekProgress));
                }
            } else {
                setInitialValues(podcastViewHolder);
            }
        }
    }

    /**
     * Sets one holder to the idle look: play icon at level 0, a disabled seek bar at 0 and a time
     * of 00:00:00. A null holder is ignored.
     */
    private void setInitialValues(PodcastViewHolder podcastViewHolder) {
        if (podcastViewHolder != null) {
            if (podcastViewHolder.btnPlayPause != null) {
                podcastViewHolder.btnPlayPause.setImageLevel(0);
            }
            if (podcastViewHolder.textProgress != null) {
                podcastViewHolder.textProgress.setText(R.string.podcast_progress_text);
            }
            if (podcastViewHolder.seekBar != null) {
                podcastViewHolder.seekBar.setEnabled(false);
                podcastViewHolder.seekBar.setProgress(0);
                podcastViewHolder.seekBar.setSecondaryProgress(0);
            }
            if (podcastViewHolder.textProgress != null) {
                podcastViewHolder.textProgress.setText(getTimeString(0));
            }
        }
    }

    /**
     * Every request carries a Messenger that wraps the static handler, so the service can send
     * progress messages back to this map.
     */
    private void startService(Intent i) {
        i.putExtra("com.garrobex.mobile.engadget.extra.MEDIA_MESSENGER", new Messenger(handler));
        i.setPackage(EngadgetApplication.getAppContext().getPackageName()); // service intents must name their app (API 21+)
        EngadgetApplication.getAppContext().startService(i);
    }

    /**
     * Views and podcast for one bound audio layout; isCard only selects which metric event name is
     * tracked.
     */
    private class PodcastViewHolder {
        ImageButton btnPlayPause;
        TextView textProgress;
        SeekBar seekBar;
        Podcast podcast;
        boolean isCard;
    }
}
