/*
 * Application class that registers an activity lifecycle listener, loads the session token key and
 * starts the foreground service when the process is created. The listener is kept in a field so
 * clearCallbacks can reach it later. MultiDex is installed earlier, when the base context is
 * attached.
 */
package com.solririo.erp.employee;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.solririo.erp.employee.service.ForegroundService;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.BaseApplication;

public class TZApp extends BaseApplication {

	private ActivityCallbacks lifecycleCallbacks;

	@Override
	public void onCreate() {
		super.onCreate();
        lifecycleCallbacks = new ActivityCallbacks();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // 初始化 UserSession
        UserSession.getInstance().initTokenKey(this);
        // Keeps the process in the foreground while the app runs.
        startService(new Intent(this, ForegroundService.class));
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install has to run here, before onCreate, so that classes in secondary dex
		// files can be loaded.
		MultiDex.install(this);
	}

    /**
     * Only works after onCreate has run; before that the field is still null.
     */
    public void clearCallbacks() {
        lifecycleCallbacks.clear();
    }

}
