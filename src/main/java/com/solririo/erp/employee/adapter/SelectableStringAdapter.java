/*
 * Single-choice list of strings. The row at selectedPosition shows a checked icon, the others show
 * an empty one, and the last row hides its divider.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;
import android.view.View;

import com.solririo.erp.employee.R;
import com.solririo.module.base.basic.BaseListAdapter;
import com.solririo.module.base.basic.adapter.ViewHolder;

public class SelectableStringAdapter extends BaseListAdapter<String> {

    /**
     * -1 means nothing is selected. The selection is tracked by position, so it stays on the same
     * index if the data changes.
     */
    private int selectedPosition = -1;

    public SelectableStringAdapter(Context context) {
        super(context, R.layout.item_shop_list);
    }

    @Override
    public void convert(ViewHolder holder, String item, int position) {
        if (selectedPosition == position) {
            holder.setImageResource(R.id.iv_check, R.drawable.ic_login_checked);
        } else {
            holder.setImageResource(R.id.iv_check, R.drawable.ic_login_check);
        }

        holder.setText(R.id.tv_name, item);
        if (position == getCount() - 1) {
            holder.setVisibility(R.id.v_line, View.INVISIBLE);
        } else {
            holder.setVisibility(R.id.v_line, View.VISIBLE);
        }
    }

    /**
     * Out-of-range positions and empty lists are ignored, and the current selection is kept.
     */
    public void setSelectedPosition(int position) {
        if (getCount() > 0) {
            if (position >= 0 && position < getCount()) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }
    }

    public String getSelectedItem() {
        // Returns an empty string rather than null when nothing is selected or the index is out of
        // range.
        String item = "";
        if (getCount() > 0) {
            if (selectedPosition >= 0 && selectedPosition < getCount()) {
                item = getItem(selectedPosition);
            }
        }
        return item;
    }
}
