/*
 * Shows the member-card cashier screen. When the OK button is pressed, it moves on to the
 * member-card detail screen. It carries no data of its own and passes none forward.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solririo.erp.employee.R;
import com.solririo.module.base.basic.BaseActivity2;

/**
 * 会员卡支付
 */

public class CashierMemberActivity extends BaseActivity2 {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_member);
    }

    @Override
    protected void initView() {
        setTitleText("会员卡收银");
        // The activity itself is the listener, so the tap reaches the onClick override below.
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. Only btn_ok is handled here, and any other id falls through
        // with no action.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_ok:
                CashierMemberDetailActivity.launch(this);
                break;
        }
    }

    /**
     * Starts the screen with a bare intent, since this class reads no extras.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, CashierMemberActivity.class);
        context.startActivity(intent);


    }

}
