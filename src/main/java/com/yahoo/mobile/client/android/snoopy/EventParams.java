package com.yahoo.mobile.client.android.snoopy;

import java.util.HashMap;

/**
 * Map based storage of event parameters, kept for compatibility with older callers.
 */
@Deprecated
public class EventParams extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /**
     * @deprecated Store param values. (implemented using as Map)
     */
    public void addToStore(String name, Object value) {
        // Same as put: a repeated name overwrites the earlier value, and HashMap accepts null.
        this.put(name, value);
    }
}
