/*
 * Reads the platform's status_bar_height dimension resource.
 */
package com.solririo.module.base.util;

import android.content.Context;

public class StatusBarUtil {

    /**
     * Height of the platform status bar in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the resource is missing, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(id);
    }
}
