/*
 * Hosts one of two email fragments, chosen by an integer extra: 0 shows the bind fragment and 1
 * the change fragment, each with its own title. Both fragments are created each time, but only the
 * chosen one is placed in the content container.
 */
package com.solririo.erp.employee.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.table.ChangeEmailFragment;
import com.solririo.erp.employee.table.BindEmailFragment;
import com.solririo.module.base.basic.BaseActivity2;

public class EmailSettingActivity extends BaseActivity2{

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
    }

    @Override
    protected void initView() {
        // getExtras returns null when the intent has no extras, so callers must supply the binding
        // flag under this exact key.
        extras = getIntent().getExtras();
        int hasBinding = extras.getInt("hasBindingEamil");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ChangeEmailFragment changeEmailFragment = new ChangeEmailFragment();
        BindEmailFragment bindEmailFragment = new BindEmailFragment();

        // A missing key reads as 0, so it falls into the bind case.
        switch (hasBinding) {
            case 0://绑定邮箱
                setTitleText("绑定邮箱");
                ft.replace(R.id.ll_email_setting_content, bindEmailFragment);
                break;
            case 1: //验证邮箱
                setTitleText("验证邮箱");
                ft.replace(R.id.ll_email_setting_content, changeEmailFragment);
                break;
        }
        // For a value other than 0 or 1 no replace is queued, so the commit adds nothing, the
        // container stays empty and no title is set.
        ft.commit();

    }

    @Override
    public void onRetry() {

    }
}
