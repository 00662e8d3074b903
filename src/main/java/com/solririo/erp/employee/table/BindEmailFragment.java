/*
 * Screen for binding a new email. The user enters an address, requests a code sent to it, then
 * submits the address and code together. The send button is enabled only while the email field has
 * text, and the confirm button only while both fields do. On a successful bind the host activity
 * finishes with result code 23 and puts the address in the "email" extra.
 */
package com.solririo.erp.employee.table;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.BaseResult;
import com.solririo.erp.employee.api.service.UserApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.SmsCountdown;
import com.solririo.erp.employee.views.MyContentWatcherEditText;
import com.solririo.module.base.basic.BaseFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindEmailFragment extends BaseFragment implements View.OnClickListener,
        MyContentWatcherEditText.OnContentChangeListener {

    private SmsCountdown authCodeTimer;
    private MyContentWatcherEditText emailInput;
    private Button sendCodeButton;
    private MyContentWatcherEditText codeInput;
    private TextView confirmButton;
    /**
     * Both flags start true because both fields start empty. onContentChanged keeps them current
     * for the button states.
     */
    private boolean emailEmpty = true;
    private boolean codeEmpty = true;


    @Override
    public void onRetry() {
    }

    @Override
    protected String getPageName() {
        return "绑定邮箱";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_set_email;
    }

    @Override
    protected void initData() {
        // The countdown is created here and stopped in onDestroy.
        authCodeTimer = new SmsCountdown();
        emailInput = (MyContentWatcherEditText) rootView.findViewById(R.id.et_email);
        sendCodeButton = (Button) rootView.findViewById(R.id.btn_send_authCode);
        codeInput = (MyContentWatcherEditText) rootView.findViewById(R.id.et_email_code);
        confirmButton = (TextView) rootView.findViewById(R.id.tv_sure_change);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        emailInput.setListener(this);
        codeInput.setListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a network, neither the send nor the confirm action is attempted; only a toast is
        // shown.
        if (!isNetworkAvailable()) {
            showToastRes(R.string.no_network_tip);
            return;
        }
        switch (v.getId()) {

            case R.id.btn_send_authCode:
                sendAuthCode();
                break;


            case R.id.tv_sure_change:

                // The address and code are trimmed before sending. The server's message is shown
                // as a toast whether the bind succeeds or fails.
                UserApi.bindEmail(getActivity(), emailInput.getText().toString().trim(), codeInput.getText().toString().trim(), new ResultCallback<BaseResult>() {
                    @Override
                    public void onResult(BaseResult result, int originCode) {

                        if (result.isOK()) {
                            Intent intent = new Intent();
                            intent.putExtra("email", emailInput.getText().toString().trim());
                            // Result code 23 and the "email" extra are how the calling activity
                            // receives the newly bound address.
                            BindEmailFragment.this.getActivity().setResult(23, intent);
                            BindEmailFragment.this.getActivity().finish();
                        }
                        showToast(result.getMsg());

                    }
                });
                break;

        }
    }

    /**
     * Nothing is sent unless the trimmed address passes isValidEmail. Any running countdown is
     * stopped, and the countdown is bound to the send button under the "SEND_EMAIL_CODE" key.
     */
    private void sendAuthCode() {

        if (isValidEmail(emailInput.getText().toString().trim())) {
            setLoading(true);

            authCodeTimer.stop();
            authCodeTimer.bindView(sendCodeButton, "SEND_EMAIL_CODE");
            UserApi.sendEamilCode(getActivity(), emailInput.getText().toString().trim(), new ResultCallback<BaseResult>() {
                @Override
                public void onResult(BaseResult result, int originCode) {
                    setLoading(false);
                    if (result.isOK()) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button free to retry.
                        authCodeTimer.startCountdown();
                    }
                    showToast(result.getMsg());
                }
            });
        } else {
            showToast("请输入正确邮箱！");
        }

    }

    /**
     * 正则表达式验证邮箱地址
     */
    public boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher m = pattern.matcher(email);
        return m.matches();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown attached to the send button is stopped when the fragment is destroyed.
        authCodeTimer.stop();
    }

    @Override
    public void onContentChanged(View editText, boolean contentIsNull, Editable curEdtStr) {

        switch (editText.getId()) {
            case R.id.et_email:
                emailEmpty = contentIsNull;
                sendCodeButton.setEnabled(!emailEmpty);
                // The confirm button is enabled only when neither field is empty.
                confirmButton.setEnabled(codeEmpty ? false : (emailEmpty ? false : true));
                break;
            case R.id.et_email_code:
                codeEmpty = contentIsNull;
                confirmButton.setEnabled(codeEmpty ? false : (emailEmpty ? false : true));
                break;
        }

    }
}
