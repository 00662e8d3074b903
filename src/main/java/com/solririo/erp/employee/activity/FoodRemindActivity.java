/*
 * Submits a reminder for a table's chosen serve items as one JSON body and closes the screen once
 * the server reports success.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solririo.erp.employee.api.request.FoodRemindRequest;
import com.solririo.erp.employee.api.request.FoodRequestItem;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.service.FoodApi;
import com.solririo.erp.employee.models.ServeFoodItem;
import com.solririo.erp.employee.net.ResultCallback;

import java.util.List;

/**
 * Food-reminder screen. It supplies only the action title and the submit request on top of
 * BaseFoodServeActivity.
 */
public class FoodRemindActivity extends BaseFoodServeActivity {

    @Override
    protected void setupAdapter() {

    }

    @Override
    protected String getActionTitle() {
        return "确认催菜";
    }

    /**
     * One request entry is built per item with its count, food id and norm id. The request is then
     * serialized, parsed back into a fastjson tree, and normsId is removed from each entry where
     * it is zero or less. For example, a food without norms and with normsId 0 is sent without a
     * normsId field.
     */
    private String buildRemindJson(List<ServeFoodItem> items) {
        FoodRemindRequest request = new FoodRemindRequest();
        for (ServeFoodItem item : items) {
            FoodRequestItem dataItem = new FoodRequestItem();
            dataItem.setGoodsCount(item.getCount());
            dataItem.setGoodsId(item.getFoodId());
            dataItem.setNormsId(item.getGoodsNormsId());
            request.getFoodsList().add(dataItem);
        }

        JSONObject jsonDataObject = JSON.parseObject(JSON.toJSONString(request));
        JSONArray jsonDataList = jsonDataObject.getJSONArray("foodsList");
        for (int i = 0; i < jsonDataList.size(); i++) {
            JSONObject object = jsonDataList.getJSONObject(i);
            if (object.getIntValue("normsId") <= 0) {
                object.remove("normsId");
            }
        }

        return jsonDataObject.toJSONString();
    }

    @Override
    protected void submitItems(List<ServeFoodItem> items) {
        // The table comes from the base class. The server message is toasted on every result, but
        // the screen closes only when the result is OK.
        FoodApi.foodReminderOP(this, table.getId(), buildRemindJson(items),
                new ResultCallback<CommResult>() {
                    @Override
                    public void onResult(CommResult commResult, int statusCode) {
                        showToast(commResult.getMsg());
                        if (commResult.isOK()) {
                            finish();
                        }
                    }
                });
    }

    /**
     * The table id is passed under arg_table_id.
     */
    public static void start(Activity activity, int tableId) {
        Intent intent = new Intent(activity, FoodRemindActivity.class);
        intent.putExtra("arg_table_id", tableId);
        activity.startActivity(intent);
    }
}
