/*
 * Check list of dishes for multi-selection, where each row shows a check icon, the name, an
 * optional spec and the count. The selected flag is stored on each ServeFoodItem itself.
 * toggleSelection, selectAll, getSelectedItems and isAllSelected all read and write those same
 * flags, so selections survive rebinding.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.models.ServeFoodItem;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.basic.adapter.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FoodSelectAdapter extends BaseCallbacks<ServeFoodItem> {

    public FoodSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_food_select_list;
    }

    @Override
    public void convert(RecyclerViewHolder holder, ServeFoodItem item, final int position) {
        if (item.isSelected()) {
            holder.setImageResource(R.id.iv_check, R.drawable.ic_login_checked);
        } else {
            holder.setImageResource(R.id.iv_check, R.drawable.ic_login_check);
        }

        holder.setText(R.id.tv_name, item.getFoodName());
        // The spec is hidden when its name is null or empty.
        if (TextUtils.isEmpty(item.getNormsName())) {
            holder.setVisible(R.id.tv_norms, false);
        } else {
            holder.setVisible(R.id.tv_norms, true);
            holder.setText(R.id.tv_norms, item.getNormsName());
        }
        holder.setText(R.id.tv_num, "x" + item.getCount());
    }

    /**
     * 选菜
     */
    public void toggleSelection(int position) {
        // getItem may return null here, in which case the tap is ignored.
        final ServeFoodItem item = getItem(position);
        if (item != null) {
            item.setSelected(!item.isSelected());
            notifyItemChanged(position);
        }
    }

    /**
     * 已选的多份菜品
     */
    public List<ServeFoodItem> getSelectedItems() {
        // Returns a new list in data order, but it holds the adapter's own objects, so changing
        // them also changes the rows.
        List<ServeFoodItem> multiItems = new ArrayList<>();
        for (ServeFoodItem item : getData()) {
            if (item.isSelected()) {
                multiItems.add(item);
            }
        }
        return multiItems;
    }

    /**
     * 全选/全不选
     */
    public void selectAll(boolean selected) {
        for (ServeFoodItem item : getData()) {
            item.setSelected(selected);
        }
        // A full refresh is needed because every row may change.
        notifyDataSetChanged();
    }

    /**
     * 是否全选
     */
    public boolean isAllSelected() {
        // An empty list counts as not all selected, so a select-all control stays unchecked when
        // there is nothing to select.
        if (getItemCount() > 0) {
            for (ServeFoodItem item : getData()) {
                if (!item.isSelected()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

}
