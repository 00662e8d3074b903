/*
 * Reads the version name from the package manager's record for this app's own package.
 */
package com.solririo.module.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class util {

    /**
     * The installed version name, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get an empty text instead of an exception when the package cannot be found.
            return "";
        }
    }
}
