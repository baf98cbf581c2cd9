/*
 * Turns a response stream into a RecommendedFeedItem by reading the whole stream into a string and
 * handing that string to Gson. Malformed JSON is printed and gives null. A read failure reaches
 * this method wrapped in a RuntimeException by the helper, and is unwrapped and rethrown as the
 * original IOException. The helper closes the stream, and the finally block closes it a second
 * time.
 */
package com.garrobex.mobile.engadget.gravity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RecommendedFeedParser {

    public static com.garrobex.mobile.engadget.gravity.RecommendedFeedItem parse(InputStream is) throws IOException{
        try {           
            String result = convertStreamToString(is);
            
		    Gson gson = new GsonBuilder().create();
		    
		    // Gson returns null for an empty body, so callers can get null here as well as from
		    // the catch path.
		    com.garrobex.mobile.engadget.gravity.RecommendedFeedItem feed = gson.fromJson(result, com.garrobex.mobile.engadget.gravity.RecommendedFeedItem.class);
		    
		    return feed;
		    
        } catch(JsonSyntaxException e) {
            e.printStackTrace();
        } catch(RuntimeException e) {
            // Undoes the wrapping done in convertStreamToString, so callers see the declared
            // IOException; any other runtime error passes through unchanged.
            if (e.getCause() instanceof IOException) throw (IOException) e.getCause();
            throw e;
        } finally {
            if(is != null) is.close();
        }
        // Reached only after a JsonSyntaxException has been printed.
        return null;
    }

    /**
     * readLine drops line endings, so "\n" is appended again after each line. A read error is
     * wrapped in a RuntimeException whose cause is the original IOException.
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
