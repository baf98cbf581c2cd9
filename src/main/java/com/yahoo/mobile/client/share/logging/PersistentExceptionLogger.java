/*
 * Persists one exception's stack trace per named file in the app's internal files directory, and
 * later hands that text back once, deleting the file after reading. A single shared instance is
 * created lazily under double-checked locking and owns a single-thread executor. Both writes and
 * reads are submitted to that executor, so file operations run one at a time in submission order,
 * and a read submitted after a write sees that write. Results reach IReadFileListener
 * asynchronously on the executor's thread, not on the caller's thread.
 */
package com.yahoo.mobile.client.share.logging;

import android.content.Context;
import android.support.annotation.NonNull;

import com.yahoo.mobile.client.share.util.NamedThreadFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PersistentExceptionLogger is used to store exceptions to file and to read them. It uses a
 * separate serialized executor to maintain the sanity of the file contents. Clients are responsible
 * to send their own commands to the executor to serialize that part of the code.
 */
public class PersistentExceptionLogger {
    private static final String TAG = PersistentExceptionLogger.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PersistentExceptionLogger sInstance;
    // Serialized executor to ensure that the filesystem is used by one thread only at a time
    private ExecutorService mSerializedExecutor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("PersistentExceptionLogger_serial_threadpool"));
    private Context mAppContext;

    private PersistentExceptionLogger(Context context) {
        // Keeps the application context rather than the passed one, so the singleton does not hold
        // on to an activity; every file path is resolved against its files directory.
        this.mAppContext = context.getApplicationContext();
    }

    /**
     * Only the call that creates the instance uses its context; later calls ignore the argument.
     */
    public static PersistentExceptionLogger getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PersistentExceptionLogger.class) {
                if (sInstance == null) {
                    sInstance = new PersistentExceptionLogger(context);
                }
            }
        }
        return sInstance;
    }

    public void writeExceptionToFile(@NonNull final String logFileName,
                                     @NonNull final Exception exception) {
        mSerializedExecutor.submit(new Runnable() {
            @Override
            public void run() {
                File logFile = new File(mAppContext.getFilesDir(), logFileName);
                FileWriter writer = null;
                try {
                    // Opening with append set to false truncates earlier content, so the file
                    // holds only the most recent exception written under this name.
                    writer = new FileWriter(logFile, false);
                    final PrintWriter printWriter = new PrintWriter(writer);
                    exception.printStackTrace(printWriter);
                } catch (IOException e) {
                    Log.e(TAG, "writeExceptionToFile : error writing stack trace to file", e);
                } finally {
                    if (writer != null) {
                        try {
                            // The nested try makes close run even when flush throws; either
                            // failure is logged, not propagated.
                            try {
                                writer.flush();
                            } finally {
                                writer.close();
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "writeExceptionToFile : error closing the writer", e);
                        }
                    }
                }
            }
        });
    }

    public void readExceptionFromFile(@NonNull final String logFileName,
                                      @NonNull final IReadFileListener readFileListener) {
        mSerializedExecutor.submit(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                StringBuilder stringBuilder = new StringBuilder();
                File file = new File(mAppContext.getFilesDir(), logFileName);
                if (!file.exists()) {
                    Log.e(TAG, "readExceptionFromFile : no file to report or already reported");
                    // A missing file yields null to the listener, which tells "nothing stored"
                    // apart from an empty string.
                    readFileListener.onContentRead(null);
                } else {
                    try {
                        reader = new BufferedReader(new FileReader(file));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine strips line terminators, so each line is re-terminated with
                            // "\n"; a three-line trace comes back as three lines, each ending in a
                            // newline.
                            stringBuilder.append(line).append("\n");
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "readExceptionFromFile : error reading the reader", e);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                                // Deletion happens only after close succeeds, so each stored trace
                                // is reported once; if close throws, the file stays for a later
                                // read.
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "readExceptionFromFile : error closing the reader", e);
                            }
                        }
                    }
                    // Reached after any read outcome, so after an IOException the listener gets
                    // whatever lines were read before the failure, possibly an empty string.
                    readFileListener.onContentRead(stringBuilder.toString());
                }
            }
        });
    }

    /**
     * Callback for readExceptionFromFile: content is null when no file exists, otherwise the
     * file's text.
     */
    public interface IReadFileListener {
        void onContentRead(String content);
    }
}
