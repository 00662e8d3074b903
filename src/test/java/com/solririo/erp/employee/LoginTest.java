/*
 * Runs each log-in path end to end under Robolectric, starting from the launcher intent and
 * following the screens each one starts: SMS code, picture captcha, password, password reset,
 * choosing a shop, the WeChat answer, the version-update dialog, an expired session and leaving
 * with two back presses. Every test begins logged out, and next() moves from a screen to the one
 * it started, so each test walks a chain of screens. Toasts are reset before each checked click so
 * the toast read belongs to that click, and codes the server sent are read back through sentCode.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solririo.erp.employee.activity.ImageCodePopupActivity;
import com.solririo.erp.employee.activity.LoginByPwdActivity;
import com.solririo.erp.employee.activity.LoginBySMSActivity;
import com.solririo.erp.employee.activity.LoginForgetPwdActivity;
import com.solririo.erp.employee.activity.LoginResetPwdActivity;
import com.solririo.erp.employee.activity.LoginShopListActivity;
import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.UserCenterActivity;
import com.solririo.erp.employee.activity.WelcomeActivity;
import com.solririo.erp.employee.api.result.TableListResult;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.models.FloorItem;
import com.solririo.erp.employee.models.LoginRM;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.service.ForegroundService;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.erp.employee.wxapi.WXEntryActivity;
import com.solririo.module.base.activity.ActivityStackManager;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The log-in jobs, each from the app's start through the screens as the app joins them. */
public class LoginTest extends AppTestSupport {

    @Before
    public void loggedOut() {
        // A saved log-in would send WelcomeActivity straight to MainActivity, as the
        // expired-session test shows, so the log-in screens would never be reached.
        UserSession.getInstance().logout();
        // screens of earlier tests are never destroyed: keep them from taking WeChat's answer too
        if (ActivityStackManager.activityStack == null) return;
        for (Activity a : ActivityStackManager.activityStack) {
            if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        }
    }

