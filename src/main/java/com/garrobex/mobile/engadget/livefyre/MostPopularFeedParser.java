/*
 * Turns a response stream into a MostPopularFeedItem by reading the whole stream into a string and
 * handing that string to Gson. Invalid JSON is printed and gives null. A read failure, wrapped in
 * a RuntimeException by the helper, is unwrapped and rethrown as its IOException. The stream is
 * closed by the helper and again in the finally block.
 */
package com.garrobex.mobile.engadget.livefyre;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MostPopularFeedParser {

    public static com.garrobex.mobile.engadget.livefyre.MostPopularFeedItem parse(InputStream is) throws IOException{
        try {           
            String result = convertStreamToString(is);
            
		    Gson gson = new GsonBuilder().create();
		    
		    // Gson also returns null for an empty body.
		    com.garrobex.mobile.engadget.livefyre.MostPopularFeedItem feed = gson.fromJson(result, com.garrobex.mobile.engadget.livefyre.MostPopularFeedItem.class);
		    
		    return feed;
		    
        } catch(JsonSyntaxException e) {
            e.printStackTrace();
        } catch(RuntimeException e) {
            // Restores the IOException hidden inside the RuntimeException from
            // convertStreamToString; other runtime errors pass through.
            if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
            throw e;
        } finally {
            if(is != null) is.close();
        }
        // Reached only after a JsonSyntaxException has been printed.
        return null;
    }

    /**
     * readLine drops line endings, so "\n" is added again after each line. A read error is
     * rethrown wrapped in a RuntimeException.
     */
    private static String convertStreamToString(InputStream is) {
        // No charset is given, so bytes are decoded with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {           
            while ((line = reader.readLine()) != null) {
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
