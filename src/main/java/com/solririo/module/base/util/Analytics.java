/*
 * Gives activities and pages one place for resume, pause, page start, page end and event calls.
 * trackEvent passes its arguments to onEvent unchanged, so both names behave alike.
 */
package com.solririo.module.base.util;

import android.app.Activity;
import android.content.Context;

/**
 * A plain stand-in for the analytics service, which this app has none of: every call does
 * nothing.
 */
public class Analytics {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Object context, String label) {
    }

    public static void trackEvent(Object context, String label) {
        onEvent(context, label);
    }
}
