/*
 * Shows a server-supplied image captcha in a small untitled window and, once the user gets past
 * it, reports to the caller that a verification SMS was requested. The caller launches it through
 * start() with startActivityForResult, passing the phone number, a positive request type and the
 * first image bytes. Confirming sends the typed code with getSMSCode, while tapping the image
 * calls getSMSCode with an empty code. Either success sets RESULT_OK with arg_type and arg_code
 * and closes the popup, and failures clear the input and show any new image the server returned.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.ImageCodeResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.basic.BaseActivity;
import com.solririo.module.base.util.NetworkUtils;

/**
 * <pre>
 *     desc   : 图形验证码弹出
 * </pre>
 */
public class ImageCodePopupActivity extends BaseActivity
{
    private EditText codeInput;
    private ImageView codeImage;
    private String phone;
    private int type;
    /**
     * Guards only resendCode, so repeated taps on the image don't start overlapping requests;
     * submitCode uses setLoading instead and is not blocked by this flag.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_imagecode);
        Window window = getWindow();
        // Wrapping both dimensions makes the window only as large as the dialog layout needs
        // instead of filling the screen.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);   //宽高
    }

    @Override
    protected void initData()
    {
        codeInput=(EditText) bodyView.findViewById(R.id.et_code);
        codeImage=(ImageView) bodyView.findViewById(R.id.iv_code);
        bodyView.findViewById(R.id.btn_ok).setOnClickListener(this);
        bodyView.findViewById(R.id.iv_close).setOnClickListener(this);
        codeImage.setOnClickListener(this);

        phone = getIntent().getStringExtra("arg_phone_num");
        type = getIntent().getIntExtra("arg_type", 0);
        // Both values are sent with every getSMSCode call and echoed back in the result, so
        // without them there is nothing to request and the popup closes at once.
        if(TextUtils.isEmpty(phone) || type<=0){
            finish();
        }else {
            // showImage ignores a null or empty array, so a missing arg_data leaves the image view
            // as laid out.
            showImage(getIntent().getByteArrayExtra("arg_data"));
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
                submitCode();
                break;
            case R.id.iv_code:
                resendCode();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Applies the zoom transition to every call to finish in this class, including both
        // success paths and the close button.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * 确认输入的图形验证码，重新请求短信验证码
     */
    private void submitCode(){
        // Trimmed, so a code made only of spaces counts as empty and never reaches the server.
        final String code=codeInput.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            showToast(getResources().getString(R.string.err_image_code));
        }else{
            setLoading(true);
            LoginApi.getSMSCode(this, phone,type,code, new ResultCallback<ImageCodeResult>() {
                @Override
                public void onResult(ImageCodeResult result, int errorType) {
                    setLoading(false);
                    if(result.isOK()){
                        Intent data=new Intent();
                        // The caller reads these in onActivityResult; LoginResetPwdActivity, for
                        // example, starts its countdown on RESULT_OK for request code 259, and
                        // arg_code carries the accepted captcha text.
                        data.putExtra("arg_type", type);
                        data.putExtra("arg_code", code);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }else {
                        // The rejected text is cleared and the image replaced, from the response
                        // when it carries one, otherwise through resendCode; the server message is
                        // shown in both cases.
                        codeInput.setText("");
                        if(result.getData()!=null){
                            showImage(result.getData());
                        }else{
                            resendCode();
                        }
                        showToast(result.getMsg());
                    }
                }
            });
        }
    }

    /**重新请求短信验证码*/
    private void resendCode(){
        // Skips the call while a previous refresh is still pending; the flag is cleared in the
        // callback whatever the outcome.
        if(!loading) {
            loading=true;
            // With an empty code, a successful response still closes the popup with RESULT_OK,
            // just like a confirmed code, but with an empty arg_code.
            LoginApi.getSMSCode(this, phone, type,"", new ResultCallback<ImageCodeResult>() {
                @Override
                public void onResult(ImageCodeResult result, int errorType) {
                    loading=false;
                    if(result.isOK()){
                        Intent data=new Intent();
                        data.putExtra("arg_type", type);
                        data.putExtra("arg_code", "");
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }else {
                        codeInput.setText("");
                        // Unlike submitCode, no toast is shown and no further request is made when
                        // the response carries no image.
                        if(result.getData()!=null){
                            showImage(result.getData());
                        }
                    }
                }
            });
        }
    }

    /**图形验证码显示*/
    private void showImage(byte[] bytes){
        // Null or empty data leaves the current picture in place.
        if(bytes==null || bytes.length<=0){
            return;
        }
        // Decoded with default BitmapFactory options and set directly on the captcha view.
        Bitmap bitmap= NetworkUtils.decodeBitmap(bytes,new BitmapFactory.Options());
        codeImage.setImageBitmap(bitmap);
    }

    /**
     * requestCode is chosen by the caller and comes back in its onActivityResult; imageCode is the
     * first captcha picture shown.
     */
    public static void start(Activity context, String mobileNum, int type, byte[] imageCode, int requestCode){
        Intent it=new Intent(context, ImageCodePopupActivity.class);
        it.putExtra("arg_phone_num",mobileNum);
        it.putExtra("arg_type",type);
        it.putExtra("arg_data",imageCode);
        context.startActivityForResult(it, requestCode);
    }
}
