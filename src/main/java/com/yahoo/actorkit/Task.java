package com.yahoo.actorkit;

import android.util.Log;

import java.util.TimerTask;
import java.util.concurrent.FutureTask;

/**
 * A runnable on its way through a chain of queues. It is its own Future: get() waits until it
 * has run. When it runs it goes through its owner's wrapping, so an actor's tasks see that actor
 * as the current one. An exception thrown by the runnable is logged and ends up in the future,
 * not on the thread that ran it.
 */
public class Task extends FutureTask<Void> {
    /**
     * The queue the task was given to, which it returns to when a delay ends.
     */
    protected final QueueBase owner;
    private TimerTask mTimerTask;

    public Task(final QueueBase owner, final Runnable runnable) {
        super(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!owner.wrapRunnable(runnable)) {
                        owner.wrapNextRunnable(runnable);
                    }
                } catch (RuntimeException e) {
                    Log.e("actorkit", "Task of " + owner.getName() + " failed", e);
                    throw e;
                }
            }
        }, null);
        this.owner = owner;
    }

    /**
     * The timer task of a delayed task, cancelled with it.
     */
    public synchronized void setTimerTask(TimerTask timerTask) {
        mTimerTask = timerTask;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
