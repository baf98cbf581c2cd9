/*
 * Provides one process-wide ScheduledThreadPoolExecutor behind the ScheduledExecutorService
 * interface. Every submitted Runnable and Callable is wrapped so that an exception thrown by the
 * task is re-posted to the UI thread through UiThreadUtils.runOnUiThread instead of staying on a
 * pool thread. shutdown, shutdownNow and awaitTermination pass straight to the executor. stop
 * shuts the executor down and clears the singleton, so the next getInstance builds a new pool.
 * Each submit and schedule method rejects a null task with NullPointerException before wrapping
 * it.
 */
package com.yahoo.mobile.client.share.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Singleton Wrapper over a {@link java.util.concurrent.ScheduledThreadPoolExecutor}
 * NOTE: This implementation internally wraps the given Runnable and Callable types
 * to make uncaught exceptions visible in production code.
 *
 */
public class ThreadPoolExecutorSingleton implements ScheduledExecutorService {

    private static final String TAG = "ThreadPoolExecutorSingleton";
    private static final String THREADPOOL_PREFIX = TAG + "-ThreadPool";

    // Policy & Strategy constants
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With four processors this gives a core pool of five threads. A ScheduledThreadPoolExecutor
     * works with its core threads and an unbounded queue, so this is effectively the pool size.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1; // always have an extra thread waiting

    /**
     * Upper bound on how long stop blocks waiting for interrupted tasks to finish.
     */
    private static final long TERMINATION_TIMEOUT_MS = 500;

    // Singleton instance
    private static volatile ThreadPoolExecutorSingleton sInstance = null;

