/*
 * Shows the signed-in employee's account profile, passed in as a serialized AccountInfosRM extra,
 * and turns each row into an edit action. Sex, birthday, WeChat unbinding and the head picture are
 * changed by calling UserApi directly and redrawing the row on success. Real name, email, mobile
 * and password open other activities with request codes 10 to 13, and onActivityResult writes the
 * returned value into the model and the view. WeChat binding sends a SendAuth request and only
 * finishes when a WechatInfoEvent arrives over EventBus. The 0/1 int flags are written by the show
 * methods and read by the click handlers to choose between the set and not-set flows.
 */
package com.solririo.erp.employee.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.sunfusheng.glideimageview.GlideImageView;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.BaseResult;
import com.solririo.erp.employee.api.result.WechatInfoResult;
import com.solririo.erp.employee.api.service.UserApi;
import com.solririo.erp.employee.dialog.DoubleSelectionDialog;
import com.solririo.erp.employee.event.WechatInfoEvent;
import com.solririo.erp.employee.image.ImageUtils;
import com.solririo.erp.employee.image.UriPathUtils;
import com.solririo.erp.employee.models.AccountInfosRM;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.Analytics;
import com.solririo.module.base.util.FileUtils;
import com.solririo.module.base.util.Logger;
import com.solririo.module.base.util.PermissionChecker;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All row clicks reach onClick, because initViews registers the activity itself as each row's
 * listener and onClick forwards to the base class first.
 */
public class AccountInfosActivity extends BaseActivity2 {


    private GlideImageView headPicView;
    private TextView realNameText;
    private TextView emailText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView mobileText;
    private TextView weChatText;
    private TextView userPassText;

    private DoubleSelectionDialog sexDialog;
    private TimePickerView birthdayPicker;

    private LinearLayout headPicLayout;
    private LinearLayout realNameLayout;
    private LinearLayout emailLayout;
    private LinearLayout sexLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout mobileLayout;
    private LinearLayout weChatLayout;
    private LinearLayout userPassLayout;

    /**
     * Text color for a value that is set; unsetColor marks a "not set" label. Both are read from
     * resources in initViews, so they are zero until then.
     */
    private int setColor;
    private int unsetColor;
    /**
     * State flags: 1 means set or bound, 0 means not. The show methods write them and the click
     * handlers branch on them.
     */
    private int emailSet;
    private int birthdaySet;
    private int weChatBound;
    private int userPassSet;

    /**
     * The model taken from the launching intent. Result handlers change it in place, so later
     * clicks such as the mobile or password rows send the updated values.
     */
    private AccountInfosRM accountInfos;

    private UriPathUtils imageHelper;
    /**
     * Server code for the chosen sex: "1" for male, "2" for female, the same mapping showSex uses
     * when reading getSex().
     */
    private String sex;
    /**
     * Chosen birthday as yyyy-MM-dd. It is kept in a field so the async callback can show the same
     * string it sent.
     */
    private String birthday;
    /**
     * Unmasked email address, kept because emailText only shows the masked form. It is assigned
     * only when an address exists.
     */
    private String email;