    /** The app's start, as the launcher starts it. */
    private static WelcomeActivity welcome() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is used so the start carries what the launcher would
        // give, not a hand-built intent.
        return launch(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Launcher → version check → SMS log-in. */
    private static LoginBySMSActivity smsLogin() throws Exception {
        return next(welcome(), LoginBySMSActivity.class);
    }

    private static LoginByPwdActivity pwdLogin() throws Exception {
        LoginBySMSActivity sms = smsLogin();
        // The title-bar label is checked before clicking so a wrong button fails here rather than
        // at next().
        assertEquals("密码登录", text(sms, com.solririo.module.base.R.id.base_title_right));
        click(sms, com.solririo.module.base.R.id.base_title_right);
        return next(sms, LoginByPwdActivity.class);
    }

    private static String toastAfter(Activity a, int id) throws Exception {
        // Without the reset, waitFor could return a toast left by an earlier click.
        ShadowToast.reset();
        click(a, id);
        return waitFor(() -> toast());
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        LoginBySMSActivity login = smsLogin();
        type(login, R.id.et_name, "13800000001");
        assertEquals("验证码已发送", toastAfter(login, R.id.btn_send_sms));
        // The countdown label shows the send went through; while it runs the send button is
        // disabled.
        waitFor(() -> text(login, R.id.btn_send_sms).startsWith("重新发送("));
        assertFalse(login.findViewById(R.id.btn_send_sms).isEnabled());
        // The code the server actually sent to this number is typed, so the test does not depend
        // on a fixed code.
        type(login, R.id.et_pwd, sentCode("13800000001"));
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // The saved user name is the account's own, showing the log-in was stored.
        assertEquals("王芳", UserSession.getInstance().getUserName());
    }

    @Test
    public void smsLogInChecksPhoneAndCode() throws Exception {
        LoginBySMSActivity login = smsLogin();
        type(login, R.id.et_name, "2380000000");
        // A ten-digit number is refused with err_phone by both the send and the log-in buttons.
        assertEquals(login.getString(R.string.err_phone), toastAfter(login, R.id.btn_send_sms));
        assertEquals(login.getString(R.string.err_phone), toastAfter(login, R.id.btn_login));
        type(login, R.id.et_name, "13800000009");
        // A well-formed but unregistered number gets the server's message, while a registered
        // number with no code gets err_image_code.
        assertEquals("该手机号未注册员工账号", toastAfter(login, R.id.btn_send_sms));
        type(login, R.id.et_name, "13800000001");
        assertEquals(login.getString(R.string.err_image_code), toastAfter(login, R.id.btn_login));
        type(login, R.id.et_pwd, "000000");
        // A wrong code is refused by the server and no log-in is saved.
        assertEquals("验证码错误或已过期", toastAfter(login, R.id.btn_login));
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    /** The third SMS to a number within ten minutes needs the picture's answer. */
    @Test
    public void captchaRoundTripSendsTheSms() throws Exception {
        LoginBySMSActivity login = smsLogin();
        type(login, R.id.et_name, "13800000004");
        for (int i = 0; i < 2; i++) {
            assertEquals("验证码已发送", toastAfter(login, R.id.btn_send_sms));
            // 61000 ms moves the clock past the countdown, so the button is enabled again for the
            // next send.
            advance(61000);
            assertTrue(login.findViewById(R.id.btn_send_sms).isEnabled());
        }
        // The third send gets the too-frequent toast and starts the captcha popup instead of a
        // countdown.
        assertEquals("操作过于频繁，请输入图片验证码", toastAfter(login, R.id.btn_send_sms));
        Intent asked = waitFor(() -> shadowOf(login).getNextStartedActivity());
        ImageCodePopupActivity popup = launch(ImageCodePopupActivity.class, asked);
        assertTrue(((ImageView) popup.findViewById(R.id.iv_code)).getDrawable() != null);
        // The picture's answer is looked up under "captcha:" plus the session's token key, which
        // ties it to this device.
        String device = "captcha:" + UserSession.getInstance().getTokenKey();
        String first = sentCode(device);
        // The wrong answer is whichever of 0000 and 1111 differs from the real one, so the refusal
        // is certain: if the answer is 0000, 1111 is typed.
        type(popup, R.id.et_code, first.equals("0000") ? "1111" : "0000");
        assertEquals("图片验证码错误，请重新输入", toastAfter(popup, R.id.btn_ok));
        // A wrong answer makes a new picture, so the test waits for the stored answer to change
        // before typing it.
        waitFor(() -> !sentCode(device).equals(first));
        type(popup, R.id.et_code, sentCode(device));
        click(popup, R.id.btn_ok);
        waitFor(popup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        // Robolectric does not hand the popup's result to the SMS screen by itself, so it is
        // delivered here with the intent it answers; the screen then sends the SMS, and a
        // six-digit code stored for the number shows it did.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        waitFor(() -> text(login, R.id.btn_send_sms).startsWith("重新发送("));
        assertEquals(6, sentCode("13800000004").length());
    }

    @Test
    public void passwordLogInFromSmsScreen() throws Exception {
        LoginByPwdActivity login = pwdLogin();
        // The field starts masked, and each eye click switches between masked and visible types,
        // so two clicks return it to the start.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) login.findViewById(R.id.et_pwd)).getInputType());
        click(login, R.id.iv_eye);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.et_pwd)).getInputType());
        click(login, R.id.iv_eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) login.findViewById(R.id.et_pwd)).getInputType());
        // Local checks come in order: an empty name gives err_null_name, " abc1 " gives
        // err_password, and only a well-formed wrong password reaches the server.
        assertEquals(login.getString(R.string.err_null_name), toastAfter(login, R.id.btn_login));
        type(login, R.id.et_name, "wangfang");
        type(login, R.id.et_pwd, " abc1 ");
        assertEquals(login.getString(R.string.err_password), toastAfter(login, R.id.btn_login));
        type(login, R.id.et_pwd, "abc99999");
        assertEquals("账号或密码错误", toastAfter(login, R.id.btn_login));
        type(login, R.id.et_pwd, "abc12345");
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
        assertEquals("王芳", UserSession.getInstance().getUserName());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        LoginByPwdActivity pwd = pwdLogin();
        click(pwd, R.id.tv_pwd_reset);
        LoginForgetPwdActivity forget = next(pwd, LoginForgetPwdActivity.class);
        String device = "captcha:" + UserSession.getInstance().getTokenKey();
        String answer = sentCode(device);
        type(forget, R.id.et_phone, "13800000003");
        // The same 0000/1111 choice as the captcha test makes this answer certainly wrong.
        type(forget, R.id.et_code, answer.equals("0000") ? "1111" : "0000");
        assertEquals("图片验证码错误", toastAfter(forget, R.id.btn_ok));
        // A refused answer makes a new picture; the test waits for it before typing the fresh
        // answer.
        waitFor(() -> !sentCode(device).equals(answer));
        type(forget, R.id.et_code, sentCode(device));
        click(forget, R.id.btn_ok);
        LoginResetPwdActivity reset = next(forget, LoginResetPwdActivity.class);
        // The reset screen sends the SMS code by itself, as its countdown shows, so sentCode can
        // then read it.
        waitFor(() -> text(reset, R.id.btn_send_sms).startsWith("重新发送("));
        String sms = sentCode("13800000003");
        type(reset, R.id.et_code, sms);
        type(reset, R.id.et_pwd1, "new123");
        type(reset, R.id.et_pwd2, "new124");
        // The local checks are met one by one: unequal passwords give err_reset_password, a
        // five-character pair err_password, an underscore err_password_format, and a five-digit
        // code err_sms_code.
        assertEquals(reset.getString(R.string.err_reset_password), toastAfter(reset, R.id.btn_ok));
        type(reset, R.id.et_pwd1, "new12");
        type(reset, R.id.et_pwd2, "new12");
        assertEquals(reset.getString(R.string.err_password), toastAfter(reset, R.id.btn_ok));
        type(reset, R.id.et_pwd1, "new_123");
        type(reset, R.id.et_pwd2, "new_123");
        assertEquals(reset.getString(R.string.err_password_format), toastAfter(reset, R.id.btn_ok));
        type(reset, R.id.et_pwd1, "new123");
        type(reset, R.id.et_pwd2, "new123");
        type(reset, R.id.et_code, "12345");
        assertEquals(reset.getString(R.string.err_sms_code), toastAfter(reset, R.id.btn_ok));
        type(reset, R.id.et_code, sms);
        // With all checks passed the server resets the password; the password screen then opens
        // with the phone number filled in, and the new password logs in.
        assertEquals("密码已重置，请用新密码登录", toastAfter(reset, R.id.btn_ok));
        LoginByPwdActivity again = next(reset, LoginByPwdActivity.class);
        assertEquals("13800000003", text(again, R.id.et_name));
        type(again, R.id.et_pwd, "new123");
        click(again, R.id.btn_login);
        next(again, MainActivity.class);
        assertEquals("赵磊", UserSession.getInstance().getUserName());
    }

    @Test
    public void accountOfTwoShopsChoosesOne() throws Exception {
        LoginByPwdActivity login = pwdLogin();
        type(login, R.id.et_name, "13800000002");
        type(login, R.id.et_pwd, "abc22345");
        click(login, R.id.btn_login);
        // This account belongs to two shops, so log-in goes to the shop list, and no log-in is
        // saved until a shop is chosen.
        LoginShopListActivity shops = next(login, LoginShopListActivity.class);
        // the empty-token answer saves no log-in
        assertFalse(UserSession.getInstance().isLoggedIn());
        ListView list = (ListView) shops.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("请先选择店铺", toastAfter(shops, R.id.btn_ok));
        // Row 1 is the second shop; OK then logs in to it and the saved user carries that shop's
        // name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(shops, R.id.btn_ok);
        next(shops, MainActivity.class);
        assertTrue(shops.isFinishing());
        assertEquals("滨江店", UserSession.getInstance().getUser().getShopName());
    }

    @Test
    public void wechatLogIn() throws Exception {
        LoginBySMSActivity login = smsLogin();
        assertTrue(login.findViewById(R.id.ll_wechat).isShown());
        // Robolectric's device has no WeChat app, so the request is not sent; WeChat's answer is delivered below
        assertEquals(login.getString(R.string.err_wx_installed), toastAfter(login, R.id.ll_wechat));
        // wechatAnswer builds the intent WeChat would send back with this code; WXEntryActivity
        // handles it and finishes, and the still-open SMS screen moves on to home, which is why
        // older screens are unregistered from EventBus before each test.
        WXEntryActivity entry = launch(WXEntryActivity.class, wechatAnswer("wx-zhaolei"));
        waitFor(entry::isFinishing);
        next(login, MainActivity.class);
        assertEquals("赵磊", UserSession.getInstance().getUserName());
    }

    private static Dialog updateDialog(int installedVersion) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow package info's versionCode is lowered so the version check sees an old build:
        // 1 gets a closable update dialog and 0 a forced one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installedVersion;
        welcome();
        return waitFor(ShadowDialog::getLatestDialog);
    }

    @Test
    public void optionalUpdateCanBeClosed() throws Exception {
        Dialog dialog = updateDialog(1);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.iv_close).isShown());
        dialog.findViewById(R.id.iv_close).performClick();
        // The next screen is read from the application's queue because the dialog itself is not an
        // activity.
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(LoginBySMSActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOpensMarket() throws Exception {
        Dialog dialog = updateDialog(0);
        assertFalse(dialog.findViewById(R.id.iv_close).isShown());
        // Confirming opens the store page for this package, and the forced dialog stays shown
        // afterwards.
        dialog.findViewById(R.id.cnfire).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                market.getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void expiredSessionOpensSmsLogIn() throws Exception {
        // A token the server does not know: the saved log-in sends the start to home, and the user
        // centre then ends at the SMS log-in with the session cleared.
        LoginRM stale = new LoginRM();
        stale.setToken("no-such-token");
        UserSession.getInstance().saveLogin(stale);
        FloorManager.getInstance().setFloors(Collections.singletonList(new FloorItem())); // home loads nothing
        MainActivity main = next(welcome(), MainActivity.class);
        click(main, com.solririo.module.base.R.id.base_title_right);
        UserCenterActivity centre = next(main, UserCenterActivity.class);
        next(centre, LoginBySMSActivity.class);
        assertFalse(UserSession.getInstance().isLoggedIn());

        // seen by a request of a service, which has no task to start it in: it opens in a new one
        UserSession.getInstance().saveLogin(stale);
        AtomicReference<TableListResult> answer = new AtomicReference<>();
        // loadTables gets a service context; status -1 is the expired answer, and the log-in
        // screen then needs FLAG_ACTIVITY_NEW_TASK because Android refuses to start an activity
        // from a non-activity context without it.
        TableApi.loadTables(Robolectric.buildService(ForegroundService.class).get(), 0, (r, s) -> answer.set(r));
        assertEquals(-1, waitFor(answer::get).getStatus());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginBySMSActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void twoBackPressesLeave() throws Exception {
        LoginBySMSActivity login = smsLogin();
        login.onBackPressed();
        // The first back press only warns and keeps the screen; the second finishes it.
        assertEquals("再按一次退出程序", toast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // the app's System.exit(0) is queued 50 ms later; drop it so the test JVM lives on
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        // reset() drops every message pending on the main looper, not only the queued exit.
        queue.reset();
    }
}
