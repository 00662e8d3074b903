/*
 * Base for the user-centre tests: it logs in through LoginApi, saves the login into UserSession,
 * and builds screens with Robolectric controllers. Every screen it builds is recorded in `opened`.
 * destroyOpened then pauses, stops and destroys those screens, newest first, after each test.
 * Before each test it installs a socket factory that trusts the backend stub's certificate, moves
 * the clock on and clears the send-code cooldowns. comeBack, recreate and returnTo act on recorded
 * screens only, matching them by identity.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.solririo.erp.employee.activity.AccountInfosActivity;
import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.UserCenterActivity;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.session.CooldownManager;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.erp.employee.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Log-in, screens opened from the user centre (destroyed after each test), dialog choices, picture trust. */
public abstract class UserCentreSupport extends AppTestSupport {
    /**
     * Shared by all tests and emptied after each one. Screens are added in creation order.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The default factory from before the first replacement. It is kept across tests so
     * restoreTrust puts back the original, not a previous test's stub factory.
     */
    private static SSLSocketFactory deviceTrust;

    /**
     * Pictures load through the platform's https (as Glide does), which trusts what the device trusts: like a
     * device given the server's certificate, this JVM trusts the backend replacement's (set per test, once the
     * test's security provider is in place).
     */
    @Before
    public void trustServerCertificate() throws Exception {
        // Loads the stub server's PKCS12 store, which is used as the only source of trust anchors
        // below.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
            ks.load(in, "backend-stub".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        // Captured only when unset, since after the first test the default factory is already the
        // stub one.
        if (deviceTrust == null) deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    @AfterClass
    public static void restoreTrust() {
        // Restores the original factory after the class. Resetting the field makes the next class
        // capture it afresh.
        HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
        deviceTrust = null;
    }

    /** A minute goes by: code countdowns end and codes may be sent again (also at the start of each test). */
    @Before
    public void minutePasses() {
        // 61 s moves the clock past the one-minute countdowns before the named cooldowns are
        // cleared.
        advance(61000);
        for (String key : new String[]{"SEND_PHONE_CODE", "SEND_PHONE_CODE1", "SEND_EMAIL_CODE", "mBtnSendAuthCode",
                "mBtnChangepassPhoneSendAuthCode"}) {
            CooldownManager.getInstance().clearCooldown(key);
        }
    }

    /** WeChat's answer delivered to WXEntryActivity, which this class destroys after the test. */
    static WXEntryActivity wechatAnswers(String authCode) throws Exception {
        return track(Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(authCode)));
    }

    /** Screens created here hold EventBus subscriptions and the like: end them as Android would. */
    @After
    public void destroyOpened() {
        // Walks the list backwards, so the newest screens end first, and skips any that are
        // already destroyed.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Logs in by password (as StartTest does) and opens the home screen. */
    static MainActivity home(String user, String password) throws Exception {
        AtomicReference<LoginResult> answer = new AtomicReference<>();
        // The call answers asynchronously. home(answer) waits for the stored result.
        LoginApi.loginByPassword(RuntimeEnvironment.getApplication(), user, password, (r, s) -> answer.set(r));
        return home(answer);
    }

    /** Logs in by an SMS code and opens the home screen. */
    static MainActivity homeBySms(String mobile) throws Exception {
        // A code is requested first so that sentCode can read the one sent to this number. The
        // reply itself is ignored.
        LoginApi.getSMSCode(RuntimeEnvironment.getApplication(), mobile, 1, "", (r, s) -> { });
        AtomicReference<LoginResult> answer = new AtomicReference<>();
        LoginApi.loginByMobile(RuntimeEnvironment.getApplication(), mobile, sentCode(mobile), (r, s) -> answer.set(r));
        return home(answer);
    }

    private static MainActivity home(AtomicReference<LoginResult> answer) throws Exception {
        LoginResult login = waitFor(answer::get);
        // Status 0 is success. The backend's message is used as the failure text.
        assertEquals(login.getMsg(), 0, login.getStatus());
        // Saved before the home screen is built, so it is created with the session in place.
        UserSession.getInstance().saveLogin(login.getData());
        return track(Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
    }

    /** The home screen's title-bar button opens the user centre. */
    static UserCenterActivity userCentre(String user, String password) throws Exception {
        MainActivity home = home(user, password);
        click(home, R.id.base_title_right);
        return open(home, UserCenterActivity.class);
    }

    /** The user centre's header has loaded; its account row opens the account details. */
    static AccountInfosActivity accountInfos(UserCenterActivity centre) throws Exception {
        waitFor(() -> !text(centre, R.id.tv_realName).isEmpty());
        click(centre, R.id.ll_account_infos);
        return open(centre, AccountInfosActivity.class);
    }

    /** Like next(), and the screen is destroyed after the test. */
    static <A extends Activity> A open(Activity from, Class<A> expected) throws Exception {
        // Waits for the started intent and checks its target. The screen is then built from that
        // same intent, so its extras reach it.
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return track(Robolectric.buildActivity(expected, intent));
    }

    private static <A extends Activity> A track(ActivityController<A> c) {
        opened.add(c);
        // setup() runs the screen through create, start and resume, and makes it visible before
        // returning it.
        return c.setup().get();
    }

    /** Back on a screen after the one it started has closed: Android restarts it. */
    static void comeBack(Activity a) {
        for (ActivityController<?> c : opened) {
            // Only the recorded screen that is this exact instance goes through pause, stop,
            // restart and resume.
            if (c.get() == a) c.pause().stop().restart().resume();
        }
    }

    /** Android re-creates the screen, as when its process is restored; the new one replaces it here. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A recreate(A a) {
        for (ActivityController<?> c : opened) {
            // The controller stays in the list, so the new instance is still destroyed after the
            // test.
            if (c.get() == a) return (A) c.recreate().get();
        }
        throw new IllegalArgumentException("not opened here: " + a);
    }

    /** Waits until the child screen closes, then hands its result to the screen that started it. */
    static void returnTo(Activity parent, Activity child) throws Exception {
        waitFor(child::isFinishing);
        // Hands over the child's own intent, result code and result data, as if the child had
        // returned them.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks option 0 or 1 of the DoubleSelectionDialog shown under tag. */
    static void choose(Activity a, String tag, int index) throws Exception {
        // Platform DialogFragment, so the screen's platform fragment manager is searched by tag.
        // Its view may come later than the fragment.
        DialogFragment d = waitFor(() -> (DialogFragment) a.getFragmentManager().findFragmentByTag(tag));
        waitFor(() -> d.getView() != null);
        // Index 0 picks the first option. Any other value picks the second.
        d.getView().findViewById(index == 0 ? R.id.tv_selection1 : R.id.tv_selection2).performClick();
    }
}
