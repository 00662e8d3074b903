/*
 * Settings screen for showing and clearing the image cache, choosing image quality, opening an
 * about page and logging out. bindSettingViews wires every row to onClick and builds the quality
 * dialog, whose choice is stored as the imagequality boolean. refreshCacheSize shows the cache
 * size and runs again after clearing. onClick handles a row only when the network is available.
 * Logout clears the data directory and the session only after the server accepts the request, then
 * opens the SMS login screen.
 */
package com.solririo.erp.employee.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.BaseResult;
import com.solririo.erp.employee.api.service.UserApi;
import com.solririo.erp.employee.dialog.DoubleSelectionDialog;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.SharedPrefs;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.Analytics;
import com.solririo.module.base.util.CacheUtils;
import com.solririo.module.base.util.NetworkUtils;
import com.solririo.module.base.util.StringUtil;

import java.io.File;

public class SystemSettingActivity extends BaseActivity2 {
    private RelativeLayout cleanLayout;
    private RelativeLayout qualityLayout;
    private RelativeLayout aboutLayout;
    private TextView cacheImgLabel;
    private TextView qualityText;
    private TextView logoutText;
    private TextView cacheSizeText;
    private DoubleSelectionDialog qualityDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemsetting);
    }

    @Override
    public void reload() {

    }

    @Override
    protected void initView() {
        setTitleText("设置");
        bindSettingViews();
        refreshCacheSize();
    }

    private void refreshCacheSize() {
        // The cache size is divided by 1024 twice, the second time as a float: 3,145,728 gives
        // 3072 and then 3.0, shown with an M suffix.
        float size = (CacheUtils.getCacheSize()/1024)/1024.0f;
        cacheSizeText.setText(StringUtil.formatDecimal(size)+"M");
    }

    private void bindSettingViews() {
        cacheImgLabel = (TextView) findViewById(R.id.cleanimg);
        cacheSizeText = (TextView) findViewById(R.id.tv_cachesize);
        cleanLayout = (RelativeLayout) findViewById(R.id.clean_rl);
        qualityText = (TextView) findViewById(R.id.ac_systemseting_setting_tv);
        qualityLayout = (RelativeLayout) findViewById(R.id.ac_systemseting_setting_rl);
        aboutLayout = (RelativeLayout) findViewById(R.id.aboutus_rl);
        logoutText = (TextView) findViewById(R.id.outlogin);

        qualityLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        // With nothing stored, the default false shows the normal-quality label.
        boolean isHighImg = SharedPrefs.getBoolean("imagequality", false);
        qualityText.setText(isHighImg ? "高清" : "普通");
        qualityDialog = buildQualityDialog();
        qualityDialog.setListener(new DoubleSelectionDialog.SelectionListener() {
            @Override
            public void onSelected(String selectedStr, int index) {
                // Index 0 is the first, normal-quality option, so any other index stores high
                // quality.
                SharedPrefs.putBoolean("imagequality", index != 0);
                // The label keeps only the text before the bracket, so 高清(最佳效果) becomes 高清.
                qualityText.setText(selectedStr.split("\\(")[0]);
            }
        });
    }

    private DoubleSelectionDialog buildQualityDialog() {
        return new DoubleSelectionDialog.Builder()
                .setTitle(getString(R.string.pictureQuality))
                .setFirstText("普通(节省流量)")
                .setSecondText("高清(最佳效果)").build();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every row, including cache clearing, is ignored when the network is unavailable.
        if (isNetworkAvailable()) {
            switch (v.getId()) {
                case R.id.clean_rl:
                    Analytics.onEvent(this, "清除图片缓存");
                    CacheUtils.clearCache();
                    refreshCacheSize();
                    showToast("缓存已清空");
                    break;
                case R.id.ac_systemseting_setting_rl:
                    Analytics.onEvent(this, "图片质量设置");
                    qualityDialog.show(getFragmentManager(), "mWiFiImgQualitySetDialog");
                    break;
                case R.id.aboutus_rl:// 关于我们
                    Analytics.onEvent(this, "关于我们");
                    WebViewActivity.startByType(this, 3);
                    break;
                case R.id.outlogin:
                    Analytics.onEvent(this, "退出登陆");
                    showLoading(true);
                    UserApi.outLogin(this, new ResultCallback<BaseResult>() {
                        @Override
                        public void onResult(BaseResult result, int statusCode) {
                            showLoading(false);
                            if (result.isOK()) {
                                // Local data and the session are cleared only after a successful
                                // server logout; the server message is toasted in both cases.
                                NetworkUtils.delete(new File(CacheUtils.getDataDirPath()));
                                UserSession.getInstance().logout();
                                openActivity(LoginBySMSActivity.class, true);
                            }
                            showToast(result.getMsg());
                        }
                    });
                    break;
            }
        }
    }
}