    /**
     * Each instance owns its own pool, built through NamedThreadFactory with THREADPOOL_PREFIX. An
     * instance created after stop therefore gets fresh threads.
     */
    private ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE,
            new NamedThreadFactory(THREADPOOL_PREFIX));

    /**
     * Singleton access
     * @return the only instance of this thread pool manager
     */
    public static ThreadPoolExecutorSingleton getInstance() {
        // Lazy initialization
        if (sInstance == null) {
            synchronized (ThreadPoolExecutorSingleton.class) {
                // Recheck under the class lock so that two threads racing past the first null
                // check create only one instance. The volatile field publishes it to threads that
                // take the fast path.
                if (sInstance == null) {
                    sInstance = new ThreadPoolExecutorSingleton();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stops all executor threads in a tolerant manner.
     */
    public void stop() {
        // Clearing sInstance under the class lock means a getInstance call that reaches its locked
        // recheck afterwards creates a new pool rather than returning this stopped one.
        synchronized (ThreadPoolExecutorSingleton.class) {
            if (sInstance != null) {
                // Interrupts running tasks and drops queued and delayed ones, which then never
                // run.
                mExecutor.shutdownNow();
                try {
                    mExecutor.awaitTermination(TERMINATION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // An interrupted wait is only logged; sInstance is still cleared below.
                    if (Log.sLogLevel < android.util.Log.ERROR) {
                        Log.e(TAG, "Error while stopping the thread pool", e);
                    }
                }
                sInstance = null;
            }
        }
    }

    /**
     * Getter
     * @return ThreadPoolExecutor underlying implementation
     */
    public ThreadPoolExecutor getThreadPoolExecutor() {
        // Work submitted directly to this executor skips the exception wrapping that the overrides
        // below apply.
        return mExecutor;
    }

    @Override
    public void shutdown() {
        mExecutor.shutdown();
    }

    @Override
    public void execute(Runnable command) {
        if (command == null)
            throw new NullPointerException("Runnable null");
        // The wrapper catches the task's exception, so the pool thread keeps running. The only
        // trace of the failure is the rethrow on the UI thread.
        mExecutor.execute(new ThrowingRunnable(command));
    }

    @Override
    public List<Runnable> shutdownNow() {
        return mExecutor.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return mExecutor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return mExecutor.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return mExecutor.awaitTermination(timeout, unit);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        if (task == null)
            throw new NullPointerException("Callable null");
        // ThrowingCallable rethrows after posting to the UI thread, so get on this Future still
        // raises ExecutionException.
        return mExecutor.submit(new ThrowingCallable<T>(task));
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        if (task == null)
            throw new NullPointerException("Runnable null");
        return mExecutor.submit(new ThrowingRunnable(task), result);
    }

    @Override
    public Future<?> submit(Runnable task) {
        if (task == null)
            throw new NullPointerException("Runnable null");
        // ThrowingRunnable swallows the task's exception on the pool thread, so this Future
        // completes normally and get returns null even when the task failed.
        return mExecutor.submit(new ThrowingRunnable(task));
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return mExecutor.invokeAll(toThrowingCallables(tasks));
    }

    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        // Wraps the tasks inline rather than calling toThrowingCallables. A null collection
        // therefore throws NullPointerException at tasks.size() here instead of becoming an empty
        // list.
        List<Callable<T>> throwingTasks = new ArrayList<Callable<T>>(tasks.size());
        for (Callable<T> task : tasks) {
            if (task == null)
                throw new NullPointerException("Callable null");
            throwingTasks.add(new ThrowingCallable<T>(task));
        }
        return mExecutor.invokeAll(throwingTasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return mExecutor.invokeAny(toThrowingCallables(tasks));
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return mExecutor.invokeAny(toThrowingCallables(tasks), timeout, unit);
    }

    @NonNull
    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        if (command == null)
            throw new NullPointerException("Runnable null");
        return mExecutor.schedule(new ThrowingRunnable(command), delay, unit);
    }

    @NonNull
    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        if (callable == null)
            throw new NullPointerException("Callable null");
        return mExecutor.schedule(new ThrowingCallable<V>(callable), delay, unit);
    }

    @NonNull
    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        if (command == null)
            throw new NullPointerException("Runnable null");
        // The wrapper swallows the exception, so one failing run does not cancel later runs.
        // ScheduledThreadPoolExecutor would suppress them if the exception escaped.
        return mExecutor.scheduleAtFixedRate(new ThrowingRunnable(command), initialDelay, period, unit);
    }

    @NonNull
    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        if (command == null)
            throw new NullPointerException("Runnable null");
        return mExecutor.scheduleWithFixedDelay(new ThrowingRunnable(command), initialDelay, delay, unit);
    }

    /**
     * Wraps a collection of callables in a way that uncaught exceptions will
     * be thrown on the UI thread.
     */
    @NonNull
    private <T> List<Callable<T>> toThrowingCallables(@Nullable Collection<? extends Callable<T>> tasks) {
        // A null collection yields an empty list. A null element throws before any task is handed
        // to the executor.
        List<Callable<T>> throwingTasks = tasks == null ? new ArrayList<Callable<T>>(0) : new ArrayList<Callable<T>>(tasks.size());
        if (tasks != null) {
            for (Callable<T> task : tasks) {
                if (task == null)
                    throw new NullPointerException("Callable null");
                throwingTasks.add(new ThrowingCallable<T>(task));
            }
        }
        return throwingTasks;
    }

    private class ThrowingRunnable implements Runnable {
        Runnable mRunnable;

        public ThrowingRunnable(@NonNull Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            try {
                // Only Exception is caught; an Error from the task propagates on the pool thread
                // as usual.
                mRunnable.run();
            } catch (Exception e) {
                UiThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main looper, this throws the task's own exception object,
                        // checked or not, so it surfaces as an uncaught exception on the UI thread
                        // with its original stack trace.
                        throw this.<RuntimeException>rethrow(e);
                    }

                    // Rethrows the original exception unchanged, bypassing checked exception rules
                    @SuppressWarnings("unchecked")
                    private <X extends Throwable> RuntimeException rethrow(Throwable thrown) throws X {
                        throw (X) thrown;
                    }
                });
            }
        }
    }

    private class ThrowingCallable<T> implements Callable<T> {
        private Callable<T> mCallable;

        public ThrowingCallable(@NonNull Callable<T> callable) {
            mCallable = callable;
        }

        @Override
        public T call() throws Exception {
            T retval = null;
            try {
                retval = mCallable.call();
            } catch (Exception e) {
                UiThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cause is wrapped here, while the task itself also passes it to its
                        // Future.
                        throw new RuntimeException(e);
                    }
                });
                throw e;
            }
            return retval;
        }
    }
}
