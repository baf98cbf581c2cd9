/*
 * Parses a slideshow block with the app's Gson instance, passes its items to the slideshow screen
 * as a parcelable list extra, and checks the pager's position counter in the toolbar and the title
 * on the page it moves to.
 */
package com.garrobex.mobile.engadget.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.api.ApiClient;
import com.garrobex.mobile.engadget.models.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SlideshowActivityTest {

    /** The slideshow block's items open as pages that a swipe moves through, each with its title. */
    @Test
    public void swipesThroughTheSlidesWithTheirTitles() {
        Content slideshow = ApiClient.gson.fromJson("{\"type\": \"slideshow\", \"items\": ["
                + "{\"media\": {\"type\": \"image\", \"url\": \"https://images.newsapp.example/slide-1.png\"}, \"title\": \"First\"},"
                + "{\"media\": {\"type\": \"image\", \"url\": \"https://images.newsapp.example/slide-2.png\"}, \"title\": \"Second\"}]}",
                Content.class);
        // The two parsed items go in under the slideshow_items key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideshowActivity.class)
                .putParcelableArrayListExtra("slideshow_items", (ArrayList) slideshow.getItems());
        SlideshowActivity activity = Robolectric.buildActivity(SlideshowActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The toolbar counts pages from one: index 0 of 2 items shows 1 of 2, and index 1 shows 2
        // of 2.
        assertEquals("1 of 2", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        pager.setCurrentItem(1);

        assertEquals("2 of 2", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // instantiateItem asks the adapter for the fragment at index 1, whose view holds the
        // second slide's title.
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("Second", ((TextView) shown.getView().findViewById(R.id.title)).getText().toString());
    }
}
