package com.yahoo.mobile.client.share.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Frequency cache. A key first builds a count as a miss on the wait list and is only stored by
 * offer(). Counts move with a key between the wait list and the cache. This class does no locking
 * itself.
 */
public class LFUCache<K, V> implements ILFUCache<K, V>, Iterable<V> {

    /**
     * Each call holds this wrapper's own lock, but the iterator it returns reads the live cache
     * after the lock is released.
     */
    public class Synchronized implements ILFUCache<K, V>, Iterable<V> {

        @Override
        public synchronized V get(K key) {
            return LFUCache.this.get(key);
        }

        @Override
        public synchronized void offer(K key, V val) {
            LFUCache.this.offer(key, val);
        }

        @Override
        public synchronized void clear() {
            LFUCache.this.clear();
        }

        @Override
        public synchronized Iterator<V> iterator() {
            return LFUCache.this.iterator();
        }
    }

    public static class Stats {
        public int hits;
        public int misses;
        public int promotions;
        public int waitListSwaps;

        void reset() {
            misses = hits = promotions = waitListSwaps = 0;
        }

        /**
         * With no lookups yet, hits + misses is 0 and the float division gives NaN.
         */
        public String report() {
            return String.format("Hit rate: %s%n" +
                    "Hits: %s%n" +
                    "Misses: %s%n" +
                    "Promotions to cache: %s%n" +
                    "Swaps in wait list: %s%n",
                    ((float)hits) / (hits + misses),
                    hits,
                    misses,
                    promotions,
                    waitListSwaps);
        }
    }

    private final int trackLeastUsedFillThreshold; // Size of cache that we need to hit before tracking least-used
    private final int maxCacheSize; // Max num of hits to cache
    private final int maxWaitListSize; // Max waitlist capacity
    private Map<K, Hit<K, V>> hits; // Map of cached hits
    private Map<K, Integer> misses; // Map of waitlisted misses
    private Hit<K, V> leastUsed; // Pointer to current least-used hit, if tracking is initiated

    public final Stats stats = new Stats();

    public LFUCache(int maxCacheSize, int maxWaitListSize) {
        if (maxCacheSize < 1 || maxWaitListSize < 0) {
            throw new IllegalArgumentException("Make sure maxCacheSize > 0 and maxWaitListSize >= 0");
        }
        this.maxCacheSize = maxCacheSize;
        this.maxWaitListSize = maxWaitListSize;
        // Least-used tracking starts at 70% fill, never below 1. For example, maxCacheSize 10
        // gives 7 and maxCacheSize 1 gives 1.
        this.trackLeastUsedFillThreshold = Math.max(1, (int) (this.maxCacheSize * .7));
        // LinkedHashMap keeps insertion order, so the first value is the oldest entry, which is
        // used as the eviction fallback.
        hits = new LinkedHashMap<K, Hit<K, V>>(this.maxCacheSize);
        misses = new LinkedHashMap<K, Integer>(this.maxWaitListSize);
    }

    @Override
    public Iterator<V> iterator() {
        return new Values();
    }

    class Values implements Iterator<V> {

        /**
         * Reads the live cache. Changing the cache mid-iteration makes next() throw
         * ConcurrentModificationException.
         */
        private Iterator<Hit<K, V>> inner = hits.values().iterator();

        @Override
        public boolean hasNext() {
            return inner.hasNext();
        }

