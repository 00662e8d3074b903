/*
 * Shows the bill of the order on one table, identified by the table id in the fragment arguments,
 * and offers actions on it. initData wires the layout; lazyLoad and retry fetch the bill. Each
 * successful reply fills the adapter, stores the order id and shows served and total food counts.
 * The reminder, serve and add buttons open other screens for the table. The adapter calls back
 * here for gift, refund, gift cancel and bill confirmation; cancel and confirmation reload the
 * bill on success.
 */
package com.solririo.erp.employee.table;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.adapter.BillItemAdapter;
import com.solririo.erp.employee.activity.FoodGiveActivity;
import com.solririo.erp.employee.activity.FoodListActivity;
import com.solririo.erp.employee.activity.FoodRemindActivity;
import com.solririo.erp.employee.activity.FoodServeActivity;
import com.solririo.erp.employee.activity.FoodUntreadActivity;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.result.OrderFoodsResult;
import com.solririo.erp.employee.api.service.FoodApi;
import com.solririo.erp.employee.api.service.OrderApi;
import com.solririo.erp.employee.models.OrderFoodsRM;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.views.TableBillItemView;
import com.solririo.module.base.basic.BaseFragment;

public class TableMenuFragment extends BaseFragment implements View.OnClickListener, TableBillItemView.BillMenuCallback {
    /**
     * Argument key for the table id, written by newInstance and read in onCreate.
     */
    private static final String ARG_TABLE_ID = "arg_table_id";
    private TextView servedCountView;
    private BillItemAdapter billAdapter;
    private ListView billListView;

    private int tableId;

    /**
     * Zero until the first successful load. It is then taken from the response and passed to the
     * add, gift, refund and cancel actions.
     */
    private int orderId;
    private OrderFoodsRM orderFoods;

    /**
     * Puts the table id into the arguments so it survives fragment recreation.
     */
    public static TableMenuFragment newInstance(int tableId) {
        TableMenuFragment fragment = new TableMenuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TABLE_ID, tableId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments tableId stays 0.
        if (getArguments() != null) {
            tableId = getArguments().getInt(ARG_TABLE_ID);
        }
    }

    @Override
    protected String getPageName() {
        return "F桌台菜单";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_table_menu;
    }

    @Override
    protected void initData() {
        servedCountView = (TextView) bodyView.findViewById(R.id.tv_food_num);
        bodyView.findViewById(R.id.ll_reminder).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_serve).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_add).setOnClickListener(this);

        billAdapter = new BillItemAdapter(getContext(), this);
        billListView = (ListView) bodyView.findViewById(R.id.lv_list);
        billListView.setAdapter(billAdapter);
    }

    /**
     * Before the first successful load orderId is 0, so the body is hidden until a reply arrives;
     * later reloads keep the current content visible. The request is keyed by table id, not by
     * order id.
     */
    private void loadOrderFoods() {
        if (orderId <= 0) {
            setBodyVisible(false);
        }
        setLoading(true);
        OrderApi.orderFoodsDetail(getContext(), tableId, new ResultCallback<OrderFoodsResult>() {
            @Override
            public void onResult(OrderFoodsResult result, int reqCode) {
                setLoading(false);
                handleState(result.getStatus());
                if (result.isOK()) {
                    setBodyVisible(true);
                    orderFoods = result.getData();
                    // orderId is refreshed from each response, so later actions target the order
                    // currently on the table.
                    billAdapter.setData(result.getData().getBillList());
                    orderId = result.getData().getId();
                    // Shown as served/total; for example, 3 of 8 foods served reads "3/8".
                    servedCountView.setText(result.getData().getServedCount() + "/" + result.getData().getFoodCount());
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    @Override
    public void onRetry() {
        loadOrderFoods();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_reminder:
                FoodRemindActivity.start(getActivity(), tableId);
                break;
            case R.id.ll_serve:
                FoodServeActivity.start(getActivity(), tableId);
                break;
            case R.id.ll_add:
                // orderId is still 0 here if no bill has loaded yet.
                FoodListActivity.start(getActivity(), tableId, orderId, 513);
                break;
        }
    }

    /**
     * Loads only once initData has created the list view; an earlier lazyLoad does nothing.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (billListView != null) {
            loadOrderFoods();
        }
    }

    @Override
    public void onCancelGift(OrderFoodsRM.BillFood food) {
        // On success, loading stays on because loadOrderFoods turns it off when its own reply
        // arrives; on failure it is turned off here.
        setLoading(true);
        FoodApi.foodGiveCancel(getContext(), orderId, food.getId(), new ResultCallback<CommResult>() {
            @Override
            public void onResult(CommResult result, int reqCode) {
                showToast(result.getMsg());
                if (result.isOK()) {
                    loadOrderFoods();
                } else {
                    setLoading(false);
                }
            }
        });
    }

    @Override
    public void onGift(OrderFoodsRM.BillFood food) {
        // Opens the gift screen with the order id, bill item id, food name and count; nothing is
        // reloaded here.
        FoodGiveActivity.launch(this, orderId, food.getId(), food.getFood().getFoodName(), food.getCount());
    }

    @Override
    public void onRefund(OrderFoodsRM.BillFood food) {
        FoodUntreadActivity.start(this, orderId, food.getId(), food.getFood().getFoodName(), food.getCount());
    }

    /**
     * Passes the confirm flag to the server and reloads the bill on success, following the same
     * loading pattern as gift cancel.
     */
    @Override
    public void onConfirmClick(int billId, boolean sure) {
        setLoading(true);
        OrderApi.orderBillAccept(getContext(), tableId, billId, sure, new ResultCallback<CommResult>() {
            @Override
            public void onResult(CommResult result, int reqCode) {
                showToast(result.getMsg());
                if (result.isOK()) {
                    loadOrderFoods();
                } else {
                    setLoading(false);
                }
            }
        });
    }
}
