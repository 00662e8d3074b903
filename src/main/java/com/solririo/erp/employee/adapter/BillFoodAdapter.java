/*
 * Binds the dishes of one bill to list rows. Each row shows the name, an optional spec, the count
 * and a total price, then up to two status labels chosen from the bill state and the dish's type
 * and serve state. setItemsWithState stores the bill state before the data, so convert and
 * getItemViewType both read it. The state is also passed to a nested BillGroupFoodAdapter, which
 * lists the sub-dishes of a set dish inside the same row.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.models.OrderFoodsRM.BillFood;
import com.solririo.module.base.basic.BaseListAdapter;
import com.solririo.module.base.basic.adapter.ViewHolder;
import com.solririo.module.base.util.ListUtils;
import com.solririo.module.base.util.MoneyFormat;

import java.math.BigDecimal;
import java.util.List;

public class BillFoodAdapter extends BaseListAdapter<BillFood> {

    /**
     * Bill state: 0 marks every row unconfirmed, 1 lets per-dish labels show, and any other value
     * hides the labels.
     */
    private int billState;

    public BillFoodAdapter(Context context) {
        super(context, R.layout.item_table_bill_food);
    }

    @Override
    public int getViewTypeCount() {
        // Has to cover every value getItemViewType can return (0, 1 and 2), or recycled rows can
        // be handed to the wrong type.
        return 3;
    }

    /**
     * Groups rows so that recycled views come from rows of the same kind. Unconfirmed bills, set
     * dishes and type 100 all get 2, type 106 gets 0, and anything else gets 1. For example, in
     * state 1 a plain dish of type 106 gets 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (billState == 0) {
            return 2;
        }
        BillFood food = getItem(position);
        if (!ListUtils.isEmpty(food.getGroupFoods())) {
            return 2;
        } else {
            switch (food.getType()) {
                case 100:
                    return 2;
                case 106:
                    return 0;
                default:
                    return 1;
            }
        }
    }

    /**
     * Stores the state first so rows bound from the new data already use it; call this rather than
     * setData alone when the state changes.
     */
    public void setItemsWithState(List<BillFood> items, int billState) {
        this.billState = billState;
        setData(items);
    }

    @Override
    public void convert(ViewHolder holder, BillFood item, int position) {
        // getFood() is not null-checked, so every item must carry a food.
        holder.setText(R.id.tv_name, item.getFood().getFoodName());
        if (item.getFood().getNorm() == null) {
            holder.setVisibility(R.id.tv_norms, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_norms, View.VISIBLE);
            holder.setText(R.id.tv_norms, item.getFood().getNorm().getNormsName());
        }

        // 菜品数量
        holder.setText(R.id.tv_num, "x" + item.getCount());
        // 菜品价格
        holder.setText(R.id.tv_price, formatPrice(item));

        // 是否显示出单前菜品状态
        if (!bindUnconfirmedState(holder)) {
            // In state 1, slot one shows "已上" if the dish is served and the type label moves to
            // slot two; otherwise slot two is hidden and slot one takes the type label. For
            // example, a served type-100 dish shows "已上" and then "退菜".
            TextView tv_text1 = (TextView) holder.getView(R.id.tv_text1);
            if (bindServedLabel(tv_text1, item)) {
                bindTypeLabel((TextView) holder.getView(R.id.tv_text2), item);
            } else {
                holder.setVisibility(R.id.tv_text2, View.INVISIBLE);
                bindTypeLabel(tv_text1, item);
            }
        }

        // A set dish lists its parts in an inner list. The inner adapter is created only the first
        // time and then reused on recycled rows.
        if (ListUtils.isEmpty(item.getGroupFoods())) {
            holder.setVisibility(R.id.lv_foods, View.GONE);
        } else {
            holder.setVisibility(R.id.lv_foods, View.VISIBLE);

            ListView lv_foods = (ListView) holder.getView(R.id.lv_foods);
            BillGroupFoodAdapter foodAdapter = (BillGroupFoodAdapter) lv_foods.getAdapter();
            if (foodAdapter == null) {
                foodAdapter = new BillGroupFoodAdapter(getContext());
                lv_foods.setAdapter(foodAdapter);
            }
            // Passing billState keeps the inner rows' labels consistent with the outer row.
            foodAdapter.setItemsWithState(item.getGroupFoods(), billState);
        }

    }

    /**
     * Unit price is actualPrice, or sellPrice when actualPrice is null, times the count. For
     * example, 12.50 × 3 gives 37.50, which is formatted by MoneyFormat and prefixed with "￥".
     */
    private String formatPrice(BillFood item) {
        BigDecimal actualPrice = item.getFood().getActualPrice();
        if (actualPrice == null) {
            actualPrice = item.getFood().getSellPrice();
        }
        BigDecimal price = actualPrice.multiply(new BigDecimal(item.getCount()));
        return "￥" + MoneyFormat.format(price);
    }

    /**
     * 是否标记为等待确认的菜品
     */
    private boolean bindUnconfirmedState(ViewHolder holder) {
        // Returns true once it has set both label views, so convert skips the per-dish labels;
        // only state 1 returns false. State 0 shows the "未确认" badge and removes slot two. Other
        // states make slot one INVISIBLE, which keeps its space, and remove slot two.
        boolean isBinded = false;
        switch (billState) {
            case 0:
                isBinded = true;
                TextView tv_text1 = (TextView) holder.getView(R.id.tv_text1);
                tv_text1.setText("未确认");
                tv_text1.setBackgroundResource(R.drawable.shape_corner_bill_food_state_unconfirmed);
                tv_text1.setVisibility(View.VISIBLE);
                holder.setVisibility(R.id.tv_text2, View.GONE);
                break;
            case 1:
                isBinded = false;
                break;
            default:
                isBinded = true;
                holder.setVisibility(R.id.tv_text1, View.INVISIBLE);
                holder.setVisibility(R.id.tv_text2, View.GONE);
                break;
        }
        return isBinded;
    }

    /**
     * 绑定标签
     */
    private boolean bindTypeLabel(TextView labelView, BillFood item) {
        // Type 100 gets "退菜" and 106 gets "赠菜"; any other type sets the view to GONE and returns
        // false.
        boolean isBinded = true;
        switch (item.getType()) {
            case 100:
                labelView.setText("退菜");
                labelView.setBackgroundResource(R.drawable.shape_corner_bill_food_state_retread);
                break;
            case 106:
                labelView.setText("赠菜");
                labelView.setBackgroundResource(R.drawable.shape_corner_bill_food_state_give);
                break;
            default:
                isBinded = false;
                break;
        }
        labelView.setVisibility(isBinded ? View.VISIBLE : View.GONE);
        return isBinded;
    }

    /**
     * 绑定与出单相关的标签
     */
    private boolean bindServedLabel(TextView tv_text1, BillFood item) {
        // A null foodState, and every value other than 1, sets the view to GONE and returns false;
        // only 1 shows "已上".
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

}
