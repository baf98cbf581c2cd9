/*
 * Checks that ApiResponseProcessor.processPostsResponse stores parsed posts in the content
 * provider and marks each one with the flag column of the list type it is given. JSON text goes
 * through ApiClient.gson into a list of Post and is handed to the processor with a list constant.
 * The posts are then read back through PostHelper.getPosts, selecting on that list's flag column.
 * The first test covers per-type fields and a post sent twice; the second covers the rank kept
 * across pages of the popular list.
 */
package com.garrobex.mobile.engadget.data;

import static org.junit.Assert.assertEquals;

import com.garrobex.mobile.engadget.api.ApiClient;
import com.garrobex.mobile.engadget.data.helpers.PostHelper;
import com.garrobex.mobile.engadget.models.Article;
import com.garrobex.mobile.engadget.models.Post;
import com.garrobex.mobile.engadget.models.PostsResponse;
import com.garrobex.mobile.engadget.models.Review;
import com.garrobex.mobile.engadget.models.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseProcessorTest {

    /** A batch stores each post under its list's flag; the provider gives it back as its own type; a post sent again is updated. */
    @Test
    public void storesPostsAndReadsThemBackByTypeUpdatingRepeats() {
        // Article template whose title String.format fills in, so the same id 1 can be sent twice
        // with different titles.
        String article = "{\"type\": \"article\", \"id\": 1, \"date\": \"2019-01-03T10:00:00Z\", \"title\": \"%s\","
                + " \"tags\": [\"Gear\", \"Science\"], \"content\": [{\"type\": \"paragraph\", \"text\": \"Body\"}]}";
        ApiResponseProcessor.processPostsResponse(parse("{\"posts\": [" + String.format(article, "One") + ","
                + "{\"type\": \"review\", \"id\": 2, \"date\": \"2019-01-02T10:00:00Z\", \"title\": \"Two\", \"score\": 82},"
                + "{\"type\": \"video\", \"id\": 3, \"date\": \"2019-01-01T10:00:00Z\", \"title\": \"Three\", \"hash\": \"h3\"}]}"),
                ApiResponseProcessor.API_TYPE_LATEST_POSTS);
        // Sends the same article id under the featured list; the checks below show the row keeps
        // its latest flag, gains the featured one and takes the new title, instead of becoming a
        // second row.
        ApiResponseProcessor.processPostsResponse(parse("{\"posts\": [" + String.format(article, "One, updated") + "]}"),
                ApiResponseProcessor.API_TYPE_FEATURED_POSTS);

        // Sorting by date descending puts the article at 0, the review at 1 and the video at 2,
        // and the casts below rely on that order.
        List<Post> latest = stored("post_is_latest_posts = ? ", "post_date DESC");
        assertEquals(3, latest.size());
        Article first = (Article) latest.get(0);
        assertEquals("One, updated", first.getTitle());
        assertEquals(2, first.getTags().length);
        assertEquals("Body", first.getContent().get(0).getText());
        assertEquals(82, ((Review) latest.get(1)).getReviewScore());
        assertEquals("h3", ((Video) latest.get(2)).getVideoHash());
        assertEquals(1, stored("post_is_featured_posts = ? ", null).size());
    }

    /** Each page of the popular list is ranked after the pages before it. */
    @Test
    public void popularPagesKeepTheServersOrder() {
        ApiResponseProcessor.processPostsResponse(parse("{\"posts\": [{\"type\": \"article\", \"id\": 7},"
                + " {\"type\": \"article\", \"id\": 5}]}"), ApiResponseProcessor.API_TYPE_MOST_POPULAR_POSTS);
        ApiResponseProcessor.processPostsResponse(parse("{\"posts\": [{\"type\": \"article\", \"id\": 6}]}"),
                ApiResponseProcessor.API_TYPE_MOST_POPULAR_POSTS);

        // Sorting by id would give 5, 6, 7; the expected 7, 5, 6 shows the index follows the order
        // the posts arrived in, across both calls.
        List<Post> popular = stored("post_is_most_popular_posts = ? ", "post_most_popular_index ASC");
        assertEquals(Integer.valueOf(7), popular.get(0).getId());
        assertEquals(Integer.valueOf(5), popular.get(1).getId());
        assertEquals(Integer.valueOf(6), popular.get(2).getId());
    }

    private static List<Post> parse(String json) {
        return ApiClient.gson.fromJson(json, PostsResponse.class).getPosts();
    }

    /**
     * Binds the single argument "1" to the one placeholder in selection; a null order leaves the
     * sort to the provider.
     */
    private static List<Post> stored(String selection, String order) {
        return PostHelper.getPosts(RuntimeEnvironment.getApplication(), EngadgetContract.Post.CONTENT_URI, selection,
                new String[]{"1"}, order);
    }
}
