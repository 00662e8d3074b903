/*
 * Shows reservations as cards with the guest's name and phone, the reserved time, the party size
 * and the first assigned table. When no table is assigned the card shows "未分配" in "大厅". Seated
 * reservations get a marker and a faint grey card. Tapping the phone number opens a confirm dialog
 * whose button dials that number.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.dialog.HintDialog;
import com.solririo.erp.employee.models.PrebookOrder;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.basic.adapter.RecyclerViewHolder;
import com.solririo.module.base.util.ListUtils;
import com.solririo.module.base.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrebookAdapter extends BaseCallbacks<PrebookOrder> {

    public PrebookAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_prebook_list;
    }

    @Override
    public void convert(RecyclerViewHolder holder, final PrebookOrder order, int position) {
        // getMember() must not be null for any order.
        holder.setText(R.id.tv_user_name, order.getMember().getUserName());
        holder.setText(R.id.tv_user_tel, order.getMember().getMobile());
        holder.setText(R.id.tv_prebook_time, formatTime(order.getScheduleTime()));
        holder.setText(R.id.tv_user_nums, order.getPersons() + "人");
        // Only the first table is shown, even when several are assigned.
        if (ListUtils.isEmpty(order.getTables())) {
            holder.setText(R.id.tv_table_name, "未分配");
            holder.setText(R.id.tv_table_area, "大厅");
        } else {
            holder.setText(R.id.tv_table_name, order.getTables().get(0).getTableId() + "桌");
            holder.setText(R.id.tv_table_area, order.getTables().get(0).getAreaName());
        }
        // The row's root view must be a CardView for this cast to work.
        CardView cardView = (CardView) holder.getRootView();
        // 0x0D000000 is black at alpha 0x0D, about 5% opacity, which gives seated cards a faint
        // grey tint.
        if (order.getIsSit() > 0) {
            holder.setVisible(R.id.iv_sitedown, true);
            cardView.setCardBackgroundColor(0x0D000000);
        } else {
            holder.setVisible(R.id.iv_sitedown, false);
            cardView.setCardBackgroundColor(Color.WHITE);
        }
        // The listener is set on every bind so that a recycled row dials the number of the order
        // it currently shows.
        holder.setOnClickListener(R.id.tv_user_tel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tel = order.getMember().getMobile();
                // A null or empty number makes the tap do nothing.
                if (!TextUtils.isEmpty(tel)) {
                    HintDialog.createHint(getContext(), order.getMember().getMobile(), "", new HintDialog.ButtonListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, View view) {
                            dialog.dismiss();
                            NetworkUtils.dial(getContext(), order.getMember().getMobile());
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Shows only hours and minutes in the device's default time zone and drops the date; for
     * example, an evening time shows as "18:30".
     */
    private String formatTime(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(timestamp));
    }

}
