/*
 * A general prompt dialog with a title, an optional hint and confirm and cancel buttons. The
 * constructor inflates the layout and fills in the texts. Each button dispatches to its own
 * ButtonListener, or simply dismisses when none is set. show widens the window after it appears,
 * and the factories set the labels and listeners, then show the dialog.
 */
package com.solririo.erp.employee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solririo.erp.employee.R;

/**
 *@描述： 公用提示开窗口
 */
public class HintDialog extends Dialog {
    private TextView titleView;
    private TextView hintView;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * When a listener is set, the dialog does not dismiss itself on that button, so the listener
     * must call dismiss on the DialogInterface it receives.
     */
    private ButtonListener cancelListener;
    private ButtonListener confirmListener;

    public HintDialog(Context context, String title, String hint) {
        super(context, R.style.Comm_Dialog);
        // initView must come first, because setTitle and setHint write into the views it looks up.
        initView();
        setTitle(title);
        setHint(hint);
    }

    /**
     * Writes into the layout's title view rather than the window title. A String argument picks
     * this overload over Dialog's CharSequence version.
     */
    public void setTitle(String title){
        this.titleView.setText(title);
    }

    public void setHint(String hint){
        // A null or empty hint removes the hint view from the layout entirely.
        if(TextUtils.isEmpty(hint)){
            hintView.setVisibility(View.GONE);
        }else{
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }
    }

    private void initView(){
        setContentView(R.layout.dialog_hint);

        confirmButton = (Button)findViewById(R.id.cnfire);
        cancelButton = (Button)findViewById(R.id.cancle);
        // Both buttons use the same inner listener class, which tells them apart by view id.
        confirmButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        titleView = (TextView)findViewById(R.id.title);
        hintView = (TextView)findViewById(R.id.hint);
    }

    public class ButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cancle:
                    if(cancelListener != null){
                        cancelListener.onButtonClick(HintDialog.this, v);
                    }else {
                        // With no cancel listener, the cancel button falls back to plain
                        // dismissal.
                        dismiss();
                    }
                    break;
                case R.id.cnfire:
                    if(confirmListener != null){
                        confirmListener.onButtonClick(HintDialog.this, v);
                    }else{
                        dismiss();
                    }
                    break;
            }
        }
    }

    public void setCancelButton(String text,ButtonListener listener){
        cancelButton.setText(text);
        cancelListener = listener;
        // An empty label hides the button, but no branch shows it again. A later call with
        // non-empty text updates the label while the button stays hidden.
        if(TextUtils.isEmpty(text)){
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void setConfirmButton(String text,ButtonListener listener){
        confirmButton.setText(text);
        confirmListener = listener;
        if(TextUtils.isEmpty(text)){
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(){
        // The width is applied after super.show. The window ends up as wide as the display minus
        // the x120 dimension; for example, a 1080 px display and an offset of 120 px give 960 px.
        super.show();
        WindowManager m = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = display.getWidth() - getContext().getResources().getDimensionPixelOffset(R.dimen.x120);
        getWindow().setAttributes(p);
    }

    /**
     * Only constructs the dialog. It is not shown, and the buttons keep their layout labels.
     */
    public static HintDialog createHint(Context context, String title, String hint){
        return new HintDialog(context,title,hint);
    }

    /**
     * The confirm listener comes before the cancel listener in the parameter list, so swapped
     * arguments wire the buttons the wrong way round.
     */
    public static HintDialog createHint(Context context, String title, String hint,
                                        ButtonListener confirmListener, ButtonListener cancelListener){
        HintDialog dialog = createHint(context,title, hint);
        // Fixed Chinese labels are applied, then the dialog is shown at once.
        dialog.setCancelButton("取消", cancelListener);
        dialog.setConfirmButton("确定", confirmListener);
        dialog.show();
        return dialog;
    }

    public static HintDialog createHint(Context context, String title, String hint,
                                        String cancelText, String confirmText,
                                        ButtonListener confirmListener, ButtonListener cancelListener){
        HintDialog dialog = createHint(context,title, hint);
        // A null or empty label here hides that button, which allows single-button prompts.
        dialog.setCancelButton(cancelText, cancelListener);
        dialog.setConfirmButton(confirmText, confirmListener);
        dialog.show();
        return dialog;
    }

    public interface ButtonListener{
        void onButtonClick(DialogInterface dialog, View v);
    }
}
