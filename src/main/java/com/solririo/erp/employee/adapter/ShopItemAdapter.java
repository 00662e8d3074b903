/*
 * Single-choice list of shops, where each ShopItem carries its own selected flag, shown as a check
 * icon. selectPosition rewrites every flag so that at most one stays set. getSelectedItem returns
 * the first flagged item.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;
import android.view.View;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.models.ShopItem;
import com.solririo.module.base.basic.BaseListAdapter;
import com.solririo.module.base.basic.adapter.ViewHolder;

public class ShopItemAdapter extends BaseListAdapter<ShopItem> {

    public ShopItemAdapter(Context context) {
        super(context, R.layout.item_shop_list);
    }

    @Override
    public void convert(ViewHolder holder, ShopItem item, int position) {
        if (item.isSelected()) {
            holder.setImageResource(R.id.iv_check, R.drawable.ic_login_checked);
        } else {
            holder.setImageResource(R.id.iv_check, R.drawable.ic_login_check);
        }

        // Merchant "A" and shop "B" give the row text "A (B)".
        holder.setText(R.id.tv_name, item.getMerchantName() + " (" + item.getShopName() + ")");
        if (position == getCount() - 1) {
            holder.setVisibility(R.id.v_line, View.INVISIBLE);
        } else {
            holder.setVisibility(R.id.v_line, View.VISIBLE);
        }
    }

    /**
     * Any position outside 0..count-1 clears every flag; an empty list does nothing.
     */
    public void selectPosition(int position) {
        if (getCount() > 0) {
            // 如果position为NO_POSITION，则全部没选中
            for (int i=0; i<getCount(); i++) {
                if (i == position) {
                    getItem(i).setSelected(true);
                } else {
                    getItem(i).setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the list is empty or no item is flagged; if several flags are set, the
     * first one wins.
     */
    public ShopItem getSelectedItem() {
        if (getCount() > 0) {
            for (int i=0; i<getCount(); i++) {
                if (getItem(i).isSelected()) {
                    return getItem(i);
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
