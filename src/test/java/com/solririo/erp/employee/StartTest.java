/*
 * Starts the app the way a launcher would and checks where the welcome screen leads.
 * launchFromManifest resolves the package's launch intent, checks that it names WelcomeActivity
 * and launches it; next then waits for the screen that follows. A stored login leads to
 * MainActivity and no login leads to LoginBySMSActivity. A stopped backend leaves a retry view
 * that checks again once the backend is back. The native graphics mode lets save draw real pixels
 * into a PNG.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solririo.erp.employee.activity.LoginBySMSActivity;
import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.WelcomeActivity;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start as the manifest joins it: launcher → version check → log-in screen or home screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestSupport {

    private static WelcomeActivity launchFromManifest() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest has to name WelcomeActivity as the launcher entry.
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        return launch(WelcomeActivity.class, launcher);
    }

    @Test
    public void withoutSavedLogInOpensSmsLogIn() throws Exception {
        // The application object must be the app's own TZApp, so its start-up code runs in these
        // tests.
        assertTrue(RuntimeEnvironment.getApplication() instanceof TZApp);
        WelcomeActivity welcome = launchFromManifest();
        LoginBySMSActivity login = next(welcome, LoginBySMSActivity.class);
        assertTrue(login.findViewById(R.id.et_name).isShown());
        assertTrue(login.findViewById(R.id.btn_send_sms).isShown());
        // The log-in screen is written to target/screen.png so its layout can be looked at.
        save(login, new File("target/screen.png"));
    }

    @Test
    public void withSavedLogInOpensHome() throws Exception {
        AtomicReference<LoginResult> answer = new AtomicReference<>();
        LoginApi.loginByPassword(RuntimeEnvironment.getApplication(), "13800000001", "abc12345", (r, s) -> answer.set(r));
        // With a session saved before launch, the welcome screen goes straight to home.
        UserSession.getInstance().saveLogin(waitFor(answer::get).getData());
        WelcomeActivity welcome = launchFromManifest();
        next(welcome, MainActivity.class);
    }

    @Test
    public void withServerDownShowsErrorAndRetryChecksAgain() throws Exception {
        stopBackend();
        WelcomeActivity welcome = launchFromManifest();
        View retry = welcome.findViewById(R.id.base_state_retry);
        // With the backend stopped the start-up check fails, and the retry view appears.
        waitFor(retry::isShown);
        startBackend();
        retry.performClick();
        next(welcome, LoginBySMSActivity.class);
    }

    /** Saves what the screen shows as a PNG. */
    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because Bitmap.createBitmap throws for a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
