package com.yahoo.mobile.client.share.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Simple logger class that wraps {@link android.util.Log} so that the log level is configurable.
 * Methods taking a Throwable log its stack trace.
 * Messages are sent out as a single string built with a StringBuilder.
 */
public class Log {
    /**
     * Levels compare numerically: a message is output when sLogLevel is at or below its level, so
     * lower values log more.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;
    /**
     * ALL is below VERBOSE, so setLogLevel(ALL) passes every level check.
     */
    public static final int ALL = 0;

    public static final String PREFS_ID_DEBUG_LOGS = "pref_DebugLogs";
    /**
     * With a count of 1, FileHandler keeps a single file and no numbered generations.
     */
    private static final int MAX_LOGS = 1; // Roll 1 log files
    public static final String LOG_FILE_EXTENSION = ".log";
    /**
     * FileHandler keeps "<log path>.lck" beside the log file while it holds the file open. output
     * rebuilds this name to remove it after a failed open.
     */
    private static final String LOCK_FILE_EXTENSION = ".lck";

    private static Context sAppContext;
    private static boolean sFileLoggingEnabled = false;
    /**
     * Used as FileHandler's byte limit. R.integer.LOG_FILE_MAX_SIZE replaces it when resources
     * exist.
     */
    private static int sLogFileSize = 250000;
    /**
     * Initialize replaces this with the package name. It names the log file as <files
     * dir>/<appId>.log.
     */
    private static String sAppId = "com.yahoo.yapps.log";
    /**
     * Passed as FileHandler's append flag, so existing log content is kept when the file is
     * reopened.
     */
    private static boolean mAppend = true;
    private static File sLogFileDirectory = null;
    private static LoggingFIFOBuffer sLogBuffer = null;
    /**
     * Opened lazily in output under FILE_LOGGING and then kept open. Null means not opened yet, or
     * the last attempt failed.
     */
    private static volatile FileHandler sLogFile = null;
    private static Object FILE_LOGGING = new Object();
    private static boolean sShowThreadInfo = false;

    private static final String TAG = "Log";
    /**
     * Stays WARN until Initialize reads resources. It is written from the calling thread, the
     * thread pool and the preference listener.
     */
    public static int sLogLevel = WARN;

    /**
     * Sets the log level based on user preferences primitive
     * @param sp Provide valid {@link SharedPreferences}
     */
    private static void initLogLevelFromSharedPrefs(final SharedPreferences sp) {
        // The flag is stored as a string. The "false" default makes a missing preference fall back
        // to the resource level.
        final String debugLogsEnabledStringValue = sp.getString(PREFS_ID_DEBUG_LOGS, Boolean.toString(false));
        refreshStaticLogLevel(debugLogsEnabledStringValue);
    }

    private static void refreshStaticLogLevel(final String debugLogsEnabledStringValue) {
        // Boolean.valueOf accepts "true" in any case, and anything else counts as false. In that
        // case the level comes from R.integer.DEBUG_LEVEL, which needs sAppContext and so is only
        // valid after Initialize. Without resources, the level is left unchanged.
        if (Boolean.valueOf(debugLogsEnabledStringValue)) {
            sLogLevel = DEBUG;
        } else {
            final Resources res = sAppContext.getResources();
            if (res != null) {
                sLogLevel = res.getInteger(R.integer.DEBUG_LEVEL);
            }
        }
    }