    private AlertDialog weChatDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_infos);

        // Registered here and unregistered in onDestroy, so onWeChatResult receives WeChat login
        // results only while this screen exists.
        EventBus.getDefault().register(this);
    }




    @Override
    protected void initViews() {
        //颜色
        setColor = ContextCompat.getColor(this,R.color.font_7c7c7c);
        // These must be loaded before loadData runs, because every show method colors its text
        // with them.
        unsetColor = ContextCompat.getColor(this,R.color.font_33b0f1);


        headPicView = (GlideImageView) findViewById(R.id.iv_headPic);
        headPicLayout = (LinearLayout) findViewById(R.id.ll_headPic);
        realNameLayout = (LinearLayout) findViewById(R.id.ll_realName);
        emailText = (TextView)findViewById(R.id.tv_email);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        sexText = (TextView)findViewById(R.id.tv_sex);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        birthdayText = (TextView)findViewById(R.id.tv_birthday);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        mobileText = (TextView)findViewById(R.id.tv_mobile);
        mobileLayout = (LinearLayout) findViewById(R.id.ll_mobile);
        weChatText = (TextView)findViewById(R.id.tv_weChat);
        weChatLayout = (LinearLayout) findViewById(R.id.ll_weChat);
        userPassText = (TextView)findViewById(R.id.tv_userPass);
        userPassLayout = (LinearLayout) findViewById(R.id.ll_userPass);

        realNameText = (TextView)findViewById(R.id.tv_realName);

        realNameLayout.setOnClickListener(this);//昵称修改
        headPicLayout.setOnClickListener(this);//头像修改
        emailLayout.setOnClickListener(this);//邮箱绑定
        sexLayout.setOnClickListener(this);//性别修改
        birthdayLayout.setOnClickListener(this);//生日修改
        mobileLayout.setOnClickListener(this);//手机号修改
        weChatLayout.setOnClickListener(this);//微信绑定
        userPassLayout.setOnClickListener(this);//密码修改
        headPicView.setOnClickListener(this);//头像修改

        // Called last, so all views are found and listeners are set before the show methods write
        // into them.
        loadData();
    }

    private void loadData(){
        setTitle("账户信息");
        //个人信息初始化
        accountInfos = (AccountInfosRM)getIntent().getExtras().getSerializable("accountInfos");
        showAccountInfos(accountInfos);
    }

    @Override
    public void onRetry() {

    }

    /**
     * Fills every row from the model. The mobile number is masked by keeping the first three and
     * last four digits of an 11-digit run, so 13812345678 becomes 138****5678; a number without
     * such a run is shown unchanged.
     */
    private void showAccountInfos(AccountInfosRM accountInfos){
        //头像、昵称
        ImageUtils.display(headPicView,accountInfos.getHeadPic()==null?"1":accountInfos.getHeadPic(),R.drawable.ic_defualt_headpic);
        realNameText.setText(accountInfos.getRealName());
        //邮箱
        showEmail(accountInfos);
        //性别
        showSex(accountInfos);
        //生日
        showBirthday(accountInfos);
        //手机号
        mobileText.setText(accountInfos.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
        //微信绑定状态
        weChatBound = showWeChatBinding(weChatText, this.accountInfos.getWechatOpenId());
        //用户密码设置状态
        userPassSet = showUserPassState(userPassText, accountInfos.getUserPass());

    }

    private void showSex(AccountInfosRM accountInfos) {
        // Only code 1 shows male; every other value, including 0, shows female.
        if (accountInfos.getSex() == 1) {
            sexText.setText(R.string.str_male);
        } else {
            sexText.setText(R.string.str_female);
        }
    }

    private void showBirthday(AccountInfosRM accountInfos) {
        // An empty or null birthday string counts as not set, sets birthdaySet to 0 and shows the
        // not-set label.
        if (!TextUtils.isEmpty(accountInfos.getBirthday())) {
            birthdayText.setText(accountInfos.getBirthday());
            birthdaySet = 1;
        } else {
            birthdayText.setText(R.string.str_is_not_set);
            birthdaySet = 0;
        }
        applyStateColor(birthdayText, birthdaySet);
    }

    private void showEmail(AccountInfosRM accountInfos){
        if(!TextUtils.isEmpty(accountInfos.getEmail())){
            emailSet = 1;
            emailText.setText(accountInfos.getEmail().replaceAll("(\\w{3})(\\w+@\\w+\\.)(\\w+)","$1****$3"));
            // The else branch leaves this field holding any earlier address.
            email = accountInfos.getEmail();
        }else{
            emailText.setText(R.string.str_is_not_set);
            emailSet = 0;
        }

        applyStateColor(emailText, emailSet);
    }

    /**
     * 微信绑定状态回显
     */
    private int showWeChatBinding(TextView textView,String isBind){
        // The value "1" means bound; any other string is shown as not set. The returned flag is
        // what callers store in weChatBound.
        int setOrNo = 0;
        if(isBind.equals("1")){
            textView.setText(R.string.str_is_binding);
            textView.setTextColor(setColor);
            setOrNo = 1;
        }else{
            textView.setText(R.string.str_is_not_set);
            textView.setTextColor(unsetColor);
            setOrNo = 0;
        }

        return setOrNo;
    }

    /**
     * 用户密码设置状态回显
     */
    private int showUserPassState(TextView textView,String isBind){
        // Same scheme as the WeChat row: "1" means a password exists. The caller stores the result
        // in userPassSet, and the password click handler reads it.
        int setOrNo = 0;
        if(isBind.equals("1")){
            textView.setText("已设置");
            textView.setTextColor(setColor);
            setOrNo = 1;
        }else{
            textView.setText(R.string.str_is_not_set);
            textView.setTextColor(unsetColor);
            setOrNo = 0;
        }

        return setOrNo;
    }

    /**
     * 设置颜色状态
     */
    private void applyStateColor(TextView textView,int isSet) {
        // Zero selects the unset color; any other value counts as set.
        if (isSet == 0) {
            textView.setTextColor(unsetColor);
        } else {
            textView.setTextColor(setColor);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            //头像设置
            case R.id.ll_headPic:
            // The image and its row open the same chooser: index 0 takes a photo, and any other
            // index picks from the gallery.
            case R.id.iv_headPic:
                DoubleSelectionDialog headPicDialog = new DoubleSelectionDialog.Builder()
                        .setFirstText("拍照")
                        .setSecondText("从手机相册选择")
                        .build();
                headPicDialog.setListener(new DoubleSelectionDialog.SelectionListener() {
                    @Override
                    public void onSelected(String value, int index) {
                        if (index == 0) {
                            capturePhoto();
                        } else {
                            pickFromGallery();
                        }
                    }
                });
                headPicDialog.show(getFragmentManager(), "headPicDialog");
                break;

            //用户名设置
            case R.id.ll_realName:
                Analytics.trackEvent(this,"用户名操作");
                Bundle nickNameBundle = new Bundle();
                // Sends the currently displayed name. The edited name comes back under request
                // code 10.
                nickNameBundle.putString("realName",realNameText.getText().toString().trim());
                Intent nickNameIntent = new Intent(AccountInfosActivity.this,RealNameChangeActivity.class);
                nickNameIntent.putExtras(nickNameBundle);
                startActivityForResult(nickNameIntent,10);
                break;

            //邮箱绑定
            case R.id.ll_email:
                Analytics.trackEvent(this,"邮箱操作");
                Bundle emailBundle = new Bundle();
                // The flag tells the email screen whether an address exists, and the unmasked
                // address is sent because the row shows the masked one. The reply arrives as
                // request code 11.
                emailBundle.putInt("hasBindingEamil",emailSet);
                emailBundle.putString("email",email);
                Intent emailIntent = new Intent(AccountInfosActivity.this,EmailSettingActivity.class);
                emailIntent.putExtras(emailBundle);
                startActivityForResult(emailIntent,11);

                break;
            //性别设置
            case R.id.ll_sex:
                Analytics.trackEvent(this,"修改性别");
                changeSex();
                break;

            //生日设置
            case R.id.ll_birthday:
                Analytics.trackEvent(this,"修改生日");
                changeBirthday();
                break;
            case R.id.ll_mobile:
                Analytics.trackEvent(this,"修改手机号");
                Bundle mobileBundle = new Bundle();
                // Sends the full number from the model, not the masked text in the row. The reply
                // arrives as request code 12.
                mobileBundle.putString("phoneNum",accountInfos.getMobile());
                Intent mobileIntent = new Intent(AccountInfosActivity.this,PhoneInfosChangeActivity.class);
                mobileIntent.putExtras(mobileBundle);
                startActivityForResult(mobileIntent,12);
                break;

            case R.id.ll_weChat:
                Analytics.trackEvent(this,"绑定或解绑微信");
                bindOrUnbindWeChat();
                break;

            case R.id.ll_userPass:
                Analytics.trackEvent(this,"修改用户密码");
                // With no password yet, the flow skips the chooser and opens the set-password
                // screen with change type 1 and the phone number. Otherwise the user chooses
                // between old-password and phone-verification change.
                if(userPassSet == 0){
                    Bundle userPassBundle = new Bundle();
                    userPassBundle.putInt("userPassChangeType",1);
                    userPassBundle.putString("phoneNum",accountInfos.getMobile());
                    userPassBundle.putString("title","设置密码");
                    Intent userPassIntent = new Intent(AccountInfosActivity.this,PassChangeActivity.class);
                    userPassIntent.putExtras(userPassBundle);
                    startActivityForResult(userPassIntent,13);
                }else{
                    DoubleSelectionDialog userPassDialog = new DoubleSelectionDialog.Builder()
                            .setFirstText("通过旧密码方式")
                            .setSecondText("通过手机验证方式")
                            .setListener(new DoubleSelectionDialog.SelectionListener() {
                                @Override
                                public void onSelected(String value, int index) {
                                    // The dialog index becomes the change type: 0 for old
                                    // password, 1 for phone verification. Type 1 matches the
                                    // first-time setup path above.
                                    startPassChange(index);
                                }
                            })
                            .build();

                    userPassDialog.show(getFragmentManager(),"userPass");
                }

                break;
            default:break;
        }
    }

    /**
     * 发起密码修改
     */
    private void startPassChange(int method){
        Bundle userPassBundle = new Bundle();
        userPassBundle.putInt("userPassChangeType",method);
        // Only the phone-verification type needs the number; the old-password type is sent without
        // it.
        if(method == 1){
            userPassBundle.putString("phoneNum",accountInfos.getMobile());
        }
        Intent userPassIntent = new Intent(AccountInfosActivity.this,PassChangeActivity.class);
        userPassIntent.putExtras(userPassBundle);
        startActivityForResult(userPassIntent,13);
    }

    /**
     * 绑定或解绑微信
     */
    private void bindOrUnbindWeChat(){
        // A bound account gets a confirm-then-unbind dialog; an unbound one starts WeChat
        // authorization.
        if(weChatBound == 1){
            weChatDialog = new AlertDialog.Builder(this)
                    .setTitle("解除绑定")//设置标题
                    .setMessage(R.string.unbind_wechat)//设置显示的内容
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//取消按钮的响应事件

                            dialog.dismiss();
                        }
                    }).setPositiveButton("解除绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//解除绑定按钮的响应事件

                            // On success the model's open-id marker becomes "0", so
                            // showWeChatBinding draws the row as not set and weChatBound returns
                            // to 0. The server message is shown either way.
                            UserApi.unbindWeChat(AccountInfosActivity.this,new ResultCallback<BaseResult>() {
                                @Override
                                public void onResult(BaseResult model, int requestCode) {
                                    if(model.isOK()){
                                        //标记
                                        accountInfos.setWechatOpenId("0");
                                        //回显
                                        weChatBound = showWeChatBinding(weChatText, accountInfos.getWechatOpenId());
                                    }

                                    showToast(model.getMsg());
                                }
                            });

                            // Dismissed at once, without waiting for the unbind response.
                            dialog.dismiss();
                        }
                    }).create();
            weChatDialog.show();
        }else{
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");

            // 将该app注册到微信
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            // The auth request is sent only when WeChat is installed. Its answer does not return
            // here; it arrives later as a WechatInfoEvent handled by onWeChatResult.
            if(!wxApi.isWXAppInstalled()){
                showToast(R.string.err_wx_installed);
            }else{
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        }
    }



    /**
     * 性别设置
     */
    private void changeSex() {
        // Kept in a field so the network callback can dismiss it. A failed update leaves the
        // dialog open and only shows the server message.
        sexDialog = new DoubleSelectionDialog.Builder()
                .setTitleShown(false)
                .setFirstText(getString(R.string.str_male))
                .setSecondText(getString(R.string.str_female))
                .build();

        sexDialog.setListener(new DoubleSelectionDialog.SelectionListener() {
            @Override
            public void onSelected(final String value, int index) {
                // Index 0 maps to "1" and index 1 to "2". Any other index keeps the previous value
                // of sex.
                switch (index) {
                    case 0:
                        sex = "1";
                        break;
                    case 1:
                        sex = "2";
                        break;
                }

                showProgress(true);
                UserApi.changeSex(AccountInfosActivity.this,sex, new ResultCallback<BaseResult>() {
                    @Override
                    public void onResult(BaseResult model, int requestCode) {
                        showProgress(false);
                        if(model.isOK()){
                            sexDialog.dismiss();
                            // Shows the label the user picked, which the listener captured as
                            // value, instead of reading anything back from the server.
                            sexText.setText(value);
                        }
                        showToast(model.getMsg());
                    }
                });
            }
        });
        sexDialog.show(getFragmentManager(), "selectDialog");
    }

    /**
     * 生日设置
     */
    private void changeBirthday(){

        // A new picker is built on every click. On selection the date is formatted, sent to the
        // server, and shown only after the server returns OK.
        birthdayPicker = createDatePicker(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                birthday = formatDate(date);
                UserApi.changeBirthday(AccountInfosActivity.this, birthday, new ResultCallback<BaseResult>() {
                    @Override
                    public void onResult(BaseResult model, int requestCode) {
                        // A failed response leaves the row unchanged and shows no message.
                        if(model.isOK()){
                            birthdayText.setText(birthday);
                            birthdaySet = 1;
                            applyStateColor(birthdayText, birthdaySet);
                        }

                    }
                });
            }
        });

        // Pre-selects the current birthday by splitting the yyyy-MM-dd text. The month has 1
        // subtracted because Calendar months start at 0, so "1990-05-20" becomes set(1990, 4, 20).
        // The resulting Calendar is handed to the picker.
        if (birthdaySet == 1) {
            String date = birthdayText.getText().toString();
            String[] dateArray = date.split("-");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]) - 1, Integer.parseInt(dateArray[2]));
            birthdayPicker.a(calendar);
        }

        birthdayPicker.e();
    }

    /**
     * Builds a year-month-day picker whose range starts 120 years back and ends at the current
     * moment. The listener receives the chosen Date.
     */
    public TimePickerView createDatePicker(TimePickerView.OnTimeSelectListener listener) {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // If the current year is Y, the range starts on January 1 of Y minus 120; month 0 is
        // January.
        startDate.set(startDate.get(Calendar.YEAR) - 120, 0, 1);
        Calendar endDate = Calendar.getInstance();

        // 时间选择器
        TimePickerView pickerView = new TimePickerView.Builder(this, listener)
                //年月日时分秒 的显示与否
                .a(new boolean[]{true, true, true, false, false, false})
                .a("", "", "", "", "", "")
                .a(false)
                .b(Color.DKGRAY)
                .a(21)
                .a(selectedDate)
                .a(startDate, endDate)
                .a((ViewGroup) null)
                .b("取消")
                .a("确认")
                .a("年", "月", "日", "", "", "")
                .a();

        return pickerView;
    }

    private String formatDate(Date date) {
        // A new formatter is made on every call. Its pattern is the one changeBirthday splits on
        // "-" when pre-selecting a date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result without data is ignored, including cancelled edits and a camera or gallery
        // cancel that returns no intent.
        if(data == null)
            return;
        switch (requestCode){
            // 10 is the real-name reply. The model and the row take the returned name.
            case 10:
                accountInfos.setRealName(data.getExtras().getString("realName"));
                realNameText.setText(accountInfos.getRealName());
                break;
            // 11 is the email reply. showEmail masks the address again and recomputes emailSet and
            // its color from the returned value.
            case 11:
                accountInfos.setEmail(data.getExtras().getString("email"));
                showEmail(accountInfos);
                break;
            case 12:
                accountInfos.setMobile(data.getExtras().getString("phoneNum"));
                mobileText.setText(accountInfos.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
                break;
            // 13 is the password reply. The model is marked "1", but the row and userPassSet
            // follow the returned "userPass" extra.
            case 13:
                accountInfos.setUserPass("1");
                userPassSet = showUserPassState(userPassText, data.getExtras().getString("userPass"));
                break;
            // Without an output URI, ACTION_IMAGE_CAPTURE returns a small bitmap under "data". It
            // is saved under a timestamp name and uploaded only if the save succeeds.
            case CAPTURE_PHOTO:
                if (resultCode == RESULT_CANCELED) {
                    // User cancelled the capture
                } else {
                    String savePath = FileUtils.getImageDirectory() + System.currentTimeMillis() + ".jpg";
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    if (bitmap != null && ImageUtils.saveBitmap(bitmap, savePath)) {
                        uploadHeadPic(savePath);
                    } else {
                        showToast("图片加载失败！");
                    }

                }
                break;
            // The gallery Uri is resolved to a file path, decoded as a sampled bitmap and saved as
            // a new timestamped copy, and the copy is uploaded. A null decode is only logged, and
            // an exception shows a toast.
            case REQUEST_CODE_GALLERY:
                if (resultCode == RESULT_CANCELED) {
                    // user cancelled the pick
                } else {
                    if (imageHelper == null) {
                        imageHelper = new UriPathUtils();
                    }
                    String safeImagePath = FileUtils.getImageDirectory() + System.currentTimeMillis() + ".jpg";

                    String filePath = UriPathUtils.getFilePath(this, data.getData());

                    Logger.log("读取相册返回:"+filePath);
                    Bitmap map = null;

                    try {
                        map = ImageUtils.decodeSampledBitmap(filePath);
                        if(map == null){
                            Logger.log("读取相册返回2:"+filePath);
                        }else {
                            boolean isOk = ImageUtils.saveBitmap(map,safeImagePath);
                            if (isOk) {
                                uploadHeadPic(safeImagePath);
                            }
                        }

                    } catch (Exception e) {
                        showToast("你选择的图片加载失败！");
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * 上传头像到服务器
     */
    private void uploadHeadPic(final String safeImagePath){
        showProgress(true);
        UserApi.uploadUserHead(this, safeImagePath, new ResultCallback<BaseResult>() {
            @Override
            public void onResult(BaseResult model, int requestCode) {
                showProgress(false);
                if (model.isOK()) {
                    headPicView.b("file://" + safeImagePath, R.drawable.ic_defualt_headpic);
                }
                showToast(model.getMsg());
            }
        });
    }


    /**
     * Shares the value 10 with the real-name request code. Permission replies arrive in
     * onRequestPermissionsResult, not onActivityResult, so the two codes do not collide.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 10;
    private static final int CAPTURE_PHOTO = 0x210;
    private static final int REQUEST_CODE_GALLERY = 20;

    /**
     * On Android 6 and later, a granted permission is followed by a camera probe, and a missing
     * one starts a request that continues in onRequestPermissionsResult. Older versions ask
     * PermissionChecker instead.
     */
    public void capturePhoto(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                if(isCameraAvailable()){
                    launchCameraIntent();
                }else{
                    showToast("请开启相机使用权限");
                }

            }else{
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},REQUEST_CODE_PERMISSION_CAMERA);
            }
        }else {
            if(new PermissionChecker().hasPermission(this, Manifest.permission.CAMERA))
                launchCameraIntent();
            else
                showToast("请开启相机使用权限");
        }
    }

    /**
     * Opens the default camera and writes its parameters back as a probe. Any exception means
     * unavailable. The camera is released afterwards so the capture app can open it.
     */
    public static boolean isCameraAvailable(){
        Camera camera = null;
        boolean canUse = true;
        try {
            camera = Camera.open();
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        }catch (Exception e){
            canUse = false;
        }

        if(camera!=null){
            try {
                camera.release();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return canUse;
    }

    private void launchCameraIntent(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAPTURE_PHOTO);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, because just the camera permission was
        // requested.
        if(requestCode == REQUEST_CODE_PERMISSION_CAMERA && grantResults.length >= 1){
            boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if(isGranted){
                launchCameraIntent();
            }else{
                showToast("请开启相机使用权限");
            }

        }
    }

    /**
     * Any content provider that returns an image Uri can answer. The result arrives under
     * REQUEST_CODE_GALLERY.
     */
    public void pickFromGallery() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Runs on the main thread, so the UI updates in the callback are allowed. The WeChat open id
     * and union id are sent to bind the account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatResult(WechatInfoEvent result) {

        final WechatInfoResult info = result.getData();

        showProgress(true);
        UserApi.bindWeChat(this, info.getOpenid(), info.getUnionid(), new ResultCallback<BaseResult>() {
            @Override
            public void onResult(BaseResult model, int requestCode) {
                synchronized (this) {
                    showProgress(false);
                    // On success the model's marker becomes "1" so the row is drawn as bound and
                    // weChatBound becomes 1, which switches the next click to the unbind dialog.
                    if (model.isOK()) {
                        //更新绑定状态
                        accountInfos.setWechatOpenId("1");
                        //回显
                        weChatBound = showWeChatBinding(weChatText, accountInfos.getWechatOpenId());
                    }
                    showToast(model.getMsg());
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
