/*
 * Public facade that exposes QueueImpl's protected run methods through IQueue by plain delegation.
 * The two-argument constructor makes a serial queue.
 */
package com.yahoo.actorkit;

import java.util.concurrent.Future;

public class Queue extends QueueImpl implements IQueue {
    Queue(String name, QueueBase target) { super(name, target, false); }

    Queue(String name, QueueBase target, boolean concurrent) {
        super(name, target, concurrent);
    }

    public void runSync(Runnable runnable) { super.runSync(runnable); }

    public Future<Void> runAsync(Runnable runnable) { return super.runAsync(runnable); }

    public Future<Void> runAfter(final Runnable runnable, long delay) { 
        return super.runAfter(runnable, delay);
    }
}