    // Register to be notified when the "Debug Settings" option changes in shared preferences.
    private final static SharedPreferences.OnSharedPreferenceChangeListener PREFS_LISTENER =
        new SharedPreferences.OnSharedPreferenceChangeListener() {
            // Held in a static final field because SharedPreferences keeps its listeners only
            // weakly. Without another reference the listener could be collected and stop receiving
            // changes.
            public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
                if (!Util.isEmpty(key) && PREFS_ID_DEBUG_LOGS.equals(key) && prefs != null) {
                    // Pick up the new value for the debug setting.
                    initLogLevelFromSharedPrefs(prefs);
                    if (sLogLevel <= DEBUG) {
                        d(TAG, "NEW LOG LEVEL = " + sLogLevel);
                    }
                }
            }
        };

    /**
     * @param context Initialize the logger class, que up a background to read the shared
     * preference and register on shared preference changed listener.
     */
    public static void Initialize(final Context context) {
        Thread.UncaughtExceptionHandler oldHandler;

        // Grab a reference to the application context
        sAppContext = context.getApplicationContext();
        sAppId = sAppContext.getPackageName();

        // Sync up log level with resources, if available
        final Resources res = sAppContext.getResources();
        if (res != null){
            // The memory buffer capacity reuses the file size limit. LoggingFIFOBuffer clamps it
            // to at most 1048576 and substitutes 262144 for anything below 1024.
            sLogBuffer = new LoggingFIFOBuffer(res.getInteger(R.integer.LOG_FILE_MAX_SIZE));
            sLogLevel = res.getInteger(R.integer.DEBUG_LEVEL);
            // This flag alone writes nothing. initFileLogging must also set a directory.
            sFileLoggingEnabled = res.getBoolean(R.bool.FILE_LOGGING_ENABLED);
            sLogFileSize = res.getInteger(R.integer.LOG_FILE_MAX_SIZE);
        }else{
            // No resources available for some reason? Assume ERROR level logging but keep default log file size
            sLogBuffer = new LoggingFIFOBuffer(sLogFileSize);
            // Without resources, sFileLoggingEnabled keeps its current value, which is false
            // unless set earlier.
            sLogLevel = ERROR;
        }

        // Let's grab the persistent log-level from shared preferences
        ThreadPoolExecutorSingleton.getInstance().execute(new Runnable() {
            @Override public void run() {
                // Snag the initial setting
                final SharedPreferences sp =
                        sAppContext.getSharedPreferences(Util.getSharedPrefsId(sAppContext), Context.MODE_PRIVATE);
                // The listener is registered before the initial read, so a change made in between
                // is still picked up.
                if (sp != null) {
                    sp.registerOnSharedPreferenceChangeListener(PREFS_LISTENER);
                    initLogLevelFromSharedPrefs(sp);
                }
            }
        });

        // Log uncaught exceptions
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Each call to Initialize wraps whatever handler is current at that moment.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override public void uncaughtException(Thread thread, Throwable e) {
                // Uses wtf so crash traces are recorded at any sLogLevel, also into the in-memory
                // buffer and, when enabled, the log file. The previous handler then runs so normal
                // crash handling still happens.
                wtf((thread.getName() + "-" + thread.getId()), "UNCAUGHT EXCEPTION", e);
                oldHandler.uncaughtException(thread, e);
            }
        });

        // Reflects the resource level only, because the preference read may not have run yet.
        if (sLogLevel <= DEBUG) {
            d(TAG, "Initialize: sLogLevel=" + sLogLevel);
        }
    }

    /**
     * @return returns the current log level for public usage
     */
    public static int getLogLevel() {
        return sLogLevel;
    }

    /**
     * Set the log level
     * @param level Log level need to be used for logging
     */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    /**
     * Display the thread id and name if the value is true
     * @param value If value is true it displays thread info in log
     */
    public static void showThreadInfo(boolean value) {
        sShowThreadInfo = value;
    }

    /**
     * Set the file log directory.
     * @param context Method makes sure see that you enable file logging to start logging
     * to above directory
     */
    public static void initFileLogging(Context context) {
        // set the log file directory
        if (context != null && sLogFileDirectory == null) {
            // Only the first non-null context sets the directory, and later calls keep it. Until
            // then, nothing is written to a file.
            sLogFileDirectory = context.getFilesDir();
        }
    }

    /**
     * This method logs message at VERBOSE level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message to be logged.
     */
    public static void v(String tag, String msg) {
        if (sLogLevel <= VERBOSE) {
            // Create and publish the log message.
            output(VERBOSE, tag, msg);
        }
    }

    /**
     * Get the in memory log buffer
     */
    public static LoggingFIFOBuffer getLogBuffer() {
        return sLogBuffer;
    }

    /**
     * Get the file log directory
     */
    public static File getLogFileDirectory() {
        return sLogFileDirectory;
    }

    /**
     * This method logs message at VERBOSE level.
     * @param tag Adds the tag to name of one logging message
     * @param tr Message to be logged.
     */
    public static void v(String tag, Throwable tr) {
        // The level is checked before the stack trace string is built, so disabled levels skip
        // that work.
        if (sLogLevel <= VERBOSE) {
            v(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method logs message at VERBOSE level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     * @param tr Error message to be logged.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (sLogLevel <= VERBOSE) {
            // The message and trace are joined by a newline into one message, so they remain a
            // single entry in logcat, the buffer and the file.
            v(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method logs message at DEBUG level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     */
    public static void d(String tag, String msg) {
        if (sLogLevel <= DEBUG) {
            // Create and publish the log message.
            output(DEBUG, tag, msg);
        }
    }

    /**
     * This method logs message at DEBUG level.
     * @param tag Adds the tag to name of one logging message
     * @param tr Exception that needs to be logged
     */
    public static void d(String tag, Throwable tr) {
        if (sLogLevel <= DEBUG) {
            d(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method logs message at DEBUG level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     * @param tr Exception that needs to be logged with the message
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (sLogLevel <= DEBUG) {
            d(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method logs message at INFO level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     */
    public static void i(String tag, String msg) {
        if (sLogLevel <= INFO) {
            // Create and publish the log message.
            output(INFO, tag, msg);
        }
    }

    /**
     * This method logs message at INFO level.
     * @param tag Adds the tag to name of one logging message
     * @param tr Exception that needs to be logged
     */
    public static void i(String tag, Throwable tr) {
        if (sLogLevel <= INFO) {
            i(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method logs message at INFO level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     * @param tr Exception that needs to be logged with the message
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (sLogLevel <= INFO) {
            i(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method logs message at WARN level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     */
    public static void w(String tag, String msg) {
        if (sLogLevel <= WARN) {
            // Create and publish the log message.
            output(WARN, tag, msg);
        }
    }

    /**
     * This method logs message at WARN level.
     * @param tag Adds the tag to name of one logging message
     * @param tr Exception that needs to be logged
     */
    public static void w(String tag, Throwable tr) {
        if (sLogLevel <= WARN) {
            w(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method logs message at WARN level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     * @param tr Exception that needs to be logged with the message
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (sLogLevel <= WARN) {
            w(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method logs message at ERROR level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     */
    public static void e(String tag, String msg) {
        if (sLogLevel <= ERROR) {
            // Create and publish the log message.
            output(ERROR, tag, msg);
        }
    }

    /**
     * This method logs message at ERROR level.
     * @param tag Adds the tag to name of one logging message
     * @param tr Exception that needs to be logged
     */
    public static void e(String tag, Throwable tr) {
        if (sLogLevel <= ERROR) {
            e(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method logs message at ERROR level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     * @param tr Exception that needs to be logged with the message
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (sLogLevel <= ERROR) {
            e(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    /**
     * This method always logs the message at ERROR level, regardless of the log level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     */
    public static void wtf(String tag, String msg) {
        // Always output these messages.
        output(ERROR, tag, msg);
    }

    /**
     * This method always logs the message at ERROR level, regardless of the log level.
     * @param tag Adds the tag to name of one logging message
     * @param tr Exception that needs to be logged
     */
    public static void wtf(String tag, Throwable tr) {
        wtf(tag, android.util.Log.getStackTraceString(tr));
    }

    /**
     * This method always logs the message at ERROR level, regardless of the log level.
     * @param tag Adds the tag to name of one logging message
     * @param msg Message that needs to be logged
     * @param tr Exception that needs to be logged with message
     */
    public static void wtf(String tag, String msg, Throwable tr) {
        wtf(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    /**
     * This method logs message given level.
     * @param priority Level at which want to log the message
     * @param tag String to prepend to the message
     * @param msg The message that needs to be logged
     */
    public static int println(int priority, String tag, String msg) {
        // Always output messages
        return output(priority, tag, msg);
    }

    /**
     * This method logs message at DEBUG level.
     * @param pTag Adds the tag to name of one logging message
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void d(String pTag, Object... pMessage) {
        // Arguments are concatenated only after the level check, so their toString is skipped when
        // the level is disabled.
        if (sLogLevel <= DEBUG) {
            d(pTag, buildString(pMessage));
        }
    }

    /**
     * This method logs message at DEBUG level.
     * @param pTag Adds the tag to name of one logging message
     * @param pThrowable To be logged
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void d(String pTag, Throwable pThrowable, Object... pMessage) {
        if (sLogLevel <= DEBUG) {
            d(pTag, buildString(pMessage), pThrowable);
        }
    }

    /**
     * This method logs message at INFO level.
     * @param pTag Adds the tag to name of one logging message
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void i(String pTag, Object... pMessage) {
        if (sLogLevel <= INFO) {
            i(pTag, buildString(pMessage));
        }
    }

    /**
     * This method logs message at INFO level.
     * @param pTag Adds the tag to name of one logging message
     * @param pThrowable To be logged
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void i(String pTag, Throwable pThrowable, Object... pMessage) {
        if (sLogLevel <= INFO) {
            i(pTag, buildString(pMessage), pThrowable);
        }
    }

    /**
     * This method logs message at ERROR level.
     * @param pTag Adds the tag to name of one logging message
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void e(String pTag, Object... pMessage) {
        if (sLogLevel <= ERROR) {
            e(pTag, buildString(pMessage));
        }
    }

    /**
     * This method logs message at ERROR level.
     * @param pTag Adds the tag to name of one logging message
     * @param pThrowable To be logged
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void e(String pTag, Throwable pThrowable, Object... pMessage) {
        if (sLogLevel <= ERROR) {
            e(pTag, buildString(pMessage), pThrowable);
        }
    }

    /**
     * This method logs message at VERBOSE level.
     * @param pTag Adds the tag to name of one logging message
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void v(String pTag, Object... pMessage) {
        if (sLogLevel <= VERBOSE) {
            v(pTag, buildString(pMessage));
        }
    }

    /**
     * This method logs message at VERBOSE level.
     * @param pTag Adds the tag to name of one logging message
     * @param pThrowable To be logged
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void v(String pTag, Throwable pThrowable, Object... pMessage) {
        if (sLogLevel <= VERBOSE) {
            v(pTag, buildString(pMessage), pThrowable);
        }
    }

    /**
     * This method logs message at WARNING level.
     * @param pTag Adds the tag to name of one logging message
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void w(String pTag, Object... pMessage) {
        if (sLogLevel <= WARN) {
            w(pTag, buildString(pMessage));
        }
    }

    /**
     * This method logs message at WARNING level.
     * @param pTag Adds the tag to name of one logging message
     * @param pThrowable To be logged
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static void w(String pTag, Throwable pThrowable, Object... pMessage) {
        if (sLogLevel <= WARN) {
            w(pTag, buildString(pMessage), pThrowable);
        }
    }

    /**
     * This method get the stack trace string of {@link Throwable} parameter passed to it
     * @param pThrowable To be logged
     * @return String representation of stack trace
     */
    public static String getStackTraceString(final Throwable pThrowable) {
        return android.util.Log.getStackTraceString(pThrowable);
    }

    /**
     * This method tells if if log priority can be logged via android. log.
     * @param pTag Adds the tag to name of one logging message
     * @param pLevel The priority/type of this log message
     * @return True if logging
     */
    public static boolean isLoggable(final String pTag, final int pLevel) {
        // Checks Android's per-tag setting, not sLogLevel, so the answer can differ from what this
        // class outputs.
        return android.util.Log.isLoggable(pTag, pLevel);
    }

    /**
     * Logs the message at the given priority, regardless of the log level.
     * If you wish to log at DEBUG use {@link Log#d(String, Object...)} instead.
     * @param pPriority The priority/type of this log message
     * @param pTag Adds the tag to name of one logging message
     * @param pMessage Message that needs to be logged
     */
    @Deprecated
    public static int println(final int pPriority, final String pTag, final Object... pMessage) {
        // Ignores sLogLevel, like println(int, String, String).
        return println(pPriority, pTag, buildString(pMessage));
    }

    private static String buildString(final Object[] pMessages) {
        final StringBuilder lMessageBuilder = new StringBuilder();

        if (sShowThreadInfo) {
            lMessageBuilder.append(Thread.currentThread().getId())
                .append(',')
                .append(Thread.currentThread().getName())
                .append(' ');
        }

        // A null array yields only the optional thread prefix. Null elements print as "null", and
        // elements are joined with no separator, e.g. {"a", 1, null} gives "a1null".
        if (null != pMessages) {
            for (int i = 0; i < pMessages.length; i++) {
                lMessageBuilder.append(
                        null != pMessages[i]
                                ? pMessages[i].toString()
                                : "null"
                );
            }
        }

        return lMessageBuilder.toString();
    }

    private static int output(int pPriority, String pTag, String pMessage) {
        // The buffer gets the raw message and adds its own thread, pid, level and tag.
        // sShowThreadInfo does not affect it.
        inMemoryLogging(pPriority, pTag, pMessage);

        final int lMessageLen = pMessage.length();

        // The 20 extra chars leave room for the optional "<id>,<name> " prefix.
        final StringBuilder logMsgBuilder = new StringBuilder(20 + lMessageLen);

        // Only display the info if the flag was set so
        if (sShowThreadInfo) {
            logMsgBuilder.append(Thread.currentThread().getId())
                .append(',')
                .append(Thread.currentThread().getName())
                .append(' ');
        }

        logMsgBuilder.append(pMessage);

        // Skip file logging unless it is enabled and a directory was set
        if (sFileLoggingEnabled && sLogFileDirectory != null) {
            // This lock covers opening, publishing and flushing. Concurrent callers therefore open
            // one handler, lines do not interleave, and LogTimestampFormatter's SimpleDateFormat
            // is used by one thread at a time.
            synchronized(FILE_LOGGING) {
                // Opened on first use. After a failure, each later call tries again.
                if (sLogFile == null) {
                    try {
                        sLogFile = new FileHandler(
                                sLogFileDirectory.getAbsolutePath() + File.separatorChar + sAppId + LOG_FILE_EXTENSION,
                                sLogFileSize, MAX_LOGS, mAppend);
                        sLogFile.setLevel(Level.ALL);
                        sLogFile.setFormatter(new LogTimestampFormatter());
                    } catch (IOException exception) {
                        android.util.Log.e(TAG, "Failed to create log output file", exception);

                        // cleanup on IOException
                        StringBuilder lckDeletePath = new StringBuilder(sLogFileDirectory.getAbsolutePath());
                        lckDeletePath.append(File.separatorChar);
                        lckDeletePath.append(sAppId);
                        lckDeletePath.append(LOG_FILE_EXTENSION);
                        lckDeletePath.append(LOCK_FILE_EXTENSION);

                        // Removes the handler's lock file, <appId>.log.lck, so the next attempt
                        // does not find a leftover one.
                        File lckDeleteFile = new File(lckDeletePath.toString());
                        if (lckDeleteFile != null) {
                            lckDeleteFile.delete();
                        }

                        // Because sLogFile.close() never gets called, set it to null for future
                        // calls to check if it's open.
                        sLogFile = null;
                    }
                }

                // Still null if opening failed. The message then goes to logcat and the memory
                // buffer only.
                if(null != sLogFile) {
                    // The timestamp is added by LogTimestampFormatter.
                    sLogFile.publish(
                        new LogRecord(Level.ALL, getLogLevelChar(pPriority) + "/" + pTag + ": " + pMessage));

                    // Flushed after every message so the file stays current if the process dies.
                    sLogFile.flush();
                }
            }
        }

        String logMsg = logMsgBuilder.toString();

        // ASSERT, ALL and any other value go to println with the raw priority. The return value is
        // whatever android.util.Log reports.
        switch (pPriority) {
            case ERROR:
                return android.util.Log.e(pTag, logMsg);
            case WARN:
                return android.util.Log.w(pTag, logMsg);
            case INFO:
                return android.util.Log.i(pTag, logMsg);
            case DEBUG:
                return android.util.Log.d(pTag, logMsg);
            case VERBOSE:
                return android.util.Log.v(pTag, logMsg);
            default:
                // Log with the supplied level
                return android.util.Log.println(pPriority, pTag, logMsg);
        }
    }

    private static void inMemoryLogging(int pPriority, String pTag, String pMessage) {
        if (sLogBuffer != null) {
            sLogBuffer.addLogRecord(System.currentTimeMillis(), getLogLevelChar(pPriority), pTag, pMessage);
        }
    }

    /**
     * The same char is used in both the memory buffer and the file format. ASSERT and unknown
     * priorities give 'N'.
     */
    private static char getLogLevelChar(int pPriority) {
        char level;

        switch (pPriority) {
            case ERROR:
                level = 'E';
                break;
            case WARN:
                level = 'W';
                break;
            case INFO:
                level = 'I';
                break;
            case DEBUG:
                level = 'D';
                break;
            case VERBOSE:
                level = 'V';
                break;
            default:
                level = 'N';
                break;
        }
        return level;
    }

    /**
     * A formatter that add the time stamp to the log message
     */
    protected static class LogTimestampFormatter extends Formatter {
        /**
         * Uses the default locale, unlike the Locale.US formatter in LoggingFIFOBuffer. It is not
         * thread-safe and is reached only through publish inside output's lock.
         */
        private SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z");

        @Override
        public String format(final LogRecord record) {
            final StringBuilder message = new StringBuilder(50);
            message.append('[').append(record.getThreadID()).append(']').append(
                    dateFormatter.format(
                            new Date(
                                    record.getMillis()))).append(':').append(record.getMessage()).append('\n');
            return message.toString();
        }
    }

}
