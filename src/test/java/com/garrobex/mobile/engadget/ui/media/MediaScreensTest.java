/*
 * Drives the gallery and video screens in Robolectric against the stub servers that the rule
 * starts, checking what each screen shows and which activity it starts next. Each test builds its
 * activity from an intent made by a UtilityMethods factory, then pumps the main looper with run()
 * so background loads can post their results before anything is asserted. handedTo builds a
 * VideoActivity for a link it does not play itself and reads the next started activity off the
 * application shadow. That read assumes no older started intent is still queued there.
 */
package com.garrobex.mobile.engadget.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.VideoView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.host.Steps;
import com.garrobex.mobile.engadget.host.StubServers;
import com.garrobex.mobile.engadget.utils.UtilityMethods;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The card generation's image gallery and video player, on the stub server's images and video service. */
@RunWith(DeviceTestRunner.class)
public class MediaScreensTest {

    @Rule
    public final StubServers servers = new StubServers();

    /**
     * A slideshow's gallery pages through its images, a thumbnail picks the page, Share saves it (named without the
     * address's query) and offers it.
     */
    @Test
    public void galleryPagesThumbnailsAndShares() throws Exception {
        // The first address carries a query string so that the share step can show that the saved
        // file's name drops it.
        Intent slideshow = UtilityMethods.getViewGalleryIntent(RuntimeEnvironment.getApplication(), new String[] {
                "https://images.newsapp.example/slide-1.png?w=640", "https://images.newsapp.example/slide-2.png",
                "https://images.newsapp.example/slide-3.png"}, "Ferrite, part by part", "https://www.technews.example/f/");
        ArticleGalleryActivity gallery = Robolectric.buildActivity(ArticleGalleryActivity.class, slideshow).setup()
                .windowFocusChanged(true).get();
        // Two seconds of pumping let the images arrive before the adapters are counted.
        run(2);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.articleViewPager);
        AdapterView<?> thumbnails = (AdapterView<?>) gallery.findViewById(R.id.gallery_thumblist);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, thumbnails.getAdapter().getCount());

        // Starting on the last page means the thumbnail tap has to move the pager, so a current
        // item of 0 afterwards proves the tap chose it.
        pager.setCurrentItem(2);
        run(0.5);
        Steps.tap(gallery.getWindow().getDecorView(), thumbnails.getChildAt(0));
        run(0.5);
        assertEquals(0, pager.getCurrentItem());
        // Share acts on the current page, which is now the first image, the one whose address had
        // "?w=640".
        shadowOf(gallery).clickMenuItem(R.id.menu_share);
        run(2);
        assertEquals("Image is saved!", ShadowToast.getTextOfLatestToast());
        // The share goes out through a chooser, so the actual send intent sits in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Ending in "/slide-1.png" with nothing after it shows that "?w=640" was cut from the
        // name; the message argument prints the uri on failure.
        assertTrue(image.toString(), image.toString().endsWith("/slide-1.png"));
        // A positive length shows that image bytes were written, not just an empty file created.
        assertTrue(new File(image.getPath()).length() > 0);
    }

    /**
     * A video link of the video service plays the stream its info names; a YouTube link goes to the YouTube player,
     * any other to the web player.
     */
    @Test
    public void videoPlaysTheServicesStreamAndHandsOtherLinksOn() throws Exception {
        Intent fiveMin = UtilityMethods.getVideoViewIntent(RuntimeEnvironment.getApplication(),
                "http://on.garrobex.com/video/robot-folds-laundry-1004");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, fiveMin).setup().get();
        run(2);
        // The stream address comes from the video info the stub service returns for the link, not
        // from the link itself.
        assertEquals("https://videos.newsapp.example/robot-fold-01.mp4",
                shadowOf((VideoView) video.findViewById(R.id.surface_view)).getVideoURIString());

        assertEquals(YoutubePlayerActivity.class.getName(), handedTo("https://www.youtube.com/embed/ferrite-teardown"));
        assertEquals(VideoWebActivity.class.getName(), handedTo("https://player.example/embed/streaming-poster"));
    }

    /**
     * Starts VideoActivity with the link in "video_url", requires that it finish at once, and
     * checks that the link is passed on unchanged. It returns the class name of the activity it
     * started, which the caller compares.
     */
    private static String handedTo(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("video_url", url);
        assertTrue(Robolectric.buildActivity(VideoActivity.class, intent).setup().get().isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(url, next.getStringExtra("video_url"));
        return next.getComponent().getClassName();
    }

    /**
     * Loops for the given real seconds, idling 100 ms of looper time and then sleeping 50 ms of
     * real time each round. The sleeps let background threads post back, and the idling runs what
     * they posted; run(0.5) makes at most about ten rounds.
     */
    private static void run(double seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
