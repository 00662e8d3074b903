/*
 * Checks the app's keep-alive pair under Robolectric. Starting the application queues
 * ForegroundService, and creating that service queues ForegroundEnablingService. Running the
 * helper's start command leaves the main service in the foreground while the helper stops itself
 * and drops its own foreground. The started-service queue is read in order, so the two
 * getNextStartedService calls must keep this sequence.
 */
package com.solririo.erp.employee;

import android.app.Application;
import android.content.Intent;

import com.solririo.erp.employee.service.ForegroundEnablingService;
import com.solririo.erp.employee.service.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keep-alive pair: the app starts ForegroundService, whose helper puts it in the foreground and stops. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @Test
    public void appStartPutsForegroundServiceInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application before the test body runs, so the first queued start
        // is the one the application's start asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().get();

        Intent helper = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundEnablingService.class.getName(), helper.getComponent().getClassName());
        // The helper is given a start command, not only created; the foreground and stop effects
        // asserted below are read after that call.
        ForegroundEnablingService enabling = Robolectric.buildService(ForegroundEnablingService.class, helper)
                .create().startCommand(0, 1).get();

        ShadowService foreground = shadowOf(service);
        assertNotNull(foreground.getLastForegroundNotification());
        // Id 10 is checked on the main service, which stays in the foreground, while the helper's
        // own foreground is asserted as stopped.
        assertEquals(10, foreground.getLastForegroundNotificationId());
        assertFalse(foreground.isForegroundStopped());
        assertTrue(shadowOf(enabling).isStoppedBySelf());
        assertTrue(shadowOf(enabling).isForegroundStopped());
    }
}
