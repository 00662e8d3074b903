/*
 * Receives the WeChat SDK's share and login callbacks and turns them into toasts or a
 * WechatInfoEvent. onCreate and onNewIntent pass each incoming intent to wxApi with this activity
 * as handler, and the SDK then calls onResp. A share response toasts on success and closes. A
 * login response goes through two network steps: LoginApi.wechatInfo trades the code for a token
 * and openid, then requestUserInfo fetches the profile and posts it on the default EventBus. Every
 * branch, success or failure, ends in finish().
 */
package com.solririo.erp.employee.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solririo.erp.employee.api.result.WeChatGetResult;
import com.solririo.erp.employee.api.result.WechatInfoResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.event.WechatInfoEvent;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.basic.BaseActivity;
import com.solririo.module.base.util.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("savedInstanceState"+savedInstanceState);
        // wxApi is BaseActivity's protected field. It must be set here, before handleIntent,
        // because onNewIntent reuses it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this newer intent
        // rather than the one that first launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void initData() {
        try {
            // This override replaces BaseActivity's initData, so initView and initListener are not
            // run. setLoading does nothing until setContentView has bound a state layout.
            setLoading(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //暂不处理
    }

    @Override
    public void onResp(BaseResp resp) {

        // A null response closes the activity without any toast.
        if (resp == null) {
            finish();
        } else {
            if (resp instanceof SendMessageToWX.Resp) {//分享回调
                // Only ERR_OK shows a toast. A cancelled or failed share closes silently.
                if (((SendMessageToWX.Resp) resp).errCode == BaseResp.ErrCode.ERR_OK) {
                    showToast("分享成功");
                }
                finish();
            } else if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                String code = authResp.code;
                String openId = authResp.openId;
                Logger.log("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&grant_type=authorization_code&code="
                        + openId);
                Logger.log(openId);
                Logger.log(code);
                // A null or empty code ends the login flow with a toast, and no request is made.
                if (!TextUtils.isEmpty(code)) {
                    setLoading(true);
                    // The exchange is asynchronous, so the activity stays open until the callback
                    // below finishes it or passes control on to requestUserInfo.
                    LoginApi.wechatInfo(this, code, new ResultCallback<WeChatGetResult>() {
                        @Override
                        public void onResult(WeChatGetResult result, int status) {
                            setLoading(false);
                            // A result without an openid counts as a failure even when the result
                            // object itself is present.
                            if (result == null || TextUtils.isEmpty(result.getOpenid())) {
                                showToast("获取微信Id失败");
                                finish();
                            } else {
                                // The token and openid from the first step are the only inputs to
                                // the profile request.
                                requestUserInfo(result.getAccess_token(), result.getOpenid());
                            }
                        }
                    });
                } else {
                    showToast("获取微信Code失败");
                    finish();
                }
            } else {
                // Any response type other than share or login is reported as a launch failure.
                showToast("启动微信失败");
                finish();
            }
        }
    }

    /**
     * Second login step: fetches the WeChat profile for the given token and openid. The activity
     * finishes in every case, after the event has been posted on success.
     */
    private void requestUserInfo(String token, String openid) {
        setLoading(true);
        LoginApi.wechatUserInfo(this, token, openid, new ResultCallback<WechatInfoResult>() {
            @Override
            public void onResult(WechatInfoResult userInfo, int status) {
                setLoading(false);
                if (userInfo == null) {
                    showToast("获取微信用户信息失败");
                } else {
                    // The event is posted before finish(), so subscribers on the default bus get
                    // the profile even though this screen then closes.
                    EventBus.getDefault().post(new WechatInfoEvent(userInfo));
                }
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any loading view when the screen leaves the foreground. Any exception from
        // setLoading is caught and printed rather than thrown.
        try {
            setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
