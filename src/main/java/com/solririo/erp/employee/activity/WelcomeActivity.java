/*
 * Runs the splash screen: it checks the app version with the server and then sends the user to
 * login or to the main screen. checkVersion compares the server's latest and lowest version codes
 * with the installed one, and shows a forced or an optional update dialog or goes straight on
 * through onClose. onClose keeps the splash on screen for at least two seconds since initData and
 * then calls enterApp, and the dialog calls back into onConfirm or onClose.
 */
package com.solririo.erp.employee.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.CheckVerResult;
import com.solririo.erp.employee.api.service.CommApi;
import com.solririo.erp.employee.dialog.VersionUpdateDialog;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.basic.BaseActivity;
import com.solririo.module.base.util.Logger;
import com.solririo.module.base.util.VersionUtil;

public class WelcomeActivity extends BaseActivity implements VersionUpdateDialog.UpdateListener {

    /**
     * Set in initData and read by onClose to work out how long the splash has been shown.
     */
    private long startTime;

    @Override
    public void onRetry() {
        // Puts the state layout back before the version check runs again after a failure.
        handleState(1);
        checkVersion();
    }

    @Override
    protected int getStateLayoutMarginTop() {
        return 0;
    }

    @Override
    protected int getStateLayoutPaddingTop() {
        return getTitleBarHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task, it closes at once instead of starting the
        // flow again.
        if(!isTaskRoot()) {
            //不是任务栈的根页面时直接关闭
            Logger.info("Welcome Activity: restart");
            finish();
        }else{
            setContentView(R.layout.activity_welcome);
        }
    }

    @Override
    protected void initData() {
        startTime = System.currentTimeMillis();
        checkVersion();
    }

    /**
     * Both branches finish this screen, so back does not return to the splash.
     */
    private void enterApp(){
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginBySMSActivity.start(this, "");
            finish();
        } else {
            MainActivity.start(this);
            finish();
        }
    }

    @Override
    public void onConfirm() {
        openMarket(this);
    }

    @Override
    public void onClose() {
        // Keeps a two-second minimum. For example, a reply after 700 ms posts enterApp with a 1300
        // ms delay, while a reply after 2500 ms goes on at once.
        final long delayMillis = 2000;
        long runTime = System.currentTimeMillis() - startTime;
        if(runTime >= delayMillis){
            enterApp();
        }else{
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    enterApp();
                }
            }, delayMillis - runTime);
        }
    }

    /**
     * 检查应用版本
     */
    private void checkVersion() {
        CommApi.checkVer(this, new ResultCallback<CheckVerResult>() {
            @Override
            public void onResult(CheckVerResult response, int state) {
                setLoading(false);
                if (response.isOK()) {
                    int version = VersionUtil.getVersionCode(getBaseActivity());
                    // A negative local version code means it could not be read, so the check is
                    // skipped and the app goes on.
                    if (version < 0) {
                        onClose();
                    } else if(null == response.getData()){
                        onClose();
                    } else if (response.getData().getVersionCode() <= version) {
                        //已是最新版本
                        onClose();
                    } else {
                        //非最新版本
                        if (response.getData().getLowestVersion() > version) {
                            VersionUpdateDialog.showForcedUpdate(getBaseActivity(), response.getData().getUpdateDesc(), WelcomeActivity.this);
                        } else if (response.getData().getVersionCode() > version) {
                            VersionUpdateDialog.showOptionalUpdate(getBaseActivity(), response.getData().getUpdateDesc(), WelcomeActivity.this);
                        } else {
                            onClose();
                        }
                    }
                }  else {
                    // A failed check shows the server's message and the state for its status, and
                    // onRetry runs the check again.
                    showToast(response.getMsg());
                    handleState(response.getStatus());
                }
            }
        });
    }

    /**
     * 去应用市场更新
     */
    protected static void openMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds a market link from this app's package name; if no app can open it, the catch
            // shows a toast instead.
            intent.setData(Uri.parse("market://details?id="
                    + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "没有找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
