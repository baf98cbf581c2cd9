/*
 * Checks EngadgetFeedParser against a local ContentServer. Each test starts the server on a data
 * directory, builds parsers on URLs under SITE, and reads back the lists and maps each parse
 * method returns. The first two tests serve the shared stubs/data directory. The third writes 25
 * JSON posts into a temporary folder and serves those instead, so it can count pages and filter by
 * host. ContentServer is started and stopped through static calls, so stopServer runs after every
 * test.
 */
package com.garrobex.mobile.engadget.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.data.Article;
import com.garrobex.mobile.engadget.data.Category;
import com.garrobex.mobile.engadget.host.DeviceTestRunner;
import com.garrobex.mobile.engadget.mostcommented.CommentStoryData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

@RunWith(DeviceTestRunner.class)
public class EngadgetFeedParserTest {

    /**
     * Base of every URL the parser helper builds. The topic and comment link assertions expect
     * links under this same base.
     */
    private static final String SITE = "http://www.technews.example/";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /** Each feed the tab screens read parses into what they show: articles, topics, podcasts, galleries, videos. */
    @Test
    @SuppressWarnings("unchecked")
    public void feedsParseIntoTheirScreensData() throws Exception {
        // The path is relative, so it resolves against the directory the tests run from.
        ContentServer.start(new File("stubs/data"));
        List<Article> articles = parser("iphone_rss.xml?postpage=1").parseArticles(false);
        Article kites = articles.get(0);
        assertEquals(8, articles.size());
        assertEquals("Solar kites keep a remote weather station running through winter", kites.getTitle());
        // Dates come back as month, day, year and a 12-hour time, as in Mar 08 2019 at 03:00PM.
        assertEquals("Mar 08 2019 at 03:00PM", kites.getDate());
        assertEquals("Mara Quint", kites.getAuthor());
        assertEquals("http://images.newsapp.example/lead-kites.png", kites.getThumbUrl());
        assertEquals(14, kites.getNumComments());
        assertEquals(SITE + "2019/03/08/solar-kites-weather-station/comments/", kites.getCommentsUrl().toString());
        // The description keeps its lead image in its HTML, at the same URL getThumbUrl returns.
        assertTrue(kites.getDescription().startsWith("<img src=\"http://images.newsapp.example/lead-kites.png\""));
        // The gallery marker's id, 1002, is the same id the hub and gallery feeds carry below.
        assertTrue(articles.get(1).getDescription().contains("%Gallery-1002%"));

        List<Category> topics = parser("iphone_supertags.xml").parseTopics();
        assertEquals("Science", topics.get(0).getTitle());
        assertEquals(SITE + "iphone_rss.xml?tag=Science", topics.get(0).getLink());

        List<HashMap<String, String>> podcasts = parser("iphone_podcasts.xml").parsePodcast();
        assertEquals("Podcast 12", podcasts.get(0).get("title"));
        assertTrue(podcasts.get(0).get("date").startsWith("Mar "));
        assertEquals(SITE + "podcast-1.wav", podcasts.get(0).get("audioURL"));

        // parseGalleryGrid returns a map whose elements value is a count held as a String and
        // whose images value is a list of per-gallery maps, hence the unchecked casts.
        HashMap<String, Object> hub = parser("iphone_gallery_hub.xml").parseGalleryGrid();
        assertEquals("1", hub.get("elements"));
        HashMap<String, String> first = ((List<HashMap<String, String>>) hub.get("images")).get(0);
        assertEquals("1002", first.get("galleryid"));
        assertEquals("Ferrite, part by part", first.get("title"));
        HashMap<String, Object> gallery = parser("iphone_gallery.xml?galleryid=1002").parseGallery();
        List<HashMap<String, String>> images = (List<HashMap<String, String>>) gallery.get("images");
        assertEquals(3, images.size());
        assertEquals("The battery slides out from the front edge.", images.get(2).get("caption"));

        // The Viddler feed type tells parseVideos which feed layout to read; each result is a map
        // with title and videoURL keys.
        List<HashMap<String, String>> videos = new EngadgetFeedParser("http://api.viddler.com/api/v2/"
                + "viddler.videos.getByUser.xml?page=1&per_page=30", app(), app(), true)
                .parseVideos(EngadgetFeedParser.VIDEO_FEED_TYPE_VIDDLER);
        assertEquals("Watch a robot fold laundry in under a minute", videos.get(0).get("title"));
        assertEquals("http://videos.newsapp.example/robot-fold-01.mp4", videos.get(0).get("videoURL"));
    }

