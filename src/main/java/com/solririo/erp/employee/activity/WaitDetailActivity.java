/*
 * Shows one wait-queue entry, identified by the "arg_queue_id" extra, and lets staff act on it.
 * initView closes the screen at once if the id is missing or not positive, or if the wait-queue
 * auth view is hidden. Otherwise it loads the detail through WaitApi, and bindDetail fills the
 * texts and action rows from the stored result. Restart and pass call modifyQueue with 0 or 1 and
 * then reload. Call only reports its result, and assign or dinner opens TableListActivity with
 * request code 1025. Every successful action sets RESULT_OK for an opener that used start with a
 * request code, and a confirmed table choice also closes this screen.
 */
package com.solririo.erp.employee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.result.WaitQueueDetailResult;
import com.solririo.erp.employee.api.service.WaitApi;
import com.solririo.erp.employee.session.AuthVisibility;
import com.solririo.module.base.basic.BaseActivity2;
import com.solririo.erp.employee.net.ResultCallback;

import java.text.SimpleDateFormat;

/**
 * 等位详情页
 */
public class WaitDetailActivity extends BaseActivity2 {

    /**
     * Set once in initView; every API call here uses it and runs only when it is positive.
     */
    private int queueId;
    /**
     * Whole response is kept because the binding reads both top-level fields (getName,
     * getWaitTime) and the nested getData record.
     */
    private WaitQueueDetailResult queueDetail;
    private ImageView stateImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_detail);
    }

    @Override
    protected void initView() {
        setTitleText("排队详情");
        // Defaults to 0 when the extra is absent, which takes the finish branch below.
        queueId = getIntent().getIntExtra("arg_queue_id", 0);
        if (queueId <= 0) {
            finish();
        } else if (!AuthVisibility.getInstance().isVisibleFor(R.id.main_ll_wait_auth)) {
            showToast("没有排队操作功能");
            finish();
        } else {
            loadDetail();
        }
    }

    private void loadDetail() {
        // Body stays hidden until a successful response, so a failed load leaves only the toast
        // and onRetry.
        setBodyVisible(false);
        setLoading(true);
        WaitApi.waitQueueDetail(this, queueId, new ResultCallback<WaitQueueDetailResult>() {
            @Override
            public void onResult(WaitQueueDetailResult result, int id) {
                setLoading(false);
                handleStatus(result.getStatus());
                if (result.isOK()) {
                    // Stored before bindDetail because bindDetail and refreshStateView read the
                    // field, not a parameter.
                    queueDetail = result;
                    bindDetail();
                    setBodyVisible(true);
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    private void refreshStateView() {
        // Both action panels are hidden first so that only the one for the current state shows;
        // state 2 leaves both hidden.
        bodyView.findViewById(R.id.ll_waiting).setVisibility(View.INVISIBLE);
        bodyView.findViewById(R.id.ll_expire).setVisibility(View.INVISIBLE);
        TextView stateText = (TextView) bodyView.findViewById(R.id.tv_wait_state);
        // isAbolish codes: 0 and 3 both show "排号中" with the waiting actions, 1 shows "已过号" with
        // the expired actions, 2 shows "已分配" with none. Any other value leaves the label as laid
        // out.
        switch (queueDetail.getData().getIsAbolish()) {
            case 0:
                stateText.setText("排号中");
                bodyView.findViewById(R.id.ll_waiting).setVisibility(View.VISIBLE);
                break;
            case 1:
                stateText.setText("已过号");
                bodyView.findViewById(R.id.ll_expire).setVisibility(View.VISIBLE);
                break;
            case 2:
                stateText.setText("已分配");
                break;
            case 3:
                stateText.setText("排号中");
                bodyView.findViewById(R.id.ll_waiting).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void bindDetail() {
        if (queueDetail == null) {
            setBodyVisible(false);
            return;
        }
        stateImage = (ImageView) bodyView.findViewById(R.id.iv_state);
        // Hidden on every bind and never shown by the code here.
        stateImage.setVisibility(View.INVISIBLE);
        ((TextView) bodyView.findViewById(R.id.tv_table_name)).setText(queueDetail.getData().getFullQueueName());
        ((TextView) bodyView.findViewById(R.id.tv_queue_type)).setText(queueDetail.getName());

        TextView waitTimeView = (TextView) bodyView.findViewById(R.id.tv_wait_time);
        // Hidden for state 1. Otherwise, for example, waitNum 3 and waitTime 20 give
        // "还需等待3桌，预估还需20分钟", and a waitTime of 0 or less shows "即将就餐".
        if (queueDetail.getData().getIsAbolish() == 1) {
            waitTimeView.setVisibility(View.GONE);
        } else {
            waitTimeView.setVisibility(View.VISIBLE);
            if (queueDetail.getWaitTime() > 0) {
                waitTimeView.setText("还需等待" + queueDetail.getData().getWaitNum() + "桌，预估还需" + queueDetail.getWaitTime() + "分钟");
            } else {
                waitTimeView.setText("即将就餐");
            }
        }

        // Produces text like "排号时间：18:30(已等待12分钟)" from the creation time and the minutes waited
        // so far.
        TextView startTimeView = (TextView) bodyView.findViewById(R.id.tv_wait_start_time);
        if (queueDetail.getData().getIsAbolish() == 0) {
            startTimeView.setText("排号时间：" + formatTime(queueDetail.getData().getCreateTime()) + "(已等待" + queueDetail.getData().getNowWaitTime() + "分钟)");
        } else {
            startTimeView.setText("排号时间：" + formatTime(queueDetail.getData().getCreateTime()) + "(已等待" + queueDetail.getData().getNowWaitTime() + "分钟)");
        }
        ((TextView) bodyView.findViewById(R.id.tv_persons)).setText("就餐人数：" + queueDetail.getData().getExpectPerson() + "人");
        LinearLayout contactLayout = (LinearLayout) bodyView.findViewById(R.id.ll_contact_info);

        // Contact row shows the member's name and phone; with no member the whole contact block is
        // hidden.
        if (queueDetail.getData().getMember() != null) {
            ((TextView) bodyView.findViewById(R.id.tv_order_user)).setText("联系人：" + queueDetail.getData().getMember().getRealName());
            ((TextView) bodyView.findViewById(R.id.tv_order_tel)).setText(queueDetail.getData().getMember().getMobile());
        } else {
            contactLayout.setVisibility(View.GONE);
        }

        // State label and panels are set after the detail fields, using the same queueDetail.
        refreshStateView();

        // Listeners are attached only once a detail is bound, so the action rows do nothing before
        // the first successful load.
        bodyView.findViewById(R.id.ll_restart).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_assign).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_call).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_pass).setOnClickListener(this);
        bodyView.findViewById(R.id.ll_dinner).setOnClickListener(this);
    }

    @Override
    public void onRetry() {
        loadDetail();
    }

    private void callQueue() {
        setLoading(true);
        WaitApi.waitQueueCall(this, queueId, new ResultCallback<CommResult>() {
            @Override
            public void onResult(CommResult result, int id) {
                setLoading(false);
                showToast(result.getMsg());
                if (result.isOK()) {
                    // A successful call marks the result but does not reload, because the queue
                    // state shown is left as is.
                    setResult(RESULT_OK);
                }
            }
        });
    }

    private void modifyQueue(int abolish) {
        setLoading(true);
        WaitApi.waitQueueModify(this, queueId, abolish, new ResultCallback<CommResult>() {
            @Override
            public void onResult(CommResult result, int id) {
                setLoading(false);
                showToast(result.getMsg());
                if (result.isOK()) {
                    setResult(RESULT_OK);
                    // Reloads so the state label and action panels reflect the new isAbolish
                    // value.
                    loadDetail();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_restart:
                modifyQueue(0);
                break;
            case R.id.ll_assign:
            case R.id.ll_dinner:
                // Request code 1025 is matched in onActivityResult to close this screen after a
                // table is chosen.
                TableListActivity.startForQueue(this, queueId, 1025);
                break;
            case R.id.ll_call:
                callQueue();
                break;
            case R.id.ll_pass:
                modifyQueue(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1025 passes RESULT_OK back to the opener and closes this
        // screen.
        if (resultCode == RESULT_OK && requestCode == 1025) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public static void start(Activity activity, int queueId, int reqCode) {
        Intent intent = new Intent(activity, WaitDetailActivity.class);
        intent.putExtra("arg_queue_id", queueId);
        // A request code of 0 or less starts without a result, so the opener is not told about any
        // actions.
        if (reqCode <= 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, reqCode);
        }
    }

    private String formatTime(long time) {
        // DateFormat.format treats a Long as epoch milliseconds and formats it in the device's
        // default time zone as hours and minutes only, dropping the date.
        return new SimpleDateFormat("HH:mm").format(Long.valueOf(time));
    }
}
