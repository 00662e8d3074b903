/*
 * Runs one HTTP POST on a background thread and turns the JSON reply into a typed result for a
 * callback. doInBackground calls request, which builds either a multipart map or url-encoded
 * pairs, adds session tokens and posts through a client shared by every task, keeping the raw
 * reply in response. On the UI thread, onPostExecute leads to deliverResult, which parses response
 * into resultClass and falls back to status -2 when offline or -4 when nothing parsed. It logs the
 * user out on -1, then calls the result callback and the optional state listener, so setCallback
 * and setRequestMode belong before execute.
 */
package com.solririo.erp.employee.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.TZApp;
import com.solririo.erp.employee.activity.LoginBySMSActivity;
import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.api.result.BaseResult;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.callback.StateListener;
import com.solririo.module.base.util.Logger;
import com.solririo.module.base.util.NetworkUtils;
import com.solririo.module.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Task for async request
 * 
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class HttpRequestTask<T extends BaseResult> extends AsyncTask {
	protected ResultCallback<T> callback;
	protected IdCallback progressCallback;
	protected StateListener statusCallback;
	protected Class<T> resultClass;
	protected Context context;
	// Written by request on the background thread and read by deliverResult; it stays null when no
	// request was sent.
	protected Object response;
	protected boolean resultEnabled = true;
	// Passed as the second argument of every callback; no shown code changes it from -99.
	private int errorStatus = -99;
	private String requestMode;
	private BitmapFactory.Options decodeOptions;

	// Static, so the first task constructed creates the client and all later tasks reuse it,
	// whatever needContext they pass.
	private static HttpClientHelper httpClient;

	public HttpRequestTask(Context context, boolean needContext,Class<T> resultClass) {
		this.context = context;
		this.resultClass = resultClass;
		if (httpClient == null) {
			if(needContext){
				httpClient = new HttpClientHelper(context);
			}else{
				httpClient = new HttpClientHelper();
			}
		}
	}
	
	public HttpRequestTask(Context context,Class<T> resultClass) {
		this(context,true,resultClass);
	}
	
	public void setRequestMode(String requestMode) {
		this.requestMode = requestMode;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return request(params);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onProgress((Integer[]) values);
	}

	// Forwards only the first published value, and only when a progressCallback is set.
	protected void onProgress(Integer... progress) {
		if(progressCallback != null){
			progressCallback.onId(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// request always returns null, so the cast to Void holds.
		onResult((Void) result);
	}

	protected void onResult(Void result) {
		deliverResult();
	}

	public void setCallback(ResultCallback<T> callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// With no network the task is cancelled and the callback gets the offline result at once;
		// a cancelled AsyncTask goes to onCancelled instead of onPostExecute, so the result is not
		// delivered a second time.
		if (!NetworkUtils.isNetworkAvailable(TZApp.getInstance())) {
			this.cancel(true);
			deliverResult();
		}
	}

	protected void deliverResult() {
		// The whole body is wrapped so exceptions, including those thrown by the callbacks, are
		// printed instead of being raised on the UI thread.
		try{
			if (null != callback ) {
				T result = null;
				// The offline result is chosen only when no reply arrived and the network is still
				// down at delivery time.
				if (response == null
						&& !NetworkUtils.isNetworkAvailable(TZApp.getInstance())) {
					try {
						result = resultClass.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
					result.setMsg(context.getResources().getString(R.string.err_network_broken));
					result.setStatus(-2);
					callback.onResult(result, errorStatus);
					
					if(null != statusCallback){
						statusCallback.onStateChanged(result.getStatus());
					}
					return;
				}

				Logger.debug("response: "+(response == null ? "NULL" : response));
					try {
						// response is cast to a fastjson JSONObject and serialized again for typed
						// parsing; a null or differently typed response throws here and is caught,
						// which leaves result null.
						result = JSON.parseObject(
								((JSONObject)
										response)
										.toJSONString(), resultClass);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Empty or unparseable replies become a service-down result with status -4,
					// for example when request returned early with no url.
					if (null == result) {
						try {
							result = resultClass.newInstance();
							result.setMsg(context.getResources().getString(R.string.err_serivce_down));
							result.setStatus(-4);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				// Status -1 logs the user out. The login screen opens only when the context is not
				// the application object, in a new task when the context is not an activity.
				if(result.getStatus() == -1){
					//login session expired
					UserSession.getInstance().logout();
					if(!(context instanceof TZApp)){
						Intent login = new Intent(context,LoginBySMSActivity.class);
						if(!(context instanceof Activity)){
							login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(login);
					}
				}
				// The callback runs after any logout and login screen start, and statusCallback
				// then receives the same status.
				callback.onResult(result,errorStatus);
				if(null != statusCallback){
					statusCallback.onStateChanged(result.getStatus());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// Params are Maps in multipart mode and NameValuePairs otherwise. In both modes entries with
	// empty values are dropped and the one named url becomes the endpoint instead of a form field.
	protected Void request(Object... params) {
		String url = "";
		if(decodeOptions != null){
			response = httpClient.downloadBitmap(((NameValuePair)params[0]).getValue(), null, decodeOptions);
		}else{
			if(requestMode != null && requestMode.equals(ApiURL.HttpMultipartMode)){
				//multipart/form-data
				Map paramsMap = new IdentityHashMap();
				for (Object object : params) {
					if (object != null) {
						Map map = (Map) object;
						for(Iterator itr = map.keySet().iterator();itr.hasNext();) {
							String key = (String) itr.next();
							// drop entries whose value is empty
							if(StringUtil.isEmpty(map.get(key))){
								// Removing through the iterator avoids
								// ConcurrentModificationException, and it changes the caller's map
								// in place.
								itr.remove();
							}
						}
						// If several maps carry a url, the last one read wins.
						if (map.containsKey("url")) {
							url = (String) map.get("url");
							map.remove("url");
						}
						Logger.debug(""+url);
						Logger.debug(""+map);
						paramsMap.putAll(map);
					}
				}
				
				// With no url the request is skipped and response stays null.
				if(url.equals("")){
					return null;
				}
				
				if(UserSession.getInstance().isLoggedIn()){
					paramsMap.put("token", UserSession.getInstance().getToken());
				}
				
				HashMap<String, String> headers = buildHeaders();
				response = httpClient.postMultipart(url, paramsMap, headers);
				
			}else{
				
				HashMap<String, String> headers = buildHeaders();
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				if (params.length > 0) {
					for (Object object : params) {
						//remove NameValuePair has null value fields
						if(object!=null && StringUtil.isNotEmpty(((NameValuePair) object).getValue())){
							if(((NameValuePair) object).getName().equals("url")){
								url = ((NameValuePair) object).getValue();
								Logger.debug("param: url = "+url);
								continue;
							}
							if(((NameValuePair) object).getName().equals("memberId")){
							}
							paramsList.add((NameValuePair) object);
						}
						
					}
				}
				if(UserSession.getInstance().isLoggedIn()){
					paramsList.add(new BasicNameValuePair("token",UserSession.getInstance().getToken()));
				}
				
				if(!TextUtils.isEmpty(UserSession.getInstance().getTokenKey())){
					paramsList.add(new BasicNameValuePair("tokenCode",UserSession.getInstance().getTokenKey()));
				}
				// deviceType 3 is added to every url-encoded request, after the token pairs.
				paramsList.add(new BasicNameValuePair("deviceType","3"));
				boolean hasLng = false;
				for (int i = 0; i < paramsList.size() && !hasLng; i++) {
					if(paramsList.get(i).getName().equals("lng")){
						hasLng = true;
						break;
					}
				}
				for (int i = 0; i < paramsList.size(); i++) {
					String name = paramsList.get(i).getName();
					// token values are not written to the log
					boolean secret = name.equals("token") || name.equals("tokenCode");
					Logger.info("param: "+name+" = "+(secret ? "***" : paramsList.get(i).getValue()));
				}
				response = httpClient.postUrlEncoded(url, headers, paramsList, true);
			}
		}
		
		return null;
	}

	// The cookie value is the token stored in the userinfo preferences; a value of 10 characters
	// or fewer, including the empty default, sends no headers at all.
	private HashMap<String, String> buildHeaders() {
		String cookie = this.context.getSharedPreferences("userinfo", 0).getString("token", "");
		HashMap<String, String> headers = new HashMap<String, String>();
		if(cookie.length() > 10){
			headers.put("Cookie", "JSESSIONID="+cookie);	
			headers.put("X-Requested-With", "XMLHttpRequest");
		}
		return headers;
	}
}
