/*
 * Makes the singleton, on first creation, the process-wide default uncaught exception handler and
 * remembers the one it replaced. Handlers registered here are held weakly. On a crash, each
 * registered handler runs first, then the replaced default, and anything they throw is swallowed.
 * destroyInstance puts the replaced default back.
 */
package com.flurry.android.impl.crash;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class FlurryCrashReporter {

	/**
	 * Weak keys let a handler drop out once nothing else references it; the values are always
	 * null, so the map acts as a set.
	 */
	private final Map<Thread.UncaughtExceptionHandler, Void> exceptionHandlerMap = new WeakHashMap<Thread.UncaughtExceptionHandler, Void>();

	private final Thread.UncaughtExceptionHandler defaultExceptionHandler;

	private static FlurryCrashReporter sInstance;

	private FlurryCrashReporter() {
		// May be null; kept so terminate can restore it.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
	}

	public static synchronized FlurryCrashReporter getInstance() {
		if (sInstance == null) {
			sInstance = new FlurryCrashReporter();
		}
		return sInstance;
	}

	public static synchronized void destroyInstance() {
		if (sInstance != null) {
			sInstance.terminate();
			sInstance = null;
		}
	}

	private void terminate() {
		Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
	}

	public void addExceptionHandler(final Thread.UncaughtExceptionHandler handler) {
		synchronized (exceptionHandlerMap) {
			exceptionHandlerMap.put(handler, null);
		}
	}

	public void removeExceptionHandler(final Thread.UncaughtExceptionHandler handler) {
		synchronized (exceptionHandlerMap) {
			exceptionHandlerMap.remove(handler);
		}
	}

	private void callUncaughtExceptionHandlers(Thread thread, Throwable ex) {
		Set<Thread.UncaughtExceptionHandler> handlerSet = getExceptionHandlerSet();
		for (Thread.UncaughtExceptionHandler handler : handlerSet) {
			try {
				// Throwables are caught so one failing handler cannot stop the others or the
				// default handler from running.
				handler.uncaughtException(thread, ex);
			} catch (Throwable ignore) {
			}
		}
	}

	// Returns a snapshot so handlers may be added or removed while iterating
	private Set<Thread.UncaughtExceptionHandler> getExceptionHandlerSet() {
		synchronized (exceptionHandlerMap) {
			return new HashSet<Thread.UncaughtExceptionHandler>(exceptionHandlerMap.keySet());
		}
	}

	private void callDefaultUncaughtExceptionHandler(Thread thread, Throwable ex) {
		if (defaultExceptionHandler != null) {
			try {
				defaultExceptionHandler.uncaughtException(thread, ex);
			} catch (Throwable ignore) {
			}
		}
	}

	private final class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// HashSet order is unspecified, so registered handlers run in no fixed order.
			callUncaughtExceptionHandlers(thread, ex);
			callDefaultUncaughtExceptionHandler(thread, ex);
		}

	}

}
