/*
 * Lets the cashier choose how to settle a table's bill and, for scanned payments, sends the
 * checkout to the server. initView resolves the table from the id extra, hides the body and loads
 * the checkout detail. Once it arrives, the due amount fills the price field, which the cashier
 * may lower for a partial payment. Alipay or WeChat opens the scanner, and onActivityResult passes
 * the scanned code to checkout, which re-validates the amount and posts it. A full payment
 * broadcasts a table event and opens the completion screen; a partial one refreshes the due amount
 * and shows a dialog.
 */
package com.solririo.erp.employee.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.OrderCheckoutResult;
import com.solririo.erp.employee.api.service.OrderApi;
import com.solririo.erp.employee.dialog.HintDialog;
import com.solririo.erp.employee.event.TableCheckoutEvent;
import com.solririo.erp.employee.models.OrderCheckoutDetailRM;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.KeyboardUtil;
import com.solririo.module.base.util.MoneyFormat;
import com.zbar.lib.ScanCodeActivity;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;

/**
 * 收银
 */

public class CashierWayActivity extends BaseActivity2 {

    /**
     * Amount field: isAmountValid checks its text, and checkout parses it as the sum to charge.
     */
    private EditText priceInput;

    /**
     * Table looked up in FloorManager by initView; its id, and its area id for checkout, go into
     * each request.
     */
    private TableItem table;

