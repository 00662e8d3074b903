/*
 * Return-food screen built on BaseFoodUntreadActivity: it supplies four fixed reasons and mode 1,
 * checks the reason and count, and then sends the return request with the order id, bill id, count
 * and reason, closing on success.
 */
package com.solririo.erp.employee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.service.FoodApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.table.TableMenuFragment;

import java.util.ArrayList;
import java.util.List;

public class FoodUntreadActivity extends BaseFoodUntreadActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<String> getReasons() {
        // The reasons are offered in this order, with 其他 last.
        List<String> list = new ArrayList<>();
        list.add("上菜太慢");
        list.add("菜品问题");
        list.add("客户不想要了");
        list.add("其他");
        return list;
    }

    @Override
    protected int getMode() {
        return 1;
    }

    @Override
    protected void submitReason(String reason) {
        // The reason is checked before the count. For example, a chosen reason with a count of 0
        // shows only the count message, and nothing is sent until both checks pass.
        if (TextUtils.isEmpty(reason)) {
            showToast("请选择退菜原因");
        } else if (getCount() <= 0) {
            showToast("数量必须大于0");
        } else {
            setLoading(true);
            // orderId and billId come from the base class, and the count is read again through
            // getCount.
            FoodApi.foodUntread(this, orderId, billId, getCount(), reason, new ResultCallback<CommResult>() {
                @Override
                public void onResult(CommResult commResult, int statusCode) {
                    showToast(commResult.getMsg());
                    setLoading(false);
                    if (commResult.isOK()) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * The activity is started through the fragment, with the order id, bill id, food name and
     * count as extras.
     */
    public static void start(TableMenuFragment fragment, int orderId, int billId, String foodName, int count) {
        Intent intent = new Intent(fragment.getContext(), FoodUntreadActivity.class);
        intent.putExtra("arg_order_id", orderId);
        intent.putExtra("arg_bill_id", billId);
        intent.putExtra("arg_name", foodName);
        intent.putExtra("arg_count", count);

        fragment.startActivity(intent);
    }
}
