/*
 * An update prompt with a title, a message, a confirm button and a close icon. The
 * showForcedUpdate factory hides the close icon, swallows the back key and blocks cancelling by
 * touching outside, so confirm is the only way out. showOptionalUpdate leaves those untouched.
 * Both factories report through UpdateListener: onConfirm from the button, and onClose from the
 * close icon or from a cancel. show then widens the window like HintDialog.
 */
package com.solririo.erp.employee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.TZApp;

public class VersionUpdateDialog extends Dialog implements DialogInterface.OnCancelListener {
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private ImageView closeButton;

    /**
     * Assigned directly by the factories. When it is null, the close icon still dismisses and
     * confirm does nothing.
     */
    private UpdateListener listener;
    private boolean forced;

    public VersionUpdateDialog(Context context, String title, String content) {
        super(context, R.style.Comm_Dialog);
        // Views must be looked up before setTitle and setContent use them.
        initView();
        setTitle(title);
        setContent(content);
    }

    public void setTitle(String title){
        this.titleView.setText(title);
    }

    public void setContent(String hint){
        if(TextUtils.isEmpty(hint)){
            contentView.setVisibility(View.GONE);
        }else{
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(hint);
        }
    }

    private void initView(){
        setContentView(R.layout.dialog_update_version);
        confirmButton = (Button)findViewById(R.id.cnfire);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        confirmButton.setOnClickListener(new UpdateClickListener());
        closeButton.setOnClickListener(new UpdateClickListener());
        titleView = (TextView)findViewById(R.id.title);
        contentView = (TextView)findViewById(R.id.hint);
        // The dialog is its own cancel listener, so back-key or outside-touch cancels also reach
        // onClose.
        setOnCancelListener(this);
    }

    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    public void setConfirmButton(String text, int colorRes){
        confirmButton.setText(text);
        // The colour is resolved through the TZApp instance, not this dialog's context, and
        // colorRes must be a colour resource id.
        confirmButton.setTextColor(TZApp.getInstance().getResources().getColor(colorRes));
        if(TextUtils.isEmpty(text)){
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog){
        if(listener != null){
            listener.onClose();
        }
    }

    public class UpdateClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_close:
                    // dismiss does not trigger OnCancelListener, so the close icon reports onClose
                    // exactly once, from here.
                    dismiss();
                    if(listener != null){
                        listener.onClose();
                    }
                    break;
                case R.id.cnfire:
                    // Confirm never dismisses the dialog. In forced mode it therefore stays up
                    // until the listener acts.
                    if(listener != null){
                        listener.onConfirm();
                    }
                    break;
            }
        }
    }

    public static VersionUpdateDialog showForcedUpdate(Context context, String updateInfo, UpdateListener listener) {
        String versionMessage = "易铺员工版本更新啦\n您当前的版本已低于系统所支持的最低版本，需更新才可正常使用。";
        // A non-empty updateInfo is appended on a new line after the fixed message.
        if (!TextUtils.isEmpty(updateInfo)) {
            versionMessage += "\n" + updateInfo;
        }
        VersionUpdateDialog dialog = VersionUpdateDialog.createDialog(context,"发现新版本",
                versionMessage);
        dialog.listener = listener;
        // With no close icon, the forced dialog offers only the confirm button.
        dialog.setCloseVisible(false);
        dialog.setConfirmButton("立即更新", R.color.white);
        dialog.forced = true;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true for the back key, on both key down and key up, consumes it. The
                // dialog is therefore never cancelled by back, and onCancel never fires from that
                // key.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentGravity(Gravity.LEFT);
        dialog.show();
        return dialog;
    }

    public static VersionUpdateDialog showOptionalUpdate(Context context, String updateInfo, UpdateListener listener) {
        // The optional prompt keeps the close icon and the default back-key handling. A back press
        // cancels the dialog and reaches onClose through onCancel.
        String versionMessage = "易铺员工版本更新啦\n易铺员工已更新新版本，快点击下载最新版本，体验新的功能吧。";
        if (!TextUtils.isEmpty(updateInfo)) {
            versionMessage += "\n" + updateInfo;
        }
        VersionUpdateDialog dialog = VersionUpdateDialog.createDialog(context,"发现新版本",
                versionMessage);
        dialog.listener = listener;
        dialog.setConfirmButton("立即升级", R.color.white);
        dialog.setContentGravity(Gravity.LEFT);
        dialog.show();
        return dialog;
    }


    @Override
    public void show(){
        // The window width is set after super.show, using the same rule as HintDialog: display
        // width minus the x120 dimension.
        super.show();
        WindowManager m = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = display.getWidth() - getContext().getResources().getDimensionPixelOffset(R.dimen.x120);
        getWindow().setAttributes(p);
    }

    /**
     * Only constructs the dialog. The caller must configure it and call show.
     */
    public static VersionUpdateDialog createDialog(Context context, String title, String hint){
        return new VersionUpdateDialog(context,title,hint);
    }

    /**
     * The Boolean argument is unboxed, so passing null throws NullPointerException.
     */
    public void setCloseVisible(Boolean closeVisible) {
        if(closeVisible){
            closeButton.setVisibility(View.VISIBLE);
        }else {
            closeButton.setVisibility(View.GONE);
        }

    }

    /**
     * onConfirm is sent from the confirm button. onClose is sent from the close icon or from any
     * cancel.
     */
    public interface UpdateListener {
        public void onConfirm();
        public void onClose();
    }

}
