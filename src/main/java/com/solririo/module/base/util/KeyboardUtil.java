/*
 * Hides or shows the soft keyboard through InputMethodManager, using a view's window token;
 * hideKeyboard is another name for hideSoftInput.
 */
package com.solririo.module.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    /**
     * Hides the soft keyboard from the activity's focused view, if any.
     */
    public static void hideSoftInput(Activity activity) {
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    /**
     * mode "close" hides the keyboard of the view; any other mode shows it.
     */
    public static void switchKeyboard(View view, String mode) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The literal comes first, so a null mode does not throw; it shows the keyboard.
        if ("close".equals(mode)) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            // SHOW_IMPLICIT marks the request as one the user did not make directly.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
