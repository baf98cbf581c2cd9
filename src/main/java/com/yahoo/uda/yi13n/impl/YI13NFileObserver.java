/*
 * Watches one directory with Android's FileObserver. For each event that names a file and whose
 * mask includes CLOSE_WRITE, it passes that relative file name and the full event mask to the
 * provider's onChanged.
 */
package com.yahoo.uda.yi13n.impl;

import android.os.FileObserver;

import com.yahoo.uda.yi13n.internal.Observer;

public class YI13NFileObserver extends FileObserver {
    public static final String TAG = "YI13NFileObserver";
    private String mFilePath;
    private Observer.onFileChanged mObserver;
    int test3;
    public YI13NFileObserver(String path, VNodeDataProvider observer) {
        super(path);
        mFilePath = path;
        mObserver = observer;
    }

    @Override
    public void onEvent(int event, String path) {
        if (path == null) {
            Logger.d(TAG, "path is empty");
        } else {
            StringBuilder sb = new StringBuilder();
            // Only CLOSE_WRITE is acted on, so opens, reads and writes still in progress are
            // dropped.
            if ((event & FileObserver.CLOSE_WRITE) != 0) {
                sb.append(mFilePath + "/" + path + " is written and closed\n");
                Logger.d(TAG, sb.toString());
                mObserver.onChanged(path, event);
            }
        }
    }
}
