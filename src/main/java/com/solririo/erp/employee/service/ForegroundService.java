/*
 * Keep-alive service that publishes itself in the static instance field while it is alive. On
 * creation it starts ForegroundEnablingService, which reads that field to move this service into
 * the foreground.
 */
package com.solririo.erp.employee.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.solririo.module.base.util.Logger;

/**
 * 保活service
 */
public class ForegroundService extends Service {
    static ForegroundService instance;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read by ForegroundEnablingService.onStartCommand and cleared in onDestroy, so a
        // destroyed instance is not promoted.
        instance = this;
        // startService returns null when the target component cannot be found, for example when it
        // is not declared in the manifest.
        ComponentName maybe = startService(new Intent(this, ForegroundEnablingService.class));
        if (maybe == null)
            Logger.log("Couldn't find " + ForegroundEnablingService.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
