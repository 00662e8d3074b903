/*
 * Shows one reservation order fetched by id and lets staff act on it: phone bookings get an
 * open-table action, online bookings get a verify or reassign-table action. initView reads
 * orderId, state and consumeCode from the launch extras and calls loadDetail. A successful
 * loadDetail stores the order and runs fillViews, which calls setupTableViews. Clicks go through
 * onClick to openTable or startTableOrScan. Results from the table list (request codes 1281 and
 * 1282) call loadDetail again, and 1281 also replaces state. isOnlinePay and the click paths read
 * the order field, which only a successful detail response sets.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.PrebookOrderDetailResult;
import com.solririo.erp.employee.api.result.TableDetailResult;
import com.solririo.erp.employee.api.service.PrebookApi;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.dialog.HintDialog;
import com.solririo.erp.employee.models.PrebookOrder;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.module.base.util.ListUtils;
import com.solririo.module.base.util.NetworkUtils;
import com.zbar.lib.ScanCodeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrebookDetailActivity extends BaseActivity2 {

    /**
     * Static launcher. orderId must be positive or initView closes the screen at once. State 0 is
     * the normal view, and a positive state turns an online order into the reassign-table flow.
     */
    public static void start(Activity activity, int orderId, int state, String consumeCode) {
        Intent intent = new Intent(activity, PrebookDetailActivity.class);
        intent.putExtra("arg_order_id", orderId);
        intent.putExtra("arg_state", state);
        intent.putExtra("arg_consume_code", consumeCode);
        activity.startActivity(intent);
    }

    /**
     * Last order returned by the detail request; it is null until a request succeeds and is
     * replaced on each reload.
     */
    private PrebookOrder order;
    private int orderId;
    private ImageView stateImage;
    private Button okButton;
    /**
     * Starts as the launch extra and is overwritten by the arg_state extra returned for request
     * 1281. On an online order, a non-zero value shows the failure title and a positive value
     * makes the button reassign tables.
     */
    private int state;
    /**
     * Passed to the table list when an online order with a positive state is reassigned.
     */
    private String consumeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prebook_detail);
    }

    @Override
    protected void initView() {
        setTitleText("预约详情");
        // A missing or non-positive id finishes the activity without any request; a launch without
        // arg_order_id reads the default 0.
        orderId = getIntent().getIntExtra("arg_order_id", 0);
        if (orderId <= 0) {
            finish();
        } else {
            state = getIntent().getIntExtra("arg_state", 0);
            consumeCode = getIntent().getStringExtra("arg_consume_code");
            loadDetail();
        }
    }

    private void loadDetail() {
        // Content stays hidden until fillViews shows it for a non-null order.
        showContent(false);
        showLoading(true);
        PrebookApi.prebookOrderDetail(this, orderId, new ResultCallback<PrebookOrderDetailResult>() {
            @Override
            public void onResult(PrebookOrderDetailResult result, int statusCode) {
                showLoading(false);
                // handleStatus runs before the OK check, so it sees both successful and failed
                // results.
                handleStatus(result.getStatus());
                if (result.isOK()) {
                    order = result.getData();
                    fillViews();
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    private void fillViews() {
        // An OK result carrying no data leaves the content hidden.
        if (order == null) {
            showContent(false);
        } else {
            setupTableViews();

            TextView textView = (TextView) rootView.findViewById(R.id.tv_prebook_time);
            // Date takes the schedule time as epoch milliseconds, and the pattern gives month,
            // day, hour and minute with no year.
            textView.setText("预约时间：" + new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(order.getScheduleTime())));
                    textView = (TextView) rootView.findViewById(R.id.tv_order_persons);
            textView.setText("预定人数：" + order.getPersons() + "人");
            textView = (TextView) rootView.findViewById(R.id.tv_order_way);
            // Phone bookings hide the order-time row; online bookings show it, filled with the
            // creation time.
            if (!isOnlinePay()) {
                textView.setText("预定方式：电话预定");
                rootView.findViewById(R.id.ll_order_time).setVisibility(View.GONE);
            } else {
                textView.setText("预定方式：线上预定");
                rootView.findViewById(R.id.ll_order_time).setVisibility(View.VISIBLE);
                textView = (TextView) rootView.findViewById(R.id.tv_order_time);
                textView.setText("下单时间：" + new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(order.getCreateTime())));
            }
            textView = (TextView) rootView.findViewById(R.id.tv_order_user);
            textView.setText("预定人：" + order.getMember().getUserName());
            textView = (TextView) rootView.findViewById(R.id.tv_order_tel);
            textView.setText(order.getMember().getMobile());
            // The phone text is clickable; onClick offers it for dialing.
            textView.setOnClickListener(this);

            showContent(true);
        }
    }

    private void setupTableViews() {
        // Views are looked up once and cached, because setupTableViews runs again on every reload.
        if (stateImage == null) {
            stateImage = (ImageView) rootView.findViewById(R.id.iv_state);
        }
        // Hidden by default; only the online failure branch below makes it visible.
        stateImage.setVisibility(View.INVISIBLE);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_table_name);
        if (ListUtils.isEmpty(order.getTables())) {
            textView.setText("未分配");
            textView = (TextView) rootView.findViewById(R.id.tv_table_state);
            textView.setText("未分配");
            textView = (TextView) rootView.findViewById(R.id.tv_table_area);
            textView.setText("没有分配桌号");
        } else {
            // Only the first table is shown. A label longer than 4 characters is cut to 3 plus an
            // ellipsis, so table 1234 gives the 5-character label 1234桌, which becomes 123....
            String tableName = order.getTables().get(0).getTableId() + "桌";
            textView.setText(tableName.length() > 4 ? tableName.substring(0, 3) + "..." : tableName);
            textView = (TextView) rootView.findViewById(R.id.tv_table_state);
            textView.setText("桌");
            textView = (TextView) rootView.findViewById(R.id.tv_table_area);
            // For an online order, any non-zero state shows the failure title and a red
            // table-taken message in place of the area name; otherwise the detail title is shown.
            if (state != 0 && isOnlinePay()) {
                setTitleText("核销失败");
                stateImage.setVisibility(View.VISIBLE);
                textView.setTextColor(getResources().getColor(R.color.font_e72c2f));
                textView.setText("该订单对应的桌位已被占用，请重新分配桌号");
            } else {
                setTitleText("预约详情");
                textView.setTextColor(getResources().getColor(R.color.font_4d4d4d));
                textView.setText(order.getTables().get(0).getAreaName());
            }
        }
        // The listener is attached only on the first call, so reloads never add it twice.
        if (okButton == null) {
            okButton = (Button) rootView.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(this);
        }
        // Phone bookings get the open-table label. Online bookings get the verify label, which a
        // positive state replaces with the reassign-table label.
        if (!isOnlinePay()) {
            okButton.setText("开台");
        } else {
            okButton.setText("核销订单");
            if (state > 0) {
                okButton.setText("重新分配桌台");
            }
        }
        // Orders already seated (isSit above 0) hide the button; this runs after the label is
        // chosen and overrides it.
        if (order.getIsSit() > 0) {
            okButton.setVisibility(View.GONE);
        }
    }

    // pay way 5 marks a booking made by phone
    private boolean isOnlinePay() {
        return order.getPayWay() != 5;
    }

    @Override
    public void reload() {
        loadDetail();
    }

    private void openTable() {
        // The first table's id, or 0 when no table is assigned.
        int tableId = ListUtils.isEmpty(order.getTables()) ? 0 : order.getTables().get(0).getId();
        // Only state 0 with an assigned table opens that table directly. Every other case goes
        // straight to the table list to pick one, under request code 1282.
        if (state == 0 && tableId > 0) {
            showLoading(true);
            TableApi.tableOpen(this, tableId, -1, orderId, 0, new ResultCallback<TableDetailResult>() {
                @Override
                public void onResult(TableDetailResult result, int statusCode) {
                    showLoading(false);
                    if (result.isOK()) {
                        showToast(result.getMsg());
                        // On success, the shared floor data gets the returned table before its
                        // detail screen opens, and RESULT_OK is set before this screen finishes.
                        FloorManager.getInstance().updateTable(result.getData());
                        TableDetailActivity.startDetail(PrebookDetailActivity.this, result.getData().getTableAlias());
                        setResult(RESULT_OK);
                        finish();
                    } else if (result.getStep() == 1) {
                        HintDialog.createHint(PrebookDetailActivity.this, "该桌已开台，是否重新分配桌号", "",
                                new HintDialog.ButtonListener() {
                                    @Override
                                    public void onButtonClick(DialogInterface dialogInterface, View view) {
                                        dialogInterface.dismiss();
                                        TableListActivity.startForOrder(PrebookDetailActivity.this, order.getId(), 1282);
                                    }
                                }, null);
                    } else {
                        showToast(result.getMsg());
                    }
                }
            });
        } else {
            TableListActivity.startForOrder(this, order.getId(), 1282);
        }
    }

    private void startTableOrScan() {
        // A positive state sends the consume code to the table list under request 1281. Otherwise
        // the scanner opens with no result expected back.
        if (state > 0) {
            TableListActivity.startForConsume(this, consumeCode, 1281);
        } else {
            ScanCodeActivity.launchWithoutResult(this);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_ok:
                // Online orders take the verify or reassign path, and phone orders take the
                // open-table path.
                if (isOnlinePay()) {
                    startTableOrScan();
                } else {
                    openTable();
                }
                break;
            case R.id.tv_order_tel:
                // Any exception raised while reading the member, such as from a null member, is
                // printed and ignored.
                try {
                    if (!TextUtils.isEmpty(order.getMember().getMobile())) {
                        // The number is shown in a confirmation dialog first; dialing happens only
                        // from its button.
                        HintDialog.createHint(this, order.getMember().getMobile(), "", new HintDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(DialogInterface dialogInterface, View view) {
                                dialogInterface.dismiss();
                                NetworkUtils.dial(PrebookDetailActivity.this, order.getMember().getMobile());
                            }
                        }, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results act, and both request codes refetch the order so the table data
        // is current.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1281:
                    if (intent != null) {
                        // For 1281, the returned state replaces the launch state, or stays
                        // unchanged when no intent comes back. A missing extra reads 0, which
                        // brings back the normal title and verify label on the next fill.
                        state = intent.getIntExtra("arg_state", 0);
                    }
                    loadDetail();
                    break;
                case 1282:
                    loadDetail();
                    break;
            }
        }
    }
}
