/*
 * Base for the app's activities: sets up the window, the page frame, the state layout, toasts and
 * SDK lifecycle hooks. onCreate removes the title, locks portrait, registers the activity in
 * ActivityStackManager, records screen size and fetches system services. setContentView wraps a
 * subclass layout inside a shared frame, then runs initViews, which binds the StateLayout and
 * calls initData, which by default calls initView and initListener. Integer state codes arriving
 * through StateListener are mapped by handleState onto the StateLayout. Pause, resume and stop are
 * forwarded to Analytics and XGPushManager.
 */
package com.solririo.module.base.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.statusbar.color.StatusBarColor;
import com.solririo.module.base.R;
import com.solririo.module.base.activity.ActivityStackManager;
import com.solririo.module.base.callback.StateListener;
import com.solririo.module.base.util.Analytics;
import com.solririo.module.base.util.KeyboardUtil;
import com.solririo.module.base.util.LoadingDialog;
import com.solririo.module.base.util.Logger;
import com.solririo.module.base.util.StatusBarUtil;
import com.solririo.module.base.util.StringUtil;
import com.solririo.statelayout.StateLayout;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

@SuppressLint("NewApi")
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, StateListener,
        Runnable {
    protected LinearLayout pageLayout;// 当前帧布局
    public NotificationManager notificationManager;
    public LayoutInflater inflater;
    /**
     * 屏幕高度
     */
    public float screenHeight;
    /**
     * 屏幕宽度
     */
    public float screenWidth;
    /**
     * Null unless a subclass creates it, as WXEntryActivity does in its onCreate.
     */
    protected IWXAPI wxApi; //微信接口
    public LoadingDialog loadingDialog;
    /**
     * Self reference, so anonymous inner classes in subclasses can reach the activity.
     */
    public BaseActivity activity;
    protected StateLayout stateLayout;
    public FragmentManager fragmentManager;
    /**
     * Written by BaseFragment.onStart, so it holds the fragment that most recently started.
     */
    public BaseFragment currentFragment;

    public View bodyView;//正文内容

    /**
     * A single Toast is reused so that a new message replaces the text on screen instead of
     * queueing behind the old one.
     */
    private Toast toast;
    public boolean hasSoftKeys = false;

    private String homeUrl = "http://www.sample-dining.example/";
    private String appName = "示例餐饮";
    private String shareContent = "用餐就上示例餐饮网";
    private Tencent tencent;
    public InputMethodManager inputMethodManager;
    private com.sina.weibo.sdk.b.a.a_2 weiboSsoHandler;
    private QqListener qqListener;
    /**
     * Handles the QQ SDK result by logging a completed response. Errors and cancels are ignored.
     */
    private class QqListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Logger.log("arg0.toString()" + response.toString());
        }

        @Override
        public void onError(UiError error) {

        }

        @Override
        public void onCancel() {
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set. Subclasses call
        // super.onCreate before their own setContentView, so this runs in time.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Paired with removeActivity in onDestroy, so the stack holds only activities that have
        // not yet been destroyed.
        ActivityStackManager.getInstance().addActivity(this);
        activity = this;
        // The field becomes true only on API 19 and up, when the device reports neither a hardware
        // menu nor a back key.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasSoftKeys(this)) {
                hasSoftKeys = true;
            }
        }
        loadingDialog = new LoadingDialog(this);
        // 得到手机的参数
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel size of the default display at creation time, stored as floats. A later rotation
        // does not update it.
        screenWidth = dm.widthPixels;// 获取分辨率宽度
        screenHeight = dm.heightPixels;

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        fragmentManager = getSupportFragmentManager();
        inflater = getLayoutInflater();
    }

    /**
     * 设备既没有菜单键也没有返回键时返回true
     */
    @SuppressLint("NewApi")
    public boolean hasSoftKeys(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    @Override
    public void setContentView(int layoutId) {
        // The simple layout is set as it is: no frame, no status bar colour and no initViews.
        // stateLayout therefore stays null, and initData is not called for such screens.
        if (layoutId == R.layout.activity_fram_simple) {
            super.setContentView(R.layout.activity_fram_simple);
        } else {
            // Order matters here. The frame must be set before body_stub can be found, and
            // initViews runs last because initStateLayout looks up sl_layout inside this frame.
            super.setContentView(R.layout.activity_frame);
            StatusBarColor.setColor(this, getResources().getColor(R.color.app_theme), true);
            pageLayout = (LinearLayout) findViewById(R.id.frame_linearpage);
            ViewStub stub = (ViewStub) findViewById(R.id.body_stub);
            stub.setLayoutResource(layoutId);
            bodyView = stub.inflate();
            initViews();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (stateLayout != null) {
            stateLayout.refreshLayout();
        }
    }

    /**
     * Binds sl_layout from the frame. A pull or refresh on the state layout is routed to onRetry,
     * and the top margin defaults to the title bar height.
     */
    protected void initStateLayout() {
        stateLayout = (StateLayout) findViewById(R.id.sl_layout);
        stateLayout.setUseAnimation(true);
        stateLayout.setMarginTop(getStateLayoutMarginTop());
        stateLayout.setPaddingTop(getStateLayoutPaddingTop());
        stateLayout.setRefreshListener(new StateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }

			@Override
			public void onCancel() {
				
			}
        });
    }

    /**
     * Subclasses return false to keep handleState from ever calling showContent.
     */
    protected boolean isStateLayoutEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 初始化业务模块
     */
    protected void initViews() {
        initStateLayout();
        initData();
    }

    @SuppressLint("NewApi")
    public boolean isNetworkAvailable2() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
        } else {
            Logger.log("----isNetworkAvailable()---", "cm:  " + cm);
            NetworkInfo[] netinfo = null;
            try {
                if (cm.getAllNetworkInfo() == null) return false;
                netinfo = cm.getAllNetworkInfo();
            } catch (Exception e) {
                Logger.log("----getAllNetworkInfo()---", "try: catch " + e);
                netinfo = null;
            }
            Logger.log("----isNetworkAvailable()---", "netinfo:  " + netinfo);
            if (netinfo != null) {
                for (int i = 0; i < netinfo.length; i++) {
                    if (netinfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
        try {
            // Exceptions from the push SDK are caught here so that onPause still completes.
            XGPushManager.onActivityStoped(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XGPushManager.onActivityStarted(this);
        Analytics.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XGPushManager.onActivityStoped(this);
    }

    @Override
    public void onClick(View v) {
        KeyboardUtil.hideSoftInput(this);
    }

    @Override
    public void run() {
    }

    /**
     * Extras are attached only when data is non-null. finish() runs after startActivity, so the
     * new screen is already launching when this one closes.
     */
    public void openActivity(Class<? extends Activity> pClass, boolean finish, Bundle data) {
        Intent intent = new Intent(this, pClass);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    public void openActivity(Class<? extends Activity> pClass, boolean finish) {
        Intent intent = new Intent(this, pClass);
        startActivity(intent);
        if (finish) {
            finish();
        }
    }


    public Toast showToast(String text) {
        return makeToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * Returns null and shows nothing for null or empty text. length is used only when the shared
     * toast is first created: later calls change the text but keep the first duration.
     */
    protected Toast makeToast(String text, int length) {
        if (TextUtils.isEmpty(text)) return null;
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(getApplicationContext(), text, length);
        }
        // Looks up the framework's own id for a toast's text view, so the text can be centred
        // without a custom layout.
        int messageId = Resources.getSystem().getIdentifier("message", "id", "android");
        // The toast has no view of its own for text toasts from target 30 on, and under Robolectric.
        View toastView = toast.getView();
        if (toastView != null) ((TextView) toastView.findViewById(messageId)).setGravity(Gravity.CENTER);
        toast.show();
        return toast;
    }

    /**
     * Unlike showToast, this creates a new Toast on every call, so repeated messages queue.
     */
    public void showToastRes(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result on to the Weibo handler and to the QQ SDK, each only when its object
        // is set.
        super.onActivityResult(requestCode, resultCode, data);
        /*微博授权回调*/
        if (weiboSsoHandler != null)
            weiboSsoHandler.a(requestCode, resultCode, data);
        /*QQ授权回调*/
        if (tencent != null) {
            // The QQ listener is created once and then reused for later results.
            if (qqListener == null)
                qqListener = new QqListener();
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    @Override
    public void onStateChanged(int newState) {
        handleState(newState);
    }

    public void handleState(int newState) {
        // 0: loading hidden, content shown. -3, -2 and 16777215: content shown, loading left
        // as it is. 1: empty view. Any other code, -4 (server down) among them: error view.
        // Content is shown only when isStateLayoutEnabled().
        switch (newState) {
            case 0:
                stateLayout.hideLoading();
                if (isStateLayoutEnabled()) {
                    stateLayout.showContent();
                }
                break;
            case -3:
            case -2:
            case 16777215:
                if (isStateLayoutEnabled()) {
                    stateLayout.showContent();
                }
                break;
            case 1:
                stateLayout.hideLoading();
                stateLayout.showEmpty();
                break;
            default:
                // Only the error view is shown here. The loading view is not hidden in this
                // branch.
                stateLayout.showError();
                break;
        }
    }

    protected boolean hasTitleBar() {
        return false;
    }

    /**
     * Title bar height from the title_bar_height dimension, plus the status bar height on API 19+
     * when hasTitleBar() is true. Example: a 144 px bar and a 72 px status bar give 216. With the
     * default hasTitleBar() of false it is just 144.
     */
    protected int getTitleBarHeight() {
        int titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasTitleBar()) {
            titleBarHeight += StatusBarUtil.getStatusBarHeight(this);
        }
        return titleBarHeight;
    }

    protected int getStateLayoutMarginTop() {
        return getTitleBarHeight();
    }

    protected int getStateLayoutPaddingTop() {
        return 0;
    }

    /**
     * Has no effect when no state layout is bound, for example after setContentView with the
     * simple layout.
     */
    public void setLoading(boolean load) {
        if (stateLayout != null) {
            if (load) {
                stateLayout.showLoading();
            } else {
                stateLayout.hideLoading();
            }
        }
    }

    /**
     * Requires initStateLayout to have run, since stateLayout is used without a null check.
     */
    protected void showStatusMessage(int icon, String message) {
        stateLayout.showMessage(icon, message);
    }

    protected void setBodyVisible(boolean visible) {
        if (bodyView != null) {
            // INVISIBLE rather than GONE keeps the body's space in the layout while it is hidden.
            bodyView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 获取网络类型：0 无网络或未知，1 wifi，2 其他移动网络，3 cmnet
     */
    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            int type = activeNetInfo.getType();

            if (type == ConnectivityManager.TYPE_MOBILE) {
                String extrInfo = activeNetInfo.getExtraInfo();
                // A mobile network with no extra info is reported as 0, unknown.
                if (StringUtil.isEmpty(extrInfo)) return 0;
                // The comparison is case-insensitive: "CMNET" or "cmnet" gives 3, and any other
                // non-empty value gives 2.
                if (extrInfo.toLowerCase().equals("cmnet")) {
                    return 3;//移动网络
                } else {
                    return 2;//其他移动网络
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                return 1;//wifi
            }
        }
        return 0;
    }

    /**
     * Called from initViews after the body and state layout are inflated. By default it runs
     * initView and then initListener.
     */
    protected void initData() {
        initView();
        initListener();
    }

    protected void initView() {
    }

    public void initListener() {
    }

    @Override
    public void onRetry() {
    }

}
