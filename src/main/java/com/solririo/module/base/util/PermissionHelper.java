/*
 * Reports whether the app holds a permission, through ContextCompat; PermissionChecker subclasses
 * it without changes.
 */
package com.solririo.module.base.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    /**
     * Only checks; it never asks for the permission.
     */
    public boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
