/*
 * Actor-style task queue in which runnables become Tasks in the ready deque and refresh hands them
 * to onActive, which by default forwards them to the target queue. A serial queue keeps one active
 * task and advances only when cleanupTask clears it. For example, after runAsync(A) and
 * runAsync(B), A is active and B waits until A's done calls cleanupTask.
 */
package com.yahoo.actorkit;

import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

public class QueueImpl extends QueueBase {
    private final Deque<Task> ready = new LinkedList<>();
    private Task active;

    QueueImpl(String name, QueueBase target) { super(name, target, false); }

    QueueImpl(String name, QueueBase target, boolean concurrent) {
        super(name, target, concurrent);
    }

    protected void runSync(Runnable runnable) throws CancellationException {
        // A placeholder task waits in line, so the caller blocks until every task ahead of it has
        // finished.
        final Task dummy = new Task(this, NULL_RUNNABLE);
        synchronized(this) {
            ready.add(dummy);
            refresh();
        }
        if (syncFlush) {
            // Carry on with rest of synchronous flush chain
            for (QueueBase nextTarget = target; nextTarget != null;
                 nextTarget = nextTarget.target) {
                nextTarget.flush(dummy);
            }
        }
        // Only cancellation escapes; any other exception from get just repeats the wait.
        while (!dummy.isDone())
            try { dummy.get(); }
            catch (CancellationException ex) {
                throw ex;
            }
            catch (Exception ex) {}
        // The runnable runs on the calling thread; the default wrapRunnable returns false, so
        // wrapNextRunnable receives it.
        if (!wrapRunnable(runnable)) wrapNextRunnable(runnable);
        cleanupTask(dummy);
    }

    protected Future<Void> runAsync(Runnable runnable) {
        final Task task; 
        // A Task passed in as-is, such as one forwarded by another queue's onActive, keeps its own
        // owner and done behaviour.
        if (runnable instanceof Task) task = (Task)runnable;
        else task = new Task(this, runnable) {
                protected void done() { owner.cleanupTask(this); }
            };
        synchronized(this) {
            ready.add(task);
            refresh();
        }
        return task;
    }

    protected Future<Void> runAfter(final Runnable runnable, long delay) {
        // The target queue applies the delay.
        final Task task; 
        if (runnable instanceof Task) task = (Task)runnable;
        else task = new Task(this, runnable) {
                protected void done() { owner.cleanupTask(this); }
            };
        // Without a target the task is returned unscheduled.
        if (target != null) {
            Future<Void> future = target.runAfter(task, delay);
            assert future == task;
        }
        return task;
    }

    /// Default onActive implementation passes the task
    /// to its target. Subclasses should override to implement
    /// their own actions like running a task or batching tasks.
    protected boolean onActive(final Task task) {
        if (target != null) {
            Future<Void> future = target.runAsync(task);
            assert future == task;
        }
        return true;
    }

    protected boolean wrapRunnable(Runnable runnable) { return false; }

    protected void cleanupTask(Runnable runnable) {
        synchronized(this) {
            // Only the active task releases the slot; other finished tasks leave it untouched.
            if (active == runnable) active = null;
        }
        refresh();
    }

    private synchronized void refresh() {
        // Concurrent mode dispatches everything ready, while serial mode stops while a task is
        // active.
        if (concurrent) {
            while (ready.size() > 0) {
                Task task = ready.remove();
                // Tasks already done, such as cancelled ones, are dropped without dispatch.
                if (task.isDone()) continue;
                active = task;
                if (!onActive(task)) {
                    active = null;
                    // Putting the task back at the front keeps order until the next refresh.
                    ready.addFirst(task);
                    return;
                }
            }
        } else while (active == null && ready.size() > 0) {
            Task task = ready.remove();
            if (!task.isDone()) {
                active = task;
                if (!onActive(task)) {
                    active = null;
                    ready.addFirst(task);
                    return;
                }
            }
        }
    }
}
