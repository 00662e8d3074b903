/*
 * A plain stand-in for the camera QR/barcode scanner: no camera here, the code is typed into a
 * text field (built in code, no layout resource) and confirmed with the OK button.
 *
 * launch(activity, payType, requestCode): the typed code goes back to the caller as RESULT_OK with
 * "arg_code" (String) and "arg_type" (the payType given).
 *
 * launchWithoutResult(activity), or a plain start without extras: the typed code is handed to the
 * app's own flows by its form:
 *  - digits only (e.g. "605", up to 9 digits) = a queue ticket, the number being its queue id:
 *    WaitApi.waitQueueScan, then that ticket's WaitDetailActivity;
 *  - any other code (e.g. "YD20481736") = a booking's consume code: PrebookApi.prebookOrderConfirm
 *    without a table; on OK the booking sits at its table and PrebookSuccActivity opens; when the
 *    answer names the booking with a state (1 = its table is taken, 2 = it has no table),
 *    PrebookDetailActivity opens with that state and the code, to assign a table and confirm again;
 *  - another failure: a toast, and the field stays for another try.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solririo.erp.employee.activity.PrebookDetailActivity;
import com.solririo.erp.employee.activity.PrebookSuccActivity;
import com.solririo.erp.employee.activity.WaitDetailActivity;
import com.solririo.erp.employee.api.result.OrderConfirmResult;
import com.solririo.erp.employee.api.result.WaitQueueDetailResult;
import com.solririo.erp.employee.api.service.PrebookApi;
import com.solririo.erp.employee.api.service.WaitApi;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FloorManager;

import java.util.regex.Pattern;

public class ScanCodeActivity extends Activity implements View.OnClickListener {

    private static final Pattern QUEUE_ID = Pattern.compile("\\d{1,9}");

    private EditText codeEdit;

    public static void launch(Activity activity, int payType, int requestCode) {
        Intent intent = new Intent(activity, ScanCodeActivity.class);
        intent.putExtra("arg_type", payType);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchWithoutResult(Activity activity) {
        activity.startActivity(new Intent(activity, ScanCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        codeEdit = new EditText(this);
        codeEdit.setHint("输入条码/二维码内容");
        codeEdit.setSingleLine(true);
        layout.addView(codeEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button okButton = new Button(this);
        okButton.setText("确定");
        okButton.setOnClickListener(this);
        layout.addView(okButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入条码", Toast.LENGTH_SHORT).show();
        } else if (getIntent().hasExtra("arg_type")) {
            Intent data = new Intent();
            data.putExtra("arg_code", code);
            data.putExtra("arg_type", getIntent().getIntExtra("arg_type", 0));
            setResult(RESULT_OK, data);
            finish();
        } else if (QUEUE_ID.matcher(code).matches()) {
            scanQueue(Integer.parseInt(code));
        } else {
            confirmConsumeCode(code);
        }
    }

    private void confirmConsumeCode(final String consumeCode) {
        PrebookApi.prebookOrderConfirm(this, consumeCode, 0, new ResultCallback<OrderConfirmResult>() {
            @Override
            public void onResult(OrderConfirmResult result, int requestCode) {
                if (result.isOK()) {
                    FloorManager.getInstance().updateTable(result.getData());
                    startActivity(new Intent(ScanCodeActivity.this, PrebookSuccActivity.class));
                    finish();
                } else if (result.getState() > 0 && result.getOrderId() > 0) {
                    PrebookDetailActivity.start(ScanCodeActivity.this, result.getOrderId(), result.getState(), consumeCode);
                    finish();
                } else {
                    Toast.makeText(ScanCodeActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void scanQueue(final int queueId) {
        WaitApi.waitQueueScan(this, queueId, new ResultCallback<WaitQueueDetailResult>() {
            @Override
            public void onResult(WaitQueueDetailResult result, int requestCode) {
                if (result.isOK()) {
                    WaitDetailActivity.start(ScanCodeActivity.this, queueId, 0);
                    finish();
                } else {
                    Toast.makeText(ScanCodeActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
