/*
 * Groups single-method listener interfaces that report when an asynchronous operation completes;
 * each receives an integer result code, and the location override and file read listeners also
 * receive a LocationData or the file content as a JSONObject.
 */
package com.yahoo.uda.yi13n.internal;

import org.json.JSONObject;

public interface Callback {
    public interface FlushCallback {
        public void onCompleted(int resultCode);
    }

    public interface ForceRefreshCallback {
        public void onCompleted(int resultCode);
    }

    public interface LocationDataForceOverrideCallback {
        public void onCompleted(int resultCode, LocationData data);
    }

    public interface FileDeleteCallback {
        public void onCompleted(int resultCode);
    }

    public interface FileContentWriteCallback {
        public void onCompleted(int resultCode);
    }

    public interface FileContentReadCallback {
        public void onCompleted(int resultCode, JSONObject fileContent);
    }
}
