/*
 * Shows the signed-in user's profile screen and links to account details, help, settings and store
 * rating. initView wires the click listeners and starts loadUserCenterInfos. That method reads the
 * session user and fetches account info through UserApi, and bindAccountInfos merges both into the
 * header, masked phone number and shop line. The fetch runs again on retry and on every onRestart,
 * so the screen refreshes when the user comes back from the account-info or settings screens. The
 * feedback row first tries a generic market URI and, if that throws, falls back to one specific
 * store app.
 */
package com.solririo.erp.employee.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sunfusheng.glideimageview.GlideImageView;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.AccountInfosResult;
import com.solririo.erp.employee.api.service.UserApi;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.erp.employee.models.AccountInfosRM;
import com.solririo.erp.employee.models.UserRM;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.Analytics;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.image.ImageUtils;

public class UserCenterActivity extends BaseActivity2 {

    private GlideImageView headPicView;
    private TextView realNameView;
    private TextView mobileView;
    private LinearLayout accountInfosLayout;
    private TextView shopNameView;
    private TextView memberIdView;
    private LinearLayout helpLayout;
    private LinearLayout feedbackLayout;
    /**
     * Session user, read again on each load; it supplies the merchant name, shop name and code,
     * which bindAccountInfos takes from here rather than from the account-info response.
     */
    private UserRM user;
    /**
     * Last successful response. It stays null until the first load succeeds and is passed
     * unchanged to AccountInfosActivity, so a tap before loading finishes sends null.
     */
    private AccountInfosRM accountInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
    }

    @Override
    protected void initView() {
        setTitleText("个人中心");
        headPicView = (GlideImageView) findViewById(R.id.iv_headPic);
        realNameView = (TextView) findViewById(R.id.tv_realName);
        mobileView = (TextView) findViewById(R.id.tv_mobile);
        accountInfosLayout = (LinearLayout) findViewById(R.id.ll_account_infos);
        shopNameView = (TextView) findViewById(R.id.tv_shopName);
        memberIdView = (TextView) findViewById(R.id.tv_memberId);
        helpLayout = (LinearLayout) findViewById(R.id.ll_help);
        feedbackLayout = (LinearLayout) findViewById(R.id.ll_feedback);

        // All four views route to this activity's onClick; the head picture and the account row
        // lead to the same screen.
        feedbackLayout.setOnClickListener(this);
        accountInfosLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        headPicView.setOnClickListener(this);
        initTitleBar();
        loadUserCenterInfos();
    }

    private void initTitleBar() {
        // Right title-bar button shows only the settings icon, with an empty text label.
        setRightButton("", R.drawable.personal_icon_install);
    }

    private void loadUserCenterInfos() {
        setLoading(true);
        // Read before the request so the callback binds against the current session user; the
        // session may have changed since the last load.
        user = UserSession.getInstance().getUser();
        UserApi.userCenterInfos(this, new ResultCallback<AccountInfosResult>() {
            @Override
            public void onResult(AccountInfosResult result, int id) {
                setLoading(false);
                // Status is handed to handleStatus for every response, before the OK check decides
                // between binding and a toast.
                handleStatus(result.getStatus());
                if (result.isOK()) {
                    accountInfos = result.getData();
                    bindAccountInfos(accountInfos);
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    private void bindAccountInfos(AccountInfosRM infos) {
        // A null head-picture path is replaced with "1" so ImageUtils always receives a non-null
        // string; ic_defualt_headpic is passed as the default image.
        ImageUtils.display(headPicView, infos.getHeadPic() == null ? "1" : infos.getHeadPic(), R.drawable.ic_defualt_headpic);
        realNameView.setText(infos.getRealName());
        // Masks the middle four digits of an 11-digit run, e.g. 13812345678 becomes 138****5678; a
        // number with no 11-digit run is shown unchanged.
        mobileView.setText(infos.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        // Builds "merchant(shop)", e.g. merchant "A" and shop "B" give "A(B)".
        shopNameView.setText(new StringBuilder(user.getMerchantName()).append("(").append(user.getShopName()).append(")"));
        memberIdView.setText(String.valueOf(user.getCode()));
    }

    @Override
    public void onRetry() {
        loadUserCenterInfos();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads whenever the activity returns to the foreground from being stopped, picking up
        // edits made on screens opened from here.
        loadUserCenterInfos();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_headPic:
            case R.id.ll_account_infos:
                Analytics.onEvent(this, "去账户基本信息");
                Bundle bundle = new Bundle();
                bundle.putSerializable("accountInfos", accountInfos);
                openActivity(AccountInfosActivity.class, false, bundle);
                break;
            case R.id.ll_help:
                Analytics.onEvent(this, "帮组中心");
                WebViewActivity.startByType(this, 1);
                break;
            case R.id.ll_feedback:
                Analytics.onEvent(this, "去评分");
                try {
                    // The market scheme lets whichever installed store app handles it open this
                    // app's page. Any exception, such as no handler being installed, falls through
                    // to the store-specific fallback.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                } catch (Exception e) {
                    openAppStoreDetail(getPackageName());
                }
                break;
        }
    }

    public void openAppStoreDetail(String packageName){
        // Fallback targets one store app by explicit component name; if that app is missing,
        // startActivity throws ActivityNotFoundException and the user gets a toast instead.
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="+packageName);
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);
        try{
            startActivity(intent);
        }catch(ActivityNotFoundException e){
            showToast("您的手机没有安装Android应用市场");
            e.printStackTrace();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void openSettings() {
        // Settings opens without a bundle, unlike the account-info screen.
        Analytics.onEvent(this, "去设置界面");
        openActivity(SystemSettingActivity.class, false);
    }
}
