/*
 * Sends the version-check request. It builds an HttpRequestTask typed to CheckVerResult and passes
 * the endpoint as a "url" name-value pair, followed by deviceType "3". It then registers the
 * caller's callback and starts the task. The method returns nothing, so the outcome reaches the
 * caller only through that callback.
 */
package com.solririo.erp.employee.api.service;

import android.content.Context;

import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.api.result.CheckVerResult;
import com.solririo.erp.employee.net.HttpRequestTask;
import com.solririo.erp.employee.net.ResultCallback;

import org.apache.http.message.BasicNameValuePair;

public class CommApi {

    /**
     * 检查版本更新
     */
    public static void checkVer(Context context, ResultCallback<CheckVerResult> resultCallback) {
        HttpRequestTask task = new HttpRequestTask<>(context, CheckVerResult.class);
        BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.CHECK_VER);
        BasicNameValuePair deviceType = new BasicNameValuePair("deviceType", "3");
        task.setCallback(resultCallback);
        task.execute(url, deviceType);
    }

}
