package com.flurry.android.impl.core.executor;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Tracking version of the FutureTask. Currently accepts Callables and Runnables.
 * <p>
 * Runnables will be held in a WeakReference called mRunnable. Callables will be
 * held as a WeakReference called mCallable.
 */
public class TrackedFutureTask<V> extends FutureTask<V> {

    /**
     * Only weak references, so these fields never keep the submitted task reachable. Exactly one
     * of the two is set at construction.
     */
    private final WeakReference<Callable<V>> mCallable;
    private final WeakReference<Runnable> mRunnable;
    
    /**
     * Creates a task that runs the given {@link Callable}.
     * @param callable An object that can be run by the {@link TrackedFutureTask}.
     */
    public TrackedFutureTask(Callable<V> callable) {
        super(callable);
        mCallable = new WeakReference<Callable<V>>(callable);
        // An empty reference rather than null, so getRunnable returns null instead of throwing.
        mRunnable = new WeakReference<Runnable>(null);
    }
    
    /**
     * Creates a task that runs the given {@link Runnable} and returns the given result.
     * @param runnable An object that can be run by the {@link TrackedFutureTask}.
     * @param result The result object for successful futures.
     */
    public TrackedFutureTask(Runnable runnable, V result) {
        super(runnable, result);
        mCallable = new WeakReference<Callable<V>>(null);
        mRunnable = new WeakReference<Runnable>(runnable);
    }
    
    /**
     * Null for a task built from a Runnable, or once the callable has been collected.
     */
    public Callable<V> getCallable() {
        return mCallable.get();
    }
    
    public Runnable getRunnable() {
        return mRunnable.get();
    }

}
