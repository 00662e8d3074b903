/*
 * Changes the user's password in one of two modes chosen by the "userPassChangeType" extra. Type 0
 * shows a form for the old, new and confirmed password and sends the old and new ones. Any other
 * type hides that form, masks the "phoneNum" extra in a tip, and asks for an SMS code plus a new
 * password. Each watched field reports emptiness to onContentChanged, which enables the matching
 * submit button. On success both modes finish with result code 23 and "userPass" set to "1", and a
 * failed SMS send with long data opens an image-code screen under request 257.
 */
package com.solririo.erp.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.BaseResult;
import com.solririo.erp.employee.api.result.ImageCodeResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.api.service.UserApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.SmsCountdown;
import com.solririo.erp.employee.views.MyContentWatcherEditText;
import com.solririo.module.base.basic.BaseActivity2;

/**
 * 更改密码界面.
 */
public class PassChangeActivity extends BaseActivity2 implements View.OnClickListener,
        MyContentWatcherEditText.OnContentChangeListener {
    /**
     * 0 selects the old-password form, and any other value selects phone-code mode.
     */
    private int changeType;             //更改密码类型(修改密码、验证码更改密码)
    private LinearLayout oldPassLayout, newPassLayout, confirmPassLayout, phoneChangeLayout,
            passChangeLayout;

    private LinearLayout emailTipLayout;//邮箱发送验证后的tip
    private TextView phoneTipView;      //手机号码验证发送后的tip
    /**
     * Set only in phone-code mode, defaulting to an empty string when the extra is missing.
     */
    private String phoneNumber;
    private ImageButton oldPassToggle, newPassToggle, confirmPassToggle;
    private Button submitPassButton, sendCodeButton, phoneSubmitButton;
    private MyContentWatcherEditText oldPassEdit, newPassEdit, confirmPassEdit, phoneCodeEdit,
            phoneNewPassEdit;

    /**
     * Each *Empty flag is true while its field blocks submission. They start true so both submit
     * buttons stay disabled until every field has reported through onContentChanged.
     */
    private boolean oldPassEmpty = true, newPassEmpty = true, confirmPassEmpty = true,
            canSubmitPass = false, phoneCodeEmpty = true, phoneNewPassEmpty = true,
            canSubmitPhone = false;
    /**
     * Created only in phone-code mode, so it stays null for type 0. onDestroy checks for that.
     */
    private SmsCountdown sendCodeTimer;

    private LinearLayout setPassLayout;
    private LinearLayout setPassLayoutPass;
    private TextView setPassSureView;
    private ImageView setPassVisibleSwitch;
    private EditText passEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_pass);
    }

    @Override
    protected void initViews() {
        //设置密码
        passEdit = (EditText) findViewById(R.id.et_set_pass_pass);
        setPassVisibleSwitch = (ImageView) findViewById(R.id.set_password_visible_switch_tv);
        setPassLayout = (LinearLayout) findViewById(R.id.ll_set_pass);
        setPassSureView = (TextView) findViewById(R.id.btn_set_pass_sure);
        setPassLayoutPass = (LinearLayout) findViewById(R.id.ll_set_pass_pass);


        //修改密码
        oldPassEdit = (MyContentWatcherEditText) findViewById(R.id.et_change_pass_pass_oldpass);
        oldPassToggle =
                (ImageButton) findViewById(R.id.ib_change_pass_pass_show_oldpass);
        oldPassLayout = (LinearLayout) findViewById(R.id.ll_change_pass_pass_old_pass);

        newPassEdit = (MyContentWatcherEditText) findViewById(R.id.et_change_pass_pass_newpass);
        newPassToggle = (ImageButton) findViewById(R.id.ib_change_pass_pass_show_newpass);
        newPassLayout = (LinearLayout) findViewById(R.id.ll_change_pass_pass_newpass);

        confirmPassEdit = (MyContentWatcherEditText) findViewById(R.id.et_change_pass_pass_confirm_newpass);
        confirmPassToggle =
                (ImageButton) findViewById(R.id.ib_change_pass_pass_show_confirm_newpass_show);
        confirmPassLayout = (LinearLayout) findViewById(R.id.ll_change_pass_pass_confirm_newpass);

        submitPassButton = (Button) findViewById(R.id.btn_change_pass_pass_sure);
        submitPassButton.setOnClickListener(this);
        passChangeLayout = (LinearLayout) findViewById(R.id.ll_change_pass_pass);

        //修改密码手机验证
        phoneTipView = (TextView) findViewById(R.id.tv_chage_pass_phone_tip);
        phoneCodeEdit = (MyContentWatcherEditText) findViewById(R.id.et_change_pass_phone_code);
        sendCodeButton = (Button) findViewById(R.id.btn_change_pass_phone_send_authCode);
        sendCodeButton.setOnClickListener(this);

        phoneNewPassEdit = (MyContentWatcherEditText) findViewById(R.id.et_change_pass_phone_newpass);

        phoneSubmitButton = (Button) findViewById(R.id.btn_change_pass_phone_sure);
        phoneChangeLayout = (LinearLayout) findViewById(R.id.ll_change_pass_phone);
        phoneSubmitButton.setOnClickListener(this);

        //修改密码邮箱验证
        emailTipLayout = (LinearLayout) findViewById(R.id.ll_email_code_send_tip);


        oldPassEdit.setListener(this);
        confirmPassEdit.setListener(this);
        newPassEdit.setListener(this);
        phoneNewPassEdit.setListener(this);
        phoneCodeEdit.setListener(this);
        // Restricts the SMS code field to the ten digits.
        phoneCodeEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        oldPassToggle.setOnClickListener(this);
        newPassToggle.setOnClickListener(this);
        confirmPassToggle.setOnClickListener(this);
        // Runs last because it hides one layout and may call sendSmsCode, which uses
        // sendCodeButton.
        initFromIntent();

    }

    private void initFromIntent() {
        // Only the password-form button is disabled here. Both buttons are later set by
        // onContentChanged.
        submitPassButton.setEnabled(false);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must supply extras. getInt returns 0, the password form, when the key is
        // absent.
        changeType = bundle.getInt("userPassChangeType");
        String title = bundle.getString("title");
        if (TextUtils.isEmpty(title)) {
            setTitleText("修改密码");
        } else {
            setTitleText(title);
        }
        if(changeType==0) {
            //修改密码
            phoneChangeLayout.setVisibility(View.GONE);

        }else{
            passChangeLayout.setVisibility(View.GONE);
            phoneNumber = bundle.getString("phoneNum", "");
            // The pattern keeps the first three and last four digits of an 11-digit run, so
            // "12345678901" becomes "123****8901". A string without such a run is left unchanged.
            phoneTipView.setText(String.format(phoneNumber)
                    .replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
            sendCodeTimer = new SmsCountdown();
            // The countdown key is shared with sendSmsCode. If canSendFor allows it, a code is
            // sent at once; otherwise the button is only bound to that key.
            if (sendCodeTimer.canSendFor("mBtnChangepassPhoneSendAuthCode")) {
                sendSmsCode();
            } else {
                sendCodeTimer.bindView(sendCodeButton, "mBtnChangepassPhoneSendAuthCode");
            }

        }

    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_change_pass_pass_show_oldpass:
                togglePasswordVisibility(oldPassToggle, oldPassEdit);
                break;
            case R.id.ib_change_pass_pass_show_newpass:

                togglePasswordVisibility(newPassToggle, newPassEdit);
                break;
            case R.id.ib_change_pass_pass_show_confirm_newpass_show:

                togglePasswordVisibility(confirmPassToggle, confirmPassEdit);
                break;

            case R.id.btn_change_pass_pass_sure:

                submitPasswordChange();
                break;
            case R.id.btn_change_pass_phone_send_authCode:
                sendSmsCode();
                break;
            case R.id.btn_change_pass_phone_sure:
                setLoading(true);
                // Sends the trimmed code and new password with the loading indicator on. The
                // server message is shown whether or not the change succeeded.
                UserApi.changeUserPassByPhone(this, phoneCodeEdit.getText().toString().trim(),
                        phoneNewPassEdit.getText().toString().trim(), new ResultCallback<BaseResult>() {
                            @Override
                            public void onResult(BaseResult result, int flag) {
                                setLoading(false);
                                if (result.isOK()) {
                                    Intent intent = new Intent();
                                    intent.putExtra("userPass","1");
                                    // Same result code and extra as the password path, so the
                                    // caller handles both modes alike.
                                    setResult(23, intent);
                                    finish();
                                }
                                showToast(result.getMsg());
                            }
                        });
                break;
        }
    }

    /**
     * Binds the button and stops any running countdown before the request, and the countdown
     * restarts only when the server accepts the send. The value 5 is passed both to getSMSCode and
     * to the image-code screen. When the send fails with data longer than 10, that screen opens
     * with request 257, so onActivityResult can start the countdown after it returns OK.
     */
    private void sendSmsCode() {
        setLoading(true);
        sendCodeTimer.bindView(sendCodeButton, "mBtnChangepassPhoneSendAuthCode");
        sendCodeTimer.stop();
        //获取短信验证码
        LoginApi.getSMSCode(this, phoneNumber, 5, "", new ResultCallback<ImageCodeResult>() {
            @Override
            public void onResult(ImageCodeResult result, int flag) {
                setLoading(false);
                if (result.isOK()) {
                    sendCodeTimer.startCountdown();
                } else {
                    if (result.getData() != null && result.getData().length > 10) {
                        ImageCodePopupActivity.start(PassChangeActivity.this, phoneNumber, 5, result.getData(),
                                257);
                    }
                }
                showToast(result.getMsg());
            }
        });
    }


    /**
     * Checks that all three trimmed fields are non-empty and that the new password equals the
     * confirmation before calling the API, and either failure only shows a toast. Because both
     * sides are trimmed, "abc " and "abc" count as equal.
     */
    private void submitPasswordChange() {

        String newPassword = newPassEdit.getText().toString().trim();
        String oldPassword = oldPassEdit.getText().toString().trim();
        String confirmPassword = confirmPassEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            showToast(getResources().getString(R.string.setpassword_hint));
        } else if (!newPassword.equals(confirmPassword)) {
            showToast(getString(R.string.passwore_inconsistent_error));
        } else {

            UserApi.changeUserPassByPass(this, oldPassword, newPassword,
                    new ResultCallback<BaseResult>() {
                        @Override
                        public void onResult(BaseResult result, int flag) {
                            if (result.isOK()) {
                                Intent intent = new Intent();
                                intent.putExtra("userPass","1");
                                setResult(23, intent);
                                finish();
                            }
                            showToast(result.getMsg());
                        }
                    });
        }
    }

    /**
     * The toggle's selected state tracks visibility: selected shows plain text and unselected
     * masks it. After the transformation changes, the cursor is moved to the end of the trimmed
     * text.
     */
    private void togglePasswordVisibility(View toggle, EditText edt) {
        if (toggle.isSelected()) {
            toggle.setSelected(false);
            edt.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            edt.setSelection(edt.getText().toString().trim().length());
        } else {
            toggle.setSelected(true);
            edt.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            edt.setSelection(edt.getText().toString().trim().length());
        }

    }

    @Override
    public void onContentChanged(View view, boolean isEmpty, Editable content) {
        switch (view.getId()) {
            case R.id.et_change_pass_pass_oldpass:
                oldPassEmpty = isEmpty;
                break;
            case R.id.et_change_pass_pass_newpass:
                newPassEmpty = isEmpty;
                break;
            case R.id.et_change_pass_pass_confirm_newpass:
                confirmPassEmpty = isEmpty;
                break;

            case R.id.et_change_pass_phone_code:
                phoneCodeEmpty = isEmpty;
                break;
            case R.id.et_change_pass_phone_newpass:
                phoneNewPassEmpty = isEmpty;
                break;
        }
        // Both buttons are re-evaluated on every change, whichever mode is visible. canSubmitPass
        // is true only when all three password fields are non-empty, so filling old and new but
        // not confirm keeps the button disabled.
        canSubmitPass = oldPassEmpty || newPassEmpty || confirmPassEmpty ? false : true;
        submitPassButton.setEnabled(canSubmitPass);
        canSubmitPhone = phoneCodeEmpty || phoneNewPassEmpty ? false : true;
        phoneSubmitButton.setEnabled(canSubmitPhone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null in password mode, where no timer is created.
        if (sendCodeTimer != null) {
            sendCodeTimer.stop();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 257 is the request code given to ImageCodePopupActivity in sendSmsCode. That
                // screen is only opened in phone-code mode, where sendCodeTimer exists.
                case 257:
                    sendCodeTimer.startCountdown();
                    break;
            }
        }
    }
}
