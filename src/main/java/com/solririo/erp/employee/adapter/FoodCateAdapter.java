/*
 * Lists dish categories in a RecyclerView, highlighting the category whose id equals
 * selectedTypeId and showing a badge with the number of portions ordered from it.
 * setSelectedTypeId moves the highlight and redraws only when the id actually changes.
 * refreshTypeCount should be called after a dish count changes so the category total is recomputed
 * from its dishes.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;
import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.models.FoodTypeDTO;
import com.solririo.erp.employee.models.ShopFoodsDTO;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.basic.adapter.RecyclerViewHolder;
import com.solririo.module.base.util.ListUtils;

import java.util.List;

public class FoodCateAdapter extends BaseCallbacks<FoodTypeDTO> {

    /**
     * -1 means no category is selected; the value is matched against category ids, not positions.
     */
    public int selectedTypeId = -1;

    public FoodCateAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_food_cate_list;
    }

    @Override
    public void convert(RecyclerViewHolder holder, FoodTypeDTO item, int position) {
        // The selected row gets a white background and a visible line. Other rows get the light
        // grey background and keep the line's space with INVISIBLE.
        if (selectedTypeId == item.getId()) {
            holder.itemView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_f9f9f9));
            holder.getView(R.id.v_line).setVisibility(View.INVISIBLE);
        }
        holder.setText(R.id.tv_name, item.getTypeName());

        BGABadgeTextView tv_num = (BGABadgeTextView) holder.getView(R.id.tv_num);
        // A count of zero or below clears the badge text and hides it.
        if (item.getMyOrderCount() > 0) {
            tv_num.showTextBadge(item.getMyOrderCount() + "");
            tv_num.setVisibility(View.VISIBLE);
        } else {
            tv_num.showTextBadge("");
            tv_num.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelectedTypeId(int id) {
        // Skipping an unchanged id avoids a full redraw on repeated taps.
        if (id != selectedTypeId) {
            selectedTypeId = id;
            notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when startItem is outside 0..count-1, which also covers an empty list.
     */
    public void selectDefaultType(int startItem) {
        // 选中第一个分类
        if (startItem >= 0 && startItem < getItemCount()) {
            FoodTypeDTO item = getItem(0);
            setSelectedTypeId(item.getId());
        }
    }

    public int getSelectedTypeId() {
        return selectedTypeId;
    }

    /**
     * Linear scan that returns -1 when no category has the selected id, including when nothing is
     * selected.
     */
    public int getSelectedPosition() {
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == selectedTypeId) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 刷新菜品分类所点菜品的总份数
     */
    public void refreshTypeCount(int typeId) {
        // Recomputes the total rather than adding a change; for example, dishes with counts 2, 0
        // and 3 give 5, and a category with no dishes gets 0. Only the first category with a
        // matching id is updated and redrawn.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == typeId) {
                List<ShopFoodsDTO> shopFoods = data.get(i).getShopFoods();
                if (ListUtils.isEmpty(shopFoods)) {
                    data.get(i).setMyOrderCount(0);
                } else {
                    int count = 0;
                    for (int j = 0; j < shopFoods.size(); j++) {
                        count = count + shopFoods.get(j).getMyOrderCount();
                    }
                    data.get(i).setMyOrderCount(count);
                }
                notifyItemChanged(i);
                break;
            }
        }
    }
}
