/*
 * Reads the "video_hash" extra, builds the stream Uri from it and VidibleHelper.COMPANY_ID, and
 * gives that Uri to a VideoView with a MediaController anchored to it. A spinner shows until the
 * player is prepared. Preparation starts playback, while an error hides the spinner, shows a short
 * toast and closes the screen. Without a hash the activity finishes right after inflating its
 * layout, so the view fields stay null, which onPause checks.
 */
package com.garrobex.mobile.engadget.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.utils.VidibleHelper;

/**
 * Plays the video named by the "video_hash" extra in the platform player. The stream is the one
 * the video platform serves for that hash under the company id of VidibleHelper.
 */
public class VideoActivity extends AppCompatActivity {

    public static final String VIDEO_HASH = "video_hash";

    /** Company id, then video hash. */
    public static final String VIDEO_STREAM_URL = "https://videos.newsapp.example/%s/%s.mp4";

    private VideoView videoView;
    private ProgressBar progress;

    public static Uri getStreamUri(String videoHash) {
        // Both parts are percent-encoded before they fill the two %s slots, so a hash holding a
        // slash or space stays a single path segment instead of changing the path.
        return Uri.parse(String.format(VIDEO_STREAM_URL, Uri.encode(VidibleHelper.COMPANY_ID), Uri.encode(videoHash)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        String videoHash = getIntent().getStringExtra(VIDEO_HASH);
        // finish() does not end onCreate, hence the return that follows; in that case no listener
        // or URI is ever set.
        if (videoHash == null) {
            finish();
            return;
        }

        progress = (ProgressBar) findViewById(R.id.progress);
        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Playback starts only once the stream is prepared, so start() is never called on a player
        // without data, and the spinner hides at that same moment.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progress.setVisibility(View.GONE);
                Toast.makeText(VideoActivity.this, R.string.video_error, Toast.LENGTH_SHORT).show();
                finish();
                // Returning true tells VideoView the error is handled, so it skips its own error
                // dialog and only the toast shows.
                return true;
            }
        });
        videoView.setVideoURI(getStreamUri(videoHash));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoView is still null when onCreate returned early for a missing hash.
        if (videoView != null) {
            videoView.pause();
        }
    }
}
