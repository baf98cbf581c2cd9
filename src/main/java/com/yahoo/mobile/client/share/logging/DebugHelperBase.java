/*
 * Gathers diagnostic data: a logcat dump optionally filtered by a regex, copies of app databases,
 * and the in-memory log buffer combined with a recent on-disk log file. getDebugFilePath supplies
 * a Debug folder under the app data folder, falling back to the external files directory, and
 * copyDatabase writes into whatever directory it is given. The buffer readers take Log's buffer,
 * then look for the package's .log file in Log's log directory and put its contents first only if
 * it changed within the last 60 minutes. Failures are logged and turned into empty, null or
 * unchanged results rather than thrown.
 */
package com.yahoo.mobile.client.share.logging;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yahoo.mobile.client.share.apps.ApplicationCore;
import com.yahoo.mobile.client.share.storage.FileStorage;
import com.yahoo.mobile.client.share.util.FileHelper;
import com.yahoo.mobile.client.share.util.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has utilities to classes that help debugging.
 */
public class DebugHelperBase {

    protected static final String TAG = "DebugHelper";

    /**
     * Inserted between log-file text and buffer logs in the String form only; no newline is added
     * around it, so it joins the last file line directly if the file has no trailing newline.
     */
    private static final String FILE_BUFFER_SEPERATOR = "-------------End of Crash. Log Buffer Contents-------------";

    /**
     * Age limit for the on-disk log file; 60 minutes becomes 3,600,000 ms through TimeUnit.
     */
    private static final int LOG_FILE_TIME_AFTER_CRASH_MIN = 60;


    public static String getFilteredLogString(Pattern matcherPattern) {
        // -d dumps the current log and exits instead of streaming, so the read loop ends;
        // threadtime adds date, time, pid and tid to every line.
        String[] cmd = { "logcat", "-d", "-v", "threadtime" };
        BufferedReader reader = null;

        try {
            StringBuilder s = new StringBuilder();
            Process process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));

            // Read stdout, keeping only the lines that match the filter (if any)
            s.append("Log snapshot saved on " + new Date().toString() + "\n");
            s.append("--stdin--\n");
            String buffer;

            while ((buffer = reader.readLine()) != null) {
                Matcher matcher = null;
                if(matcherPattern != null) {
                    matcher = matcherPattern.matcher(buffer);
                }

                // matches() requires the whole line to match, so keeping lines that contain a tag
                // needs a pattern such as ".*DebugHelper.*"; with a null pattern every line is
                // kept.
                if(matcher == null || matcher.matches()) {
                    s.append(buffer);
                    s.append("\n");
                }
            }

            // Closed here because the variable is reassigned next; the finally block only closes
            // whichever reader is current when the method exits.
            reader.close();

            // Then read all of stderr
            reader = new BufferedReader(new InputStreamReader(process.getErrorStream(), Charset.defaultCharset()));

            // Lines from stderr are appended without applying the filter.
            s.append("--stderr--\n");
            while ((buffer = reader.readLine()) != null) {
                s.append(buffer);
                s.append("\n");
            }

