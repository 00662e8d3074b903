/*
 * Sends the user centre requests: reading account info, editing profile fields, email and phone
 * binding, password changes, logout, avatar upload, and WeChat bind and unbind. Most methods build
 * an HttpRequestTask, wrap the endpoint in a "url" pair, add one pair per field, set the callback
 * and execute. The real name, sex, birthday, password-by-old-password and avatar requests all go
 * to USER_CENTER_MODIFY_MEMBER_INFOS and differ only in the fields they carry. uploadUserHead
 * switches the task to multipart mode and passes a Map holding a File instead of name-value pairs.
 */
package com.solririo.erp.employee.api.service;

import android.content.Context;

import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.api.result.AccountInfosResult;
import com.solririo.erp.employee.api.result.BaseResult;
import com.solririo.erp.employee.api.result.ImageCodeResult;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.net.HttpRequestTask;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * APP用户
 */
public class UserApi {
	/**
	 * 用户中心基础信息接口
	 * @param ctx
	 * @param callback
	 */
	public static void userCenterInfos(final Context ctx, final ResultCallback<AccountInfosResult> callback){
		// No fields beyond the endpoint are sent, and the reply is parsed as an
		// AccountInfosResult.
		HttpRequestTask<AccountInfosResult> task = new HttpRequestTask<AccountInfosResult>(ctx, AccountInfosResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_BASE_INFOS);
		task.setCallback(callback);
		task.execute(url);
	}
	public static void changeRealName(Context ctx,String realName, ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_MODIFY_MEMBER_INFOS);
		// Only realName is sent, so each profile edit here carries a single field per request.
		BasicNameValuePair realNamePair = new BasicNameValuePair("realName", realName);
		task.setCallback(callback);
		task.execute(url, realNamePair);
	}
	public static void sendEamilCode(Context ctx, String email, ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_SEND_EMAIL_CODE);
		// Only the email address is sent to the send-code endpoint.
		BasicNameValuePair emailPair = new BasicNameValuePair("email", email);
		task.setCallback(callback);
		task.execute(url, emailPair);

	}

	public static void bindEmail(Context ctx, String email, String emailCode, ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_BIND_EMAIL);
		BasicNameValuePair emailPair = new BasicNameValuePair("email",email);
		BasicNameValuePair code = new BasicNameValuePair("code", emailCode);
		task.setCallback(callback);
		task.execute(url, emailPair, code);

	}

	/**
	 * Uses the same email and code field names as bindEmail but a different endpoint,
	 * USER_CENTER_VALIDATE_EMAIL.
	 */
	public static void validateEmail(Context ctx, String email, String emailCode, ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_VALIDATE_EMAIL);
		BasicNameValuePair emailPair = new BasicNameValuePair("email",email);
		BasicNameValuePair code = new BasicNameValuePair("code", emailCode);
		task.setCallback(callback);
		task.execute(url, emailPair, code);

	}
	public static void changeSex(Context ctx, String sex, ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_MODIFY_MEMBER_INFOS);
		// sex is sent as the caller's string, and no set of allowed values is checked here.
		BasicNameValuePair sexPair = new BasicNameValuePair("sex", sex);
		task.setCallback(callback);
		task.execute(url, sexPair);
	}
	public static void changeBirthday(Context ctx,String birthday, ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_MODIFY_MEMBER_INFOS);
		// The birthday string is sent as given, with its format left to the caller.
		BasicNameValuePair birthdayPair = new BasicNameValuePair("birthday", birthday);
		task.setCallback(callback);
		task.execute(url, birthdayPair);
	}
	public static void changeUserPassByPass(final Context ctx, String oldPass, String newPass, final ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_MODIFY_MEMBER_INFOS);
		// The new password goes as userPass, the same field name used by changeUserPassByPhone and
		// LoginApi.resetPwd. The oldPass field is what sets this request apart.
		BasicNameValuePair oldPassPair = new BasicNameValuePair("oldPass", oldPass);
		BasicNameValuePair newPassword = new BasicNameValuePair("userPass", newPass);
		task.setCallback(callback);
		task.execute(url, newPassword, oldPassPair);
	}
	public static void outLogin(final Context ctx,final ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		// Sends only the USER_CENTER_LOGIN_OUT endpoint and expects a BaseResult.
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_LOGIN_OUT);
		task.setCallback(callback);
		task.execute(url);
	}
	public static void uploadUserHead(final Context ctx,String path, ResultCallback<BaseResult> callback) {
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		// Multipart mode is set before execute. Every other method here leaves the task in its
		// default mode.
		task.setRequestMode(ApiURL.HttpMultipartMode);
		// IdentityHashMap compares keys by reference rather than by equals. Here the literals
		// "url" and "headPic" are different strings, which gives two entries.
		Map<String,Object> params = new IdentityHashMap<String, Object>();
		params.put("url", ApiURL.USER_CENTER_MODIFY_MEMBER_INFOS);
		new File(path).exists();
		// new File only wraps the path and does not open or read the file. A null path throws a
		// NullPointerException here.
		params.put("headPic", new File(path));
		task.setCallback(callback);
		task.execute(params);
	}
	public static void bindPhone(final Context ctx,String phone,String code,String imgCode,int step, ResultCallback<ImageCodeResult> callback) {
		HttpRequestTask<ImageCodeResult> task = new HttpRequestTask<ImageCodeResult>(ctx, ImageCodeResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CENTER_MODIFY_PHONE);
		BasicNameValuePair codePair = new BasicNameValuePair("code", code);
		BasicNameValuePair mobilePair = new BasicNameValuePair("mobile", phone);
		BasicNameValuePair imgCodePair = new BasicNameValuePair("imgCode", imgCode);
		// step is sent as text through String.valueOf, so 1 gives "1". Unlike LoginApi.getSMSCode,
		// imgCode is not checked for emptiness, so all four field pairs always exist.
		BasicNameValuePair stepPair = new BasicNameValuePair("step", String.valueOf(step));
		task.setCallback(callback);
		task.execute(url, mobilePair, codePair,imgCodePair, stepPair);
	}


	/**
	 * 绑定微信
	 * @param ctx
	 * @param wechatOpenId
	 * @param unionid
	 * @param callback
	 */
	public static void bindWeChat(final Context ctx, String wechatOpenId,String unionid, ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_BIND_WECHAT);
		// Both WeChat identifiers are sent together. unbindWeChat needs neither and sends only its
		// endpoint.
		BasicNameValuePair wechatOpenIdPair = new BasicNameValuePair("wechatOpenId", wechatOpenId);
		BasicNameValuePair unionidPair = new BasicNameValuePair("unionid", unionid);
		task.setCallback(callback);
		task.execute(url, wechatOpenIdPair,unionidPair);
	}
	/**
	 * 解绑微信
	 * @param ctx
	 * @param callback
	 */
	public static void unbindWeChat(final Context ctx, ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_UNBIND_WECHAT);
		task.setCallback(callback);
		task.execute(url);
	}

	public static void changeUserPassByPhone(final Context ctx, String code, String newPass, final ResultCallback<BaseResult> callback){
		HttpRequestTask<BaseResult> task = new HttpRequestTask<BaseResult>(ctx, BaseResult.class);
		// The SMS code and new password go as code and userPass to an endpoint separate from
		// changeUserPassByPass, so no old password is sent.
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_CHANGE_USER_PASS_BY_PHONE);
		BasicNameValuePair codePair = new BasicNameValuePair("code", code);
		BasicNameValuePair newPassword = new BasicNameValuePair("userPass", newPass);
		task.setCallback(callback);
		task.execute(url, codePair, newPassword);
	}
}
