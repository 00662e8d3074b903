/*
 * First step of password recovery: the user enters a phone number and the text of an image
 * captcha, and the server checks both before the reset screen opens. On start, and whenever the
 * image is tapped, refreshImageCode calls checkImageCode with an empty phone and code to fetch a
 * new picture. submit validates locally, sends the pair, and on success starts
 * LoginResetPwdActivity with the phone. On failure it clears the code and replaces the image, and
 * a watcher on both fields keeps the next button disabled until they look filled in.
 */
package com.solririo.erp.employee.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.ImageCodeResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.NetworkUtils;
import com.solririo.module.base.util.StringUtil;

/**
 * <pre>
 *     desc   : 忘记密码界面
 * </pre>
 */
public class LoginForgetPwdActivity extends BaseActivity2 implements TextWatcher
{
    private EditText phoneInput, codeInput;
    private ImageView codeImage;
    private Button nextButton;
    /**
     * Set only by refreshImageCode, so taps on the image during a pending fetch are ignored;
     * submit relies on setLoading instead.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_pwd);
    }

    @Override
    protected void initData()
    {
        setTitle("忘记密码");
        bodyView.setOnClickListener(this);
        bodyView.findViewById(R.id.btn_ok).setOnClickListener(this);
        phoneInput=(EditText) bodyView.findViewById(R.id.et_phone);
        codeInput=(EditText) bodyView.findViewById(R.id.et_code);
        codeImage=(ImageView) bodyView.findViewById(R.id.iv_code);
        nextButton=(Button) bodyView.findViewById(R.id.btn_ok);
        codeImage.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);

        phoneInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));   //只能输入0-9

        String phone=getIntent().getStringExtra("arg_phone_num");
        // The watchers are already attached, so this triggers afterTextChanged and sets the next
        // button for the pre-filled number; a missing extra leaves the field empty.
        phoneInput.setText(phone);

        //请求验证码图片
        refreshImageCode();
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
                submit();
                break;
            case R.id.iv_code:
                //重新请求图形验证码
                refreshImageCode();
                break;
        }
    }

    private void submit(){
        final String code=codeInput.getText().toString().trim();
        final String phone=phoneInput.getText().toString().trim();
        // Both values are trimmed first and the phone is checked before the code, so when both are
        // wrong only the phone message shows.
        if(!StringUtil.isPhoneFormatValid(phone)){
            showToast(getResources().getString(R.string.err_phone));
        }else if(TextUtils.isEmpty(code)){
            showToast(getResources().getString(R.string.err_image_code));
        }else{
            setLoading(true);
            LoginApi.checkImageCode(this, phone, code, new ResultCallback<ImageCodeResult>() {
                @Override
                public void onResult(ImageCodeResult result, int errorType) {
                    setLoading(false);
                    // On success the checked phone is handed to LoginResetPwdActivity, which
                    // requests the SMS itself; this activity is not finished.
                    if(result.isOK()){
                        //跳转至短信验证码界面
                        LoginResetPwdActivity.start(LoginForgetPwdActivity.this,phone);
                    }else {
                        // The rejected text is cleared and the image replaced, from the response
                        // when it carries one, otherwise through refreshImageCode; the server
                        // message is shown in both cases.
                        codeInput.setText("");
                        if(result.getData()!=null){
                            showImage(result.getData());
                        }else{
                            refreshImageCode();
                        }
                        showToast(result.getMsg());
                    }
                }
            });
        }
    }

    /**图形验证码显示*/
    private void showImage(byte[] bytes){
        // Null or empty data, such as a successful response without an image, leaves the current
        // picture in place.
        if(bytes==null || bytes.length<=0){
            return;
        }
        Bitmap bitmap= NetworkUtils.decodeBitmap(bytes,new BitmapFactory.Options());
        codeImage.setImageBitmap(bitmap);
    }

    /**重新获取图形验证码*/
    private void refreshImageCode(){

        if(!loading) {
            loading=true;
            // Called with an empty phone and code; a successful response's data is shown as the
            // new image, otherwise its message is toasted.
            LoginApi.checkImageCode(this, "","", new ResultCallback<ImageCodeResult>() {
                @Override
                public void onResult(ImageCodeResult result, int errorType) {
                    // Cleared before the result is handled, so after a failed fetch another tap on
                    // the image can try again.
                    loading=false;
                    if(result.isOK()){
                        showImage(result.getData());
                    }else {
                        showToast(result.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The button needs a phone passing isPhoneValid and any non-empty code; submit re-checks
        // the trimmed values, so a code of only spaces is caught there.
        if(!StringUtil.isPhoneValid(phoneInput.getText().toString()) || TextUtils.isEmpty(codeInput.getText().toString())){
            nextButton.setEnabled(false);
        }else{
            nextButton.setEnabled(true);
        }
    }
}