        @Override
        public V next() {
            return inner.next().value;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void clear() {
        hits.clear();
        misses.clear();
        leastUsed = null;
        stats.reset();
    }

    @Override
    public V get(K key) {
        Hit<K, V> hit = hits.get(key);
        if (hit == null) {
            addMiss(key);
            ++stats.misses;
        } else {
            ++hit.count;
            updateLeastUsed(hit);
            ++stats.hits;
        }
        // Returns null both for a miss and for a key cached with a null value.
        return hit != null ? hit.value : null;
    }

    private void addMiss(K key) {
        // A zero-size wait list records nothing, so misses never accumulate a count.
        if (maxWaitListSize != 0) {
            Integer missCount = misses.get(key);
            if (missCount == null) {
                // The wait list drops by insertion order. With a full list of 3, a new key evicts
                // the key whose latest miss is oldest.
                if (misses.size() >= maxWaitListSize) {

                    /* -- Remove first (oldest) element if wait list is full -- */

                    misses.remove(misses.keySet().iterator().next());
                    ++stats.waitListSwaps;
                }
                /* -- Add new waitlisted miss -- */
                misses.put(key, 1);
            } else {


                /* -- Update count on miss, remove/re-add to place it at the end of the map -- */

                misses.remove(key);
                // A plain put would keep the key's old position, so removing first moves it to the
                // end, furthest from eviction.
                misses.put(key, missCount + 1);
            }
        }
    }

    @Override
    public void offer(K key, V val) {
        Hit<K, V> hit = hits.get(key);
        if (hit == null) {
            hit = new Hit<K, V>(key, val);
            Integer missCount = misses.get(key);
            // A key offered after 2 misses enters with count 2, so its miss history counts toward
            // its frequency.
            hit.count = missCount == null ? 0 : missCount;
            if (hits.size() < maxCacheSize) {


                /* -- If cache isn't full, then add new hit -- */

                hits.put(key, hit);
                // Once cached, the key leaves the wait list and its count lives on the Hit.
                misses.remove(key);
            } else {


                /* -- If cache is full, check if new hit should be promoted (if we track the min count value) -- */

                // Set previous min count (default to 0 if we don't track a min count)
                final int prevMinCount = leastUsed != null ? leastUsed.count : 0;
                /*
                 * If cache miss count of new key is at least the min count value, or the cache doesn't have a
                 * wait list, then promote it.
                 */
                final boolean promote = missCount != null && missCount >= prevMinCount || maxWaitListSize == 0;
                // Without a wait list every offer promotes. Otherwise the key must have missed at
                // least as often as the tracked minimum.
                if (promote) {


                    /* -- Promote the new hit -- */

                    misses.remove(key);
                    /*
                     * Hit to remove from cache - if we aren't tracking min count value, just use the first hit we
                     * encounter. Add that hit back to the wait list if a wait list is in use.
                     */
                    Hit<K,V> hitToRemove = leastUsed != null ? leastUsed : hits.values().iterator().next();
                    hits.remove(hitToRemove.key);
                    if (maxWaitListSize > 0) {
                        // The evicted entry goes back to the wait list with its count, so it can
                        // later return at the same frequency.
                        misses.put(hitToRemove.key, hitToRemove.count);
                    }
                    hits.put(hit.key, hit);
                    // The newcomer becomes leastUsed without a scan. The next get on it triggers a
                    // rescan.
                    leastUsed = hit;
                    ++stats.promotions;
                }
            }
            if (leastUsed == null) {
                leastUsed = hit;
            }
        } else {
            // For an existing key only the value changes, and its count is kept.
            hit.value = val;
        }
    }

    private void updateLeastUsed(Hit<K, V> currentHit) {


        /* --
        Determine whether hit was likely the min hit - if the hit we are
        updating is the least used, then we will need to search for the
        next least-used hit.
        --

        If we are currently tracking a min hit and the current hit is that hit, then the min count has changed, so we
        must search
         */
        if (hits.size() >= trackLeastUsedFillThreshold) {
            // Rescans when the tracked minimum itself just gained a hit, or when nothing is
            // tracked yet.
            if (currentHit == leastUsed || leastUsed == null) {
                Hit<K, V> leastUsed = null;
                int count = currentHit.count;
                // Follows falling counts from the first entry below the current count and stops at
                // the first one that is not lower. With current count 5, counts 3,1,2 yield 1, but
                // 3,4,1 yield 3.
                for (Hit<K, V> hit : hits.values()) {
                    if (hit.count < count) {
                        leastUsed = hit;
                        count = hit.count;
                        continue;
                    }
                    if (leastUsed != null) {
                        break;
                    }
                }
                // If no entry is below the current count, leastUsed is left unchanged.
                if (leastUsed != null) {
                    this.leastUsed = leastUsed;
                }
            } else {


                /* -- If we are already tracking a min hit, and the current hit count is less than that count, then the current hit must now be the min -- */

                if (currentHit.count < leastUsed.count) {
                    leastUsed = currentHit;
                }
            }
        }
    }

    static class Hit<K, V> {
        K key;
        V value;
        int count;

        Hit(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Each call returns a new wrapper with its own lock. Threads must share one wrapper to be
     * serialized.
     */
    public ILFUCache<K, V> getSynchronized() {
        return new Synchronized();
    }
}
