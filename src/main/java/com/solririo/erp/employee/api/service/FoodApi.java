/*
 * Wraps the dish endpoints as static calls. Each one builds an HttpRequestTask typed to its
 * expected result class, passes the endpoint as a "url" pair followed by named parameters, sets
 * the caller's callback and executes. Results reach callers through the callback; foodSearch alone
 * also returns the started task. Integer arguments are sent as decimal text by concatenating with
 * an empty string. Several methods take an orderId but send it under the key tableId, so the value
 * the server reads as a table id comes from that parameter.
 */
package com.solririo.erp.employee.api.service;

import android.content.Context;
import android.text.TextUtils;

import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.result.FoodListResult;
import com.solririo.erp.employee.api.result.FoodSearchResult;
import com.solririo.erp.employee.api.result.ServeFoodListResult;
import com.solririo.erp.employee.api.result.UnserveFoodListResult;
import com.solririo.erp.employee.net.HttpRequestTask;
import com.solririo.erp.employee.net.ResultCallback;

import org.apache.http.message.BasicNameValuePair;

public class FoodApi {

    // 获取菜品列表
    public static void foodList(Context context, ResultCallback<FoodListResult> resultCallback) {
        // Sends only the url pair; the request carries no other parameters.
        HttpRequestTask task = new HttpRequestTask<>(context, FoodListResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_LIST);
        task.setCallback(resultCallback);
        task.execute(url);
    }

    // 根据所给关键词搜索菜品
    public static HttpRequestTask foodSearch(Context context, String keywords, ResultCallback<FoodSearchResult> resultCallback) {
        // A new task is created on every call, so repeated searches run as separate requests.
        HttpRequestTask task = new HttpRequestTask<>(context, FoodSearchResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_SEARCH);
        BasicNameValuePair kwPair = new BasicNameValuePair("keywords", keywords);
        task.setCallback(resultCallback);
        task.execute(url, kwPair);
        return task;
    }

    // 加菜
    public static void foodAdd(Context context, int orderId, String orderGoods, String groups, ResultCallback<CommResult> resultCallback) {
        HttpRequestTask task = new HttpRequestTask<>(context, CommResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_ADD);
        BasicNameValuePair orderIdPair = new BasicNameValuePair("orderId", orderId + "");
        // TextUtils.isEmpty treats both null and "" as empty. Either case leaves a null entry in
        // the varargs handed to execute, not a blank parameter; the same holds for groups below.
        BasicNameValuePair orderGoodsPair = !TextUtils.isEmpty(orderGoods) ? new BasicNameValuePair("orderGoods", orderGoods) : null;
        BasicNameValuePair groupsPair = !TextUtils.isEmpty(groups) ? new BasicNameValuePair("groups", groups) : null;
        task.setCallback(resultCallback);
        task.execute(url, orderIdPair, orderGoodsPair, groupsPair);
    }

    // 退菜
    public static void foodUntread(Context context, int orderId, int billDetailId, int count, String reason, ResultCallback<CommResult> resultCallback) {
        HttpRequestTask task = new HttpRequestTask<>(context, CommResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_UNTREAD);
        BasicNameValuePair orderIdPair = new BasicNameValuePair("orderId", orderId + "");
        BasicNameValuePair billDetailIdPair = new BasicNameValuePair("billDetailId", billDetailId + "");
        BasicNameValuePair countPair = new BasicNameValuePair("count", count + "");
        // Concatenation turns a null reason into the text "null" and still sends the pair, unlike
        // the optional pairs in foodAdd.
        BasicNameValuePair reasonPair = new BasicNameValuePair("reason", reason + "");
        task.setCallback(resultCallback);
        task.execute(url, orderIdPair, billDetailIdPair, countPair, reasonPair);
    }

    // 催菜列表
    public static void foodReminderList(Context context, int orderId, ResultCallback<UnserveFoodListResult> resultCallback) {
        HttpRequestTask task = new HttpRequestTask<>(context, UnserveFoodListResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_REMINDER_LIST);
        // Sent under the key tableId: an orderId of 7 goes out as tableId=7.
        BasicNameValuePair orderIdPair = new BasicNameValuePair("tableId", orderId + "");
        task.setCallback(resultCallback);
        task.execute(url, orderIdPair);
    }

    // 催菜
    public static void foodReminderOP(Context context, int orderId, String jsonData, ResultCallback<CommResult> resultCallback) {
        HttpRequestTask task = new HttpRequestTask<>(context, CommResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_REMINDER_OP);
        BasicNameValuePair orderPair = new BasicNameValuePair("tableId", orderId + "");
        // jsonData is sent exactly as given, as one parameter; this method neither builds nor
        // checks its contents.
        BasicNameValuePair jsonDataPair = new BasicNameValuePair("jsonData", jsonData);
        task.setCallback(resultCallback);
        task.execute(url, orderPair, jsonDataPair);
    }

    // 赠送
    public static void foodGive(Context context, int orderId, int billDetailId, int count, String reason, ResultCallback<CommResult> resultCallback) {
        HttpRequestTask task = new HttpRequestTask<>(context, CommResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_GIVE);
        BasicNameValuePair orderIdPair = new BasicNameValuePair("orderId", orderId + "");
        BasicNameValuePair countPair = new BasicNameValuePair("count", count + "");
        BasicNameValuePair billDetailIdPair = new BasicNameValuePair("billDetailId", billDetailId + "");
        // As in foodUntread, a null reason is sent as the text "null".
        BasicNameValuePair reasonPair = new BasicNameValuePair("reason", reason + "");
        task.setCallback(resultCallback);
        task.execute(url, orderIdPair, billDetailIdPair, countPair, reasonPair);
    }

    // 取消赠送
    public static void foodGiveCancel(Context context, int orderId, int billDetailId, ResultCallback<CommResult> resultCallback) {
        HttpRequestTask task = new HttpRequestTask<>(context, CommResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_GIVE_CANCEL);
        BasicNameValuePair billDetailIdPair = new BasicNameValuePair("billDetailId", billDetailId + "");
        BasicNameValuePair orderIdPair = new BasicNameValuePair("orderId", orderId + "");
        task.setCallback(resultCallback);
        // The pairs are created billDetailId first but passed orderId first; execute receives them
        // in this argument order.
        task.execute(url, orderIdPair, billDetailIdPair);
    }

    // 上菜列表
    public static void foodServeList(Context context, int orderId, ResultCallback<ServeFoodListResult> resultCallback) {
        HttpRequestTask task = new HttpRequestTask<>(context, ServeFoodListResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_SERVE_LIST);
        BasicNameValuePair orderIdPair = new BasicNameValuePair("tableId", orderId + "");
        task.setCallback(resultCallback);
        task.execute(url, orderIdPair);
    }

    // 上菜
    public static void foodServe(Context context, int orderId, String foodIds, String normIds, ResultCallback<CommResult> resultCallback) {
        HttpRequestTask task = new HttpRequestTask<>(context, CommResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.FOOD_SERVE);
        BasicNameValuePair orderIdPair = new BasicNameValuePair("tableId", orderId + "");
        // Unlike foodAdd, foodIds and normIds are always included, with no empty or null check.
        BasicNameValuePair foodIdsPair = new BasicNameValuePair("foodIds", foodIds);
        BasicNameValuePair normIdsPair = new BasicNameValuePair("normIds", normIds);
        task.setCallback(resultCallback);
        task.execute(url, orderIdPair, foodIdsPair, normIdsPair);
    }

}
