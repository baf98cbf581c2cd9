/*
 * Holds one process-wide YI13N tracker. initYI13NInstance creates it once from the given
 * properties and starts an asynchronous refresh; later calls only log and ignore their properties.
 * getYI13NInstance returns it, or throws IllegalStateException if it was never assigned, so
 * initialization has to come first.
 */
package com.yahoo.mobile.client.android.snoopy;

import android.app.Application;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NFactory;

import java.util.Properties;

/**
 * YI13N singleton class
 */
class YSNYI13NUtil {

    private static final String TAG = "YSNYI13NUtil";

    private static YI13N sInstance = null;

    static void initYI13NInstance(Application application, Properties yi13nProperties) throws Exception {
        if (sInstance == null) {
            sInstance = YI13NFactory.getConfiguredDefault(application, yi13nProperties);
            sInstance.forceRefreshAsync(new YI13N.CompletionCallback() {
                @Override
                public void onCompleted(int status) {
                    // Only status 0 is logged. Any other completion status is silently ignored.
                    if (status == 0) {
                        Log.d(TAG, "YI13N started successfully");
                    }
                }
            });
        } else {
            Log.d(TAG, "YI13N instance is already initialized");
        }
    }

    static YI13N getYI13NInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("YI13n is not initialized. Make sure Snoopy is initialized");
        } else {
            return sInstance;
        }
    }

}
