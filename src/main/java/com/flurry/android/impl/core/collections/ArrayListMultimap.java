package com.flurry.android.impl.core.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map from each key to a list of values. A key without values has no entry. Not thread safe.
 */
public class ArrayListMultimap<K, V> {
    private final Map<K, List<V>> mMap = new HashMap<K, List<V>>();

    public void put(K key, V value) {
        List<V> values = mMap.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            mMap.put(key, values);
        }
        values.add(value);
    }

    /**
     * The key's live list (changes to it change the map), or an empty list.
     */
    public List<V> get(K key) {
        List<V> values = mMap.get(key);
        return values != null ? values : Collections.<V>emptyList();
    }

    public boolean containsEntry(K key, V value) {
        List<V> values = mMap.get(key);
        return values != null && values.contains(value);
    }

    /**
     * Removes one occurrence of the value under the key.
     */
    public boolean remove(K key, V value) {
        List<V> values = mMap.get(key);
        if (values == null) {
            return false;
        }
        boolean removed = values.remove(value);
        if (values.isEmpty()) {
            mMap.remove(key);
        }
        return removed;
    }

    public List<V> removeAll(K key) {
        List<V> values = mMap.remove(key);
        return values != null ? values : Collections.<V>emptyList();
    }

    public void clear() {
        mMap.clear();
    }
}
