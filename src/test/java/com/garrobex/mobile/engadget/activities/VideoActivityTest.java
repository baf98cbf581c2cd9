/*
 * Starts the video screen with a video hash extra and reads, through Robolectric's VideoView
 * shadow, the stream uri the screen set on its player.
 */
package com.garrobex.mobile.engadget.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.garrobex.mobile.engadget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /** The video screen plays the stream the video host serves for the hash its callers pass. */
    @Test
    public void playsTheStreamOfTheGivenHash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("video_hash", "robot-fold-01");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();

        String stream = shadowOf((VideoView) activity.findViewById(R.id.video_view)).getVideoURIString();
        // The message argument makes a failure print the actual uri; only the host prefix and the
        // file name built from the hash are fixed.
        assertTrue(stream, stream.startsWith("https://videos.newsapp.example/") && stream.endsWith("/robot-fold-01.mp4"));
    }
}
