package com.yahoo.mobile.client.share.util;

/**
 * A cache that keeps the values asked for most often.
 */
public interface ILFUCache<K, V> extends Iterable<V> {
    /**
     * The cached value, or null; every call counts as a use of the key.
     */
    V get(K key);

    /**
     * Offers a value for the key; the cache decides whether to keep it.
     */
    void offer(K key, V val);

    void clear();
}
