/*
 * Shows a fixed screen from its layout with a verification-success title; reload does nothing
 * because nothing is fetched.
 */
package com.solririo.erp.employee.activity;

import android.os.Bundle;

import com.solririo.erp.employee.R;
import com.solririo.module.base.basic.BaseActivity2;

public class PrebookSuccActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prebook_succ);
    }

    @Override
    protected void initView() {
        setTitleText("核销成功");
    }

    @Override
    public void reload() {

    }

}
