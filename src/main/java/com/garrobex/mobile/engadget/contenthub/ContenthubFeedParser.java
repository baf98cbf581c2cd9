/*
 * Reads a whole JSON response stream into text and maps it with Gson onto FeedItem. Malformed JSON
 * is logged and yields null instead of an exception. A read failure, which convertStreamToString
 * wraps in a RuntimeException, is unwrapped and rethrown as the original IOException. The stream
 * is closed in the finally block whether or not parsing succeeds.
 */
package com.garrobex.mobile.engadget.contenthub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ContenthubFeedParser {
    
    public static FeedItem parse (InputStream is) throws IOException {
        FeedItem roughFeed = null;
        try {
            
            String json = convertStreamToString(is);
            Gson gson  = new GsonBuilder().create();

            roughFeed = gson.fromJson(json, FeedItem.class);
            
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IOException)
                throw (IOException) e.getCause();
            throw e;
        } finally {
            if (is!=null)
                is.close();
        }

        return roughFeed;
    }
    
    private static String convertStreamToString(InputStream is) {

        // Decodes with the platform default charset, since the reader is given no charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with "\n", so CRLF endings become LF. A read error is
                // wrapped and rethrown, so partial text is never parsed.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
