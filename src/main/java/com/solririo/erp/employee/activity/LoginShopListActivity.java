/*
 * Lets a user whose login matched several shops pick one, then completes the login for that shop.
 * The LoginRM passed as a serializable extra supplies both the shop list for ShopItemAdapter and
 * the temporary token, and a missing extra closes the screen. Tapping a row only marks it selected
 * in the adapter, and the OK button sends the temporary token with the chosen shop's id to
 * loginSelectShop.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.TZApp;
import com.solririo.erp.employee.adapter.ShopItemAdapter;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.models.LoginRM;
import com.solririo.erp.employee.models.ShopItem;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.basic.BaseActivity2;

/**
 * <pre>
 *     desc   : 登录后多个店铺选择
 * </pre>
 */
public class LoginShopListActivity extends BaseActivity2
{
    /**
     * Package-private; the selection that item clicks set on it is read back by submitShop.
     */
    ShopItemAdapter shopAdapter;
    private LoginRM loginData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_shop_list);
    }

    @Override
    protected void initData()
    {
        setTitle("选择店铺");

        // Without login data there is neither a token nor a shop list, so the screen closes.
        loginData=(LoginRM)getIntent().getSerializableExtra("arg_data");
        if(loginData==null){
            finish();
        }else {
            shopAdapter = new ShopItemAdapter(this);
            shopAdapter.addData(loginData.getShops());

            ListView listView = (ListView) bodyView.findViewById(R.id.lv_list);
            listView.setAdapter(shopAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter keeps the selection itself; nothing is sent until the OK button
                    // is pressed.
                    shopAdapter.selectPosition(position);
                }
            });

            bodyView.findViewById(R.id.btn_ok).setOnClickListener(this);
        }
    }

    @Override
    public void initListener()
    {

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch(v.getId()){
            case R.id.btn_ok:
                submitShop();
                break;
        }
    }

    private void submitShop(){
        ShopItem item=shopAdapter.getSelectedItem();
        // Pressing OK before any row is tapped shows a prompt instead of calling the server.
        if(item==null){
            showToast("请先选择店铺");
        }else{
            setLoading(true);
            LoginApi.loginSelectShop(this, loginData.getTempToken(), item.getId(), new ResultCallback<LoginResult>() {
                @Override
                public void onResult(LoginResult result, int errorType) {
                    setLoading(false);
                    handleLoginResult(result);
                }
            });
        }
    }

    /**登录结果处理*/
    private void handleLoginResult(LoginResult result){
        // Login counts as successful only with an OK result and a non-empty token; an OK result
        // without a token falls through to the message toast.
        if(result.isOK() && !TextUtils.isEmpty(result.getData().getToken())){
            // The session is saved before MainActivity starts, and the TZApp callbacks are cleared
            // after that.
            UserSession.getInstance().saveLogin(result.getData());

            //跳转至首页
            MainActivity.start(this);

            ((TZApp)TZApp.getInstance()).clearCallbacks();
        }else{
            showToast(result.getMsg());
        }
    }

    public static void start(Activity activity, LoginRM loginData)
    {
        Intent it = new Intent(activity, LoginShopListActivity.class);
        it.putExtra("arg_data", loginData);
        activity.startActivity(it);
    }
}
