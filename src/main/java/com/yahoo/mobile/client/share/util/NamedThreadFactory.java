package com.yahoo.mobile.client.share.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread it makes with the prefix and a running number ("prefix-1", "prefix-2"), so
 * the pool a thread belongs to shows in thread dumps.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String mPrefix;
    private final AtomicInteger mCount = new AtomicInteger(0);

    public NamedThreadFactory(String prefix) {
        mPrefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, mPrefix + "-" + mCount.incrementAndGet());
    }
}
