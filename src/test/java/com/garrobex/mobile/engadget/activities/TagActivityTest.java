/*
 * Opens the tag screen for the Gear category against the stub servers, waits until the first posts
 * are laid out, and checks the toolbar title and the order of the first two post titles.
 */
package com.garrobex.mobile.engadget.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.host.StubServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    @Rule
    public final StubServers servers = new StubServers();

    /** A tag's screen lists the server's posts under that tag, newest first. */
    @Test
    public void listsTheTagsPosts() throws Exception {
        // The screen takes its category from the extra_featured_category extra, and the same
        // string becomes the toolbar title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class)
                .putExtra("extra_featured_category", "Gear");
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        RecyclerView posts = (RecyclerView) activity.findViewById(R.id.posts_recycler);
        // Rows appear only after loading completes, so each round idles the main looper and sleeps
        // 25 ms, up to 200 rounds (about 5 s), until at least two rows exist.
        for (int i = 0; i < 200 && posts.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertEquals("Gear", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Solar kites keep a remote weather station running through winter", title(posts, 0));
        assertEquals("Hands-on with the Ferrite modular laptop", title(posts, 1));
    }

    private static String title(RecyclerView posts, int row) {
        // Reads the title from the row view at that child position, so it only works for rows
        // currently laid out.
        return ((TextView) posts.getChildAt(row).findViewById(R.id.post_title)).getText().toString();
    }
}
