/*
 * Lists bills, one per row. Each row holds a TableBillItemView that binds itself from the bill and
 * from the menu callback given at construction. The row layout must contain that view under
 * tb_view, or the cast fails.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.models.OrderFoodsRM.BillItem;
import com.solririo.erp.employee.views.TableBillItemView;
import com.solririo.module.base.basic.BaseListAdapter;
import com.solririo.module.base.basic.adapter.ViewHolder;

public class BillItemAdapter extends BaseListAdapter<BillItem> {

    /**
     * The same callback instance is handed to every row.
     */
    private TableBillItemView.BillMenuCallback actionListener;

    public BillItemAdapter(Context context, TableBillItemView.BillMenuCallback actionListener) {
        super(context, R.layout.item_table_bill_list);
        this.actionListener = actionListener;
    }

    @Override
    public void convert(ViewHolder holder, BillItem item, int position) {
        TableBillItemView view = (TableBillItemView) holder.getView(R.id.tb_view);
        view.bindBillItem(item, actionListener);
    }
}
