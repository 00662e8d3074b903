/*
 * Password login screen built on BaseLoginActivity, reporting login type 0 and hiding
 * sanfanLayout. The account field can be pre-filled from an arg_phone_num extra, both at creation
 * and when a new intent reaches a running instance. A text watcher on both inputs enables the
 * login button only when the form looks complete.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.solririo.module.base.util.StringUtil;

/**
 * <pre>
 *     desc   : 密码登录
 * </pre>
 */
public class LoginByPwdActivity extends BaseLoginActivity implements TextWatcher
{
    @Override
    protected int getLoginType()
    {
        return 0;
    }

    @Override
    protected void initData()
    {
        super.initData();
        initLoginForm();
        // Runs after the watchers are attached, so setting the phone also re-runs afterTextChanged
        // and updates the login button.
        fillPhoneFromIntent();
    }

    private void initLoginForm()
    {
        setTitle("密码登录");

        accountInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        sanfanLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent comes first so fillPhoneFromIntent reads the new arg_phone_num, not the one the
        // activity was created with.
        setIntent(intent);
        fillPhoneFromIntent();
    }

    private void fillPhoneFromIntent(){
        String phone=getIntent().getStringExtra("arg_phone_num");
        if(!TextUtils.isEmpty(phone)){
            accountInput.setText(phone);
        }
    }

    public static void start(Activity activity, String phoneNum)
    {
        Intent it = new Intent(activity, LoginByPwdActivity.class);
        // An empty number is left out, so fillPhoneFromIntent finds no extra and keeps the field
        // as it is.
        if(!TextUtils.isEmpty(phoneNum)) {
            it.putExtra("arg_phone_num", phoneNum);
        }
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
        // Only the account is trimmed and checked for non-blank text; the password goes untrimmed
        // to StringUtil.isPasswordValid, and failing either check disables the button.
        if(TextUtils.isEmpty(accountInput.getText().toString().trim()) || !StringUtil.isPasswordValid(passwordInput.getText().toString())){
            loginButton.setEnabled(false);
        }else{
            loginButton.setEnabled(true);
        }
    }
}