    /** The most commented stories come by their comment count, each then read from its own one-post feed. */
    @Test
    public void mostCommentedAndItsStory() throws Exception {
        ContentServer.start(new File("stubs/data"));
        EngadgetFeedParser parser = new EngadgetFeedParser("http://www.news.example/ipad/most-commented/5", app(),
                app(), true);
        // Five stories with the most commented first: 37 comments, then 14.
        List<CommentStoryData> most = parser.parseMostCommented();
        assertEquals(5, most.size());
        assertEquals("Lumen Phone 3 review: a great screen let down by its battery", most.get(0).getTitle());
        assertEquals(37, most.get(0).getComments());
        assertEquals(14, most.get(1).getComments());
        // A story's own feed is its URL with wap-rss.xml appended. Parsing it yields one Article
        // that keeps the list entry's title and its 37 comments.
        List<Article> story = new EngadgetFeedParser(most.get(0).getUrl() + "wap-rss.xml", app(), app(), true)
                .parseMostCommentedRest(most.get(0));
        assertEquals(1, story.size());
        assertEquals(most.get(0).getTitle(), story.get(0).getTitle());
        assertEquals(37, story.get(0).getNumComments());
    }

    /** Pages hold 20 posts; a channel's host lists only its own posts. */
    @Test
    public void pagesAndChannels() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "posts").mkdir();
        // Writes 25 posts, each dated one day after the last by its id. Every fifth is tagged
        // Mobile and the rest Gear, so 5 of the 25 are Mobile.
        for (int i = 1; i <= 25; i++) {
            Files.write(new File(data, "posts/" + i + ".json").toPath(), String.format("{\"type\": \"article\", "
                    + "\"id\": %d, \"date\": \"2019-01-%02dT10:00:00Z\", \"title\": \"Post %d\", \"url\": "
                    + "\"https://www.technews.example/post-%d/\", \"authors\": \"A\", \"tags\": [\"%s\"]}",
                    i, i, i, i, i % 5 == 0 ? "Mobile" : "Gear").getBytes(StandardCharsets.UTF_8));
        }
        ContentServer.start(data);
        // Newest first, page 1 holds Posts 25 down to 6. That leaves 5 for page 2, which therefore
        // begins with Post 5.
        assertEquals(20, parser("iphone_rss.xml?postpage=1").parseArticles(false).size());
        List<Article> second = parser("iphone_rss.xml?postpage=2").parseArticles(false);
        assertEquals(5, second.size());
        assertEquals("Post 5", second.get(0).getTitle());
        // The mobile host lists only the Mobile-tagged Posts 25, 20, 15, 10 and 5, newest first.
        List<Article> mobile = new EngadgetFeedParser("http://mobile.technews.example/iphone_rss.xml?postpage=1",
                app(), app(), true).parseArticles(false);
        assertEquals(5, mobile.size());
        assertEquals("Post 25", mobile.get(0).getTitle());
    }

    /**
     * Builds a parser for a path under SITE, with the same remaining arguments every test in this
     * class uses.
     */
    private static EngadgetFeedParser parser(String path) {
        return new EngadgetFeedParser(SITE + path, app(), app(), true);
    }

    /**
     * The Robolectric application, cast to Engadget because the parser's constructor takes that
     * type.
     */
    private static Engadget app() {
        return (Engadget) RuntimeEnvironment.getApplication();
    }
}
