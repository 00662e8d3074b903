/*
 * Dialog-style screen for adding a party to the wait queue. It has a required party size, an
 * optional name and a required phone number. submit validates those fields in that order, stopping
 * at the first failure with a toast, then calls WaitApi.waitQueueAdd. On success it sets RESULT_OK
 * and closes, so a caller that opened it through start can refresh in onActivityResult. Closing,
 * whether from success or the close icon, goes through finish, which plays the zoom animation.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.WaitAddResult;
import com.solririo.erp.employee.api.service.WaitApi;
import com.solririo.module.base.basic.BaseActivity;
import com.solririo.erp.employee.net.ResultCallback;

/**
 * 带弹出框效果的等位填写人数页
 */
public class WaitAddPopupActivity extends BaseActivity {

    private EditText personsEdit;
    private EditText userNameEdit;
    private EditText userTelEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_add_popup);
        // Resizing the window to wrap its content after the layout is set makes the screen float
        // as a popup instead of filling the display.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        personsEdit = (EditText) bodyView.findViewById(R.id.et_persons);
        userNameEdit = (EditText) bodyView.findViewById(R.id.et_user_name);
        userTelEdit = (EditText) bodyView.findViewById(R.id.et_user_tel);

        bodyView.findViewById(R.id.btn_ok).setOnClickListener(this);
        bodyView.findViewById(R.id.iv_close).setOnClickListener(this);

        // Limits the phone field to the digits 0–9.
        userTelEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        initNameFilter();
    }

    private void initNameFilter() {
        InputFilter filterTrim = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().trim();
            }
        };
        // Applied after the trim filter, capping the name at 15 characters to match the validation
        // message in submit.
        InputFilter filterLength = new InputFilter.LengthFilter(15);
        InputFilter[] filters = new InputFilter[]{filterTrim, filterLength};
        userNameEdit.setFilters(filters);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                submit();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    private void submit() {
        String persons = personsEdit.getText().toString().trim();
        if (TextUtils.isEmpty(persons)) {
            showToast("请输入人数");
            return;
        }
        String name = userNameEdit.getText().toString().trim();
        // Name is optional; a non-empty name must contain only Latin letters or characters in
        // U+4E00–U+9FA5. For example, "Li3" is rejected and an empty name passes.
        if (!TextUtils.isEmpty(name) && !name.matches("[a-zA-Z\\u4E00-\\u9FA5]+")) {
            showToast("请输入15个以内的字母或汉字");
            return;
        }
        String tel = userTelEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            showToast("请输入电话");
            return;
        }
        setLoading(true);
        WaitApi.waitQueueAdd(this, Integer.parseInt(persons), tel, name, new ResultCallback<WaitAddResult>() {
            @Override
            public void onResult(WaitAddResult result, int id) {
                setLoading(false);
                if (result.isOK()) {
                    // Result is set before finish so the caller's onActivityResult receives
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    showToast("排队成功");
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    /**
     * Opened for a result so the caller can react to RESULT_OK after a successful add.
     */
    public static void start(Activity activity, int requestCode){
        activity.startActivityForResult(new Intent(activity, WaitAddPopupActivity.class), requestCode);
    }

}
