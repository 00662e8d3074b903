/*
 * Finds both folders through the application instance, adds up the cache's size by walking the
 * cache folder, and empties it by calling NetworkUtils.delete on each entry.
 */
package com.solririo.module.base.util;

import com.solririo.module.base.BaseApplication;

import java.io.File;

/**
 * Paths of the app's cache folder and of its own data files folder.
 */
public class CacheUtils {

    public static String getCacheDirPath() {
        return BaseApplication.getInstance().getCacheDir().getAbsolutePath();
    }

    public static String getDataDirPath() {
        return BaseApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    /**
     * Bytes held by the files in the cache folder and its subfolders.
     */
    public static long getCacheSize() {
        return size(new File(getCacheDirPath()));
    }

    /**
     * listFiles is null for a plain file, which then counts its own length; a folder adds up its
     * children. Files of 100 and 250 bytes plus a subfolder holding 50 give 400.
     */
    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long sum = 0;
        for (File child : children) {
            sum += size(child);
        }
        return sum;
    }

    /**
     * Deletes everything inside the cache folder; the folder itself stays.
     */
    public static void clearCache() {
        // Null when the folder is missing or cannot be listed; then nothing is deleted.
        File[] files = new File(getCacheDirPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                NetworkUtils.delete(file);
            }
        }
    }
}
