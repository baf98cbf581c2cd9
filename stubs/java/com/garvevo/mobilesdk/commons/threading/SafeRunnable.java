/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: a Runnable whose failure is
 * logged instead of ending the thread it runs on.
 */
package com.garvevo.mobilesdk.commons.threading;

import android.util.Log;

public abstract class SafeRunnable implements Runnable {

    public abstract void safeRun();

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (RuntimeException e) {
            Log.e("SafeRunnable", "Task failed", e);
        }
    }
}
