/*
 * Bank-card cashier screen that only inflates its layout and sets a "swiping card" title. It has
 * no click handling, no extras and no result, and the payment-way screen opens it.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solririo.erp.employee.R;
import com.solririo.module.base.basic.BaseActivity2;

/**
 * 银联卡收银
 */

public class CashierPOSActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_pos);
    }

    @Override
    protected void initView() {
        setTitleText("刷卡中");
    }

    @Override
    public void onRetry() {

    }


    /**
     * Launches with no extras, and nothing is returned to the caller.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, CashierPOSActivity.class);
        context.startActivity(intent);


    }
}
