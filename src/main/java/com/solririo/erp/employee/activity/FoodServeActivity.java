/*
 * Marks a table's chosen items as served by sending their ids as two comma-separated strings, one
 * of norm ids and one of food ids, and closes when the server accepts.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;

import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.service.FoodApi;
import com.solririo.erp.employee.models.ServeFoodItem;
import com.solririo.erp.employee.net.ResultCallback;

import java.util.List;

public class FoodServeActivity extends BaseFoodServeActivity {

    @Override
    protected void setupAdapter() {

    }

    @Override
    protected String getActionTitle() {
        return "标记为已上菜";
    }

    @Override
    protected void submitItems(List<ServeFoodItem> items) {
        // Items with a positive norm id contribute that id, and the others contribute their food
        // id. For example, (food 7, no norm), (food 9, norm 21) and (food 9, norm 22) give goods
        // "7" and norms "21,22".
        String goods = "";
        String norms = "";
        for (ServeFoodItem item : items) {
            if (item.getGoodsNormsId() > 0) {
                norms += item.getGoodsNormsId() + ",";
            } else {
                goods += item.getFoodId() + ",";
            }
        }

        // The trailing comma is removed; a string that collected no ids stays empty.
        goods = goods.length() > 0 ? goods.substring(0, goods.length() - 1) : goods;
        norms = norms.length() > 0 ? norms.substring(0, norms.length() - 1) : norms;

        // Loading stays on until the callback. Success closes the screen, and no message is
        // toasted here.
        setLoading(true);
        FoodApi.foodServe(this, table.getId(), goods, norms, new ResultCallback<CommResult>() {
            @Override
            public void onResult(CommResult commResult, int statusCode) {
                setLoading(false);
                if (commResult.isOK()) {
                    finish();
                }
            }
        });
    }

    public static void start(Activity activity, int tableId) {
        Intent intent = new Intent(activity, FoodServeActivity.class);
        intent.putExtra("arg_table_id", tableId);
        activity.startActivity(intent);
    }
}
