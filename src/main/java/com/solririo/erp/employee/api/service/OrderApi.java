/*
 * Sends the ordering requests for a table: placing an order, reading the ordered foods and the
 * checkout summary, paying, and accepting or rejecting an added bill. Each method builds an
 * HttpRequestTask for its result class, passes the endpoint as a "url" pair followed by form-field
 * pairs, sets the callback and executes. Numbers become text by string concatenation. tableId is
 * sent by every call, although orderCommit sends it only when it is positive.
 */
package com.solririo.erp.employee.api.service;

import android.content.Context;

import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.result.OrderCheckoutResult;
import com.solririo.erp.employee.api.result.OrderFoodsResult;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.net.HttpRequestTask;

import org.apache.http.message.BasicNameValuePair;

public class OrderApi {
	/**
	 * 下单
	 */
	public static void orderCommit(Context ctx, String order, int tableId, ResultCallback<CommResult> callback) {
		HttpRequestTask<CommResult> task = new HttpRequestTask<CommResult>(ctx, CommResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.ORDER_COMMIT);
		// The whole order is sent as one prebuilt string, whose format is left to the caller.
		BasicNameValuePair orderInfo = new BasicNameValuePair("order", order);
		// tableid stays null when tableId is 0 or negative: 0 leaves it null, while 7 sends "7".
		// The null still fills the third execute argument.
		BasicNameValuePair tableid = null;
		if (tableId > 0) {
			tableid = new BasicNameValuePair("tableId", tableId + "");
		}
		task.setCallback(callback);
		task.execute(url, orderInfo, tableid);
	}

	/**
	 * 获取当前下单列表
	 * @param ctx
	 * @param tableId
	 * @param callback
	 */
	public static void orderFoodsDetail(Context ctx, int tableId, ResultCallback<OrderFoodsResult> callback) {
		// Unlike orderCommit, tableId is always sent here, even when it is 0 or negative.
		HttpRequestTask<OrderFoodsResult> task = new HttpRequestTask<OrderFoodsResult>(ctx, OrderFoodsResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.ORDER_FOODS_DETAIL);
		BasicNameValuePair tableid = new BasicNameValuePair("tableId", tableId + "");
		task.setCallback(callback);
		task.execute(url, tableid);
	}

	/**
	 * 获取结账数据
	 *
	 * @param callback
	 */
	public static void orderCheckoutDetail(final Context ctx, int tableId, final ResultCallback<OrderCheckoutResult> callback) {

		HttpRequestTask<OrderCheckoutResult> task = new HttpRequestTask<OrderCheckoutResult>(ctx, OrderCheckoutResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.ORDER_CHECKOUT_DETAIL);
		BasicNameValuePair tableid= new BasicNameValuePair("tableId", tableId+"");
		task.setCallback(callback);
		task.execute(url, tableid);
	}
	/**
	 * 客户买单
	 *
	 * @param authCode
	 * @param amount
	 * @param callback
	 */
	public static void orderCheckout(final Context ctx, int tableId, int areaId, String authCode, float amount, int payType, final ResultCallback<OrderCheckoutResult> callback) {

		HttpRequestTask<OrderCheckoutResult> task = new HttpRequestTask<OrderCheckoutResult>(ctx, OrderCheckoutResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.ORDER_CHECKOUT);
		BasicNameValuePair tab = new BasicNameValuePair("tableId", tableId+"");
		BasicNameValuePair areaIdPair= new BasicNameValuePair("areaId", areaId+"");
		BasicNameValuePair authCodePair= new BasicNameValuePair("authCode", authCode);
		BasicNameValuePair payTypePair= new BasicNameValuePair("payType", payType+"");
		// amount is a float, so its text follows Float.toString: 25.5f gives "25.5" and 10f gives
		// "10.0".
		BasicNameValuePair amountPair= new BasicNameValuePair("amount", amount+"");
		task.setCallback(callback);
		// payTypePair is built before amountPair but passed after it. The pairs are named, so this
		// only changes the order in which they reach the task.
		task.execute(url, tab, areaIdPair, authCodePair, amountPair, payTypePair);
	}

	/**
	 * 服务员确认、拒绝加单接口
	 *
	 * @param ctx
	 * @param tableId	当前客户桌台
	 * @param billId	账单服务器ID
	 * @param isAccepted 是否接受
	 * @param callback
	 */
	public static void orderBillAccept(final Context ctx, int tableId, int billId, boolean isAccepted, final ResultCallback<CommResult> callback) {

		HttpRequestTask<CommResult> task = new HttpRequestTask<CommResult>(ctx, CommResult.class);
		// The accept flag picks only the endpoint. Both branches assign url and send the same
		// tableId and billId fields.
		BasicNameValuePair url;
		if(isAccepted){
			url = new BasicNameValuePair("url", ApiURL.ORDER_BILL_ACCETP);
		}else{
			url = new BasicNameValuePair("url", ApiURL.ORDER_BILL_REJECT);
		}
		BasicNameValuePair tab = new BasicNameValuePair("tableId", tableId+"");
		BasicNameValuePair billIdPair = new BasicNameValuePair("billId", billId+"");
		task.setCallback(callback);
		task.execute(url, tab, billIdPair);
	}
}
