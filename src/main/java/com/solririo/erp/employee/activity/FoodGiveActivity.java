/*
 * Dish-gifting screen built on BaseFoodUntreadActivity. It supplies the list of gifting reasons, a
 * mode value and the submit step, while orderId, billId and getCount come from the base class.
 * submitReason checks the reason and count, sends the gift request and closes on success.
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

/**
 * 菜品赠送
 */

public class FoodGiveActivity extends BaseFoodUntreadActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected List<String> getReasons() {
        // A new list is built on each call, with the catch-all "other" option last.
        List<String> reasons = new ArrayList<>();
        reasons.add("活动促销");
        reasons.add("优惠赠送");
        reasons.add("任性");
        reasons.add("其他");
        return reasons;
    }

    @Override
    protected int getMode() {
        // Returns mode 0 for the base class to read.
        return 0;
    }

    @Override
    protected void submitReason(String reason) {
        // Checks run in order, so an empty reason is reported before a zero or negative count. No
        // request is sent unless both pass.
        if(TextUtils.isEmpty(reason)){
            showToast("请选择赠菜原因");
        }else if(getCount()<=0){
            showToast("数量必须大于0");
        }else {
            setLoading(true);
            FoodApi.foodGive(this, orderId, billId, getCount(), reason, new ResultCallback<CommResult>() {
                @Override
                public void onResult(CommResult result, int requestId) {
                    // The server message is shown for both outcomes. The screen closes only on
                    // success, so a failed gift can be submitted again.
                    showToast(result.getMsg());
                    setLoading(false);
                    if(result.isOK()) finish();

                }
            });
        }

    }

    /**
     * The caller passes the order and bill ids, the dish name and the count as extras. The arg_
     * keys must match the ones the base activity reads.
     */
    public static void launch(TableMenuFragment fragment, int orderId, int billId, String foodName, int foodCount) {
        Intent intent = new Intent(fragment.getContext(), FoodGiveActivity.class);
        intent.putExtra("arg_order_id", orderId);
        intent.putExtra("arg_bill_id", billId);
        intent.putExtra("arg_name", foodName);
        intent.putExtra("arg_count", foodCount);
        fragment.startActivity(intent);
    }
}
