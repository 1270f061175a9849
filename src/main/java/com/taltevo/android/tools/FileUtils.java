/*
 * Works out MIME types and file names from strings, and makes or empties folders under the
 * external storage root. Deletion walks the tree depth first, with delFiles and delChildFiles
 * calling each other.
 */
package com.taltevo.android.tools;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * File helpers. A relative path is taken under the external storage root.
 */
public class FileUtils {

    /** The MIME type of a file name's extension, null when there is none or it is unknown. */
    public static String getMimeType(String fileName) {
        // Only the last dot counts, and the extension is looked up in lower case: "a.tar.GZ" gives
        // "gz".
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
    }

    /** The last segment of a path, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg". */
    public static String getFileName(String path) {
        // With no separator, lastIndexOf gives -1 and the whole path comes back, e.g. "a.jpg"
        // gives "a.jpg".
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    public static File mkdirs(File parent, String relativePath) {
        File dir = new File(parent, relativePath);
        dir.mkdirs();
        return dir;
    }

    /** The folder of a relative path, made when missing. */
    public static File getDir(Context context, String relativePath) {
        return mkdirs(Environment.getExternalStorageDirectory(), relativePath);
    }

    /** Deletes all that the folder of a relative path holds, and keeps the folder. */
    public static void clearChildFile(String relativePath) {
        delChildFiles(new File(Environment.getExternalStorageDirectory(), relativePath));
    }

    /** Deletes a file, or a folder with all that it holds. */
    public static void delFiles(File file) {
        if (file == null) {
            return;
        }
        // The children go first, because File.delete fails on a folder that is not empty.
        delChildFiles(file);
        file.delete();
    }

    private static void delChildFiles(File dir) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // there.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delFiles(child);
            }
        }
    }
}
