/*
 * Static helpers for app file storage: choosing a data directory, deleting or sizing a directory
 * tree, and stripping characters from file names. getSuitableStorageDirectory prefers the external
 * app directory when external storage reports mounted and otherwise uses internal storage;
 * getYahooAppDataFolder turns that choice into an absolute path. The two size methods recurse into
 * subdirectories and add up file lengths. One of them logs large entries at warning level, and the
 * other filters top-level names by a pattern. No method keeps state between calls.
 */
package com.yahoo.mobile.client.share.storage;

import android.content.Context;
import android.os.Environment;
import android.os.RemoteException;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * This class is a helper class for file accesses.
 */
public class FileStorage {

    private static final String TAG = FileStorage.class.getSimpleName();

    /**
     * Pattern.quote makes each listed character literal inside the character class, so any one of
     * them matches and is removed.
     */
    private static final String INVALID_FILENAME_CHARS_PATTERN =
            "[" + Pattern.quote("/\\?%*:|\"<>") + "]";
    /**
     * 104,857,600 bytes.
     */
    private static final long HUNDRED_MB = 100*1024*1024;

    /**
     * Deletes the tree depth-first, because a directory can be deleted only once it is empty;
     * returns false when dir is not a directory or cannot be listed.
     */
    public static boolean removeDirectory(@NonNull File dir) {
        boolean success = false;

        if (dir.isDirectory()) {
            success = true;
            File[] files = dir.listFiles();
            if (files == null) {
                return false;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    success = removeDirectory(f);
                } else if (!f.delete()) {
                    success = false;
                }
            }

            if (!dir.delete()) {
                success = false;
            }
        }

        return success;
    }

    /* Prefers external storage when it is mounted, otherwise falls back to internal storage.
     */
    @Nullable
    public static File getSuitableStorageDirectory(@Nullable Context appContext) {
        File directoryForData = null;

        if (appContext != null) {
            String state = null;
            try {
                state = Environment.getExternalStorageState();
            } catch (NullPointerException ignore) {
                // getExternalStorageState may throw an NPE; treat storage as unavailable
            } catch (RuntimeException rte) {
                // A RemoteException cause leaves state null, so external storage is skipped; any
                // other runtime exception propagates to the caller.
                if (rte.getCause() instanceof RemoteException) {
                    // Ignore
                } else {
                    throw rte;
                }
            }

            if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {
                // Use external storage (SD card)
                try {
                    // Returned directly, so the internal-storage fallback below applies only when
                    // this call throws one of the caught exceptions.
                    return appContext.getExternalFilesDir(null);
                } catch (NullPointerException npe) {
                    // getExternalFilesDir may throw an NPE; fall back to internal storage
                } catch (RuntimeException rte) {
                    if (rte.getCause() instanceof RemoteException) {
                        // Ignore
                    } else {
                        throw rte;
                    }
                }
            }

            // Use internal storage
            directoryForData = appContext.getFilesDir();
        }

        // Stays null when appContext is null.
        return directoryForData;
    }

    public static String getYahooAppDataFolder(Context context) {
        // Resolves the directory twice, once for the null check and once for the path.
        return (getSuitableStorageDirectory(context)!=null)? getSuitableStorageDirectory(context).getAbsolutePath():null;
    }

    /**
     * Returns the total bytes under dir. At warning level it logs each subdirectory's total and
     * each file of at least 100 MB, with sizes divided by unitDivider and two more spaces of
     * indent per level. A plain file returns its own length and null returns 0. For example,
     * unitDivider 1024 logs a 150 MB file as 153600.
     */
    public static long logFolderSize(File dir, String indent, int unitDivider) {
        long size = 0;

        if (dir != null) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return size;
                }
                for (File f : files) {
                    if (f.isFile()) {
                        // 5 is the warning log level
                        if (Log.sLogLevel <= Log.WARN) {
                            // Only log files of at least 100MB.
                            if (f.length() >= HUNDRED_MB) {
                                Log.w(TAG, "f " + indent + f.getName() + ": " + f.length() / unitDivider);
                            }
                        }
                        size += f.length();
                    } else {
                        // The subdirectory's total is computed, with its own lines logged, before
                        // its line here, so deeper entries appear above their parents.
                        long dirSize = logFolderSize(f, indent + "  ", unitDivider);
                        size += dirSize;
                        if (Log.sLogLevel <= Log.WARN) {
                            Log.w(TAG, "d " + indent + f.getName() + ": " + dirSize / unitDivider);
                        }
                    }
                }
            } else {
                // When the folder is not a directory, return the file size.
                size = dir.length();
            }
        }

        return size;
    }

    /**
     * Sums the sizes of entries directly under dir whose names fully match pattern. A matching
     * subdirectory counts in full, because the recursion passes a null pattern, which accepts
     * everything. A missing path gives 0 and a plain file gives its own length. For example,
     * ".*\\.log" counts a.log and a folder named old.log with all its contents, but not notes.txt.
     */
    @IntRange(from = 0)
    public static long getMatchingFilesSize(@NonNull File dir,
                                                   final @Nullable Pattern pattern) {
        if (!dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }

        File[] matchingFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (pattern == null) {
                    return true;
                }
                // matches requires the whole name to match, not just part of it.
                return pattern.matcher(name)
                        .matches();
            }
        });

        long matchingFilesSize = 0;
        if (matchingFiles == null) {
            return 0;
        }
        for (File file : matchingFiles) {
            if (file.isDirectory()) {
                matchingFilesSize += getMatchingFilesSize(file, null);
            } else {
                matchingFilesSize += file.length();
            }
        }

        return matchingFilesSize;
    }

    /**
     * Adjust the provide filename by removing any characters that may cause a problem in
     * the file system.
     *
     * @param filename The filename string to be processed.
     * @return The modified string with unsafe characters removed.
     */
    @NonNull
    public static String sanitizeFileName(@NonNull String filename) {
        // Empty input is returned unchanged; otherwise, for example, a:b/c?.txt becomes abc.txt.
        if (!Util.isEmpty(filename)) {
            filename = filename.replaceAll(INVALID_FILENAME_CHARS_PATTERN, "");
        }
        return filename;
    }
}
