/*
 * Holds every server address the employee app calls, as static strings. SVR_URL picks the host.
 * BASEURL adds the versioned employee path. Every endpoint below is BASEURL plus a relative ".do"
 * path, grouped by feature: login, tables, dishes, orders, bookings, wait queue and profile.
 * SVR_URL comes from a method call, so none of these strings are compile-time constants. They are
 * computed once, when the class is first initialized, and reading any of them (including WebURL
 * reading SVR_URL) runs that initialization. The service classes hand these strings to
 * HttpRequestTask as the "url" pair.
 */
package com.solririo.erp.employee.api;

import android.text.TextUtils;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.TZApp;

/**
 * 存放接口地址及说明
 */
public class ApiURL {

	/**
	 * Its value is its own name, so it can serve as a string key; nothing in this class reads it.
	 */
	public static final String HttpMultipartMode = "HttpMultipartMode";
	/**
	 * Fixed to true; it agrees with the host below, which already starts with https.
	 */
	public static final boolean ISHTTPS = true;
	// 未配置服务器地址时使用资源中的默认地址
	public static final String SVR_URL = TextUtils.isEmpty("https://m.erp-server.example") ? TZApp.getInstance().getString(R.string.BASEURL) : "https://m.erp-server.example";

	public static final String BASEURL = SVR_URL + "/v1.0/employee/";
	/**
	 * Skips BASEURL: it uses API version v1.1 and a push path directly under the host instead of
	 * the v1.0 employee prefix.
	 */
	public static final String MESSAGR_URL = SVR_URL + "/v1.1/push/serverList.do";

	//========================================== 登录接口 =============================================

	public static final String UPDATITLE = BASEURL;
	// 账户密码登录
	public static final String USER_LOGIN_PWD = BASEURL + "public/login.do";
	/**
	 * Like the other login-stage calls, this sits under BASEURL + "public/", the prefix the login
	 * group shares.
	 */
	public static final String USER_LOGIN_SELECT_SHOP = BASEURL + "public/jsonSwitchShop.do";
	// 退出当前账户
	public static final String USER_LOGOUT = BASEURL + "public/loginOut.do";
	// 重置密码时获取短信验证码
	public static final String USER_LOGIN_GET_SMS_CODE = BASEURL + "public/jsonSendSmsCode.do";
	// 获取图形验证码图片地址
	public static final String USER_LOGIN_IMAGE_CODE = BASEURL + "public/verifyCode.do";
	// 重置密码
	public static final String USER_LOGIN_RESERT_PWD = BASEURL + "public/memberForgetPass.do";

	//========================================== 其他功能 =============================================
	public static final String CHECK_VER = BASEURL + "public/jsonUpgrade.do";
	//========================================== 餐台 =============================================

	// 餐台列表
	public static final String TABLE_LIST = BASEURL + "shopTable/jsonListShopTables.do";
	// 餐台明细
	public static final String TABLE_DETAIL = BASEURL + "shopTable/jsonShopTable.do";
	// 开台
	public static final String TABLE_OPEN = BASEURL + "shopTable/openTable.do";
	// 换台
	public static final String TABLE_CHANGE = BASEURL + "shopTable/changeTable.do";
	// 并台
	public static final String TABLE_MERGE = BASEURL + "shopTable/mergeTables.do";
	// 拆台
	public static final String TABLE_SPLIT = BASEURL + "shopTable/splitTable.do";
	// 清台
	public static final String TABLE_CLEAN = BASEURL + "shopTable/cleanTable.do";

	//========================================== 菜品 =============================================
	// 菜品列表
	public static final String FOOD_LIST = BASEURL + "food/jsonListFoodTypes.do";
	// 菜品搜索
	public static final String FOOD_SEARCH = BASEURL + "food/jsonListFoodsByLike.do";
	// 加菜
	public static final String FOOD_ADD = BASEURL + "order/addFoods.do";
	// 退菜
	public static final String FOOD_UNTREAD = BASEURL + "order/cancelDish.do";
	// 催菜列表
	public static final String FOOD_REMINDER_LIST = BASEURL + "food/reminderDetail.do";
	// 催菜操作
	public static final String FOOD_REMINDER_OP = BASEURL + "food/reminderOperation.do";
	// 上菜列表
	public static final String FOOD_SERVE_LIST = BASEURL + "food/listServeFood.do";
	// 上菜
	public static final String FOOD_SERVE = BASEURL + "food/serveFood.do";
	// 赠送
	public static final String FOOD_GIVE = BASEURL + "order/giveDish.do";
	// 取消赠送
	public static final String FOOD_GIVE_CANCEL = BASEURL + "order/removeGiveDish.do";

