/*
 * Fills a key/value container from a map only when the map has non-null "slk" and "sec" values;
 * otherwise it logs an error and stays empty. Accepted entries still go through addPair, so
 * "outcm", invalid keys and empty values are dropped.
 */
package com.yahoo.uda.yi13n.internal;

import com.yahoo.uda.yi13n.impl.Logger;

import java.util.Map;

public class LinkView extends KeyValueContainer {
    public final static String TAG = "LinkView";

    public LinkView(Map<String, String> kvs) {
        // create the keyValueContainer only if its a valid linkview
        if (!isValidLinkView(kvs)) {
            Logger.e(TAG, "Invalid linkview. Linkview must contain \"sec\" and \"slk\" keys.");
        } else {
            for (Map.Entry<String, String> entry : kvs.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                addPair(key, value);
            }
        }
    }

    public static boolean isValidLinkView(Map<String, String> kvs) {
        return ((kvs.get("slk") != null) && (kvs.get("sec") != null)) ;
    }
}
