/*
 * Binds the sub-dishes of a set dish: name, optional spec, count and a single status label in
 * tv_text1. The label follows the same bill-state rules as the outer bill row, so
 * setItemsWithState must receive the parent's state. These rows show no price and no type label.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.models.OrderFoodsRM.BillGroupFood;
import com.solririo.module.base.basic.BaseListAdapter;
import com.solririo.module.base.basic.adapter.ViewHolder;

import java.util.List;

public class BillGroupFoodAdapter extends BaseListAdapter<BillGroupFood> {

    /**
     * Defaults to 0 until setItemsWithState runs, so rows bound before then show "未确认".
     */
    private int billState;

    public BillGroupFoodAdapter(Context context) {
        super(context, R.layout.item_table_bill_group_food);
    }

    @Override
    public void convert(ViewHolder holder, BillGroupFood item, int position) {
        holder.setText(R.id.tv_name, item.getFoodName());
        if (item.getNorm() == null) {
            holder.setVisibility(R.id.tv_norms, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_norms, View.VISIBLE);
            holder.setText(R.id.tv_norms, item.getNorm().getNormsName());
        }

        // 菜品数量
        holder.setText(R.id.tv_num, "x" + item.getCount());

        // 是否显示出单前菜品状态
        if (!bindUnconfirmedState(holder)) {
            // 与出单相关的标签
            bindServedLabel((TextView) holder.getView(R.id.tv_text1), item);
        }
    }

    /**
     * 是否标记为等待确认的菜品
     */
    private boolean bindUnconfirmedState(ViewHolder holder) {
        // Only state 1 returns false and lets the serve label through. State 0 shows "未确认", and
        // any other state hides the label as INVISIBLE, which keeps its space.
        boolean isBinded = false;
        switch (billState) {
            case 0:
                isBinded = true;
                TextView tv_text1 = (TextView) holder.getView(R.id.tv_text1);
                tv_text1.setText("未确认");
                tv_text1.setBackgroundResource(R.drawable.shape_corner_bill_food_state_unconfirmed);
                tv_text1.setVisibility(View.VISIBLE);
                break;
            case 1:
                isBinded = false;
                break;
            default:
                isBinded = true;
                holder.setVisibility(R.id.tv_text1, View.INVISIBLE);
                break;
        }
        return isBinded;
    }

    /**
     * 绑定与出单相关的标签
     */
    private boolean bindServedLabel(TextView tv_text1, BillGroupFood item) {
        // A null foodState, or any value other than 1, sets the label to GONE; 1 shows "已上".
        boolean isBinded = true;
        if (item.getFoodState() == null) {
            isBinded = false;
            tv_text1.setVisibility(View.GONE);
        } else {
            switch (item.getFoodState()) {
                case 1:
                    isBinded = true;
                    tv_text1.setText("已上");
                    tv_text1.setBackgroundResource(R.drawable.shape_corner_bill_food_state_served);
                    break;
                default:
                    isBinded = false;
                    break;
            }
            tv_text1.setVisibility(isBinded ? View.VISIBLE : View.GONE);
        }
        return isBinded;
    }

    /**
     * Stores the state before the data so rows bound from the new data use it.
     */
    public void setItemsWithState(List<BillGroupFood> items, int billState) {
        this.billState = billState;
        setData(items);
    }

}
