package com.yahoo.mobile.client.android.snoopy;

/**
 * A destination for $NPY events. YSNSnoopy hands an event to each store whose reason code mask
 * shares a bit with the event's reason code, and sets global parameters on every store.
 */
public interface YSNEventStore {
    /**
     * Stores (forwards) one event.
     */
    void store(YSNEvent event);

    /**
     * The bit mask of reason codes this store accepts.
     */
    int getValidReasonCodeForStore();

    void setGlobalParameter(String key, String value);

    void setGlobalParameter(String key, Integer value);
}
