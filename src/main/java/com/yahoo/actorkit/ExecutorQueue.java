/*
 * A concurrent queue that hands each activated task to an Executor rather than to a target queue.
 * It also schedules delayed tasks on one process-wide daemon Timer, which later feeds them back
 * through the owning queue.
 */
package com.yahoo.actorkit;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorQueue extends Queue {
    Executor executor;

    public ExecutorQueue(String name, int maxThreads) {
        // Builds a pool with 8 core threads, a one-second keep-alive and a bounded queue of
        // 4×maxThreads; maxThreads 10 gives 40 slots. ThreadPoolExecutor throws
        // IllegalArgumentException when maxThreads is below 8.
        this(new ThreadPoolExecutor(8, maxThreads, 1000, 
                TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(maxThreads*4)), name);
    }

    public ExecutorQueue(Executor executor, String name) {
        super(name, null, true);
        this.executor = executor;
    }

    protected synchronized boolean onActive(final Task task) {
        // A rejected execute returns false, so refresh puts the task back at the front of ready
        // and waits.
        try { executor.execute(task); return true; }
        catch (Exception ex) { return false; }
    }

    private static Timer timer = new Timer("ExecutorQueue Global Timer", true);

    public Future<Void> runAfter(final Runnable runnable, long delay) {
        final Task queuedTask; 
        if (runnable instanceof Task) queuedTask = (Task)runnable;
        else queuedTask = new Task(this, runnable);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // When the delay expires, the task enters its owner's ready deque like any
                // asynchronous task.
                queuedTask.owner.runAsync(queuedTask);
            }
        };
        queuedTask.setTimerTask(timerTask);
        timer.schedule(timerTask, delay);
        return queuedTask;
    }
}
