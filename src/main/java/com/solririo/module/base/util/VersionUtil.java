/*
 * Reads the version code from the package manager's record for this app's own package name.
 */
package com.solririo.module.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * The installed version code, or -1 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The only failure caught is a package that cannot be found.
            return -1;
        }
    }
}
