/*
 * Shows a finished payment: the payment-method label and the paid and due amounts, all read from
 * intent extras written by launch. Callers must go through launch so the keys match. A missing
 * extra falls back to zero, which shows as the unknown-payment label and zero amounts.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.MoneyFormat;

import java.math.BigDecimal;

/**
 * 收银成功
 */

public class CashierSuccActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_succ);
    }

    @Override
    protected void initView() {
        setTitleText("收银成功");
        ((TextView) rootView.findViewById(R.id.tv_pay_way)).setText(getPayWayText());

        // new BigDecimal(double) keeps the exact binary value of the double, so the shown digits
        // come from MoneyFormat's handling of that value.
        double value = getIntent().getDoubleExtra("payedMoney",0.0D);
        ((TextView) rootView.findViewById(R.id.tv_pay_money)).setText(MoneyFormat.format(new BigDecimal(value)));

        double needPayValue = getIntent().getDoubleExtra("needPayMoney", 0.0D);
        ((TextView) rootView.findViewById(R.id.tv_need_money)).setText(MoneyFormat.format(new BigDecimal(needPayValue)));
    }

    private String getPayWayText() {
        String res = "未知支付";
        // Maps the type code to a label: 116 Alipay, 115 WeChat, 114 member card. Any other value,
        // including the default 0 when the extra is absent, keeps the unknown-payment text.
        switch (getIntent().getIntExtra("arg_type", 0)) {
            case 116:
                res = "支付宝支付";
                break;
            case 115:
                res = "微信支付";
                break;
            case 114:
                res = "会员卡支付";
                break;
        }
        return res;
    }

    @Override
    public void onRetry() {

    }

    /**
     * payType should be one of the codes getPayWayText recognises. The two prices are stored as
     * doubles under the keys initView reads back.
     */
    public static void launch(Activity context, int payType, double payedPrice, double needPrice) {
        Intent intent = new Intent(context, CashierSuccActivity.class);
        intent.putExtra("arg_type", payType);
        intent.putExtra("payedMoney", payedPrice);
        intent.putExtra("needPayMoney", needPrice);
        context.startActivity(intent);
    }
}
