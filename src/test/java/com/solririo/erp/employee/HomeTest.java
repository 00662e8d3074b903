/*
 * Drives the home screen after a real log-in. home() logs in through LoginApi, stores the answer
 * in UserSession and starts the app with the launcher intent, following WelcomeActivity on to
 * MainActivity. The tests press each tile and read the activity's started-activity queue to learn
 * which screen class it opened. A second account checks that the wait-list tile appears only with
 * the queue permission. FloorManager is cleared first, so the home screen fetches the tables
 * itself.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.PrebookListActivity;
import com.solririo.erp.employee.activity.TableListActivity;
import com.solririo.erp.employee.activity.UserCenterActivity;
import com.solririo.erp.employee.activity.WaitListActivity;
import com.solririo.erp.employee.activity.WelcomeActivity;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.UserSession;
import com.zbar.lib.ScanCodeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (J11, J12): its tiles, the title-bar icon and the tables it fetches. */
public class HomeTest extends AppTestSupport {

    /** Saves a real log-in, starts the app from its launcher and returns the home screen it reaches. */
    static MainActivity home(String mobile, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Floors kept by earlier tests would let the home screen skip its fetch; clearing them
        // makes the floor-count wait in the first test meaningful.
        FloorManager.getInstance().setFloors(null);
        AtomicReference<LoginResult> answer = new AtomicReference<>();
        LoginApi.loginByPassword(app, mobile, password, (r, s) -> answer.set(r));
        // waitFor returns the answer once the callback has set it, so a log-in is saved before the
        // launcher intent is sent and WelcomeActivity goes on to MainActivity rather than a log-in
        // screen.
        UserSession.getInstance().saveLogin(waitFor(answer::get).getData());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return next(launch(WelcomeActivity.class, launcher), MainActivity.class);
    }

    /** The class of the next screen the activity starts. */
    static String started(Activity from) throws Exception {
        // Each call takes the next entry of the activity's queue, so calls must follow their
        // clicks one to one.
        return waitFor(() -> shadowOf(from).getNextStartedActivity()).getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheirScreensAndTheTablesAreFetched() throws Exception {
        MainActivity main = home("13800000001", "abc12345");
        // Three floors are what this account's fetch yields; the tiles are pressed only after the
        // fetch has landed.
        waitFor(() -> FloorManager.getInstance().getFloorCount() == 3);
        click(main, R.id.ll_order);
        assertEquals(TableListActivity.class.getName(), started(main));
        click(main, R.id.ll_prebook);
        assertEquals(PrebookListActivity.class.getName(), started(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_ll_wait_auth).getVisibility());
        click(main, R.id.main_ll_wait_auth);
        assertEquals(WaitListActivity.class.getName(), started(main));
        click(main, R.id.base_title_right);
        assertEquals(UserCenterActivity.class.getName(), started(main));

        click(main, R.id.ll_scan);
        // Without the CAMERA permission the scan tile only shows a toast; after the shadow
        // application grants it, the same click opens ScanCodeActivity.
        assertEquals("请开启相机使用权限", toast());
        shadowOf(main.getApplication()).grantPermissions("android.permission.CAMERA");
        click(main, R.id.ll_scan);
        assertEquals(ScanCodeActivity.class.getName(), started(main));
    }

    @Test
    public void queueTileNeedsTheQueuePermission() throws Exception {
        MainActivity main = home("13800000004", "abc42345");
        // This account lacks the queue permission, so the wait-list tile is hidden rather than
        // disabled.
        assertEquals(View.GONE, main.findViewById(R.id.main_ll_wait_auth).getVisibility());
    }
}
