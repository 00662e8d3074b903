/*
 * Tests of the user centre built on UserCentreSupport. Each test logs in as the seeded user, opens
 * the user centre, and walks through its header, links, web pages and settings. Screens come from
 * open(), so each is destroyed after the test. Web pages are checked through the WebView shadow's
 * last loaded URL and client, plus one direct https fetch that relies on the stub certificate
 * installed by the base class.
 */
package com.solririo.erp.employee;

import android.content.Intent;
import android.webkit.WebView;

import com.solririo.erp.employee.activity.AccountInfosActivity;
import com.solririo.erp.employee.activity.LoginBySMSActivity;
import com.solririo.erp.employee.activity.SystemSettingActivity;
import com.solririo.erp.employee.activity.UserCenterActivity;
import com.solririo.erp.employee.activity.WebViewActivity;
import com.solririo.erp.employee.api.WebURL;
import com.solririo.erp.employee.image.ImageUtils;
import com.solririo.erp.employee.session.JsBridge;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.util.CacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre's header and links, its web pages, and the settings screen. */
public class UserCentreTest extends UserCentreSupport {

    @Test
    public void profileHeaderAndWhereItLeads() throws Exception {
        UserCenterActivity centre = userCentre("13800000001", "abc12345");
        waitFor(() -> !text(centre, R.id.tv_realName).isEmpty());
        assertEquals("王芳", text(centre, R.id.tv_realName));
        // The mobile number is shown with its middle four digits masked.
        assertEquals("138****0001", text(centre, R.id.tv_mobile));
        assertEquals("好味道餐饮(人民路店)", text(centre, R.id.tv_shopName));
        assertEquals("1001", text(centre, R.id.tv_memberId));

        click(centre, R.id.ll_account_infos);
        AccountInfosActivity infos = open(centre, AccountInfosActivity.class);
        assertEquals("王芳", text(infos, R.id.tv_realName));

        click(centre, R.id.ll_feedback);
        // Feedback leaves the app for the market page of the app's own package, so the intent is
        // read directly rather than opened as a screen.
        Intent market = shadowOf(centre).getNextStartedActivity();
        assertEquals("market://details?id=" + centre.getPackageName(), market.getDataString());

        settings(centre);
    }

    private static WebView page(WebViewActivity web, String url, String title) {
        WebView wv = web.findViewById(R.id.wv);
        // Checks both the URL handed to the WebView and the title bar shown above it.
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        assertEquals(title, text(web, R.id.base_title_text));
        return wv;
    }

    @Test
    public void pagesOpenFromTheBackendWithTheBridge() throws Exception {
        UserCenterActivity centre = userCentre("13800000001", "abc12345");
        click(centre, R.id.ll_help);
        WebViewActivity manual = open(centre, WebViewActivity.class);
        WebView wv = page(manual, WebURL.WEB_HANDBOOK, "员工手册");
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        // The page's bridge is registered under the name "solririo" and carries the logged-in
        // session's token.
        JsBridge bridge = (JsBridge) ((ShadowWebView) shadowOf(wv)).getJavascriptInterface("solririo");
        assertEquals(UserSession.getInstance().getToken(), bridge.getmToken());
        // the backend serves the page, which links to the scan instructions; the link stays in the app
        try (Scanner in = new Scanner(new URL(WebURL.WEB_HANDBOOK).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("href=\"code_instructions.html\""));
        }
        // The link is caught by the app's client, which returns true and loads it into the same
        // WebView.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, WebURL.WEB_SCAN_INTRO));
        assertEquals(WebURL.WEB_SCAN_INTRO, shadowOf(wv).getLastLoadedUrl());
        // a page that fails shows the error page; 重新加载 shows the page again as it reloads
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", WebURL.WEB_SCAN_INTRO);
        assertTrue(manual.findViewById(R.id.erropage).isShown());
        manual.findViewById(R.id.ll_back).performClick();
        assertTrue(wv.isShown());
        assertFalse(manual.findViewById(R.id.erropage).isShown());
        // Closing from the page's side finishes the screen.
        bridge.doClose();
        assertTrue(manual.isFinishing());
    }

    private static SystemSettingActivity settings(UserCenterActivity centre) throws Exception {
        click(centre, R.id.base_title_right);
        return open(centre, SystemSettingActivity.class);
    }

    @Test
    public void settingsCacheQualityAndAbout() throws Exception {
        // 3 × 1024 × 1024 + 512 × 1024 = 3,670,016 bytes, shown as "3.5M". The file is written
        // before settings opens, so the size is read with it in place.
        File cached = new File(CacheUtils.getCacheDirPath(), "pic.tmp");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(3 * 1024 * 1024 + 512 * 1024);
        }
        UserCenterActivity centre = userCentre("13800000001", "abc12345");
        SystemSettingActivity settings = settings(centre);
        assertEquals("3.5M", text(settings, R.id.tv_cachesize));
        click(settings, R.id.clean_rl);
        // Clearing drops the size to "0M" and deletes the file.
        assertEquals("0M", text(settings, R.id.tv_cachesize));
        assertEquals("缓存已清空", toast());
        assertFalse(cached.exists());

        assertEquals("普通", text(settings, R.id.ac_systemseting_setting_tv));
        // Normal quality asks the image service for Q_80. Choosing the second option, high
        // definition, switches the URL to Q_100.
        assertTrue(ImageUtils.buildOssUrl(settings, "u", R.dimen.x50, R.dimen.y50, "").endsWith("/quality,Q_80"));
        click(settings, R.id.ac_systemseting_setting_rl);
        choose(settings, "mWiFiImgQualitySetDialog", 1);
        assertEquals("高清", text(settings, R.id.ac_systemseting_setting_tv));
        assertTrue(ImageUtils.buildOssUrl(settings, "u", R.dimen.x50, R.dimen.y50, "").endsWith("/quality,Q_100"));
        // A freshly opened settings screen shows the stored choice.
        assertEquals("高清", text(settings(centre), R.id.ac_systemseting_setting_tv));

        click(settings, R.id.aboutus_rl);
        page(open(settings, WebViewActivity.class), WebURL.WEB_ABOUT_ME, "关于我们");
    }

    @Test
    public void logOutEndsTheSessionAndOpensSmsLogIn() throws Exception {
        SystemSettingActivity settings = settings(userCentre("13800000001", "abc12345"));
        // A file in the data directory must be gone after logging out.
        File saved = new File(CacheUtils.getDataDirPath(), "saved.txt");
        assertTrue(saved.createNewFile());
        click(settings, R.id.outlogin);
        // Logging out opens SMS log-in, closes settings and ends the session.
        open(settings, LoginBySMSActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals("已退出登录", toast());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(saved.exists());
    }
}
