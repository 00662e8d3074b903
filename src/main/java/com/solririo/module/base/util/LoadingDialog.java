/*
 * Builds the whole dialog in its constructor; show and dismiss come from Dialog.
 */
package com.solririo.module.base.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.solririo.module.base.R;

/**
 * Small dialog with a spinner and a loading text.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform only accepts window features
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_loading_dialog);
        // A touch outside the dialog does not close it; the back key still can.
        setCanceledOnTouchOutside(false);
    }
}