            return s.toString();
        } catch (IOException e) {
            if(Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error getting filtered log string.", e);
            }

            // Any I/O failure discards the partial output and yields an empty string, not null.
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                    // Ignore
                }
            }
        }
    }

    public static String getLogString() {
        return getFilteredLogString(null);
    }

    @SuppressFBWarnings(value = "OBL_UNSATISFIED_OBLIGATION_EXCEPTION_EDGE", justification ="Stream closure is handled bu writeStreamTo")
    protected static void copyDatabase(Context pContext, String pDBName, String pToPath) {
        if(pContext == null) {
            Log.e(TAG, "Context is null in copyDatabase");
            return;
        }

        // Copy databases to debug path
        File lF = pContext.getDatabasePath(pDBName);
        FileInputStream lFis = null;
        FileOutputStream lFos = null;
        try {
            // Source is the path from getDatabasePath; a missing database raises
            // FileNotFoundException, which is logged, and nothing is written.
            lFis = new FileInputStream(lF);
            // Target is pToPath + "/" + pDBName; the target directory must already exist, as
            // nothing here creates it.
            lFos = new FileOutputStream(new File(pToPath + "/" + pDBName));
            FileHelper.writeStreamTo(lFis, lFos, true);
        } catch (FileNotFoundException e) {
            if(Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error copying DB to debug path.", e);
            }
        } catch (IOException e) {
            if(Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error copying DB to debug path.", e);
            }
        }
    }

    @Nullable
    public static String getDebugFilePath(@NonNull Context appContext) {
        String pathname = null;

        if(appContext == null) {
            Log.e(TAG, "Context is null in getDebugFilePath");
            return pathname;
        }

        File dir = new File(FileStorage.getYahooAppDataFolder(appContext), "Debug");
        boolean success = dir.exists();
        // mkdirs is attempted only when the folder is missing, so success means the folder exists
        // afterwards.
        if (!success) {
            //directory does not exist, let's create it
            success = dir.mkdirs();
        }

        if (success) {
            pathname = dir.toString();
        } else {
            // On failure, fall back to app-specific external files folder
            File appDir = appContext.getExternalFilesDir(null);
            // Stays null when the external files directory is also unavailable, for example when
            // external storage is not mounted.
            if(appDir != null) {
                pathname = appDir.getPath();
            }
        }

        return pathname;
    }

    /**
     * Get the logs from the buffer (as a string).
     * If the package's log file was modified in the last 60 minutes, its content is put
     * before the buffer logs, followed by FILE_BUFFER_SEPERATOR.
     */
    public static String getLogsFromMemoryBuffer(ApplicationCore context) {
        String logs = null;
        if (context == null) {
            Log.e(TAG, "Context is null in getLogsFromMemoryBuffer");
        } else {
            if (Log.getLogBuffer() != null) {
                logs = Log.getLogBuffer().readLogs();
            }
            // The file is named after the package: a package a.b.c gives a.b.c.log in Log's log
            // directory.
            File logFile = new File(Log.getLogFileDirectory().getAbsolutePath() + File.separatorChar +context.getPackageName() + ".log");
            if (logFile.exists()) {
                long crashLogFileTimeLimitInMs = TimeUnit.MINUTES.toMillis(LOG_FILE_TIME_AFTER_CRASH_MIN);
                // For example, a file modified 59 minutes ago gives 3,540,000 ms, below 3,600,000,
                // so it is prepended; at exactly 60 minutes or older it is skipped. The file is
                // read even when the buffer is null.
                if (System.currentTimeMillis() - logFile.lastModified() < crashLogFileTimeLimitInMs) {
                    logs = prependLogFileContentToString(logFile, logs);
                }
            }
        }
        return logs;
    }

    private static String prependLogFileContentToString(File logFile, String logs) {
        String logFileContents = null;
        String exceptionAndLogs;
        // A null buffer is treated as empty, so the result can still be the file contents plus the
        // separator.
        if (logs == null) {
            logs = "";
        }
        try {
            logFileContents = FileHelper.readStreamAsUtf8String(new FileInputStream(logFile), true);
        } catch (FileNotFoundException exception) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Could Not Find Crash  File", exception);
            }
        } catch (IOException exception) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error Reading Crash File Contents", exception);
            }
        }
        if (logFileContents != null) {
            exceptionAndLogs = new StringBuilder(logFileContents)
                    .append(FILE_BUFFER_SEPERATOR)
                    .append(logs)
                    .toString();
        } else {
            // If reading failed, the buffer logs come back alone, and a null buffer comes back as
            // "" rather than null.
            exceptionAndLogs = logs;
        }
        return exceptionAndLogs;
    }

    /**
     * Get the logs from the buffer (as byte[]).
     * If the package's log file was modified in the last 60 minutes and the buffer has logs,
     * the file's content is put before the buffer logs.
     */
    public static byte[] getLogBytesFromMemoryBuffer(ApplicationCore context) {
        byte[] logs = null;
        if (context == null) {
            Log.e(TAG, "Context is null in getLogBytesFromMemoryBuffer");
        } else {
            if (Log.getLogBuffer() != null) {
                logs = Log.getLogBuffer().readLogBytes();
            }
            File logFile = new File(Log.getLogFileDirectory().getAbsolutePath() + File.separatorChar +context.getPackageName() + ".log");
            if (logFile.exists()) {
                long crashLogFileTimeLimitInMs = TimeUnit.MINUTES.toMillis(LOG_FILE_TIME_AFTER_CRASH_MIN);
                if (System.currentTimeMillis() - logFile.lastModified() < crashLogFileTimeLimitInMs) {
                    logs= prependLogFileContentToByteLogs(logFile, logs);
                }
            }
        }
        return logs;
    }

    private static byte[] prependLogFileContentToByteLogs(File logFile, byte[] logs) {
        // Unlike the String form, a null buffer returns null without reading the file, so the file
        // contents are never returned on their own.
        if (logs == null) {
            logs = null;
        } else {
            try {
                InputStream logFileStream = new FileInputStream(logFile);
                // available() is passed as the expected length; for a local file this is normally
                // its full size.
                byte[] logFileContents = FileHelper.readStreamAsByteArray(logFileStream, logFileStream.available(), true);
                // An empty file leaves the buffer bytes unchanged; no separator is written between
                // the file bytes and the buffer bytes.
                if (!Util.isEmpty(logFileContents)) {
                    ByteArrayOutputStream exceptionAndLogs = new ByteArrayOutputStream();
                    exceptionAndLogs.write(logFileContents);
                    exceptionAndLogs.write(logs);
                    logs = exceptionAndLogs.toByteArray();
                }
            } catch (IOException exception) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Error Reading Crash File Contents", exception);
                }
                // A read error also drops the buffer logs and returns null.
                logs = null;
            }
        }
        return logs;
    }
}
