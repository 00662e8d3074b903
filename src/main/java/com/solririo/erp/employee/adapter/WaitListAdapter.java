/*
 * Renders waiting-queue entries and wires each card's action buttons to WaitApi calls. The
 * isAbolish value picks which action panel is visible and which text colours apply. The call and
 * modify actions turn on the activity's loading state, show the returned message and, on success,
 * ask the activity to refresh the list. Assign and dinner both open the table picker for the
 * entry's id. The adapter keeps the hosting WaitListActivity because those callbacks call back
 * into it.
 */
package com.solririo.erp.employee.adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.View;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.activity.TableListActivity;
import com.solririo.erp.employee.activity.WaitListActivity;
import com.solririo.erp.employee.api.result.CommResult;
import com.solririo.erp.employee.api.service.WaitApi;
import com.solririo.erp.employee.models.WaitQueueListRM;
import com.solririo.erp.employee.net.ResultCallback;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.basic.adapter.ItemViewHolder;

public class WaitListAdapter extends BaseCallbacks<WaitQueueListRM.WaitQueue> {
    private WaitListActivity activity;

    public WaitListAdapter(WaitListActivity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.item_wait_list;
    }

    @Override
    public void convert(final ItemViewHolder holder,final WaitQueueListRM.WaitQueue waitQueue,int position) {
        holder.setText(R.id.tv_wait_code,waitQueue.getFullQueueName());
        holder.setText(R.id.tv_persons,waitQueue.getExpectPerson()+"人");
        holder.setText(R.id.tv_queue_type,waitQueue.getName());

        // isAbolish drives the card: 0 and 3 mean waiting, 1 means passed and 2 means seated. Any
        // other value leaves every panel hidden and keeps the card and text colours from the
        // view's previous bind.
        int state = waitQueue.getIsAbolish();
        if(state == 0){
            holder.setText(R.id.tv_wait_time,"排队时间：" + waitQueue.getNowWaitTime() + "分钟");
        }else{
            holder.setText(R.id.tv_wait_time,"排队时间：" + waitQueue.getNowWaitTime() + "分钟");
        }

        // The panels are reset before the switch, so a recycled view from another state starts
        // with none shown.
        holder.setVisible(R.id.ll_waiting,false);
        holder.setVisible(R.id.ll_expire,false);
        holder.setVisible(R.id.tv_dinning,false);

        CardView cardView = (CardView)holder.getItemView();
        switch (state){
            case 0:
            case 3:
                holder.setText(R.id.tv_wait_state,"排队中");
                cardView.setCardBackgroundColor(Color.WHITE);
                holder.setVisible(R.id.ll_waiting,true);
                setStateColors(holder,3);
                break;
            case 1:
                holder.setText(R.id.tv_wait_state,"已过号");
                cardView.setCardBackgroundColor(Color.WHITE);
                holder.setVisible(R.id.ll_expire,true);
                setStateColors(holder,1);
                break;
            case 2:
                holder.setText(R.id.tv_wait_state,"已就餐");
                cardView.setCardBackgroundColor(0x0D000000);
                holder.setVisible(R.id.tv_dinning,true);
                // An area name A with table number 5 reads 已分配到A-5桌.
                holder.setText(R.id.tv_dinning,"已分配到" + waitQueue.getAreaName() + "-" + waitQueue.getTableNum() + "桌");
                setStateColors(holder,2);
                break;
        }

        // Listeners are reassigned on every bind and capture this item's waitQueue, so a recycled
        // view acts on the entry it now shows. Restart sends state 0 to modifyQueue and pass sends
        // state 1.
        holder.setOnClickListener(R.id.ll_restart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyQueue(waitQueue,0);
            }
        });

        holder.setOnClickListener(R.id.ll_assign, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTableList(waitQueue);
            }
        });

        holder.setOnClickListener(R.id.ll_call, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCustomer(waitQueue);
            }
        });

        holder.setOnClickListener(R.id.ll_pass, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyQueue(waitQueue,1);
            }
        });

        holder.setOnClickListener(R.id.ll_dinner, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTableList(waitQueue);
            }
        });


    }

    /**
     * State 1 gets grey for both the state label and the queue code. Any other value, as sent for
     * the waiting and seated cases, gets a blue label and a red code.
     */
    public void setStateColors(ItemViewHolder holder,int state){
        if(state == 1){
            holder.setTextColor(R.id.tv_wait_state,0xFF4D4D4D);
            holder.setTextColor(R.id.tv_wait_code,0xFF4D4D4D);
        }else{
            holder.setTextColor(R.id.tv_wait_state,0xFF33B0F1);
            holder.setTextColor(R.id.tv_wait_code,0xFFFC3535);
        }
    }



    /**
     * 叫号
     */
    private void callCustomer(WaitQueueListRM.WaitQueue waitQueue) {
        // Loading is switched on before the request and off in the callback whatever the result.
        // The message is always shown, and the list is refreshed only when isOK holds.
        activity.setLoading(true);
        WaitApi.waitQueueCall(getContext(), waitQueue.getId(), new ResultCallback<CommResult>() {
            @Override
            public void onResult(CommResult result, int statusCode) {
                activity.setLoading(false);
                activity.showMessage(result.getMsg());
                if(result.isOK()){
                    activity.refreshWaitList(true,false);
                }
            }
        });
    }

    /**
     * 再排一次/过号
     */
    private void modifyQueue(WaitQueueListRM.WaitQueue waitQueue,int state) {
        // Follows the same loading, message and refresh steps as callCustomer, sending the given
        // state for the entry's id.
        activity.setLoading(true);
        WaitApi.waitQueueModify(getContext(), waitQueue.getId(), state, new ResultCallback<CommResult>() {
            @Override
            public void onResult(CommResult result, int statusCode) {
                activity.setLoading(false);
                activity.showMessage(result.getMsg());
                if(result.isOK()){
                    activity.refreshWaitList(true,false);
                }
            }
        });
    }

    /**
     * 选择桌子
     */
    private void openTableList(WaitQueueListRM.WaitQueue waitQueue) {
        // Unlike the other actions, this makes no request and sets no loading state; it passes the
        // queue id and 770 to TableListActivity.startForQueue.
        TableListActivity.startForQueue(activity,waitQueue.getId(), 770);
    }
}
