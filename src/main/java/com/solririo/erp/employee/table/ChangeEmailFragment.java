/*
 * First step of changing the account's email: it proves ownership of the current address. The
 * current address is read from the activity's "email" extra and shown masked. A code is sent to
 * that address, either automatically on open or when the send button is pressed. Once the server
 * accepts the entered code, this fragment is replaced by BindEmailFragment to enter the new
 * address.
 */
package com.solririo.erp.employee.table;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.BaseResult;
import com.solririo.erp.employee.api.service.UserApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.SmsCountdown;
import com.solririo.erp.employee.views.MyContentWatcherEditText;
import com.solririo.module.base.basic.BaseFragment;
import com.solririo.module.base.util.Analytics;

public class ChangeEmailFragment extends BaseFragment implements View.OnClickListener,
        MyContentWatcherEditText.OnContentChangeListener {


    private SmsCountdown authCodeTimer;
    private TextView emailLabel;
    private TextView sendTipText;
    private MyContentWatcherEditText codeInput;
    private Button sendCodeButton;
    private TextView nextButton;
    private String email;
    private Bundle extras;
    private LinearLayout tipLayout;

    @Override
    public void onRetry() {
    }

    @Override
    protected String getPageName() {
        return "修改邮箱";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_email_change;
    }

    @Override
    protected void initData() {
        authCodeTimer = new SmsCountdown();
        emailLabel  = (TextView) rootView.findViewById(R.id.fragment_email_change_text);
        sendTipText  = (TextView) rootView.findViewById(R.id.tv_send_email_tip);
        codeInput = (MyContentWatcherEditText)rootView. findViewById(R.id.et_email_code);
        sendCodeButton  = (Button)rootView. findViewById(R.id.btn_send_authCode);
        nextButton  = (TextView)rootView. findViewById(R.id.tv_next);
        tipLayout = (LinearLayout)rootView. findViewById(R.id.ll_tip);

        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        codeInput.setListener(this);
        setupEmailTip();
    }

    private void setupEmailTip() {
        // The host activity must supply an "email" extra; both the masked tip and the later
        // validation use it.
        extras = getActivity().getIntent().getExtras();
        email  = extras.getString("email");
        sendTipText.setText(email.replaceAll("(\\w{3})(\\w+@\\w+\\.)(\\w+)", "$1****$3"));
        tipLayout.setVisibility(View.GONE);
        // A code is sent automatically only if the countdown under "mBtnSendAuthCode" allows it.
        // Otherwise the button is just bound to that key's countdown.
        if (authCodeTimer.canSendFor("mBtnSendAuthCode")) {
            sendAuthCode();
        } else {
            authCodeTimer.bindView(sendCodeButton, "mBtnSendAuthCode");
        }
    }
    @Override
    public void onClick(View v) {

        if (!isNetworkAvailable()) {
            showToastRes(R.string.no_network_tip);
            return;
        }
        switch (v.getId()) {

            case R.id.btn_send_authCode:
                Analytics.onEvent(this, "修改邮箱发送验证码");
                sendAuthCode();
                break;

            case R.id.tv_next:
                Analytics.onEvent(this, "修改邮箱下一步");
                setLoading(true);
                // The code is checked against the original address from the extras, not against
                // any field shown on screen.
                UserApi.validateEmail(getActivity(), email, codeInput.getText().toString().trim(), new ResultCallback<BaseResult>() {
                    @Override
                    public void onResult(BaseResult result, int originCode) {
                        setLoading(false);
                        if (result.isOK()) {
                            // The new fragment replaces this one in the ll_email_setting_content
                            // container, which the host layout must provide.
                            openBindEmailFragment();
                        }
                        showToast(result.getMsg());
                    }
                });
                break;
        }
    }

    private void openBindEmailFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_email_setting_content, new BindEmailFragment());
        transaction.commit();
    }

    @Override
    public void onContentChanged(View view, boolean contentIsNull, Editable curEdtStr) {
        // Next is enabled only while the code field has content.
        nextButton.setEnabled(!contentIsNull);
    }

    private void sendAuthCode() {
        setLoading(true);
        authCodeTimer.bindView(sendCodeButton, "mBtnSendAuthCode");
        authCodeTimer.stop();
        UserApi.sendEamilCode(getActivity(), email, new ResultCallback<BaseResult>() {
            @Override
            public void onResult(BaseResult result, int originCode) {
                setLoading(false);
                if (result.isOK()) {
                    authCodeTimer.startCountdown();
                    // The "code sent" tip is shown only after a successful send; setupEmailTip
                    // hides it first.
                    tipLayout.setVisibility(View.VISIBLE);
                }
                showToast(result.getMsg());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initData never ran, so the countdown was never
        // created.
        if (authCodeTimer != null) {
            authCodeTimer.stop();
        }
    }
}
