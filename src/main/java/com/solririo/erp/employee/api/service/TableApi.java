/*
 * Sends the table management requests: listing tables, reading one table, and opening, changing,
 * merging, splitting and clearing tables. Each method creates an HttpRequestTask, places the
 * endpoint in a "url" pair, adds form fields, sets the callback and executes. Every call after
 * loadTables expects a TableDetailResult. Optional fields follow one pattern: a pair is left null
 * when its value misses its threshold, and that null is still handed to execute.
 */
package com.solririo.erp.employee.api.service;

import android.content.Context;

import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.api.result.TableDetailResult;
import com.solririo.erp.employee.api.result.TableListResult;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.net.HttpRequestTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 桌台相关
 */
public class TableApi {
	/**
	 * 桌台列表
	 * @param type 	桌台使用状态，大于0时传
	 * @param callback
	 */
	public static void loadTables(final Context ctx, int type, ResultCallback<TableListResult> callback) {
		HttpRequestTask<TableListResult> task = new HttpRequestTask<TableListResult>(ctx, TableListResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.TABLE_LIST);
		// With type 0 or less, the only argument after url is null. Type 2 sends useStates "2".
		BasicNameValuePair useStatesPair = null;
		if(type >0 ){
			useStatesPair= new BasicNameValuePair("useStates", type+"");
		}
		task.setCallback(callback);
		task.execute(url, useStatesPair);

	}
	/**
	 * 桌台详情
	 * @param ctx
	 * @param tableId 	桌台服务器ID
	 * @param callback
	 */
	public static void tableDetail(final Context ctx, String tableId, ResultCallback<TableDetailResult> callback) {
		HttpRequestTask<TableDetailResult> task = new HttpRequestTask<TableDetailResult>(ctx, TableDetailResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.TABLE_DETAIL);
		// tableId is already a String. The concatenation only turns a null into "null" and leaves
		// other values as they are.
		BasicNameValuePair id = new BasicNameValuePair("tableId", tableId+"");

		task.setCallback(callback);
		task.execute(url, id);
	}

	/**
	 * 开台
	 * @param ctx
	 * @param tableid
	 * @param persons	用餐人数 为负数不传
	 * @param reserveId	预约单ID	为0不传
	 * @param queueId	排号单ID	为0不传
	 * @param callback
	 */
	public static void tableOpen(final Context ctx, int tableid, int persons, int reserveId, int queueId, ResultCallback<TableDetailResult> callback) {
		HttpRequestTask<TableDetailResult> task = new HttpRequestTask<TableDetailResult>(ctx, TableDetailResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.TABLE_OPEN);
		BasicNameValuePair tableId = new BasicNameValuePair("tableId", tableid+"");
		// The thresholds differ: persons counts from zero, so 0 is sent and only negatives are
		// left out, while reserveId and queueId must be positive. For persons 0, reserveId 0 and
		// queueId 5, the call sends persons "0" and queueId "5" and leaves the orderId pair null.
		BasicNameValuePair personsPair = null;
		if(persons >=0 ){
			personsPair= new BasicNameValuePair("persons", persons+"");
		}
		BasicNameValuePair orderIdPair = null;
		if(reserveId > 0){
			// The reservation id is sent under the field name orderId.
			orderIdPair = new BasicNameValuePair("orderId", reserveId+"");
		}
		BasicNameValuePair queueIdPair = null;
		if(queueId > 0){
			queueIdPair= new BasicNameValuePair("queueId", queueId+"");
		}
		task.setCallback(callback);
		task.execute(url, tableId, personsPair, orderIdPair, queueIdPair);

	}
	/**
	 * 换台
	 * @param ctx
	 * @param tableId
	 * @param targetTabId	要换至的桌台服务器ID
	 * @param callback
	 */
	public static void tableChange(final Context ctx, int tableId, int targetTabId, ResultCallback<TableDetailResult> callback) {
		HttpRequestTask<TableDetailResult> task = new HttpRequestTask<TableDetailResult>(ctx, TableDetailResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.TABLE_CHANGE);
		BasicNameValuePair tab = new BasicNameValuePair("tableId", tableId+"");
		// Both ids are always sent, and the target goes as targetTableId.
		BasicNameValuePair targetPair = new BasicNameValuePair("targetTableId", targetTabId+"");
		task.setCallback(callback);
		task.execute(url, tab, targetPair);
	}
	/**
	 * 并台
	 * @param ctx
	 * @param tableId	当前桌台ID
	 * @param mergeTableIds	待合台的桌台ID
	 * @param mergeId	合台分组ID，大于0时传
	 * @param callback
	 */
	public static void tableMerge(final Context ctx, int tableId, String mergeTableIds, int mergeId, ResultCallback<TableDetailResult> callback) {
		HttpRequestTask<TableDetailResult> task = new HttpRequestTask<TableDetailResult>(ctx, TableDetailResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.TABLE_MERGE);
		BasicNameValuePair myid = new BasicNameValuePair("tableId", tableId+"");
		// mergeTableIds is passed as one prebuilt string, whose format is left to the caller.
		BasicNameValuePair target = new BasicNameValuePair("mergeTableIds", mergeTableIds);
		BasicNameValuePair groupIdPair = null;
		if(mergeId >0){
			// mergeId is sent as tableGroupId only when it is positive; otherwise the last execute
			// argument is null.
			groupIdPair = new BasicNameValuePair("tableGroupId", mergeId+"");
		}
		task.setCallback(callback);
		task.execute(url, myid, target, groupIdPair);
	}

	public static void tableSplit(Context ctx, int tableId, ResultCallback<TableDetailResult> callback) {
		HttpRequestTask<TableDetailResult> task = new HttpRequestTask<TableDetailResult>(ctx, TableDetailResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.TABLE_SPLIT);
		// Splitting sends only the current table's id with the endpoint.
		BasicNameValuePair myid = new BasicNameValuePair("tableId", tableId+"");
		task.setCallback(callback);
		task.execute(url, myid);
	}

	public static void tableClean(final Context ctx, int tableId, ResultCallback<TableDetailResult> callback) {
		HttpRequestTask<TableDetailResult> task = new HttpRequestTask<TableDetailResult>(ctx, TableDetailResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.TABLE_CLEAN);
		// Clearing also sends just the id, under the same tableId field name the other calls use.
		BasicNameValuePair ids = new BasicNameValuePair("tableId", tableId+"");
		task.setCallback(callback);
		task.execute(url, ids);
	}
}
