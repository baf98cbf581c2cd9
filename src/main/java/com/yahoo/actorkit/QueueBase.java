package com.yahoo.actorkit;

import java.util.concurrent.Future;

/**
 * Base of every queue. A queue hands the tasks it activates on to its target, so a chain of
 * queues ends in one that really runs them (an ExecutorQueue, which has no target).
 */
public abstract class QueueBase {
    /**
     * Runs nothing. runSync queues a task with it as a marker: once the marker is done, every
     * task queued before it has been dispatched.
     */
    protected static final Runnable NULL_RUNNABLE = new Runnable() {
        @Override
        public void run() {
        }
    };

    protected final String name;
    protected final QueueBase target;
    /**
     * A concurrent queue dispatches every ready task at once; a serial one only when none is
     * active.
     */
    protected final boolean concurrent;
    /**
     * When set, runSync also flushes each queue down the target chain with its marker.
     */
    protected boolean syncFlush = false;

    protected QueueBase(String name, QueueBase target, boolean concurrent) {
        this.name = name;
        this.target = target;
        this.concurrent = concurrent;
    }

    public String getName() {
        return name;
    }

    protected abstract Future<Void> runAsync(Runnable runnable);

    protected abstract Future<Void> runAfter(Runnable runnable, long delay);

    /**
     * Called when a task that this queue activated has finished, so the next one can go.
     */
    protected abstract void cleanupTask(Runnable runnable);

    /**
     * A queue that needs to set something up around each runnable (an actor marks itself as the
     * current actor) runs it here and returns true. Returning false leaves it to the next queue
     * in the chain.
     */
    protected abstract boolean wrapRunnable(Runnable runnable);

    /**
     * Runs the runnable wrapped by each queue down the target chain, and plainly at its end.
     */
    protected void wrapNextRunnable(Runnable runnable) {
        if (target == null) {
            runnable.run();
        } else if (!target.wrapRunnable(runnable)) {
            target.wrapNextRunnable(runnable);
        }
    }

    /**
     * Lets the queue release the tasks it holds back up to the given marker. Queues that hold
     * nothing back, like the ones here, have nothing to do.
     */
    protected void flush(Task marker) {
    }
}
