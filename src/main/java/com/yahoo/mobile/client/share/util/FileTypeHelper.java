package com.yahoo.mobile.client.share.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides file type detection
 * 
 */
public class FileTypeHelper {

    /**
     * Supported file types
     */
    public enum FileType {
        
        DOC("doc", "docx", "docm", "dot", "dotx"),
        TEXT("txt", "rtf", "pages", "indd", "indt", "idml", "odt", "pmd", "qxd", "qxp", "sdw", "wpd", "wps"),
        PDF("pdf"),
        XLS("xls", "xlsx", "xlsb", "xlsm", "xltm", "xlam", "xlt"),
        PPT("ppt", "pptm", "pptx", "potx", "pot", "pps", "ppsx", "pps", "pptm", "potm", "ppsm", "ppam", "ppa"),
        IMG("ai", "arw", "bmp", "cdr", "cr2", "crw", "dcm", "dcr", "dng", "dpx", "eps", "fh11", "gif", "jpeg", "jpg", "mef", "mrw", "nef", "orf", "pct", "pef", "png", "ps", "psb", "psd", "pxn", "raf", "raw", "sr2", "tga", "thm", "tif", "tiff", "vsd", "x937"),
        AUD("aif", "aiff", "amr", "asf", "asx", "cda", "cdg", "dm", "ds2", "dss", "dvf", "flac", "gp4", "kfn", "m3u", "m4a", "m4b", "m4p", "mid", "mp2", "mp3", "mpa", "msv", "mus", "ogg", "ptf", "ptx", "ra", "ram", "rns", "sib", "trm", "ult", "w4a", "wav", "wma", "wpl"),
        MOV("3g2", "3gp", "aaf", "aep", "arf", "avb", "avi", "bup", "camrec", "cp", "divx", "dv", "f4v", "fcp", "flv", "ifo", "m1v", "m2t", "m2ts", "m2v", "m4v", "mov", "mp4", "mpeg", "mpg", "mswmm", "mts", "mxf", "omf", "qt", "r3d", "rm", "rmvb", "srt", "veg", "war", "wlmp", "wmv"),
        ZIP("7z", "ace", "cbr", "gz", "lzh", "rar", "sit", "sitx", "tar", "tgz", "z01", "z02", "zip", "zipx"),
        /**
         * These entries are mime strings, not extensions, but they also go into the extension map.
         */
        FOLDER("vnd.android.cursor.dir", "application/vnd.pachyderm.folder");


        final String[] extensions;

        /**
         * 
         * @param extensions The supported extensions for this type
         */
        private FileType(String... extensions) {
            this.extensions = extensions;
        }

        /**
         * @return the file extensions the are associated with the type
         */
        public String[] getExtensions() {
            return extensions;
        }
    }

    /**
     * Extensions are stored exactly as listed. If one appears under two types, the later enum
     * constant wins.
     */
    private static final Map<String, FileType> TYPES_BY_EXTENSION = new HashMap<String, FileType>();

    static {
        // pre-compile types for fast lookup
        for (FileType type : FileType.values()) {
            for (String extension : type.extensions) {
                TYPES_BY_EXTENSION.put(extension, type);
            }
        }
    }

    /**
     * Get a type using just the mime-type String.
     * 
     * @param mimeType the file mime-type
     */
    public static FileType getTypeFromMimeType(String mimeType) {
        FileType fileType = null;

        // A null or empty mime type gives null.
        if (!Util.isEmpty(mimeType)) {
            // These are substring tests and the first match wins, so order matters. A mime
            // containing both "word" and "text/" maps to DOC.
            if (mimeType.contains("image/")) {
                fileType = FileType.IMG;
            } else if (mimeType.contains("audio/")) {
                fileType = FileType.AUD;
            } else if (mimeType.contains("video/")) {
                fileType = FileType.MOV;
            } else if (mimeType.contains("word") || mimeType.contains("pages") || mimeType.contains(".document")) {
                fileType = FileType.DOC;
            } else if (mimeType.contains("text/")) {
                fileType = FileType.TEXT;
            } else if (mimeType.contains("pdf")) {
                fileType = FileType.PDF;
            } else if (mimeType.contains("excel") || mimeType.contains("spreadsheet")) {
                fileType = FileType.XLS;
            } else if (mimeType.contains("powerpoint") || mimeType.contains("presentation")) {
                fileType = FileType.PPT;
            } else if (mimeType.contains("zip") || mimeType.contains("archive") || mimeType.contains("compressed")) {
                fileType = FileType.ZIP;
            } else if (mimeType.contains("vnd.android.cursor.dir") || mimeType.contains("application/vnd.pachyderm.folder")) {
                fileType = FileType.FOLDER;
            }
        }

        return fileType;
    }

    /**
     * A method which returns a type given the uri. The type matching will be performed using the mime-type if possible, or
     * the file extension otherwise.
     * 
     * @param context Context required for getting mime-type and filename
     * @param contentUri file content uri.
     * @return The type if it can be identified, null otherwise.
     */
    public static FileType getType(Context context, Uri contentUri) {
        final ContentResolver contentResolver = context.getContentResolver();
        // get mimetype
        String mimeType = contentResolver.getType(contentUri);
        String fileName = null;

        Cursor cursor = null;
        try {
            // get filename
            cursor = contentResolver.query(contentUri, new String[] {
                MediaStore.MediaColumns.DISPLAY_NAME
            }, null, null, null);

            // Only the first row's display name is used. With no rows, fileName stays null.
            if (Util.hasData(cursor)) {
                cursor.moveToFirst();
                fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return getFileType(fileName, mimeType);

    }

    /**
     * A method which returns a type given the file. The type matching will be performed using file extension along with the
     * mime-type getting estimated from the file extension.
     * 
     * @param file file object
     * @return The type if it can be identified, null otherwise.
     */
    public static FileType getType(File file) {
    	return file == null ? null : getType(file.getName());
    }

    /**
     * A method which returns a type given the filename. The type matching will be performed using file extension along with the
     * mime-type getting estimated from the file extension.
     * 
     * @param filename Name of file we want to check type
     * @return The type if it can be identified, null otherwise.
     */
    public static FileType getType(String filename) {
        String mimeType = AndroidUtil.getMimeType(filename);

        return getFileType(filename, mimeType);
    }

    private static FileType getFileType(String fileName, String mediaType) {
        FileType ft = getTypeFromMimeType(mediaType);

        // The mime type takes precedence, and the extension is consulted only when it matches
        // nothing.
        if (ft == null) {
            String ext = extractFileExtension(fileName);
            if (ext == null) {
            	return null;
            }
            // Locale.US keeps lowercasing independent of the device locale, e.g. the Turkish
            // dotted and dotless i.
            ext = ext.toLowerCase(Locale.US);
            ft = TYPES_BY_EXTENSION.get(ext);
        }

        return ft;
    }

    public static String extractFileExtension(String fName) {
        // Examples: "report.PDF" gives "PDF", "a.tar.gz" gives "gz", while ".bashrc" and "file."
        // give null. Surrounding whitespace is trimmed first.
        if (Util.isEmpty(fName)) { return null; }

        fName = fName.trim();
        final int dotIndex = fName.lastIndexOf('.');

        // the name has a dot and a dot is either not the first or last chars
        return (dotIndex > 0 && dotIndex != (fName.length() - 1)) ? fName.substring(dotIndex + 1) : null;
    }
}
