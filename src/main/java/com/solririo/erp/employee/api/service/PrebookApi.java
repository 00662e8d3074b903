/*
 * Requests the reservation list, one reservation's details, and the seating confirmation for a
 * reservation. Each method creates an HttpRequestTask, puts the endpoint in a "url" pair with the
 * form fields after it, sets the callback and executes. Only prebookOrderList returns its task,
 * which gives the caller a reference to the request it started.
 */
package com.solririo.erp.employee.api.service;

import android.content.Context;
import android.text.TextUtils;

import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.api.result.OrderConfirmResult;
import com.solririo.erp.employee.api.result.PrebookOrderDetailResult;
import com.solririo.erp.employee.api.result.PrebookOrderListResult;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.net.HttpRequestTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 预约相关
 */
public class PrebookApi {
	/**
	 * 获取预约单列表
	 */
	public static HttpRequestTask prebookOrderList(final Context ctx, String keyword, int page, ResultCallback<PrebookOrderListResult> callback) {

		HttpRequestTask<PrebookOrderListResult> task = new HttpRequestTask<PrebookOrderListResult>(ctx, PrebookOrderListResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.PREBOOK_ORDER_LIST);
		// search is optional: a null or empty keyword leaves key null, and key is passed last to
		// execute.
		BasicNameValuePair key = null;
		if(!TextUtils.isEmpty(keyword)){
			key = new BasicNameValuePair("search", keyword);
		}
		BasicNameValuePair pageNum = new BasicNameValuePair("pageNum", page+"");
		// Page size is fixed at ten. page is sent as text, so page 3 gives pageNum "3".
		BasicNameValuePair size= new BasicNameValuePair("size", "10");
		task.setCallback(callback);
		task.execute(url, pageNum, size, key);
		return task;
	}

	/**
	 * 获取预约单详情
	 */
	public static void prebookOrderDetail(final Context ctx, int orderId, ResultCallback<PrebookOrderDetailResult> callback) {
		HttpRequestTask<PrebookOrderDetailResult> task = new HttpRequestTask<PrebookOrderDetailResult>(ctx, PrebookOrderDetailResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.PREBOOK_ORDER_DETAIL);
		BasicNameValuePair orderid = new BasicNameValuePair("orderId", orderId+"");
		task.setCallback(callback);
		task.execute(url, orderid);
	}
	
	/**
	 * 预约单确认入座
	 */
	public static void prebookOrderConfirm(final Context ctx, String consumeCode, int tableId, ResultCallback<OrderConfirmResult> callback) {

		HttpRequestTask<OrderConfirmResult> task = new HttpRequestTask<OrderConfirmResult>(ctx, OrderConfirmResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.PREBOOK_ORDER_CONFIRM);
		// tableId is sent only when it is positive, so 0 leaves the pair null in the last execute
		// slot.
		BasicNameValuePair tableid = null;
		if(tableId > 0 ){
			tableid = new BasicNameValuePair("tableId", tableId+"");
		}
		// Concatenating with "" turns a null consumeCode into the text "null" rather than a null
		// value. Non-null codes pass through unchanged.
		BasicNameValuePair code = new BasicNameValuePair("consumeCode", consumeCode+"");

		task.setCallback(callback);
		task.execute(url, code, tableid);
	}
}
