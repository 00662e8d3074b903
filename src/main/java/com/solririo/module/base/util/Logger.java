/*
 * Thin wrappers over android.util.Log at the debug, info, verbose and error levels. All of them
 * use the tag erp except log(tag, message).
 */
package com.solririo.module.base.util;

import android.util.Log;

/**
 * Writes to the platform log, under one tag unless a tag is given.
 */
public class Logger {
    private static final String TAG = "erp";

    public static void log(Object message) {
        // String.valueOf lets any object be passed, and a null one logs as the text null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message, Throwable e) {
        Log.d(TAG, message, e);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
