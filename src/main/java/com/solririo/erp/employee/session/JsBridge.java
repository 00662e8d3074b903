/*
 * Exposes methods that JavaScript in a WebView can call: echoing values, dialing a number, handing
 * back the session token, reporting the app version, composing an email, closing the page through
 * a listener, and opening links in-app or in an external viewer. Every activity is started from
 * the Context given at construction. Most methods return a string so the page gets a value back,
 * often the input itself or an empty string.
 */
package com.solririo.erp.employee.session;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.solririo.erp.employee.activity.LoginByPwdActivity;
import com.solririo.erp.employee.activity.WebViewActivity;
import com.solririo.erp.employee.api.WebURL;
import com.solririo.module.base.util.NetworkUtils;

/**
 * JsBridge 用于js和java 交应的桥梁作用
 */
public class JsBridge {

    private Context context;
    /**
     * May be null, in which case notifyClose does nothing.
     */
    private CloseListener closeListener;

    public JsBridge(@NonNull Context context,CloseListener closeListener) {
        this.context = context;
        this.closeListener = closeListener;
    }

    @JavascriptInterface
    public String getHeigt(String str){
        return str;
    }

    @JavascriptInterface
    public String getPhone(String iphone) {
        // Passes the number to NetworkUtils.callPhone and echoes it back to the page.
        NetworkUtils.callPhone(context,iphone);
        return iphone;
    }

    @JavascriptInterface
    public String getCSQQNumber(String number) {
        if(isQqInstalled(context)){
            String url="mqqwpa://im/chat?chat_type=wpa&uin="+ number;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return number;
    }

    @JavascriptInterface
    public String getmToken(){
        // A null or empty token opens the password login screen and gives the page an empty string
        // instead of a token.
        if(TextUtils.isEmpty(UserSession.getInstance().getToken())){
            context.startActivity(new Intent(context, LoginByPwdActivity.class));
            return "";
        }
        return UserSession.getInstance().getToken();
    }

    @JavascriptInterface
    public String getVersionName(){
        return readVersionName();
    }

    @JavascriptInterface
    public void sendEmail(String email){
        // The message/rfc822 type limits the chooser to mail apps; the address is filled in along
        // with placeholder subject and body text.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "请在这里输入标题");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "请在这里输入内容");
        intent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    @JavascriptInterface
    public void kefu(){
    }

    @JavascriptInterface
    public String doClose(){
        // Closing is left to whatever CloseListener was supplied; the page always receives an
        // empty string.
        notifyClose();
        return "";
    }

    @JavascriptInterface
    public String doJump(String url,int type){
        // URLs containing WebURL.WEBURL open in WebViewActivity unless type is 2; anything else
        // goes to openUri, so such a URL with type 2 opens in an external viewer. A null url
        // throws here.
        if(url.contains(WebURL.WEBURL)&&type!= 2){
            WebViewActivity.start(context,url,"");
        }else{
            openUri(url);
        }
        return "";
    }

    private  String readVersionName(){
        // Reads the versionName of this app's own package through PackageManager.
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    private boolean isQqInstalled(Context mContext) {
        return false;
    }

    public static interface CloseListener {
        void onClose();
    }

    protected void notifyClose(){
        if (closeListener!=null)
            closeListener.onClose();
    }

    private void openUri(String uri){
        // Any URI is sent as an ACTION_VIEW intent; failures such as no app being able to handle
        // it are printed and swallowed.
        try {
            Intent intent=new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUri=Uri.parse(uri);
            intent.setData(contentUri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
