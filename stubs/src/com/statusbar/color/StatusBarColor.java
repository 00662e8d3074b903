/*
 * A small working replacement of the status-bar colouring helper: tints the window's status bar
 * with the given colour (Android 5.0 and later; earlier versions keep their own bar).
 */
package com.statusbar.color;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarColor {

    /** The third argument is taken for the callers; a plain tint needs nothing from it. */
    public static void setColor(Activity activity, int color, boolean flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
