/*
 * A captcha dialog used while binding a phone number. It starts with the captcha image bytes, the
 * phone and a step value, and the Context it receives must implement SelectionCallback. Tapping
 * the image resubmits with whatever is typed, to get a fresh image. The commit button sends the
 * trimmed code through UserApi.bindPhone. A successful commit dismisses the dialog and passes the
 * code and step to the callback, while a failed reply that carries image bytes replaces the
 * captcha.
 */
package com.solririo.erp.employee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.ImageCodeResult;
import com.solririo.erp.employee.api.service.UserApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.util.KeyboardUtil;
import com.solririo.module.base.util.NetworkUtils;

public class ImageCodeDialog extends Dialog implements TextWatcher, View.OnClickListener {

    private ImageView captchaImage;

    private TextView serviceView;

    private TextView headView;

    private TextView phoneView;

    private EditText codeInput;

    private Button commitButton;

    private String code;

    private Context context;

    /**
     * Passed unchanged to bindPhone and back through SelectionCallback.
     */
    private int step;

    private String phone;

    private SelectionCallback listener;

    /**
     * Set by whichever click started the request and read only when the reply arrives. If the user
     * taps the image and then commit before the first reply, both replies see true.
     */
    private boolean commitMode;

    public ImageCodeDialog(Context context, int step, String phone, byte[] img) {
        super(context, R.style.Comm_Dialog);
        this.context = context;
        this.phone = phone;
        this.step = step;
        initView();
        initContent(img);
        // Casting fails with ClassCastException when the Context does not implement
        // SelectionCallback.
        this.listener = (SelectionCallback) context;
    }

    private void initContent(byte[] imgByte) {
        // The phone text is filled in, but the view stays hidden.
        this.phoneView.setVisibility(View.GONE);
        this.phoneView.setText(this.phone);
        refreshCaptcha(imgByte);
    }

    private void refreshCaptcha(byte[] img) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bytes are decoded with default BitmapFactory options.
        final Bitmap bitmap = NetworkUtils.decodeBitmap(img, options);
        captchaImage.setImageBitmap(bitmap);
    }

    private void initView() {
        setContentView(R.layout.doalog_imagecode);

        // The captcha image view, with id btn_send, doubles as the refresh control.
        this.captchaImage = (ImageView) findViewById(R.id.btn_send);
        this.commitButton = (Button) findViewById(R.id.btn_commit);

        captchaImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("请输入图片验证码");
        findViewById(R.id.tv_end).setVisibility(View.GONE);

        phoneView = (TextView) findViewById(R.id.tv_phone);
        this.headView = (TextView) findViewById(R.id.mtvhead);
        serviceView = (TextView) findViewById(R.id.tv_services);
        codeInput = (EditText) findViewById(R.id.et_code);

        findViewById(R.id.iv_close).setOnClickListener(this);
        // The dialog cannot be cancelled with the back key, so it closes only through iv_close or
        // a successful commit.
        setCancelable(false);
        SpannableString spannableString = new SpannableString("免费热线");
        // The span covers the whole four-character label, from 0 to 4, so every character of it is
        // clickable.
        spannableString.setSpan(new PhoneClickSpan("免费热线", getContext()), 0, "免费热线".length(), Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        serviceView.setText("未收到验证码?拨打");
        serviceView.append(spannableString);
        serviceView.append("快速获取");
        this.headView.setText("操作过于频繁，请先输入图片验证码");
        // Without LinkMovementMethod, the TextView would not route touches to the ClickableSpan.
        serviceView.setMovementMethod(LinkMovementMethod.getInstance());
        codeInput.addTextChangedListener(this);

    }

    @Override
    public void onClick(View view) {
        // The keyboard is closed before any click is handled, including a close.
        KeyboardUtil.switchKeyboard(codeInput, "close");
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_send:

                // An image tap submits with commitMode false, so a successful reply does not close
                // the dialog.
                commitMode = false;
                submit();

                break;

            case R.id.btn_commit:
                commitMode = true;
                // Input of only spaces trims to empty and shows a toast instead of sending a
                // request.
                code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        // The input is re-read and trimmed at send time, and held in a final local so the callback
        // reports exactly what was sent.
        final String inputCode = this.codeInput.getText().toString().trim();
        UserApi.bindPhone(this.context, this.phone, "", inputCode, this.step, new ResultCallback<ImageCodeResult>() {
            @Override
            public void onResult(ImageCodeResult result, int resultCode) {
                // A null result is ignored completely: no toast, no refresh and no dismissal.
                if (result != null) {
                    if (result.isOK()) {
                        // Dismissal and notification happen only for a successful commit. A
                        // successful image refresh only shows the message toast.
                        if (commitMode) {
                            dismiss();
                            // Dismisses before notifying.
                            listener.onSelected(inputCode, step);
                        }
                    } else {
                        // A failed reply carrying image bytes replaces the captcha, so the next
                        // attempt uses the new image.
                        if (null != result.getData()) {
                            refreshCaptcha(result.getData());
                        }
                    }
                    // The server message, when present, is shown as a toast for both success and
                    // failure.
                    if (!TextUtils.isEmpty(result.getMsg())) {
                        Toast.makeText(ImageCodeDialog.this.context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any character, including a space, enables commit. The trim in onClick catches input that
        // is only whitespace.
        if (s.toString().length() > 0) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    public class PhoneClickSpan extends ClickableSpan {

        Context context;
        String label;

        public PhoneClickSpan(String label, Context context) {
            this.label = label;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Super is not called, so the span only recolours the text and gets no default link
            // underline.
            ds.setColor(context.getResources().getColor(R.color.font_41a9f1));
        }

        @Override
        public void onClick(View widget) {
            KeyboardUtil.switchKeyboard(codeInput, "close");
            // Only closes the keyboard and shows a toast. It does not dial any number.
            Toast.makeText(context, "call...", Toast.LENGTH_SHORT).show();
        }
    }
}
