/*
 * Home screen of the employee app. Without a user session it opens SMS login and finishes itself.
 * Otherwise it sets the wait-auth entry's visibility through AuthVisibility and, while
 * FloorManager holds no floors, loads the table list into that shared singleton. The four tiles
 * open the table, waiting, prebook and scan screens, and the title's right icon opens the user
 * center. Two back presses within two seconds finish the screen and end the process, and a new
 * intent delivered to an existing instance repeats the login check.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.TableListResult;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.AuthVisibility;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.PermissionHelper;
import com.solririo.module.base.util.Logger;
import com.zbar.lib.ScanCodeActivity;

public class MainActivity extends BaseActivity2 {
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always exceed the 2000 ms window.
     */
    private long lastBackPressTime = 0;
    /**
     * Kept so exitApp can cancel the toast before the process ends.
     */
    private Toast exitToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Logger.log("getIntent().getFlags() = " + getIntent().getFlags());
    }

    @Override
    protected void initViews() {
        setTitleText(getString(R.string.app_name));
        setTitleRight("", R.drawable.home_icon_mine);
        setLeftIcon(-1);
        findViewById(R.id.ll_order).setOnClickListener(this);
        findViewById(R.id.ll_prebook).setOnClickListener(this);
        findViewById(R.id.ll_scan).setOnClickListener(this);
        findViewById(R.id.main_ll_wait_auth).setOnClickListener(this);

        // Without a session the screen finishes and nothing below runs.
        ensureLoggedIn();
        if (isFinishing()) {
            return;
        }
        AuthVisibility.getInstance().applyVisibility(findViewById(R.id.main_ll_wait_auth), View.VISIBLE, View.GONE);
        loadTables();
    }

    /**
     * Requests tables only while FloorManager has no floors, so refreshData does nothing once they
     * are cached. On failure the floors stay empty and the next call retries. The loading
     * indicator is cleared in the callback on both outcomes.
     */
    private void loadTables() {
        if (FloorManager.getInstance().getFloorCount() <= 0) {
            setLoading(true);
            TableApi.loadTables(this, 0, new ResultCallback<TableListResult>() {
                @Override
                public void onResult(TableListResult result, int flag) {
                    setLoading(false);
                    if (result.isOK()) {
                        FloorManager.getInstance().setFloors(result.getData());
                    } else {
                        showToast(result.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms shows the toast and stores 10000. A second press at
            // 11500 ms gives 1500, not over 2000, so the app exits. A press at 12500 ms would
            // instead show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                exitToast = showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
            // Returning true consumes the back key, so the default handling never finishes the
            // screen on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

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
        // The process exit is posted 50 ms later on this thread's looper, after finish() has been
        // requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 50);
    }

    @Override
    public void refreshData() {
        loadTables();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_order:
                startActivity(new Intent(this,TableListActivity.class));
                break;
            case R.id.main_ll_wait_auth:
                startActivity(new Intent(this,WaitListActivity.class));
                break;
            case R.id.ll_prebook:
                startActivity(new Intent(this, PrebookListActivity.class));
                break;
            case R.id.ll_scan:
                // The permission is only checked, not requested. Without it a toast is shown and
                // the scanner does not open.
                if (new PermissionHelper().hasPermission(this, "android.permission.CAMERA")) {
                    startActivity(new Intent(this, ScanCodeActivity.class));
                } else {
                    Toast.makeText(this, "请开启相机使用权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onTitleRightClick() {
        startActivity(new Intent(this, UserCenterActivity.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return the new intent. The login check repeats
        // because this instance is reused rather than recreated.
        setIntent(intent);
        ensureLoggedIn();
    }

    private void ensureLoggedIn() {
        if (!UserSession.getInstance().isLoggedIn()) {
            // Opens SMS login with an empty argument and finishes this screen. Callers test
            // isFinishing() afterwards to stop further setup.
            LoginBySMSActivity.start(this, "");
            finish();
        }
    }

    public static void start(Activity source) {
        Logger.log("start main: " + source.getLocalClassName());
        Intent i = new Intent(source, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        source.startActivity(i);
    }
}
