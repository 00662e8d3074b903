/*
 * Final step of password recovery: sends an SMS code to the phone passed from
 * LoginForgetPwdActivity and lets the user set a new password with it. initData finishes at once
 * without a phone; otherwise it binds an SmsCountdown to the send button under the key login_reset
 * and requests the SMS right away when the countdown allows it. If the server demands an image
 * captcha, ImageCodePopupActivity is started with request code 259, and its RESULT_OK starts the
 * countdown here. A successful reset resets the countdown and opens LoginByPwdActivity with the
 * phone filled in.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.result.ImageCodeResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.SmsCountdown;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 *     desc   : 重置密码界面
 * </pre>
 */
public class LoginResetPwdActivity extends BaseActivity2 implements TextWatcher
{
    private EditText pwd1Input, pwd2Input, codeInput;
    private TextView tipView;
    private String phone;
    /**
     * Created in initData only when a phone is present; the SMS, submit and activity-result paths
     * all use it.
     */
    private SmsCountdown countdown;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_pwd);
    }

    @Override
    protected void initData()
    {
        phone = getIntent().getStringExtra("arg_phone_num");
        if(TextUtils.isEmpty(phone)) {
            finish();
        }else{
            setTitle("设置密码");

            pwd1Input = (EditText) bodyView.findViewById(R.id.et_pwd1);
            pwd2Input = (EditText) bodyView.findViewById(R.id.et_pwd2);
            codeInput = (EditText) bodyView.findViewById(R.id.et_code);
            tipView = (TextView) bodyView.findViewById(R.id.tv_phone);
            submitButton = (Button) bodyView.findViewById(R.id.btn_ok);
            // The tip text is prepared here, and requestSmsCode sets the view visible after a
            // successful send.
            tipView.setText("验证码已发到手机 "+phone);
            pwd1Input.addTextChangedListener(this);
            pwd2Input.addTextChangedListener(this);
            codeInput.addTextChangedListener(this);

            bodyView.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            bodyView.findViewById(R.id.btn_send_sms).setOnClickListener(this);

            countdown = new SmsCountdown();
            countdown.bindView(bodyView.findViewById(R.id.btn_send_sms), "login_reset");
            // The first SMS goes out automatically only when canSend returns true; otherwise
            // nothing is sent until the send button is tapped.
            if (countdown.canSend()) {
                requestSmsCode();
            }
        }
    }

    @Override
    public void initListener()
    {

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch(v.getId()){
            case R.id.btn_ok:
                submitReset();
                break;
            case R.id.btn_send_sms:
                requestSmsCode();
                break;
        }
    }

    /**请求短信发送*/
    private void requestSmsCode(){
        setLoading(true);
        // Request type 3 with an empty captcha code; the same type is passed to the popup so that
        // its requests match this one.
        LoginApi.getSMSCode(this, phone, 3,"", new ResultCallback<ImageCodeResult>() {
            @Override
            public void onResult(ImageCodeResult result, int errorType) {
                setLoading(false);
                // The server message is toasted for both outcomes before the result is inspected.
                showToast(result.getMsg());
                // Success shows the tip and starts the countdown; on failure only data longer than
                // 10 bytes is treated as a captcha image and opens the popup, and other failures
                // just leave the toast.
                if (result.isOK()) {
                    tipView.setVisibility(View.VISIBLE);
                    countdown.startCountdown();
                } else if (result.getData() != null && result.getData().length > 10) {
                    //需要显示图形验证码
                    ImageCodePopupActivity.start(LoginResetPwdActivity.this, LoginResetPwdActivity.this.phone, 3, result.getData(), 259);
                }
            }
        });
    }

    /**提交重置密码*/
    private void submitReset(){
        String pwd1=pwd1Input.getText().toString().trim();
        String pwd2=pwd2Input.getText().toString().trim();
        final String code=codeInput.getText().toString().trim();

        // Only the first failing check is reported, in this order: 6 to 20 characters after
        // trimming, equality with the confirmation, the password_check_str regex, then a code of
        // exactly 6 characters. For example "abc12" fails on length, while "abc123" against
        // "abc124" fails on equality.
        if(pwd1.length()<6||pwd1.length()>20){
            showToast(getResources().getString(R.string.err_password));
        }else if(pwd1.compareTo(pwd2)!=0){
            showToast(getResources().getString(R.string.err_reset_password));
        }else if (!checkPasswordFormat(pwd1)) {
            showToast(getString(R.string.err_password_format));
        }else if(code.length()!=6){
            showToast(getResources().getString(R.string.err_sms_code));
        }else{
            setLoading(true);
            // The arguments go in the order password, code, phone.
            LoginApi.resetPwd(this, pwd1,code,phone, new ResultCallback<CommResult>() {
                @Override
                public void onResult(CommResult result, int errorType) {
                    setLoading(false);
                    showToast(result.getMsg());
                    if(result.isOK()){
                        // On success the countdown is reset and the password login screen opens
                        // with the phone filled in; this activity is not finished.
                        countdown.reset();
                        LoginByPwdActivity.start(LoginResetPwdActivity.this, phone);   //跳转至登录界面
                    }
                }
            });
        }
    }
    /**校验密码格式*/
    public boolean checkPasswordFormat(String psw)  {

        // The pattern is compiled on each call, and matches() requires the whole password to fit
        // it, not just a part.
        Pattern pattern = Pattern.compile(getString(R.string.password_check_str));
        Matcher matcher = pattern.matcher(psw);

        return matcher.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 259 is handled: the captcha popup then had its SMS request
        // accepted, so the countdown starts just as after a direct success.
        if(resultCode==Activity.RESULT_OK){
            switch(requestCode){
                case 259:
                    countdown.startCountdown();
                    break;
            }
        }
    }

    public static void start(Activity activity, String phoneNum)
    {
        Intent it = new Intent(activity, LoginResetPwdActivity.class);
        // The phone is added even when null or empty, in which case initData finishes the new
        // screen at once.
        it.putExtra("arg_phone_num", phoneNum);
        activity.startActivity(it);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Only presence is checked for the passwords, leaving length, match and format to
        // submitReset; the code must pass isSmsCodeValid.
        if (TextUtils.isEmpty(pwd1Input.getText().toString()) || TextUtils.isEmpty(pwd2Input.getText().toString())
                || !StringUtil.isSmsCodeValid(codeInput.getText().toString())) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }
}
