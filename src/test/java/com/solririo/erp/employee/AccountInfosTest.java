/*
 * Robolectric tests that drive the account-details screen end to end against the local backend:
 * each test logs in through the user-centre helpers, opens the details, changes one item through
 * its sub-screen or dialog, and checks the toast and the row text. Codes the backend "sends" by
 * SMS, e-mail or captcha are read back from its log with sentCode, and waitFor runs the main
 * looper until the asynchronous replies have arrived. Many checks reopen a screen afterwards, so
 * that the value shown must have come back from the server and not from local state. The backend
 * is started once per class, so the tests in this class share its accounts and their changes.
 */
package com.solririo.erp.employee;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.solririo.erp.employee.activity.AccountInfosActivity;
import com.solririo.erp.employee.activity.EmailSettingActivity;
import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.PassChangeActivity;
import com.solririo.erp.employee.activity.PhoneInfosChangeActivity;
import com.solririo.erp.employee.activity.RealNameChangeActivity;
import com.solririo.erp.employee.activity.UserCenterActivity;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.dialog.ImageCodeDialog;
import com.solririo.erp.employee.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account details: each change goes to the backend and shows afterwards. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountInfosTest extends UserCentreSupport {

    @Test
    public void userNameSexAndBirthday() throws Exception {
        UserCenterActivity centre = userCentre("13800000001", "abc12345");
        AccountInfosActivity infos = accountInfos(centre);
        click(infos, R.id.ll_realName);
        RealNameChangeActivity name = open(infos, RealNameChangeActivity.class);
        // The edit field opens pre-filled with the name the details screen currently shows.
        assertEquals("王芳", text(name, R.id.et_longin_psd_realname));
        type(name, R.id.et_longin_psd_realname, "abcdefghijklmnopqr");
        // 18 letters typed, 15 kept ("a" to "o"), so the field caps the name at 15 characters.
        assertEquals("abcdefghijklmno", text(name, R.id.et_longin_psd_realname));
        type(name, R.id.et_longin_psd_realname, " Fang Wang ");
        // Spaces at both ends are dropped, while the inner space is kept.
        assertEquals("Fang Wang", text(name, R.id.et_longin_psd_realname));
        type(name, R.id.et_longin_psd_realname, "王芳2");
        click(name, R.id.btn_sure);
        // A digit is refused only on confirm, with a toast, and the screen stays open.
        assertEquals("请输入15个以内的字母或汉字", toast());
        // Latin and Chinese letters mixed are accepted, and the screen closes with the new name.
        type(name, R.id.et_longin_psd_realname, "Fang王");
        click(name, R.id.btn_sure);
        returnTo(infos, name);
        assertEquals("Fang王", text(infos, R.id.tv_realName));

        // The name change may have left the same toast text, so without the reset the wait below
        // could pass before the sex change has answered.
        ShadowToast.reset();
        click(infos, R.id.ll_sex);
        // Index 0 of the dialog tagged "selectDialog" is the male entry, as the assertion below
        // checks.
        choose(infos, "selectDialog", 0);
        waitFor(() -> "修改成功".equals(toast()));
        assertEquals(infos.getString(R.string.str_male), text(infos, R.id.tv_sex));

        click(infos, R.id.ll_birthday);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker date = (DatePicker) shadowOf(picker).getView();
        // DatePicker months are 0-based, hence the +1; the picker opens on the birthday that is
        // currently stored.
        assertEquals("1990-5-17", date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDayOfMonth());
        // Month index 1 is February, so this date shows as 1991-02-03, zero-padded by the screen.
        date.updateDate(1991, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1991-02-03".equals(text(infos, R.id.tv_birthday)));

        // all of it came from the server: the header, then the details opened again
        infos.finish();
        comeBack(centre);
        waitFor(() -> "Fang王".equals(text(centre, R.id.tv_realName)));
        // A new details screen loads its rows afresh, so these values are the ones the server
        // stored.
        AccountInfosActivity again = accountInfos(centre);
        assertEquals(infos.getString(R.string.str_male), text(again, R.id.tv_sex));
        assertEquals("1991-02-03", text(again, R.id.tv_birthday));

        // Android re-creates the screen while the sex choice is open (its process restored)
        click(again, R.id.ll_sex);
        // waitFor stops once the lookup returns a non-null fragment, i.e. once the dialog has been
        // added under its tag.
        waitFor(() -> again.getFragmentManager().findFragmentByTag("selectDialog"));
        AccountInfosActivity restored = recreate(again);
        // The new instance must find the dialog fragment again under the same tag, so it survives
        // the re-creation.
        waitFor(() -> restored.getFragmentManager().findFragmentByTag("selectDialog"));
    }

    /** The head picture row: the camera (0) or the gallery (1) answers, and the picture is uploaded. */
    private static void newPicture(AccountInfosActivity infos, int from, String action, Intent answer) throws Exception {
        // Every call waits for the same toast text, so without this reset a second upload would be
        // taken as done as soon as it starts.
        ShadowToast.reset();
        click(infos, R.id.ll_headPic);
        choose(infos, "headPicDialog", from);
        // Robolectric records the started intent instead of launching anything; the test checks
        // its action and answers it itself.
        Intent asked = shadowOf(infos).getNextStartedActivity();
        assertEquals(action, asked.getAction());
        // receiveResult hands RESULT_OK and the given data to the activity's onActivityResult, as
        // the camera or gallery would.
        shadowOf(infos).receiveResult(asked, Activity.RESULT_OK, answer);
        waitFor(() -> "头像修改成功".equals(toast()));
    }

    /**
     * The bitmap width tells the pictures apart: 48 for the camera picture, 64 for the gallery
     * one.
     */
    private static void showsPicture(Activity a, int width) throws Exception {
        ImageView v = a.findViewById(R.id.iv_headPic);
        waitFor(() -> v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width);
    }

    /** A gallery whose rows are gone: every query answers no row. */
    public static class EmptyGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] columns, String s, String[] a, String o) { return new MatrixCursor(columns); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void headPictureFromCameraAndGallery() throws Exception {
        // CAMERA is granted before any click, so the camera choice goes straight on to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UserCenterActivity centre = userCentre("13800000001", "abc12345");
        AccountInfosActivity infos = accountInfos(centre);
        Bitmap photo = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The camera answers with its picture as a Bitmap in the "data" extra, as
        // ACTION_IMAGE_CAPTURE returns a thumbnail.
        newPicture(infos, 0, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
        showsPicture(infos, 48);

        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 64x40 PNG file in the app's files folder, handed back as a file URI, so the
            // app can read the picture from it.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        newPicture(infos, 1, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(picked)));
        showsPicture(infos, 64);
        // a picked picture that the gallery no longer holds: nothing is uploaded
        Robolectric.setupContentProvider(EmptyGallery.class, "gallery.example");
        click(infos, R.id.ll_headPic);
        choose(infos, "headPicDialog", 1);
        shadowOf(infos).receiveResult(shadowOf(infos).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.example/images/7")));
        // The picture still has the earlier gallery width of 64.
        showsPicture(infos, 64);
        // the server keeps the picture and the header loads it from the URL it gives
        infos.finish();
        comeBack(centre);
        // The user centre's header has to show the 64-wide gallery picture, so it loads what the
        // server stored.
        showsPicture(centre, 64);
    }

    @Test
    public void phoneInFourStepsWithPictureCode() throws Exception {
        UserCenterActivity centre = userCentre("13800000004", "abc42345");
        AccountInfosActivity infos = accountInfos(centre);
        click(infos, R.id.ll_mobile);
        PhoneInfosChangeActivity phone = open(infos, PhoneInfosChangeActivity.class);
        // This title marks step 1, where the old phone is verified.
        assertEquals("验证旧手机", text(phone, R.id.base_title_text));
        // step 1 went out on opening; a minute later the second SMS is free, the third asks for the picture code
        waitFor(() -> text(phone, R.id.btn_send_phone_code).startsWith("重新发送"));
        minutePasses();
        // confirmed while that second SMS is on its way: each answer is taken for its own step
        type(phone, R.id.et_phone_code, "0000000");
        click(phone, R.id.btn_send_phone_code);
        click(phone, R.id.tv_sure);
        waitFor(() -> text(phone, R.id.btn_send_phone_code).startsWith("重新发送"));
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        // The wrong code keeps the screen on step 1.
        assertEquals("验证旧手机", text(phone, R.id.base_title_text));
        minutePasses();
        click(phone, R.id.btn_send_phone_code);
        // Returns the dialog once the latest one is an ImageCodeDialog; the null returned until
        // then keeps waitFor polling.
        Dialog captcha = waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageCodeDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals("操作过于频繁，请输入图片验证码", toast());
        ((TextView) captcha.findViewById(R.id.et_code)).setText(sentCode("captcha:" + UserSession.getInstance().getTokenKey()));
        captcha.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> !captcha.isShowing());

        type(phone, R.id.et_phone_code, "0000000");
        click(phone, R.id.tv_sure);
        // Even after the captcha, a wrong SMS code is still refused by the server.
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        type(phone, R.id.et_phone_code, sentCode("13800000004"));
        click(phone, R.id.tv_sure);
        // The real code sent to the old phone moves the screen on to the step that binds the new
        // phone.
        waitFor(() -> "绑定新手机".equals(text(phone, R.id.base_title_text)));

        type(phone, R.id.et_phone, "13900000004");
        click(phone, R.id.btn_send_phone_code);
        type(phone, R.id.et_phone_code, sentCode("13900000004"));
        type(phone, R.id.et_phone, "");
        // With a code typed but the phone field empty, the confirm button is disabled, and it is
        // enabled again as soon as the number is back.
        assertFalse(phone.findViewById(R.id.tv_sure).isEnabled());
        type(phone, R.id.et_phone, "13900000004");
        assertTrue(phone.findViewById(R.id.tv_sure).isEnabled());
        click(phone, R.id.tv_sure);
        returnTo(infos, phone);
        // The masked number keeps the first three and the last four digits.
        assertEquals("139****0004", text(infos, R.id.tv_mobile));
        infos.finish();
        comeBack(centre);
        waitFor(() -> "139****0004".equals(text(centre, R.id.tv_mobile)));
    }

    @Test
    public void emailBindFirstThenVerifyAndChange() throws Exception {
        UserCenterActivity centre = userCentre("13800000003", "abc32345");
        AccountInfosActivity infos = accountInfos(centre);
        // No e-mail is bound yet, so the row shows the not-set string.
        assertEquals(infos.getString(R.string.str_is_not_set), text(infos, R.id.tv_email));
        click(infos, R.id.ll_email);
        EmailSettingActivity bind = open(infos, EmailSettingActivity.class);
        type(bind, R.id.et_email_code, "0000000");
        type(bind, R.id.et_email, "zhao@example");
        // The confirm button only needs both fields filled; the address is not checked here.
        assertTrue(bind.findViewById(R.id.tv_sure_change).isEnabled());
        click(bind, R.id.btn_send_authCode);
        // The address format is checked when a code is to be sent, and this one is refused with a
        // toast.
        assertEquals("请输入正确邮箱！", toast());
        type(bind, R.id.et_email, "zhao@example.com");
        click(bind, R.id.btn_send_authCode);
        // Read right after sending and kept, because the wrong code typed next does not replace
        // it.
        String code = sentCode("zhao@example.com");
        type(bind, R.id.et_email_code, "0000000");
        click(bind, R.id.tv_sure_change);
        waitFor(() -> "邮箱验证码错误或已过期".equals(toast()));
        type(bind, R.id.et_email_code, code);
        click(bind, R.id.tv_sure_change);
        returnTo(infos, bind);
        // The masked address keeps the first three and the last three characters.
        assertEquals("zha****com", text(infos, R.id.tv_email));

        click(infos, R.id.ll_email);
        EmailSettingActivity change = open(infos, EmailSettingActivity.class);
        // With an address bound, the same activity opens in its verify mode.
        assertEquals("验证邮箱", text(change, R.id.base_title_text));
        // The tip is shown once the code has gone to the current address, so this wait also makes
        // sure sentCode below finds that code.
        waitFor(() -> change.findViewById(R.id.ll_tip).isShown()); // a code went to the current address
        type(change, R.id.et_email_code, sentCode("zhao@example.com"));
        // Taken from the verify fragment before tv_next replaces it, so the test still holds that
        // fragment's state layout afterwards.
        View verifyState = change.getSupportFragmentManager().findFragmentById(R.id.ll_email_setting_content)
                .getView().findViewById(com.solririo.module.base.R.id.sl_layout);
        click(change, R.id.tv_next);
        waitFor(() -> change.findViewById(R.id.et_email) != null);
        // the part it replaced no longer follows the window's layout passes
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        verifyState.measure(size, size);
        verifyState.layout(0, 0, 100, 100);
        change.getWindow().getDecorView().requestLayout();
        advance(100);
        // The view is laid out by hand so its layout-request flag is clear; a window layout pass
        // and 100 ms of looper time later the flag must still be clear, so no global-layout
        // listener called refreshLayout on it any more.
        assertFalse(verifyState.isLayoutRequested());
        type(change, R.id.et_email, "zhaolei@example.net");
        click(change, R.id.btn_send_authCode);
        type(change, R.id.et_email_code, sentCode("zhaolei@example.net"));
        click(change, R.id.tv_sure_change);
        returnTo(infos, change);
        // The new address is masked the same way, first three and last three characters.
        assertEquals("zha****net", text(infos, R.id.tv_email));
    }

    private static int logIn(String user, String password) throws Exception {
        AtomicReference<LoginResult> answer = new AtomicReference<>();
        // Calls the login service directly, away from any screen; the callback stores the result
        // so waitFor can poll until it is non-null.
        LoginApi.loginByPassword(RuntimeEnvironment.getApplication(), user, password, (r, s) -> answer.set(r));
        // The tests expect 0 after a correct password.
        return waitFor(answer::get).getStatus();
    }

    @Test
    public void passwordByOldOneAndBySms() throws Exception {
        UserCenterActivity centre = userCentre("13800000003", "abc32345");
        AccountInfosActivity infos = accountInfos(centre);
        click(infos, R.id.ll_userPass);
        // Index 0 of the "userPass" dialog opens the change by old password, index 1 the change by
        // SMS code.
        choose(infos, "userPass", 0);
        PassChangeActivity byOld = open(infos, PassChangeActivity.class);
        type(byOld, R.id.et_change_pass_pass_oldpass, "wrong-pass");
        type(byOld, R.id.et_change_pass_pass_newpass, "newpass1");
        type(byOld, R.id.et_change_pass_pass_confirm_newpass, "newpass2");
        click(byOld, R.id.btn_change_pass_pass_sure);
        // The two new passwords differ, and the toast is there at once without waiting, so this is
        // checked on the device before any request.
        assertEquals(byOld.getString(R.string.passwore_inconsistent_error), toast());
        type(byOld, R.id.et_change_pass_pass_confirm_newpass, "newpass1");
        click(byOld, R.id.btn_change_pass_pass_sure);
        // The server refuses the wrong old password.
        waitFor(() -> "原密码错误".equals(toast()));
        type(byOld, R.id.et_change_pass_pass_oldpass, "abc32345");
        click(byOld, R.id.btn_change_pass_pass_sure);
        returnTo(infos, byOld);
        assertEquals(0, logIn("zhaolei", "newpass1"));

        click(infos, R.id.ll_userPass);
        choose(infos, "userPass", 1);
        PassChangeActivity bySms = open(infos, PassChangeActivity.class);
        assertEquals("138****0003", text(bySms, R.id.tv_chage_pass_phone_tip));
        type(bySms, R.id.et_change_pass_phone_code, sentCode("13800000003"));
        // Setting back the password the test logged in with leaves the account as it was for the
        // other test of this class that uses it.
        type(bySms, R.id.et_change_pass_phone_newpass, "abc32345");
        click(bySms, R.id.btn_change_pass_phone_sure);
        returnTo(infos, bySms);
        assertEquals(0, logIn("zhaolei", "abc32345"));
    }

    @Test
    public void firstPasswordIsRemembered() throws Exception {
        MainActivity home = homeBySms("13800000005");
        click(home, R.id.base_title_right);
        AccountInfosActivity infos = accountInfos(open(home, UserCenterActivity.class));
        // This account has no password, so the row shows the not-set string.
        assertEquals(infos.getString(R.string.str_is_not_set), text(infos, R.id.tv_userPass));
        click(infos, R.id.ll_userPass);
        // Without a password the row opens the screen directly instead of the choice dialog,
        // titled as setting a password.
        PassChangeActivity first = open(infos, PassChangeActivity.class);
        assertEquals("设置密码", text(first, R.id.base_title_text));
        // A code goes out as the screen opens; the resend label shows that the request has been
        // answered.
        waitFor(() -> text(first, R.id.btn_change_pass_phone_send_authCode).startsWith("重新发送"));
        type(first, R.id.et_change_pass_phone_code, sentCode("13800000005"));
        type(first, R.id.et_change_pass_phone_newpass, "first123");
        click(first, R.id.btn_change_pass_phone_sure);
        returnTo(infos, first);
        // The row now shows the password as set, and logging in with it works.
        assertEquals("已设置", text(infos, R.id.tv_userPass));
        assertEquals(0, logIn("sunli", "first123"));
        // from now on the screen offers the two ways to change it
        click(infos, R.id.ll_userPass);
        choose(infos, "userPass", 0);
        assertEquals("修改密码", text(open(infos, PassChangeActivity.class), R.id.base_title_text));
    }

    @Test
    public void weChatBindAndUnbind() throws Exception {
        UserCenterActivity centre = userCentre("13800000001", "abc12345");
        AccountInfosActivity infos = accountInfos(centre);
        assertEquals(infos.getString(R.string.str_is_not_set), text(infos, R.id.tv_weChat));
        click(infos, R.id.ll_weChat);
        assertEquals(infos.getString(R.string.err_wx_installed), toast()); // Robolectric's device has no WeChat app
        // The method reference evaluates wechatAnswers once, then waitFor polls isFinishing on the
        // instance it returned until it is true.
        waitFor(wechatAnswers("wx-guest")::isFinishing);
        waitFor(() -> "绑定成功".equals(toast()));
        assertEquals(infos.getString(R.string.str_is_binding), text(infos, R.id.tv_weChat));

        click(infos, R.id.ll_weChat);
        // Unbinding first asks for confirmation in a support AlertDialog; its positive button
        // confirms.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "解绑成功".equals(toast()));
        // After the unbind the row shows the not-set string again.
        assertEquals(infos.getString(R.string.str_is_not_set), text(infos, R.id.tv_weChat));
    }
}
