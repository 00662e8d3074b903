/*
 * Rebinds the user's phone number in two stages: first it verifies the current number passed as
 * "phoneNum", then it verifies a new one. Each button press sets actionType: 1 sends a code and 2
 * submits it for the old number, while 3 and 4 do the same for the new one. Every step goes
 * through UserApi.bindPhone. Success of step 2 clears the form and flips isOldPhone, and success
 * of step 4 returns the new number. Two SmsCountdown instances drive the same send button, and an
 * image-code check restarts them through onSelected or onActivityResult.
 */
package com.solririo.erp.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.ImageCodeResult;
import com.solririo.erp.employee.api.service.UserApi;
import com.solririo.erp.employee.dialog.ImageCodeDialog;
import com.solririo.erp.employee.dialog.SelectionCallback;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.SmsCountdown;
import com.solririo.erp.employee.views.MyContentWatcherEditText;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.StringUtil;

public class PhoneInfosChangeActivity extends BaseActivity2 implements View.OnClickListener,
        SelectionCallback, MyContentWatcherEditText.OnContentChangeListener {

    private MyContentWatcherEditText phoneEdit, codeEdit;
    private Button sendCodeButton;     //发送验证
    private TextView sureView;          //确定

    /**
     * Old-number and new-number countdowns, bound to sendCodeButton under the keys
     * "SEND_PHONE_CODE" and "SEND_PHONE_CODE1".
     */
    private SmsCountdown oldPhoneCodeTimer, newPhoneCodeTimer;
    private int actionType = 1;         //表明发送验证、提交验证、发送验证码、提交新手机
    private boolean isOldPhone = true, //标记发送验证码验证的是否为原手机号
            phoneTooShort = true,      //手机号是否不足11位
            codeEmpty = true;           //验证码是否为空
    private ImageCodeDialog imageCodeDialog; //验证码弹框
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_infos_change);
    }

    @Override
    protected void initViews() {
        setTitleText("验证旧手机");
        phoneEdit = (MyContentWatcherEditText) findViewById(R.id.et_phone);
        sendCodeButton = (Button) findViewById(R.id.btn_send_phone_code);
        codeEdit = (MyContentWatcherEditText) findViewById(R.id.et_phone_code);
        sureView = (TextView) findViewById(R.id.tv_sure);

        sendCodeButton.setOnClickListener(this);
        sureView.setOnClickListener(this);
        phoneEdit.setListener(this);
        codeEdit.setListener(this);

        oldPhoneCodeTimer = new SmsCountdown();
        newPhoneCodeTimer = new SmsCountdown();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must supply extras. The old number fills the phone field for the first stage.
        phoneNum = bundle.getString("phoneNum");

        phoneEdit.setText(phoneNum);

        // actionType starts at 1, so an allowed first send requests a code for the old number
        // right away. Otherwise the button is only bound to that key.
        if(oldPhoneCodeTimer.canSendFor("SEND_PHONE_CODE")){
            sendPhoneCode();
        }else{
            oldPhoneCodeTimer.bindView(sendCodeButton,"SEND_PHONE_CODE");
        }

    }


    private void sendPhoneCode() {
        setLoading(true);
        // The old timer's key is bound on every request, including new-number steps. Step 3
        // rebinds the button to the new timer once the send succeeds.
        oldPhoneCodeTimer.bindView(sendCodeButton, "SEND_PHONE_CODE");
        // One call serves all four steps. The callback reads the step this request was sent for,
        // not the one that is current when the response arrives.
        final int action = actionType;
        UserApi.bindPhone(this, phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), "", action, new ResultCallback<ImageCodeResult>() {
            @Override
            public void onResult(ImageCodeResult result, int flag) {
                setLoading(false);
                if (result.isOK()) {
                    if (action == 1) {
                        oldPhoneCodeTimer.startCountdown();
                    } else if (action == 2) {
                        resetForm();
                        // After the flip, onClick maps the buttons to steps 3 and 4.
                        isOldPhone = !isOldPhone;
                    } else if (action == 3) {
                        newPhoneCodeTimer.bindView(sendCodeButton, "SEND_PHONE_CODE1");
                        newPhoneCodeTimer.startCountdown();
                    } else if (action == 4) {
                        returnPhoneResult();
                    }
                } else {
                    // Data longer than 10 opens an image-code dialog tagged with the request's
                    // step. onSelected then starts the matching timer for tag 1 or 3.
                    if (result.getData() != null && result.getData().length > 10) {
                        imageCodeDialog = new ImageCodeDialog(PhoneInfosChangeActivity.this, action,
                                phoneEdit.getText().toString().trim(), result.getData());
                        if (!imageCodeDialog.isShowing()) {
                            imageCodeDialog.show();
                        }
                    }
                }
                showToast(result.getMsg());
            }
        });
    }

    /**
     * Returns the trimmed new number under "phoneNum" with result code 100 and closes the screen.
     */
    private void returnPhoneResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNum", phoneEdit.getText().toString().trim());
        intent.putExtras(bundle);
        setResult(100, intent);
        finish();
    }

    /**
     * Stops the old countdown and restores the send button by hand, then clears both fields for
     * entering the new number.
     */
    private void resetForm() {
        oldPhoneCodeTimer.stop();
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setClickable(true);
        phoneEdit.setText("");
        codeEdit.setText("");
        phoneEdit.setEnabled(true);
        sureView.setText("验证后绑定新手机");
        setTitleText("绑定新手机");
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_phone_code:
                // The step is set before validation. An invalid number only shows a toast and
                // sends nothing.
                actionType = isOldPhone ? 1 : 3;
                if (StringUtil.isPhoneNumber(phoneEdit.getText().toString().trim())) {
                    sendPhoneCode();
                } else {
                    showToast("手机号码错误");
                }
                break;
            case R.id.tv_sure:
                // No local check here. The button's enabled state from onContentChanged is the
                // only guard on the code and number.
                actionType = isOldPhone ? 2 : 4;
                sendPhoneCode();
                break;
        }
    }

    @Override
    public void onSelected(String selectObj, int tag) {
        // tag is the step the dialog was created with. Only the send steps 1 and 3 start a
        // countdown, while 2 and 4 do nothing.
        switch (tag) {
            case 1:
                oldPhoneCodeTimer.startCountdown();
                break;
            case 3:
                newPhoneCodeTimer.bindView(sendCodeButton, "SEND_PHONE_CODE1");
                newPhoneCodeTimer.startCountdown();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (oldPhoneCodeTimer != null) {
            oldPhoneCodeTimer.stop();
        }
        if(newPhoneCodeTimer!=null){
            newPhoneCodeTimer.stop();
        }
    }

    @Override
    public void onContentChanged(View view, boolean isEmpty, Editable content) {
        switch (view.getId()) {
            case R.id.et_phone:
                // phoneTooShort is true while the text is under 11 characters. For example, 10
                // digits disable the send button and 11 enable it.
                phoneTooShort = content.toString().length() < 11;
                sendCodeButton.setEnabled(!phoneTooShort);
                sureView.setEnabled(!codeEmpty && !phoneTooShort);
                break;
            case R.id.et_phone_code:
                // The confirm button is enabled only when the code listener reports false and the
                // phone has at least 11 characters. It is re-evaluated when either field changes.
                codeEmpty = isEmpty;
                sureView.setEnabled(!codeEmpty && !phoneTooShort);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 257:
                    // Restarts the countdown of the current stage: the old timer before step 2
                    // succeeds, the new one after.
                    if (isOldPhone) {
                        oldPhoneCodeTimer.startCountdown();

                    } else {
                        newPhoneCodeTimer.startCountdown();
                    }
                    break;
            }
        }
    }

}
