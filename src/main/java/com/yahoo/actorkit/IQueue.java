package com.yahoo.actorkit;

import java.util.concurrent.Future;

/**
 * The three ways to hand work to a queue: wait for it, queue it, or queue it after a delay.
 */
public interface IQueue {
    /**
     * Runs the runnable on the calling thread once every task queued before it has been
     * dispatched, and returns when it has run.
     */
    void runSync(Runnable runnable);

    Future<Void> runAsync(Runnable runnable);

    Future<Void> runAfter(Runnable runnable, long delay);
}
