/*
 * Schedules two one-shot callbacks on a Handler, a soft timeout and a later or equal hard timeout,
 * both measured from start. The listener is read when each task runs, so a listener set after
 * start still takes effect. cancel removes both pending tasks. start does not cancel earlier
 * posts, so calling it twice queues each callback twice.
 */
package com.garrobex.mobile.sdk;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TimeoutTimer {
    @NonNull private final Handler handler;
    private final long softTimeout;
    private final long hardTimeout;
    @Nullable private TimeoutListener listener;

    @NonNull
    private final Runnable softTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onSoftTimeout();
            }
        }
    };

    @NonNull
    private final Runnable hardTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onHardTimeout();
            }
        }
    };

    public TimeoutTimer(final long softTimeout, final long hardTimeout, @NonNull Handler handler) {
        Preconditions.checkArgument(softTimeout >= 0, "Soft timeout can not be negative");
        Preconditions.checkArgument(hardTimeout >= 0, "Hard timeout can not be negative");
        // With equal values both tasks fire at the same delay; the soft task is posted first, so
        // the Handler runs it first.
        Preconditions.checkArgument(hardTimeout >= softTimeout, "Hard timeout can not be less then soft timeout");
        this.handler = handler;
        this.softTimeout = softTimeout;
        this.hardTimeout = hardTimeout;
    }

    public void cancel() {
        handler.removeCallbacks(softTimeoutTask);
        handler.removeCallbacks(hardTimeoutTask);
    }

    public void setListener(@NonNull TimeoutListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.postDelayed(softTimeoutTask, softTimeout);
        handler.postDelayed(hardTimeoutTask, hardTimeout);
    }

    public interface TimeoutListener {
        void onSoftTimeout();

        void onHardTimeout();
    }
}
