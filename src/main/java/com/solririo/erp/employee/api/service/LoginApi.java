/*
 * Sends the login, logout, SMS and image code, and password reset requests of the login flow, and
 * fetches WeChat account data. Every method follows the same order: it creates an HttpRequestTask
 * typed to the expected result class, wraps the endpoint in a pair named "url", adds one pair per
 * form field, attaches the caller's callback and then calls execute. Results reach only that
 * callback, so nothing is returned and no state is kept between calls. loginByWechat takes the
 * WechatInfoResult type that wechatUserInfo delivers, and reads only its unionid.
 */
package com.solririo.erp.employee.api.service;

import android.content.Context;
import android.text.TextUtils;

import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.result.ImageCodeResult;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.result.WeChatGetResult;
import com.solririo.erp.employee.api.result.WechatInfoResult;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.net.HttpRequestTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户登录业务
 */
public class LoginApi {

	/**
	 * 密码登录
	 * 
	 * @param context
	 * @param callback
	 */
	public static void loginByPassword(Context context, String account,
			String pwd,
			ResultCallback<LoginResult> callback) {
		// The type argument and the class literal both name LoginResult, so the reply is parsed
		// into the same type the callback expects. setCallback runs before execute, so the
		// callback is attached before the request starts.
		HttpRequestTask<LoginResult> task = new HttpRequestTask<LoginResult>(context, LoginResult.class);
		// The endpoint travels as an ordinary name-value pair called "url", first among the
		// execute arguments. The form fields userName and password follow it and are passed as
		// given, with no checks here.
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_LOGIN_PWD);
		BasicNameValuePair userName = new BasicNameValuePair("userName",
				account);
		BasicNameValuePair password = new BasicNameValuePair("password",
				pwd);
		task.setCallback(callback);
		task.execute(url, userName, password);
	}

	/**
	 * 验证码登录
	 * 
	 * @param context
	 * @param callback
	 */
	public static void loginByMobile(Context context, String mobile,
			String code,
			ResultCallback<LoginResult> callback) {
		// Same shape as loginByPassword, but the form fields are named mobile and code instead of
		// userName and password.
		HttpRequestTask<LoginResult> task = new HttpRequestTask<LoginResult>(context, LoginResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_LOGIN_PWD);
		BasicNameValuePair mobilePair = new BasicNameValuePair("mobile",
				mobile);
		BasicNameValuePair codePair = new BasicNameValuePair("code",
				code);
		task.setCallback(callback);
		task.execute(url, mobilePair, codePair);
	}

	/**
	 * 微信登录
	 * @param context
	 * @param callback
	 */
	public static void loginByWechat(Context context,
			WechatInfoResult resultWechat,
			ResultCallback<LoginResult> callback) {
		HttpRequestTask<LoginResult> task = new HttpRequestTask<LoginResult>(context, LoginResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_LOGIN_PWD);
		// Only the unionid is taken from the profile. A null resultWechat throws a
		// NullPointerException at getUnionid, before any task is executed.
		BasicNameValuePair unionid = new BasicNameValuePair("unionid",
				resultWechat.getUnionid());
		task.setCallback(callback);
		task.execute(url, unionid);
	}

	/**
	 * QQ登录
	 * @param context
	 * @param callback
	 */
	public static void loginByQQ(Context context,
			String qqOpenId,
			ResultCallback<LoginResult> callback) {
		HttpRequestTask<LoginResult> task = new HttpRequestTask<LoginResult>(context, LoginResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_LOGIN_PWD);
		// The QQ open id is the only identifying field sent with the endpoint.
		BasicNameValuePair qqOpenIdPair = new BasicNameValuePair("qqOpenId",
				qqOpenId);
		task.setCallback(callback);
		task.execute(url, qqOpenIdPair);
	}

	/**
	 * 选取商家登入
	 * @param context
	 * @param tempToken	临时登录token
	 * @param shopId	店铺ID
	 * @param callback
	 */
	public static void loginSelectShop(Context context,
			String tempToken,int shopId,
			ResultCallback<LoginResult> callback) {
		HttpRequestTask<LoginResult> task = new HttpRequestTask<LoginResult>(context, LoginResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_LOGIN_SELECT_SHOP);
		BasicNameValuePair tempTokenPair = new BasicNameValuePair("tempToken",
				tempToken);
		// The int shopId becomes text by concatenation, so shopId 12 is sent as "12".
		BasicNameValuePair shopIdPair = new BasicNameValuePair("shopId",
				shopId+"");
		task.setCallback(callback);
		task.execute(url, tempTokenPair, shopIdPair);
	}

	
	/**
	 * 退出登录
	 * 
	 * @param context
	 * @param callback
	 */
	public static void logout(Context context, ResultCallback<CommResult> callback) {
		// No fields beyond the endpoint are sent, and the reply is parsed as a CommResult.
		HttpRequestTask<CommResult> task = new HttpRequestTask<CommResult>(context, CommResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_LOGOUT);
		task.setCallback(callback);
		task.execute(url);
	}

	public static void getSMSCode(Context ctx, String mobile, int pageType, String imgCode, ResultCallback<ImageCodeResult> callback){
		HttpRequestTask<ImageCodeResult> task = new HttpRequestTask<ImageCodeResult>(ctx, ImageCodeResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_LOGIN_GET_SMS_CODE);
		BasicNameValuePair mobilePair = new BasicNameValuePair("mobile", mobile);
		// pageType is sent as text under smsType, so 2 becomes "2".
		BasicNameValuePair smsType = new BasicNameValuePair("smsType", pageType + "");
		// TextUtils.isEmpty treats null and "" alike, so either leaves img null. That null is
		// still passed to execute as the fourth argument.
		BasicNameValuePair img = null;
		if(!TextUtils.isEmpty(imgCode)){
			img = new BasicNameValuePair("imgCode", imgCode);
		}
		task.setCallback(callback);
		task.execute(url, mobilePair, smsType, img);
	}

	public static void checkImageCode(final Context ctx, final String mobile, final String imgCode, final ResultCallback<ImageCodeResult> callback){
		HttpRequestTask<ImageCodeResult> task = new HttpRequestTask<ImageCodeResult>(ctx, ImageCodeResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_LOGIN_IMAGE_CODE);
		// Both fields are optional here: each pair stays null for a null or empty input. execute
		// always receives code before phone.
		BasicNameValuePair phone = null;
		if(!TextUtils.isEmpty(mobile)){
			phone = new BasicNameValuePair("mobile", mobile);
		}
		BasicNameValuePair code = null;
		if(!TextUtils.isEmpty(imgCode)){
			code = new BasicNameValuePair("code", imgCode);
		}
		task.setCallback(callback);
		task.execute(url, code, phone);
	}

	public static void resetPwd(final Context ctx, final String newPwd, final String smsCode, final String phone, final ResultCallback<CommResult> callback){
		HttpRequestTask<CommResult> task = new HttpRequestTask<CommResult>(ctx, CommResult.class);
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.USER_LOGIN_RESERT_PWD);
		// The new password goes under the field name userPass, the same name UserApi uses for its
		// password changes. The SMS code goes as code.
		BasicNameValuePair newPassword = new BasicNameValuePair("userPass", newPwd);
		BasicNameValuePair code = new BasicNameValuePair("code", smsCode);
		BasicNameValuePair mobile = new BasicNameValuePair("mobile", phone);
		task.setCallback(callback);
		task.execute(url, newPassword, code, mobile);
	}

	public static void wechatInfo(Context ctx,String code,ResultCallback<WeChatGetResult> callback){
		// Both WeChat calls use the constructor that takes true and pass a full https URL on
		// WeChat's own server.
		HttpRequestTask<WeChatGetResult> task=  new HttpRequestTask<WeChatGetResult>(ctx,true, WeChatGetResult.class);
		// The code is appended directly to ApiURL.GO_WECHAT to form the whole request address, so
		// GO_WECHAT must end where a code value can follow.
		BasicNameValuePair url = new BasicNameValuePair("url", ApiURL.GO_WECHAT+code);
		task.setCallback(callback);
		task.execute(url);
	}
	public static void wechatUserInfo(Context ctx,String access_token,String openid,ResultCallback<WechatInfoResult> callback){

		HttpRequestTask<WechatInfoResult> task=  new HttpRequestTask<WechatInfoResult>(ctx,true, WechatInfoResult.class);
		String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?" +
				"access_token=" + access_token + "&" +
				"openid=" + openid;
		BasicNameValuePair url = new BasicNameValuePair("url",userInfoUrl);
		task.setCallback(callback);
		task.execute(url);
	}
}
