/*
 * Base login screen that works as password login or SMS-code login, chosen by the subclass's
 * getLoginType (1 means SMS). initData wires the views, then setupLoginMode sets hints, input
 * types, length limits and visibility, and the WeChat API is created. onClick sends taps to
 * password login, mobile login, the SMS request or a WeChat authorization request. A WeChat result
 * is taken as a WechatInfoEvent from EventBus, which is registered in onCreate and unregistered in
 * onDestroy. All three login paths end in handleLoginResult. Pressing back twice within two
 * seconds ends the process.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.ImageCodeResult;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.event.WechatInfoEvent;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.SmsCountdown;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.ValidateUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseLoginActivity extends BaseActivity2 {


    /**
     * Toast from the first back press, kept so exitApp can cancel it.
     */
    private Toast exitToast;
    protected EditText accountInput, passwordInput;
    protected View resetPwdView;// 密码登录
    protected Button sendSmsButton;
    protected ImageView eyeIcon;
    /**
     * Created only in SMS mode and null in password mode, which is why onDestroy checks it.
     */
    protected SmsCountdown smsHelper;
    protected Button loginButton;
    protected FrameLayout sanfanLayout;
    /**
     * Starts at 0, so the first back press always exceeds the 2000 ms window and only shows the
     * hint.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_pwd);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRetry() {

    }

    @Override
    protected void initData() {
        setTitle("登录");
        bodyView.setOnClickListener(this);
        loginButton = (Button) bodyView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        bodyView.findViewById(R.id.tv_pwd_reset).setOnClickListener(this);
        bodyView.findViewById(R.id.btn_send_sms).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_wechat).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_qq).setOnClickListener(this);
        accountInput = (EditText) bodyView.findViewById(R.id.et_name);
        passwordInput = (EditText) bodyView.findViewById(R.id.et_pwd);
        sendSmsButton = (Button) bodyView.findViewById(R.id.btn_send_sms);
        resetPwdView = bodyView.findViewById(R.id.tv_pwd_reset);
        eyeIcon = (ImageView) bodyView.findViewById(R.id.iv_eye);
        eyeIcon.setOnClickListener(this);
        // Looked up on the activity rather than on bodyView.
        sanfanLayout = (FrameLayout) findViewById(R.id.fl_sanfan);

        setupLoginMode();
        initWechatApi();
    }

    /**
     * Creates the API with the application context and registers the app id.
     */
    private void initWechatApi() {
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    protected boolean isPasswordLogin() {
        // Any type other than 1 counts as password login.
        return getLoginType() != 1;
    }

    abstract protected int getLoginType();

    protected void setupLoginMode() {
        if (!isPasswordLogin()) {
            setTitleRight("密码登录", 0);
            setLeftIcon(-1);
        } else {
            setTitle("", -1);
        }

        // Password mode allows 20 characters for each field. SMS mode allows an 11-character phone
        // number and a 6-digit code.
        if (isPasswordLogin()) {
            // 密码登录
            accountInput.setHint("手机/用户名");
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            accountInput.setFilters(filters);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            InputFilter[] filters2 = {new InputFilter.LengthFilter(20)};
            passwordInput.setFilters(filters2);
        } else {
            // 短信登录
            accountInput.setHint("请输入手机号");
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);// 数字
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            accountInput.setFilters(filters);
            passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);// 数字
            InputFilter[] filters2 = {new InputFilter.LengthFilter(6)};
            passwordInput.setFilters(filters2);
            passwordInput.setHint("验证码");

            // The countdown is bound to the send button under the key "login_sms". It starts only
            // after the server accepts a request, or after the image-code popup returns OK.
            smsHelper = new SmsCountdown();
            smsHelper.bindView(sendSmsButton, "login_sms");
        }
        sendSmsButton.setVisibility(isPasswordLogin() ? View.GONE : View.VISIBLE);
        resetPwdView.setVisibility(isPasswordLogin() ? View.VISIBLE : View.INVISIBLE);
        eyeIcon.setVisibility(isPasswordLogin() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_wechat:
                if (isNetworkAvailable2()) {
                    // The app id is registered again before each request.
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    boolean wxAppInstalled = wxApi.isWXAppInstalled();
                    if (!wxAppInstalled) {
                        showToastRes(R.string.err_wx_installed);
                        break;
                    }

                    // The scope asks for user-info authorization. A false return from sendReq
                    // means the request was not dispatched. A completed authorization is handled
                    // in wechatLogin.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    boolean isSuccess = wxApi.sendReq(req);
                    if (!isSuccess) {
                        showToast("微信登录失败");
                    }
                } else {
                    showToastRes(R.string.err_network);
                }
                break;

            case R.id.btn_send_sms:// 发送验证码
                if (!isNetworkAvailable2()) {
                    showToast("请检查网络");
                    break;
                }
                requestSmsCode();
                break;
            case R.id.iv_eye:
                // 密码显示眼睛
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    eyeIcon.setImageResource(R.drawable.ic_login_eye);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeIcon.setImageResource(R.drawable.ic_login_eye_light);
                }
                break;
            case R.id.btn_login:
                if (!isNetworkAvailable2()) {
                    showToast("请检查网络");
                    break;
                }
                if (isPasswordLogin()) {
                    loginByPassword();
                } else {
                    loginByMobile();
                }
                break;
            case R.id.tv_pwd_reset:
                Intent resetIntent = (new Intent(this, LoginForgetPwdActivity.class));
                startActivity(resetIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps events from reaching a destroyed activity. Stopping the helper ends
        // any running countdown.
        EventBus.getDefault().unregister(this);
        if (smsHelper != null) {
            smsHelper.stop();
        }
    }

    private void loginByPassword() {
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(getResources().getString(R.string.err_null_name));
            return;
        }

        String password = passwordInput.getText().toString().trim();
        // The trimmed password must be 6 to 20 characters long, matching the 20-character input
        // filter.
        if (password.length() < 6 || password.length() > 20) {
            showToast(getResources().getString(R.string.err_password));
            return;
        }
        // The loading state is switched on before the call and off in the callback, before the
        // result is handled.
        setLoading(true);
        LoginApi.loginByPassword(this, account, password, new ResultCallback<LoginResult>() {
            @Override
            public void onResult(LoginResult loginResult, int code) {
                setLoading(false);
                handleLoginResult(loginResult);
            }
        });
    }

    private void requestSmsCode() {
        final String phone = accountInput.getText().toString().trim();
        if (!ValidateUtil.isPhoneNumber(phone)) {
            showToast(getResources().getString(R.string.err_phone));
            return;
        }

        setLoading(true);
        LoginApi.getSMSCode(this, phone, 1, "", new ResultCallback<ImageCodeResult>() {
            @Override
            public void onResult(ImageCodeResult result, int code) {
                setLoading(false);
                // On success the countdown starts. On failure, returned data longer than 10 opens
                // the image-code popup with request code 257, and onActivityResult starts the
                // countdown when that popup returns RESULT_OK. The server message is toasted in
                // both cases.
                if (result.isOK()) {
                    smsHelper.startCountdown();
                } else {
                    if (result.getData() != null && result.getData().length > 10) {
                        ImageCodePopupActivity.start(BaseLoginActivity.this, phone, 1, result.getData(), 257);
                    }
                }
                showToast(result.getMsg());
            }
        });
    }

    private void handleLoginResult(LoginResult result) {
        showToast(result.getMsg());
        if (result.isOK()) {
            // An empty token sends the login data to shop selection without saving a session.
            // Otherwise the session is saved before the main screen opens.
            if (TextUtils.isEmpty(result.getData().getToken())) {
                LoginShopListActivity.start(this, result.getData());
                finish();
                return;
            }
            UserSession.getInstance().saveLogin(result.getData());
            MainActivity.start(BaseLoginActivity.this);
            finish();
        }
    }

    private void loginByMobile() {
        String phone = accountInput.getText().toString().trim();
        if (!ValidateUtil.isPhoneNumber(phone)) {
            showToast(getResources().getString(R.string.err_phone));
            return;
        }

        String code = passwordInput.getText().toString().trim();
        // The code is only checked for being non-empty; the input filter caps it at 6 digits.
        if (TextUtils.isEmpty(code)) {
            showToast(getResources().getString(R.string.err_image_code));
            return;
        }

        setLoading(true);
        LoginApi.loginByMobile(this, phone, code, new ResultCallback<LoginResult>() {
            @Override
            public void onResult(LoginResult result, int code) {
                setLoading(false);
                handleLoginResult(result);
            }
        });
    }

    @Subscribe
    public void wechatLogin(WechatInfoEvent event) {
        // Skipped when a session is already logged in, so a later event does not start a second
        // login.
        if (!UserSession.getInstance().isLoggedIn()) {
            setLoading(true);
            LoginApi.loginByWechat(this, event.getData(), new ResultCallback<LoginResult>() {
                @Override
                public void onResult(LoginResult loginResult, int code) {
                    setLoading(false);
                    handleLoginResult(loginResult);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 257:// 获取验证码
                    // The popup is opened with this code only from requestSmsCode. That path runs
                    // only from the send button, which is visible only in SMS mode, where
                    // smsHelper exists.
                    smsHelper.startCountdown();
                    break;
            }
        }
    }

    /**
     * Cancels the hint toast and finishes the screen, then calls System.exit 50 ms later through a
     * Handler. An exception from cancel or finish is printed, and the exit is still scheduled.
     */
    private void exitApp() {
        try {
            if (exitToast != null) {
                exitToast.cancel();
                exitToast = null;
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 50);
    }

    @Override
    public void onBackPressed() {
        // Example: with presses at 10000 ms and 11500 ms the gap is 1500, not above 2000, so the
        // app exits. With presses at 10000 ms and 13000 ms the gap is 3000, so the hint shows
        // again and the timer resets.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            exitToast = showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }
}
