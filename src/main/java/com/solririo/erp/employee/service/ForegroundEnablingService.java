/*
 * Promotes the running ForegroundService to the foreground, then stops itself. When started, it
 * calls startForeground on that service and on itself with the same notification id and an empty
 * notification. It then leaves the foreground with its own notification removed and stops.
 */
package com.solririo.erp.employee.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solririo.module.base.util.Logger;

public class ForegroundEnablingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // instance is non-null only between ForegroundService.onCreate and onDestroy. When it is
        // null there is nothing to promote, and this started service is not stopped here.
        if (ForegroundService.instance == null) {
            Logger.log(ForegroundService.class.getSimpleName() + " not running");
        } else {
            startForegroundNotification(ForegroundService.instance);
            startForegroundNotification(this);

            stopForeground(true);
            stopSelf();
        }
        return Service.START_NOT_STICKY;
    }

    private static void startForegroundNotification(Service service) {
        // Both calls go through this helper, so both services use notification id 10; the builder
        // is given no icon or text.
        service.startForeground(10, new Notification.Builder(service).getNotification());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
