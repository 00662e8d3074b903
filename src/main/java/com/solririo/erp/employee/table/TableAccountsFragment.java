/*
 * Shows the checkout amounts for one table and lets the user go on to pay. The table id travels in
 * the fragment arguments, is read in onCreate, and is used for both the checkout request and the
 * cashier screen. The body stays hidden until the first successful load, which starts in lazyLoad
 * or on retry.
 */
package com.solririo.erp.employee.table;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.activity.CashierWayActivity;
import com.solririo.erp.employee.api.result.OrderCheckoutResult;
import com.solririo.erp.employee.api.service.OrderApi;
import com.solririo.erp.employee.models.OrderCheckoutDetailRM;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.basic.BaseFragment;
import com.solririo.module.base.util.MoneyFormat;

public class TableAccountsFragment extends BaseFragment implements View.OnClickListener {
    private int tableId;

    /**
     * Use this factory so onCreate can read the table id back from "arg_table_id".
     */
    public static TableAccountsFragment newInstance(int tableId) {
        TableAccountsFragment fragment = new TableAccountsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_table_id",tableId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // Without arguments, tableId stays 0, and lazyLoad then skips loading.
            tableId = getArguments().getInt("arg_table_id");
        }
    }

    @Override
    protected String getPageName() {
        return "F桌台结账";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_table_accounts;
    }

    @Override
    protected void initData() {
        bodyView.findViewById(R.id.btn_ok).setOnClickListener(this);
        // The body is hidden until loadCheckoutDetail succeeds, so no empty amounts are shown.
        setBodyVisible(false);
    }

    /**
     * Shows four amounts: total, payable, paid and still to pay. Each is formatted with
     * MoneyFormat and followed by "元".
     */
    private void bindCheckoutDetail(OrderCheckoutDetailRM checkoutDetail) {
        ((TextView)bodyView.findViewById(R.id.tv_total_money))
                .setText(MoneyFormat.format(checkoutDetail.getTotalAmount()) + "元");
        ((TextView)bodyView.findViewById(R.id.tv_pay_price))
                .setText(MoneyFormat.format(checkoutDetail.getPayable()) + "元");
        ((TextView)bodyView.findViewById(R.id.tv_payed))
                .setText(MoneyFormat.format(checkoutDetail.getPaid()) + "元");
        ((TextView)bodyView.findViewById(R.id.tv_need_pay_price))
                .setText(MoneyFormat.format(checkoutDetail.getPayment()) + "元");
    }

    @Override
    public void onRetry() {
        loadCheckoutDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The cashier screen is opened with the same table id whose details are shown
                // here.
                CashierWayActivity.launch(getContext(),tableId);
                break;
        }
    }

    private void loadCheckoutDetail(){
        setLoading(true);
        OrderApi.orderCheckoutDetail(getContext(), tableId, new ResultCallback<OrderCheckoutResult>() {
            @Override
            public void onResult(OrderCheckoutResult result, int originCode) {
                setLoading(false);
                // handleState is always given the result's status. Only on success is the body
                // shown and filled; otherwise the server message is shown as a toast.
                handleState(result.getStatus());
                if(result.isOK()){
                    setBodyVisible(true);
                    bindCheckoutDetail(result.getData());
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Only a positive table id triggers a load, so a fragment created without newInstance
        // arguments stays hidden.
        if(tableId>0) {
            loadCheckoutDetail();
        }
    }
}
