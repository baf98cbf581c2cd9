package com.yahoo.mobile.client.android.snoopy.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose keys carry the type of their value, so get returns that type without a cast.
 * Keys are matched by their name: two keys made with the same name reach the same entry.
 */
public class TypeSafeMap {

    /**
     * A named key for values of type T.
     */
    public static class Key<T> {
        public final String value;

        private Key(String value) {
            this.value = value;
        }

        public static <T> Key<T> with(String value) {
            return new Key<T>(value);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && value.equals(((Key<?>) o).value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private final Map<String, Object> mMap = new HashMap<String, Object>();

    protected TypeSafeMap() {
    }

    /**
     * Stores the value under the key and returns the value it replaces, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T put(Key<T> key, T value) {
        synchronized (mMap) {
            return (T) mMap.put(key.value, value);
        }
    }

    /**
     * The value stored under the key, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Key<T> key) {
        synchronized (mMap) {
            return (T) mMap.get(key.value);
        }
    }

    public boolean contains(Key<?> key) {
        synchronized (mMap) {
            return mMap.containsKey(key.value);
        }
    }

    @Override
    public String toString() {
        synchronized (mMap) {
            return mMap.toString();
        }
    }
}
