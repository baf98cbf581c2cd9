package com.garrobex.mobile.core.util;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose entries expire a fixed time after they were put. An expired entry is handed to the
 * eviction policy when it is next looked up, and the lookup then misses.
 */
public class TimedHashMap<K, V> {

    /**
     * Decides what happens to an expired entry (usually removing it from the map).
     */
    public interface EvictionPolicy<K, V> {
        void evict(Map.Entry<K, V> entry);
    }

    private final long mExpiryMs;
    private final EvictionPolicy<K, V> mPolicy;
    private final Map<K, V> mValues = new HashMap<K, V>();
    private final Map<K, Long> mTimes = new HashMap<K, Long>();

    public TimedHashMap(long expiryMs, EvictionPolicy<K, V> policy) {
        mExpiryMs = expiryMs;
        mPolicy = policy;
    }

    public synchronized V get(K key) {
        Long time = mTimes.get(key);
        if (time == null) {
            return null;
        }
        if (System.currentTimeMillis() - time > mExpiryMs) {
            Map.Entry<K, V> entry = new AbstractMap.SimpleEntry<K, V>(key, mValues.get(key));
            if (mPolicy != null) {
                mPolicy.evict(entry);
            } else {
                remove(entry);
            }
            return null;
        }
        return mValues.get(key);
    }

    public synchronized V put(K key, V value) {
        mTimes.put(key, System.currentTimeMillis());
        return mValues.put(key, value);
    }

    public synchronized V remove(Map.Entry<K, V> entry) {
        mTimes.remove(entry.getKey());
        return mValues.remove(entry.getKey());
    }
}