    /**
     * Latest server detail. Its payment is the upper bound for the entered amount, and it is
     * replaced after each successful checkout.
     */
    private OrderCheckoutDetailRM checkoutDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_way);
    }

    @Override
    protected void initView() {
        setTitleText("选择收银方式");
        setTitleRight("", R.drawable.ic_t_scan);

        // If the extra is absent the lookup uses 0. An unknown table closes the screen before any
        // view is wired or any request is made.
        int tableId = getIntent().getIntExtra("arg_table_id", 0);
        table = FloorManager.getInstance().findTableById(tableId);
        if (table == null) {
            finish();
            return;
        }

        ((TextView) rootView.findViewById(R.id.tv_table)).setText(table.getTableTitle());
        rootView.findViewById(R.id.ll_alipay).setOnClickListener(this);
        rootView.findViewById(R.id.ll_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.ll_union).setOnClickListener(this);
        rootView.findViewById(R.id.ll_member).setOnClickListener(this);

        priceInput = (EditText) rootView.findViewById(R.id.et_price);
        priceInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps at most two decimals when the point is not the first character. For example,
            // "12.345" has the point at index 2 and three digits after it, so delete(5, 6) removes
            // the "5", leaving "12.34". The deletion re-enters this watcher, which then finds two
            // digits and stops.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int pointIndex = text.indexOf(".");
                if (pointIndex > 0 && (text.length() - pointIndex - 1) > 2)
                // 如果.后面输入的位数大于2，删除多余的字符串
                {
                    s.delete(pointIndex + 3, pointIndex + 4);
                }
            }
        });
        rootView.setOnClickListener(this);
        // The body stays hidden until the detail request succeeds, so the payment options are not
        // shown before checkoutDetail is set.
        setBodyVisible(false);
        loadCheckoutDetail();
    }

    @Override
    public void onRetry() {
        // Retry repeats the same detail request used on first load.
        loadCheckoutDetail();
    }

    private void loadCheckoutDetail() {
        // Loading is cleared in the callback before the status is handled, whether or not the
        // result is OK.
        setLoading(true);
        OrderApi.orderCheckoutDetail(this, table.getId(), new ResultCallback<OrderCheckoutResult>() {
            @Override
            public void onResult(OrderCheckoutResult result, int requestId) {
                setLoading(false);
                handleState(result.getStatus());
                if (result.isOK()) {
                    setBodyVisible(true);
                    showCheckoutDetail(result.getData());
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    private void showCheckoutDetail(OrderCheckoutDetailRM checkoutDetail) {
        // Stores the detail for the amount check. The field is pre-filled with the full amount
        // due, so paying without edits covers the whole remaining bill.
        this.checkoutDetail = checkoutDetail;
        ((TextView) rootView.findViewById(R.id.tv_price)).setText(MoneyFormat.format(checkoutDetail.getPayment()) + "元");

        // This runs again after every successful checkout. setOnClickListener and
        // setOnEditorActionListener replace the listeners set on earlier calls rather than adding
        // more.
        priceInput = (EditText) rootView.findViewById(R.id.et_price);
        priceInput.setText(MoneyFormat.format(checkoutDetail.getPayment()));
        priceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-setting the same text before selectAll makes a tap select the whole amount,
                // ready to be typed over.
                priceInput.setText(priceInput.getText().toString());
                priceInput.selectAll();
            }
        });

        priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // Only the Go action hides the keyboard and is consumed. Returning false for any
                // other action leaves it to the default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        KeyboardUtil.hideKeyboard(CashierWayActivity.this);
                        handle = true;
                        break;
                }

                return handle;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // 116: Alipay, 115: WeChat; 1793: scan request code
        switch (v.getId()) {
            case R.id.ll_alipay:
                // The amount is checked first, so the scanner opens only for a positive amount no
                // larger than the due payment. The pay type is passed to the scanner, and
                // onActivityResult reads a type from the returned intent.
                if (isAmountValid()) {
                    ScanCodeActivity.launch(CashierWayActivity.this, 116, 1793);
                }
                break;
            case R.id.ll_wechat:
                if (isAmountValid()) {
                    ScanCodeActivity.launch(CashierWayActivity.this, 115, 1793);
                }
                break;
            // Bank-card and member-card options skip the amount check and open their own screens
            // without a request code.
            case R.id.ll_union:
                CashierPOSActivity.launch(CashierWayActivity.this);
                break;
            case R.id.ll_member:
                CashierMemberActivity.launch(CashierWayActivity.this);
                break;
        }
    }

    @Override
    protected void onTitleRightClick() {
        // Unlike the payment buttons, no pay type or request code is passed here.
        ScanCodeActivity.launchWithoutResult(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data and request code 1793 leads to checkout. Cancelled scans and
        // other request codes do nothing.
        if (resultCode == RESULT_OK) {
            if (data == null) return;
            switch (requestCode) {
                case 1793:
                    String payCode = data.getStringExtra("arg_code");
                    int type = data.getIntExtra("arg_type", 0);
                    checkout(payCode, type);
                    break;
            }

        }
    }

    /**
     * Returns true only for a positive amount not above checkoutDetail's payment. For example,
     * with 50.00 due, "0" and "60" are rejected and "30.5" passes. Text BigDecimal cannot parse,
     * including an empty field, gets the same prompt as zero.
     */
    private boolean isAmountValid() {
        boolean result = false;
        try{
            String amountValue = priceInput.getText().toString().trim();
            BigDecimal payAmount = new BigDecimal(amountValue);
            if(payAmount.compareTo(BigDecimal.ZERO)<=0){
                showToast("请输入支付金额");
            }else if(payAmount.compareTo(checkoutDetail.getPayment())>0){
                showToast("支付金额不能大于应付金额");
            }else {
                result = true;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            showToast("请输入支付金额");
        }

        return result;
    }

    private void checkout(String code, final int type) {
        // Validation is repeated because the field may have changed while the scanner was open.
        // The value is then parsed as a float for the request.
        if(!isAmountValid()) return;
        float payValue = Float.parseFloat(priceInput.getText().toString().trim());
        setLoading(true);
        OrderApi.orderCheckout(CashierWayActivity.this, table.getId(), table.getAreaId(), code, payValue, type, new ResultCallback<OrderCheckoutResult>() {
            @Override
            public void onResult(OrderCheckoutResult result, int requestId) {
                showToast(result.getMsg());
                setLoading(false);
                if (result.isOK()) {
                    // RESULT_OK is set on any successful checkout, partial or full, before
                    // deciding whether this screen closes.
                    setResult(RESULT_OK);
                    showCheckoutDetail(result.getData());
                    // When fully paid, other listeners are told through EventBus that the table is
                    // checked out. The completion screen gets the table id, order code and total,
                    // and this screen closes.
                    if(result.getData().isPayOver()) {
                        EventBus.getDefault().post(new TableCheckoutEvent(table.getId(), true));
                        CashierCompleteActivity.launch(CashierWayActivity.this, table.getId(), result.getData().getCode(), result.getData().getTotalAmount().doubleValue());
                        finish();
                    }else{
                        // Otherwise the remaining due is shown. One listener only closes the
                        // dialog, leaving the cashier here to pay again; the other closes it and
                        // finishes this screen.
                        String msg = "还有" + MoneyFormat.format(result.getData().getPayment()) + "元未结清，是否继续支付？";
                        HintDialog.createHint(CashierWayActivity.this, msg, "", "取消", "继续支付", new HintDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialog, View btn) {
                                dialog.dismiss();
                            }
                        }, new HintDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialog, View btn) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    /**
     * The caller passes the table id that initView looks up in FloorManager.
     */
    public static void launch(Context context, int tableId) {
        Intent intent = new Intent(context, CashierWayActivity.class);
        intent.putExtra("arg_table_id", tableId);
        context.startActivity(intent);
    }
}
