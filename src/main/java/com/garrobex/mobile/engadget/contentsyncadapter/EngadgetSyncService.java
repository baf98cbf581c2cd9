package com.garrobex.mobile.engadget.contentsyncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Define a Service that returns an IBinder for the
 * sync adapter class, allowing the sync adapter framework to call
 * onPerformSync().
 */
public class EngadgetSyncService extends Service {
    // Storage for an instance of the sync adapter
    private static EngadgetSyncAdapter sSyncAdapter = null;
    /**
     * Guards creation so only one adapter exists per process, even if onCreate runs more than
     * once.
     */
    private static final Object sSyncAdapterLock = new Object();

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // Uses the application context because the static adapter can outlive this service
                // instance.
                sSyncAdapter = new EngadgetSyncAdapter(getApplicationContext(), true);
            }
        }
    }
    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
