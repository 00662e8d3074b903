/*
 * Second step of member-card checkout: shows the detail layout and, on OK, opens the success
 * screen tagged with the member-card code. No amount is collected here, so both money values sent
 * forward are zero, and the success screen shows them as its paid and due amounts.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solririo.erp.employee.R;
import com.solririo.module.base.basic.BaseActivity2;

public class CashierMemberDetailActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_member_detail);
    }

    @Override
    protected void initView() {
        setTitleText("会员卡收银");
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the OK button is acted on; the base handler has already seen every click.
        switch (v.getId()) {
            case R.id.btn_ok:
                // 114: member card payment
                CashierSuccActivity.launch(this, 114, 0, 0);
                break;
        }
    }

    /**
     * Plain launcher with no extras; it is reached from CashierMemberActivity's OK button.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, CashierMemberDetailActivity.class);
        context.startActivity(intent);


    }
}
