package com.nd.smartcan.datatransfer.utils;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the maker's smartcan data-transfer file helper, written from its callers: the
 * external storage root while it is mounted, else null.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static File getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }
}
