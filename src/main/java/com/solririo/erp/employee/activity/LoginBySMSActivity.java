/*
 * SMS login screen built on BaseLoginActivity, reporting login type 1 and showing sanfanLayout.
 * The account field accepts digits only, and the title's right action opens LoginByPwdActivity
 * without a phone number. One text watcher on both inputs drives two buttons from the current
 * field contents.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.solririo.module.base.util.StringUtil;

/**
 * <pre>
 *     desc   : 短信登录
 * </pre>
 */
public class LoginBySMSActivity extends BaseLoginActivity implements TextWatcher
{
    @Override
    protected int getLoginType()
    {
        return 1;
    }

    @Override
    protected void initData()
    {
        super.initData();
        initLoginForm();
    }

    private void initLoginForm()
    {
        setTitle("登录");

        // Starts disabled until afterTextChanged sees a number that passes
        // StringUtil.isPhoneValid.
        sendSmsButton.setEnabled(false);
        accountInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        accountInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));   //只能输入0-9

        sanfanLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    /**切换至密码登录界面*/
    @Override
    protected void onTitleRightClick(){
        // No arg_phone_num extra is added, so the password screen opens without a pre-filled
        // account.
        startActivity(new Intent(this, LoginByPwdActivity.class));
    }

    public static void start(Activity activity, String phoneNum)
    {
        Intent it = new Intent(activity, LoginBySMSActivity.class);
        if(!TextUtils.isEmpty(phoneNum)) {
            it.putExtra("arg_phone_num", phoneNum);
        }
        activity.startActivity(it);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if(!StringUtil.isPhoneValid(accountInput.getText().toString())){
            sendSmsButton.setEnabled(false);
        }else{
            sendSmsButton.setEnabled(true);
        }

        // Sending a code needs only a valid phone, while logging in also needs a code that passes
        // isSmsCodeValid, so the send button can be enabled while login stays off.
        if(!StringUtil.isPhoneValid(accountInput.getText().toString()) || !StringUtil.isSmsCodeValid(passwordInput.getText().toString())){
            loginButton.setEnabled(false);
        }else{
            loginButton.setEnabled(true);
        }
    }
}
