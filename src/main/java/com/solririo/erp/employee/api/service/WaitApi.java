/*
 * Builds the HTTP requests for the waiting-queue screens. Each static method creates an
 * HttpRequestTask typed to the result class it expects and puts the endpoint in a "url" pair. It
 * adds the form pairs, attaches the caller's ResultCallback before calling execute, and returns
 * the started task. The parsed result reaches the caller only through that callback. The methods
 * share no state, so they can be called in any order.
 */
package com.solririo.erp.employee.api.service;

import android.content.Context;
import android.text.TextUtils;

import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.result.WaitAddResult;
import com.solririo.erp.employee.api.result.WaitQueueDetailResult;
import com.solririo.erp.employee.api.result.WaitQueueListResult;
import com.solririo.erp.employee.net.HttpRequestTask;
import com.solririo.erp.employee.net.ResultCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *@描述： 排队相关Api
 */
public class WaitApi {
    /** 获取排队列表信息 */
    public static HttpRequestTask waitQueueList(Context context, String code,
                                                int isAbolish, String key, int pageNum,
                                                ResultCallback<WaitQueueListResult> callBack) {
        // Fetches one page of queue entries, optionally filtered by code, key and isAbolish.
        HttpRequestTask<WaitQueueListResult> task = new HttpRequestTask<WaitQueueListResult>
                (context, WaitQueueListResult.class);
        NameValuePair param_url = new BasicNameValuePair("url",
                ApiURL.WAIT_QUEUE_LIST);
        // The optional filters become null entries in the execute argument list. That happens when
        // key or code is null or empty, or when isAbolish is 0 or less. For example, isAbolish 0
        // gives null, while isAbolish 2 gives the pair "isAbolish"="2".
        NameValuePair param_key = !TextUtils.isEmpty(key) ? new BasicNameValuePair("key", key) : null;
        NameValuePair param_code = !TextUtils.isEmpty(code) ? new BasicNameValuePair("code", code) : null;
        NameValuePair param_isAbolish = (isAbolish > 0) ? new BasicNameValuePair("isAbolish",
                isAbolish + "") : null;
        NameValuePair param_pageNum = new BasicNameValuePair("pageNum", pageNum + "");
        // The page size is fixed at ten entries, and pageNum is sent exactly as given, with no
        // range check.
        NameValuePair param_size = new BasicNameValuePair("size", "10");

        // The callback is attached before execute, so a result can never arrive with no callback
        // set.
        task.setCallback(callBack);
        // In every method of this class the url pair is the first argument, followed by the
        // request-specific pairs.
        task.execute(param_url, param_pageNum, param_size, param_code, param_key, param_isAbolish);
        return task;
    }

    /**
     * 排队详情
     * */
    public static HttpRequestTask waitQueueDetail(Context context, int queueId, ResultCallback<WaitQueueDetailResult> callBack) {
        // Loads a single queue entry by its id and parses the reply into WaitQueueDetailResult.
        HttpRequestTask<WaitQueueDetailResult> task = new HttpRequestTask<WaitQueueDetailResult>
                (context, WaitQueueDetailResult.class);
        NameValuePair param_url = new BasicNameValuePair("url", ApiURL.WAIT_QUEUE_DETAIL);
        NameValuePair param_queueId = new BasicNameValuePair("queueId", queueId + "");
        task.setCallback(callBack);
        task.execute(param_url, param_queueId);
        return task;
    }

    /**
     *@描述： 扫描排队
     */
    public static HttpRequestTask waitQueueScan(Context context, int queueId,
                                                ResultCallback<WaitQueueDetailResult> callBack) {
        // Has the same request shape and result type as waitQueueDetail and differs only in the
        // WAIT_QUEUE_SCAN endpoint.
        HttpRequestTask<WaitQueueDetailResult> task = new HttpRequestTask<WaitQueueDetailResult>
                (context, WaitQueueDetailResult.class);
        NameValuePair param_url = new BasicNameValuePair("url", ApiURL.WAIT_QUEUE_SCAN);
        NameValuePair param_queueId = new BasicNameValuePair("queueId", queueId + "");
        task.setCallback(callBack);
        task.execute(param_url, param_queueId);
        return task;
    }

    /**
     * The reply is parsed only as a CommResult, so the caller sees just the generic result fields.
     */
    public static HttpRequestTask waitQueueCall(Context context, int queueId, ResultCallback<CommResult> callBack) {
        HttpRequestTask<CommResult> task = new HttpRequestTask<CommResult>
                (context, CommResult.class);
        NameValuePair param_url = new BasicNameValuePair("url", ApiURL.WAIT_QUEUE_CALL);
        NameValuePair param_queueId = new BasicNameValuePair("queueId", queueId + "");
        task.setCallback(callBack);
        task.execute(param_url, param_queueId);
        return task;
    }

    /**
     * Unlike waitQueueList, isAbolish is always sent here, including 0 and negative values. The
     * entry key is named "id", not "queueId".
     */
    public static HttpRequestTask waitQueueModify(Context context, int id, int isAbolish, ResultCallback<CommResult> callBack) {
        HttpRequestTask<CommResult> task = new HttpRequestTask<CommResult>
                (context, CommResult.class);
        NameValuePair param_url = new BasicNameValuePair("url", ApiURL.WAIT_QUEUE_MODIFY);
        NameValuePair param_id = new BasicNameValuePair("id", id + "");
        NameValuePair param_isAbolish = new BasicNameValuePair("isAbolish", isAbolish + "");
        task.setCallback(callBack);
        task.execute(param_url, param_id, param_isAbolish);
        return task;
    }

    /**
     * The mobile and name values are sent as given, with no empty check. The persons count is sent
     * as its decimal string, for example 4 becomes "4".
     */
    public static HttpRequestTask waitQueueAdd(Context context, int persons, String mobile,
                                                 String name, ResultCallback<WaitAddResult> callBack) {

        HttpRequestTask<WaitAddResult> task = new HttpRequestTask<WaitAddResult>
                (context, WaitAddResult.class);
        NameValuePair param_url = new BasicNameValuePair("url", ApiURL.WAIT_QUEUE_ADD);
        NameValuePair param_persons = new BasicNameValuePair("persons", persons + "");
        NameValuePair param_mobile = new BasicNameValuePair("mobile", mobile);
        NameValuePair param_name = new BasicNameValuePair("name", name);
        task.setCallback(callBack);
        task.execute(param_url, param_persons, param_mobile, param_name);
        return task;
    }

}
