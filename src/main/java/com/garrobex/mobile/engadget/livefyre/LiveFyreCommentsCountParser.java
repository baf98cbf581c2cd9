/*
 * Fetches comment counts for a batch of posts and turns the JSON reply into LiveFyreCommentsCount
 * objects. getLiveFyreCommentsNumberUrl builds the request URL from the site id and post ids, and
 * getLiveFyreCommentCounts downloads the whole body into memory. The stream overload of parse
 * decodes that body as UTF-8 text into a JSONObject, and the JSONObject overload walks data, then
 * the site id, then each post id. Errors while reading or decoding are logged and give null, while
 * a missing data or site section gives an empty list.
 */
package com.garrobex.mobile.engadget.livefyre;

import com.garrobex.mobile.core.crypto.Base64;
import com.garrobex.mobile.core.logging.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LiveFyreCommentsCountParser {

    private static final String TAG = "Engadget - ArticleCommentsCountParser";

    /**
     * Used both as the URL prefix and as the key looked up under data in the reply.
     */
    private static final int LIVE_FYRE_SITE_ID = 296092;

    private static final String LIVE_FYRE_SITE_ID_ARTICLE_SEPARATOR = ":";
    private static final String LIVE_FYRE_ARTICLES_DELIMITER = ",";

    private static final String LIVE_FYRE_COMMENTS_URL = "http://bootstrap.livefyre.com/api/v1.1/public/comments/ncomments/%s.json";

    private static final String DATA = "data";
    private static final String FEED = "feed";
    private static final String LIVEFYRE = "livefyre";
    private static final String TOTAL = "total";
    private static final String FACEBOOK = "facebook";
    private static final String TWITTER = "twitter";

    public static List<LiveFyreCommentsCount> getLiveFyreCommentCounts(String[] post_ids) throws IOException {
        InputStream myInput = null;

        try {
            URL url = new URL(getLiveFyreCommentsNumberUrl(post_ids));
            myInput = url.openConnection().getInputStream();

            // The body is read fully in 4096-byte chunks before parsing, so parse works from
            // memory rather than from the open connection.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = myInput.read(chunk)) != -1) {
                body.write(chunk, 0, count);
            }

            return parse(new ByteArrayInputStream(body.toByteArray()));
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } finally { 
            try{if(myInput != null) myInput.close();}catch(Exception e){}
        }

        // Null only for a malformed URL; connection and read errors propagate as IOException.
        return null;
    }

    public static List<LiveFyreCommentsCount> parse(InputStream input) {

        List<LiveFyreCommentsCount> commentsCount = null;

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                // Line breaks are dropped; JSON does not need them outside string values.
                builder.append(line);
            }

            JSONObject jsonData = new JSONObject(builder.toString());
            commentsCount = parse(jsonData);

        }catch(Exception e){
            // Catches everything, including the NumberFormatException a non-numeric post key
            // raises, so such a reply gives null rather than a partial list.
            Logger.e(TAG, e.getLocalizedMessage(), e);
        }

        return commentsCount;
    }

    public static List<LiveFyreCommentsCount> parse(JSONObject json) {

        List<LiveFyreCommentsCount> commentsCount = new ArrayList<LiveFyreCommentsCount>();

        // optJSONObject gives null when the key is missing or its value is not an object, which
        // ends the walk with an empty list.
        JSONObject dataObject = json.optJSONObject(DATA);
        if (dataObject == null) {
            return commentsCount;
        }

        JSONObject siteIdObject = dataObject.optJSONObject(Integer.toString(LIVE_FYRE_SITE_ID));
        if (siteIdObject == null) {
            return commentsCount;
        }

        Iterator<String> articlesIds = siteIdObject.keys();
        while (articlesIds.hasNext()) {
            String articleId = articlesIds.next();
            JSONObject articleObject = siteIdObject.optJSONObject(articleId);
            // Entries whose value is not an object are skipped rather than counted as zeros.
            if (articleObject == null) {
                continue;
            }

            LiveFyreCommentsCount articleCommentsCount = parseArticleCommentsCount(articleObject);
            // Post keys must be numeric; otherwise parseInt throws, which callers of this overload
            // receive directly.
            articleCommentsCount.setPostId(Integer.parseInt(articleId));

            commentsCount.add(articleCommentsCount);
        }
        return commentsCount;
    }

    private static LiveFyreCommentsCount parseArticleCommentsCount(JSONObject obj) {
        LiveFyreCommentsCount commentsCount = new LiveFyreCommentsCount();
        // optInt gives 0 for a missing or non-numeric value, so absent sources count as zero
        // comments.
        commentsCount.setFeedCommentsAmount(obj.optInt(FEED));
        commentsCount.setLivefyreCommentsAmount(obj.optInt(LIVEFYRE));
        commentsCount.setTotalCommentsAmount(obj.optInt(TOTAL));        
        commentsCount.setFacebookCommentsAmount(obj.optInt(FACEBOOK));
        commentsCount.setTwitterCommentsAmount(obj.optInt(TWITTER));

        return commentsCount;
    }

    public static String getLiveFyreCommentsNumberUrl(String[] post_ids) {

        // Example: post_ids {"12", null, "34"} builds "296092:12,34," because the null id is
        // skipped.
        StringBuffer buff = new StringBuffer();
        buff.append(LIVE_FYRE_SITE_ID);
        buff.append(LIVE_FYRE_SITE_ID_ARTICLE_SEPARATOR);
        for (String id : post_ids) {
            if(id != null && !id.isEmpty()){
                buff.append(id);
                buff.append(LIVE_FYRE_ARTICLES_DELIMITER);
            }
        }
        // Drops the last character, which is the trailing comma in the example above. With no
        // usable id it drops the ":" instead, leaving "296092".
        String toBeEncoded = buff.substring(0, buff.length() - 1);

        // Encode with base64
        String encodedString = Base64.encodeBytes(toBeEncoded.getBytes());

        // The Base64 text becomes the file name before ".json" in the request path.
        String url = String.format(LIVE_FYRE_COMMENTS_URL, encodedString);
        return url;
    }

}
