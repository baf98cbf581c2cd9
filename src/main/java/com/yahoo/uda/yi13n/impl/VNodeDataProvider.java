/*
 * Stores logging data as files in a directory chosen once per provider, and tells registered
 * observers whenever a file there is closed after writing. forceRefresh runs init, which picks the
 * directory (a per-process folder under the app's files directory in multi-process apps), creates
 * it and starts a YI13NFileObserver. That observer's close-after-write events come back through
 * onChanged and are fanned out to mObservers. JSON reads and writes, deletes, listing and the
 * sampling value all run as tasks handed to runAsync or runSync, reporting through callbacks or
 * return values. mDirPath is shared by the JSON and logging-file methods, with null meaning the
 * app's private files directory.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.internal.VNodeData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public class VNodeDataProvider extends ProviderBase implements
        Observer.onFileChanged {
    public static final String TAG = "VNodeDataProvider";

    private boolean mInitialized = false;
    /**
     * Held in a field for the provider's lifetime, because Android's FileObserver stops delivering
     * events once it is garbage collected.
     */
    private YI13NFileObserver mFileMonitor;
    /**
     * Directory for JSON and logging files; null means the app's private files directory. init may
     * replace it with a per-process folder, so calls made before init can use a different
     * directory than calls made after.
     */
    private String mDirPath;
    /**
     * Shared by all instances to draw new sampling values.
     */
    private static Random sRandom = new Random();

    public VNodeDataProvider(String category,
            QueueBase queue,
            Properties properties,
            Context context,
            String filePath) {
        super(category, queue, properties, context);
        mDirPath = filePath;
    }

    /**
     * The body runs only on the first call, so at most one watcher is started per provider; it is
     * invoked from the task queued by forceRefresh.
     */
    private void init() {
        if (!mInitialized) {
            String processName = getProcessName();
            String packageName = getPackageName(mContext);

            // A process name such as "pkg:remote" differs from the package name "pkg", so each
            // secondary process gets its own folder and watcher instead of sharing files with the
            // main process. If either name could not be read (empty), the directory is left as
            // given.
            if (!Utils.isEmpty(processName) && !Utils.isEmpty(packageName) && !processName.equals(packageName)) {
                Logger.d(TAG, "processName and packageName doesn't match. Must be a multi-process application");
                mDirPath = mContext.getFilesDir().getAbsolutePath() + File.separator + processName;
            }

            File loggingFileDir = mDirPath != null ? new File(mDirPath) :
                mContext.getFilesDir();

            // mkdirs also creates any missing parent folders.
            if (!loggingFileDir.exists()) {
                loggingFileDir.mkdirs();
            }

            Logger.d(TAG, "File repo created" + loggingFileDir.getAbsolutePath());

            mFileMonitor = new YI13NFileObserver(loggingFileDir.getAbsolutePath(), this);
            mFileMonitor.startWatching();

            mInitialized = true;
        }
    }

    @Override
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        // Initialization and the completion callback run inside the same queued task, so the
        // callback reports 0 only after init has finished, including when init was already done.
        runAsync(new Runnable() {

            @Override
            public void run() {
                init();
                if (callback != null) {
                    callback.onCompleted(0);
                }
            }

        });
    }

    @Override
    public void onChanged(final String fileName, final int event) {
        Logger.d(TAG, "Notification from YI13NFileObserver got");

        // Captured because inside the anonymous Runnable, this refers to the Runnable, not the
        // provider.
        final VNodeDataProvider provider = this;
        runAsync(new Runnable() {

            @Override
            public void run() {
                VNodeData vNodeData = new VNodeData(fileName, event);
                for (Observer.OnDataChangeObserver observer : mObservers) {
                    observer.onReceived(provider, vNodeData);
                }
            }

        });
    }

    protected void writeJsonToFile(final String fileName, final JSONObject json,
            final Callback.FileContentWriteCallback callback) {
        // Nothing is written for a null or empty object: the callback gets 0 right away on the
        // caller's thread, and any existing file is left as it was.
        if (json == null || json.length() == 0) {
            if (callback != null) {
                callback.onCompleted(0);
            }
            return;
        }

        runAsync( new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                boolean result = true;

                String exception ="";

                // With no directory set, openFileOutput writes to the app's private files
                // directory; otherwise the file is created in mDirPath. In both cases an existing
                // file is replaced, not appended to.
                try {
                    if (mDirPath == null) {
                        fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    } else {
                        File file = new File(mDirPath, fileName);
                        fos = new FileOutputStream(file);
                    }

                    fos.write(json.toString().getBytes("UTF-8"));
                } catch (FileNotFoundException e) {
                    Logger.e(TAG, "FileNotFoundException happened when we write json onto disk", e);
                    result = false;
                    exception = "FileNotFoundException";
                } catch (IOException e) {
                    Logger.e(TAG, "IOException happened when we write json onto disk", e);
                    result = false;
                    exception = "IOException";
                } catch (Exception e) {
                    Logger.e(TAG, "Error happened when we write json onto disk", e);
                    result = false;
                    exception = "Exception";
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            result = false;
                            exception = "Exception during final close";

                        }
                    }
                }

                Logger.d(TAG, "JSON has been written into file system " + fileName);
                // Callback codes: 0 for success, -1 for any exception from open, write or close.
                if (callback != null) {
                    if (result) {
                        callback.onCompleted(0);
                    } else {
                        callback.onCompleted(-1);
                    }
                }

                // Failures are also reported as an internal event carrying the file name (empty
                // string if none) and the exception kind.
                if (!result) {
                    PageParams pp = new PageParams();
                    pp.addPair("fileName", Utils.isEmpty(fileName) ? "" :
                            fileName);
                    pp.addPair("Exception", exception);
                    YI13NImpl.getInstance().logInternal("Write file failure", pp);
                }
            }
        });
    }

    protected void getJsonFromFile(final String fileName,
            final Callback.FileContentReadCallback callback) {

        runAsync( new Runnable() {

            @Override
            public void run() {
                FileInputStream fis = null;

                boolean errorFlag = false;
                String exception = "";
                JSONObject result = null;

                try {
                    if (mDirPath == null) {
                        fis = mContext.openFileInput(fileName);
                    } else {
                        File file = new File(mDirPath, fileName);
                        fis = new FileInputStream(file);
                    }

                    // The whole file is read into a buffer sized by available() and then parsed as
                    // UTF-8 JSON.
                    byte[] dataArray = new byte[fis.available()];
                    fis.read(dataArray, 0, dataArray.length);
                    fis.close();
                    result = new JSONObject(new String(dataArray, "UTF-8"));
                } catch (FileNotFoundException e) {
                    errorFlag = true;
                    Logger.e(TAG, "FileNotFoundException happened when we read json out", e);
                    exception = "FileNotFoundException";
                } catch (IOException e) {
                    errorFlag = true;
                    Logger.e(TAG, "IOException happened when we read json out", e);
                    exception = "IOException";
                } catch (Exception e) {
                    errorFlag = true;
                    Logger.e(TAG, "Error happened when we read json out", e);
                    exception = "Exception";
                } finally {
                     if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            errorFlag = true;
                            exception = "Exception during final close";
                        }
                    }
                }

                // On any failure, including malformed JSON, result stays null and the callback
                // gets -1; on success it gets 0 with the parsed object.
                if (callback != null) {
                    if (errorFlag) {
                        callback.onCompleted(-1, result);
                    } else {
                        callback.onCompleted(0, result);
                    }
                }

                if (errorFlag) {
                    PageParams pp = new PageParams();
                    pp.addPair("fileName", Utils.isEmpty(fileName) ? "" :
                        fileName);
                    pp.addPair("Exception", exception);
                    YI13NImpl.getInstance().logInternal("Read file failure", pp);
                } else {
                    Logger.d(TAG, "JSON has been read out from file system " + fileName);
                }
            }
        });
    }

    protected boolean removeFile(final String fileName) {
        // The one-element array lets the anonymous Runnable set a value that the method returns;
        // it only holds the deletion result if runSync has run the task before returning.
        final boolean[] resultWrapper = new boolean[1];

        runSync(new Runnable() {

            @Override
            public void run() {
                // Uses the same directory rule as the read and write methods; false means the file
                // was not deleted, for example because it did not exist.
                if (mDirPath == null) {
                    resultWrapper[0] = mContext.deleteFile(fileName);
                } else {
                    if (new File(mDirPath, fileName).delete())
                        resultWrapper[0] = true;
                    else
                        resultWrapper[0] = false;
                }
            }
        });

        return resultWrapper[0];
    }

    /**
     * Lists only names ending in ".YI13N" in the current logging directory; if the directory is
     * missing or unreadable, list returns null and the result is an empty list.
     */
    public List<String> lsLoggingFiles() {
        final List<String> result = new ArrayList<String>();
        runSync(new Runnable() {
            @Override
            public void run() {
                File loggingFileDir = mDirPath != null ? new File(mDirPath) : mContext
                        .getFilesDir();
                String[] files = loggingFileDir.list(sLoggingFileNameFilter);
                if (files != null) {
                    for (String file : files) {
                        result.add(file);
                    }
                }
            }
        });

        return result;
    }

    /**
     * Returns the stored sampling value in 0..100, creating one if needed. Example: a stored "42"
     * gives 42, while "150", "abc" or a missing file each produce a fresh random value, which is
     * then saved.
     */
    protected int getSamplingValue() {
        final int[] result = new int[1];

        runSync(new Runnable() {
            @Override
            public void run() {
                // Unlike the JSON files, the sampling file always lives in the app's private files
                // directory, whatever mDirPath is.
                String sValue = getValueFromFile("sampling");
                if (Utils.isEmpty(sValue)) {
                    result[0] = resetSamplingValue();
                } else {
                    try {
                        int value = Integer.parseInt(sValue);
                        if (value < 0 || value > 100) {
                            result[0] = resetSamplingValue();
                        } else {
                            result[0] = value;
                        }
                    } catch (Exception e) {
                        result[0] = resetSamplingValue();
                    }
                }
            }
        });

        return result[0];
    }

    /**
     * Returns the whole file as a UTF-8 string, or "" if it cannot be opened or read, which
     * getSamplingValue treats as no stored value.
     */
    private String getValueFromFile(String fileName) {
        String result = "";
        FileInputStream fis = null;

        try {
            fis = mContext.openFileInput(fileName);
            byte[] dataArray = new byte[fis.available()];
            fis.read(dataArray, 0, dataArray.length);
            fis.close();
            result = new String(dataArray, "UTF-8");
        } catch (FileNotFoundException e) {
            Logger.d(TAG, "Error happened when we try to get value from file. File not found : ", e);
        } catch (IOException e) {
            Logger.e(TAG, "Error happened when we try to get value from file. IO Error : ", e);
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get value from file", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.e(TAG, "Error happened when we try to close value file : ", e);
                }
            }
        }

        return result;
    }

    /**
     * Always writes to the app's private files directory, replacing the old content; failures are
     * only logged and never reported to the caller.
     */
    protected void writeValueToFile(final String fileName, final String value) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try { 
                    fos = mContext.openFileOutput(fileName,
                            Context.MODE_PRIVATE);
                    fos.write(value.getBytes("UTF-8"));
                    fos.close();
                } catch (FileNotFoundException e) {
                    Logger.e(TAG, "Error happened when we try to write value to file. File not found : ", e);
                } catch (IOException e) {
                    Logger.e(TAG, "Error happened when we try to write value to file. IO Error : ", e);
                } catch (Exception e) {
                    Logger.e(TAG, "Error happened when we try to write value to file", e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Logger.e(TAG, "Error happened when we try to close value file : ", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * nextInt(100) yields 0..99, so a new value is never 100, although 100 is accepted when read
     * back. The save is queued with runAsync, so the value is returned before it reaches disk.
     */
    private int resetSamplingValue() {
        int value = sRandom.nextInt(100);
        writeValueToFile("sampling", Integer.toString(value));

        return value;
    }

    /**
     * Reads /proc/<pid>/cmdline, whose first NUL-terminated field is the process name.
     */
    private String getProcessName() {
        StringBuilder sb = null;

        try {

            BufferedReader cmdlineReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"),
                    "iso-8859-1"));
            try {
                int c;
                sb = new StringBuilder();
                // read() returns 0 at the NUL terminator and -1 at end of file, so the loop stops
                // at either and keeps only the first field; ISO-8859-1 maps each byte to one char.
                while ((c = cmdlineReader.read()) > 0) {
                    sb.append((char) c);
                }
            } finally {
                cmdlineReader.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to getProcessName : ", e);
        }

        // Empty when the file could not be opened; if reading fails part way, the characters read
        // so far are returned.
        return sb == null? "" : sb.toString();
    }

    /**
     * Returns "" if the package lookup throws, which makes init skip the multi-process check.
     */
    private String getPackageName(Context context) {
        String packageName = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get app name : ", e);

        }
        return packageName;
    }

    /**
     * Selects logging files by their ".YI13N" suffix; matching is case-sensitive.
     */
    public static FilenameFilter sLoggingFileNameFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.endsWith(".YI13N");
        }
    };
}