	//========================================== 订单 =============================================
	// 提交所点的菜
	public static final String ORDER_COMMIT = BASEURL + "order/saveOrder.do";
	// 已点菜品详情
	public static final String ORDER_FOODS_DETAIL = BASEURL + "order/jsonOrderDishesDetail.do";
	// 买单前提交折扣、抹零
	public static final String ORDER_CHECKOUT = BASEURL + "order/checkout.do";
	// 点菜明细
	public static final String ORDER_CHECKOUT_DETAIL = BASEURL + "order/checkoutDetails.do";
	// 确认账单
	public static final String ORDER_BILL_ACCETP = BASEURL + "order/acceptOrder.do";
	// 拒绝账单
	public static final String ORDER_BILL_REJECT = BASEURL + "order/rejectOrder.do";

	//========================================== 预约单 =============================================
	// 预约单列表
	public static final String PREBOOK_ORDER_LIST = BASEURL + "order/jsonListOrder.do";
	// 预约单详情
	public static final String PREBOOK_ORDER_DETAIL = BASEURL + "order/orderDetail.do";
	// 确认预订
	public static final String PREBOOK_ORDER_CONFIRM = BASEURL + "order/confirmOrder.do";

	//========================================== 等位单 =============================================
	// 等位单列表
	public static final String WAIT_QUEUE_LIST = BASEURL + "queue/listQueue.do";
	// 等位单详情
	public static final String WAIT_QUEUE_DETAIL = BASEURL + "queue/findOneQueue.do";
	// 扫描二维码
	public static final String WAIT_QUEUE_SCAN = BASEURL + "queue/scanQueue.do";
	// 叫号
	public static final String WAIT_QUEUE_CALL = BASEURL + "queue/callQueue.do";
	// 修改
	public static final String WAIT_QUEUE_MODIFY = BASEURL + "queue/modifyQueue.do";
	// 添加
	public static final String WAIT_QUEUE_ADD = BASEURL + "queue/addQueue.do";
	// 查询可用桌台列表
	public static final String WAIT_QUEUE_TABLES = BASEURL + "queue/jsonListEmptyTable.do";

	//========================================== 个人中心 =============================================
	// 获取个人基本信息
	public static final String USER_CENTER_BASE_INFOS = BASEURL + "employee/jsonMemberInfo.do";
	/**
	 * Has the same path as USER_LOGOUT, so both constants point at one endpoint; edit both if that
	 * path changes.
	 */
	public static final String USER_CENTER_LOGIN_OUT = BASEURL + "public/loginOut.do";
	/**
	 * Profile edits, e-mail code sending, e-mail binding and validation, and mobile changes all
	 * sit under the "employee/" prefix, not the "public/" prefix the login calls use.
	 */
	public static final String USER_CENTER_MODIFY_MEMBER_INFOS = BASEURL + "employee/modifyMemberInfo.do";
	public static final String USER_CENTER_SEND_EMAIL_CODE = BASEURL + "employee/jsonEmailCode.do";
	public static final String USER_CENTER_BIND_EMAIL = BASEURL + "employee/modifyMemberEmail.do";
	public static final String USER_CENTER_VALIDATE_EMAIL = BASEURL + "employee/validateEmail.do";
	public static final String USER_CENTER_MODIFY_PHONE = BASEURL + "employee/modifyMemberMobile.do";
	/**
	 * WeChat binding and unbinding also resolve under BASEURL + "employee/".
	 */
	public static final String USER_BIND_WECHAT = BASEURL + "employee/jsonBindingWechat.do";
	public static final String USER_UNBIND_WECHAT = BASEURL + "employee/jsonUnbindingWechat.do";
	/**
	 * Unlike every other entry, this is an absolute address on the WeChat API and does not depend
	 * on SVR_URL. Its query string ends with "code=", so whatever is concatenated onto it becomes
	 * the value of the code parameter.
	 */
	public static final String GO_WECHAT = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&grant_type=authorization_code&code=";
	// 使用短信验证码修改密码
	public static final String USER_CHANGE_USER_PASS_BY_PHONE = BASEURL + "employee/jsonModifyUserPassWidthSmsCode.do";

}
