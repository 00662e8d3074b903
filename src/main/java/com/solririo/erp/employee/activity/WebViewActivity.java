/*
 * Hosts a WebView that loads a url and title passed in the launching Intent, with the title then
 * taken from the page as it loads. Links that pass isAppUrl stay in this view, and any other link
 * is handed to the system with ACTION_VIEW and this screen closes. JavaScript is on and a JsBridge
 * is exposed under the name "solririo"; its close callback finishes the activity. A load error
 * swaps the WebView for an error page whose back button reloads, and the back key walks the
 * WebView history before it closes the screen.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.WebURL;
import com.solririo.erp.employee.session.JsBridge;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.Logger;

public class WebViewActivity extends BaseActivity2 implements JsBridge.CloseListener{

    private WebView webView;

    private ProgressBar progressBar;

    private String title;    //标题

    private String url;

    /**
     * Set to false before the first load and not changed again anywhere in this class.
     */
    private boolean loadFinished;

    private LinearLayout errorPage;
    private JsBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void initData() {
        url = "";
        title = "";
        setTitle(title);
        progressBar = (ProgressBar) bodyView.findViewById(R.id.pb_loading);
        webView = (WebView) bodyView.findViewById(R.id.wv);
        errorPage = (LinearLayout) bodyView.findViewById(R.id.erropage);
        bodyView.findViewById(R.id.ll_back).setOnClickListener(this);
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // Extras from the bundle are used first; getStringExtra is tried only when getExtras
        // returned null. A missing url leaves the empty default, while a missing title leaves the
        // field null and keeps the empty title.
        if (intent != null && data != null) {
            title = data.getString("title");
            if (title != null) {
                this.setTitle(title);
            }
            String _url = data.getString("url");
            if (_url != null) {
                url = _url;
            }
        } else if (intent != null) {
            title = intent.getStringExtra("title");
            if (title != null) {
                this.setTitle(title);
            }
            String _url = intent.getStringExtra("url");
            if (_url != null) {
                url = _url;
            }
        }

        loadFinished = false;
        initSettings();
        Logger.debug("url" + url);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is handled here and true is always returned, so the WebView
                // never follows a link on its own.
                webView.setVisibility(View.VISIBLE);
                boolean isContain = isAppUrl(url);
                if (!isContain) {
                    openExternal(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any main-frame error hides the WebView behind the error page until ll_back is
                // tapped.
                errorPage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String _title) {
                super.onReceivedTitle(view, _title);
                // The page title replaces the title from the Intent once the page reports one.
                title = _title;
                if (title != null) {
                    setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar is hidden and the title is read again from the view. Below 100
                // the bar is shown again if it was hidden, so a second navigation also shows
                // progress.
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                    title = view.getTitle();
                    if (title != null)
                        setTitle(title);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });
    }

    /**
     * Decides whether a link stays inside the app. If WebURL.WEBURL has no host, a plain string
     * prefix test is used. Otherwise scheme and host must match ignoring case, ports must be equal
     * (both are -1 when absent), and the target path must start with the base path string. A link
     * that differs only in host letter case matches, while the same link on another port or scheme
     * does not.
     */
    private static boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri base = Uri.parse(WebURL.WEBURL);
        if (base.getHost() == null) {
            return url.startsWith(WebURL.WEBURL);
        }
        Uri target = Uri.parse(url);
        String basePath = base.getPath() == null ? "" : base.getPath();
        String targetPath = target.getPath() == null ? "" : target.getPath();
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort()
                && targetPath.startsWith(basePath);
    }

    private void openExternal(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // If no app can handle the link, startActivity throws before finish(), so this screen
            // stays open and the error is only printed.
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSettings() {
        WebSettings webSettings = webView.getSettings();
        //开启javaScript功能
        webSettings.setJavaScriptEnabled(true);
        //是否允许访问本地存储
        webSettings.setDomStorageEnabled(true);
        //是否允许访问本地文件
        webSettings.setAllowFileAccess(false);
        //设置是否支持缩放
        webSettings.setSupportZoom(false);
        //设置页面显示的缩放比例
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        //是否支持缩放
        webSettings.setBuiltInZoomControls(false);
        //设置文字的默认大小
        webSettings.setDefaultFontSize(20);
        //设置文字的默认缩放比例
        webSettings.setTextZoom(100);
        //设置默认的文字编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置页面的布局方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setUseWideViewPort(true);
        // The bridge gets this activity as its CloseListener, so a close from the page ends in
        // onClose; it needs the JavaScript setting above.
        jsBridge = new JsBridge(this, this);
        webView.addJavascriptInterface(jsBridge, "solririo");
    }

    @Override
    public void onRetry() {

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_back:
                // The retry button on the error page shows the WebView again and reloads the
                // current page.
                errorPage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // The back key is consumed here, so the base class never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBackPress() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * @param type 1 员工手册，2 扫码说明，3 关于我们
     */
    public static void startByType(Activity activity, int type) {
        // An unknown type leaves both values empty, and an empty url is passed on.
        String url = "";
        String title = "";
        switch (type) {
            case 1:
                title = "员工手册";
                url = WebURL.WEB_HANDBOOK;
                break;
            case 2:
                title = "扫码说明";
                url = WebURL.WEB_SCAN_INTRO;
                break;
            case 3:
                title = "关于我们";
                url = WebURL.WEB_ABOUT_ME;
                break;
        }
        start(activity, url, title);
    }

    public static void start(Context activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public void onClose() {
        finish();
    }
}
