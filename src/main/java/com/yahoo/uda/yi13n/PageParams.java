package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.impl.Logger;
import com.yahoo.uda.yi13n.internal.KeyValueContainer;
import com.yahoo.uda.yi13n.internal.Utils;

import java.util.Map;

/**
 * The page parameters of an event: string keys and values, sent under "pp".
 */
public class PageParams extends KeyValueContainer {
    public static final String TAG = "PageParams";

    public PageParams() {
    }

    /**
     * Drops the pairs whose value may not be sent, just before the params go out. Keys are not
     * checked again, since the library adds its own keys past the key check.
     */
    public void validate() {
        for (Map.Entry<String, String> entry : getMap().entrySet()) {
            if (!Utils.isValidULTValue(entry.getValue())) {
                Logger.e(TAG, "Dropping page parameter with an invalid value: " + entry.getKey());
                remove(entry.getKey());
            }
        }
    }
}
