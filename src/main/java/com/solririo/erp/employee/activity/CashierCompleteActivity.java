/*
 * Shows a checkout-complete screen. launch packs the table id, serial code and order amount into
 * extras, and initViews reads them back. The table title is looked up through FloorManager, and
 * the amount is formatted as money.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.MoneyFormat;

import java.math.BigDecimal;

public class CashierCompleteActivity extends BaseActivity2 {

    private int tableId;

    /**
     * These extra keys must match the ones initViews reads.
     */
    public static void launch(Activity activity,int tableId,String serialCode,double orderMoney){
        Intent intent=new Intent(activity, CashierCompleteActivity.class);
        intent.putExtra("arg_table_id",tableId);
        intent.putExtra("arg_code",serialCode);
        intent.putExtra("orderMoney",orderMoney);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_complete);
    }

    @Override
    protected void initViews() {
        setTitle("结账完成");

        // A missing table id defaults to 0. If no table is found, the table label keeps its layout
        // text.
        tableId = getIntent().getIntExtra("arg_table_id", 0);
        String orderNum=getIntent().getStringExtra("arg_code");
        if(!TextUtils.isEmpty(orderNum)){
            ((TextView)rootView.findViewById(R.id.tv_order_num)).setText(orderNum);
        }

        TableItem tableItem = FloorManager.getInstance().findTableById(tableId);
        TextView table=(TextView)rootView.findViewById(R.id.tv_table);
        if(tableItem!=null){
            table.setText(tableItem.getTableTitle());
        }

        double orderMoney=getIntent().getDoubleExtra("orderMoney",0);
        TextView tv_order_money=(TextView)rootView.findViewById(R.id.tv_order_money);
        // new BigDecimal(double) keeps the double's exact binary value, so any rounding happens in
        // MoneyFormat.format.
        tv_order_money.setText(MoneyFormat.format(new BigDecimal(orderMoney)) + "元");
    }

    @Override
    public void onRetry() {

    }
}
