/*
 * Lets the user edit their real name, prefilled from the realName extra, and submits it through
 * UserApi.changeRealName. The activity is its own text watcher: it enables the confirm button only
 * for non-empty text, caps the length and trims both edges. It is also its own click listener,
 * which checks the network and validates the name before submitting. On success the trimmed name
 * goes back in a realName extra and the screen closes.
 */
package com.solririo.erp.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.BaseResult;
import com.solririo.erp.employee.api.service.UserApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.basic.BaseActivity2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealNameChangeActivity extends BaseActivity2 implements TextWatcher, View.OnClickListener {
    private EditText nameEdit;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_name);
    }

    @Override
    protected void initView() {
        setTitleText("修改用户名");
        nameEdit = (EditText) findViewById(R.id.et_longin_psd_realname);
        confirmButton = (Button) findViewById(R.id.btn_sure);
        confirmButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(this);
        showCurrentName();
    }

    private void showCurrentName() {
        // Requires the launching intent to carry extras holding a realName string.
        String realName = this.getIntent().getExtras().getString("realName");
        nameEdit.setText(realName + "");
    }

    @Override
    public void reload() {

    }

    public void changeRealName(String realName) {
        UserApi.changeRealName(this, realName, new ResultCallback<BaseResult>() {
            @Override
            public void onResult(BaseResult result, int statusCode) {
                // On success the trimmed field text is returned under realName with result code 0
                // before finishing. The server message is toasted whether or not the change
                // succeeded.
                if (result.isOK()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("realName", nameEdit.getText().toString().trim());
                    intent.putExtras(bundle);
                    setResult(0, intent);
                    finish();
                }
                showToast(result.getMsg());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no network, nothing is validated or sent.
        if (!isNetworkAvailable()) {
            showToastRes(R.string.no_network_tip);
        } else {
            switch (v.getId()) {
                case R.id.btn_sure:
                    String newRealName = nameEdit.getText().toString().trim();
                    if (isValidName(newRealName)) {
                        changeRealName(newRealName);
                    } else {
                        showToast("请输入15个以内的字母或汉字");
                    }
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The confirm button is enabled for any non-empty text; isValidName does the full check on
        // click.
        if (TextUtils.isEmpty(s.toString())) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }

        // Text past 15 characters loses its last character. setText re-enters this watcher, so
        // pasting 17 characters drops to 16 and then 15.
        if (s.length() > 15) {
            nameEdit.setText(s.subSequence(0, s.toString().length() - 1));
        }
        // If the text starts or ends with a space, it is set again trimmed at both ends.
        String text = nameEdit.getText().toString();
        if (!text.equals(text.trim())) {
            nameEdit.setText(text.trim());
        }
        // After any rewrite, the cursor is put back at the end of the text.
        nameEdit.setSelection(nameEdit.getText().length());
    }

    /**
     * Accepts 1 to 20 ASCII letters or ideographs in the range U+4E00 to U+9FA5. Digits, spaces
     * and punctuation fail, so the name Li Ming fails because of its space.
     */
    public boolean isValidName(String name) {
        String rexp = "^[a-zA-Z\\u4e00-\\u9fa5]{1,20}$";
        Pattern pa = Pattern.compile(rexp);
        Matcher ma = pa.matcher(name);
        return (!TextUtils.isEmpty(name) && ma.matches());
    }

}
