/*
 * Renders table cards. Each item's useState picks one of five bind routines that set the card
 * colour, status icon, staff, time and seat count. The selection overlay and the merge label are
 * then applied on top. The overlay reads one of three process-wide singletons,
 * TableGroupSelection, TableSelection or SelectedTable, chosen by the selectMode fixed at
 * construction. Because it is only set in convert, the overlay changes only when an item is
 * rebound.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.session.SelectedTable;
import com.solririo.erp.employee.session.TableGroupSelection;
import com.solririo.erp.employee.session.TableSelection;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.basic.adapter.ItemViewHolder;

public class TableListAdapter extends BaseCallbacks<TableItem> {
    /**
     * Picks the selection source in updateSelection: 1 reads TableGroupSelection, 2 reads
     * TableSelection, and 3 to 5 read SelectedTable. Any other value, including 0, leaves the
     * overlay as the layout or an earlier bind left it.
     */
    private int selectMode;

    public TableListAdapter(Context context, int selectMode) {
        super(context);
        this.selectMode = selectMode;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.item_table_list;
    }

    @Override
    public void convert(ItemViewHolder holder,TableItem table,int position) {
        holder.setText(R.id.tv_desk_no,table.getTableId());
        // Codes 106, 109, 110 and 112 share the dining look. Any code not listed falls back to the
        // free look, so 200 renders as free.
        switch (table.getUseState()){
            case 100:
                bindFreeState(holder,table);
                break;
            case 102:
                bindBookedState(holder,table);
                break;
            case 104:
                bindWaitingState(holder,table);
                break;
            case 106:
            case 109:
            case 110:
            case 112:
                bindDiningState(holder,table);
                break;
            case 108:
                bindAddDishState(holder,table);
                break;
            default:
                bindFreeState(holder,table);
                break;
        }
        //更新选中
        updateSelection(holder,table);
        //合台标记
        if(table.getTableGroupId() > 0){
            // This runs after the bind routine because every bind routine hides tv_merge. A table
            // with a positive group id and serial number 2 shows 并2.
            holder.setVisible(R.id.tv_merge,true);
            holder.setText(R.id.tv_merge,"并" + table.getSerialNum());
        }else{
            holder.setVisible(R.id.tv_merge,false);
        }
    }

    private void updateSelection(ItemViewHolder holder,TableItem table) {
        if(selectMode>0) {
            //合台选择
            if(selectMode==1){
                // The merge picker has three outcomes. Tables already in the group selection get
                // the OK tint and icon. Tables in a different merge group from the first picked
                // table get the forbid tint and icon. All others hide the overlay.
                View rl_selected = holder.findView(R.id.rl_selected);
                //已选择
                if (TableGroupSelection.getInstance().containsTable(table.getId())) {
                    rl_selected.setVisibility(View.VISIBLE);
                    rl_selected.setBackgroundColor(getContext().getResources().getColor(R.color.table_select_ok));
                    holder.setImageResource(R.id.iv_selected,R.drawable.ic_table_list_select_ok);
                } else {
                    // The ids are compared only when both the first group id and this table's
                    // group id are positive. A first id of 4 and a table group of 7 gives the
                    // forbid look, while a table with group 0 is never marked forbidden.
                    int groupId = TableGroupSelection.getInstance().getFirstGroupId();
                    //已合台并且和第一张桌子合台号已不相同
                    if(groupId>0 && table.getTableGroupId()>0 && groupId!=table.getTableGroupId()){
                        rl_selected.setVisibility(View.VISIBLE);
                        rl_selected.setBackgroundColor(getContext().getResources().getColor(R.color.table_select_forbid));
                        holder.setImageResource(R.id.iv_selected,R.drawable.ic_table_list_select_forbid);
                    }else{
                        rl_selected.setVisibility(View.INVISIBLE);
                    }
                }
            }else if(selectMode == 2){
                View rl_selected = holder.findView(R.id.rl_selected);
                // Mode 2 only toggles visibility; the tint and icon are never set here, so they
                // stay as the layout defines them.
                if (TableSelection.getInstance().isSelected(table.getId())) {
                    rl_selected.setVisibility(View.VISIBLE);
                } else {
                    rl_selected.setVisibility(View.INVISIBLE);
                }
            }else if(selectMode==5 || selectMode==3 || selectMode==4){
                // Modes 3, 4 and 5 share SelectedTable and behave like mode 2.
                View rl_selected = holder.findView(R.id.rl_selected);
                if (SelectedTable.getInstance().isSelected(table.getId())) {
                    rl_selected.setVisibility(View.VISIBLE);
                } else {
                    rl_selected.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void bindFreeState(ItemViewHolder holder,TableItem table){
        ((CardView)holder.itemView).setCardBackgroundColor(getContext().getResources().getColor(R.color.table_s_free));
        holder.setImageResource(R.id.iv_state,R.drawable.ic_table_list_free);
        // Staff and time are cleared so a recycled card that last showed an occupied table does
        // not keep its text; the seat count is still shown.
        holder.setText(R.id.tv_order_user, "");
        holder.setText(R.id.tv_dinner_time, "");
        holder.setText(R.id.tv_site_persons,table.getSitPerson());
        holder.setVisible(R.id.tv_merge,false);
    }

    /**
     * Shared by four dining codes. It differs from the booked, waiting and add-dish routines only
     * in colour and icon.
     */
    private void bindDiningState(ItemViewHolder holder,TableItem table){
        ((CardView)holder.itemView).setCardBackgroundColor(getContext().getResources().getColor(R.color.table_s_dining));
        holder.setImageResource(R.id.iv_state,R.drawable.ic_table_list_dinner);
        holder.setText(R.id.tv_order_user, table.getEmployee());
        holder.setText(R.id.tv_dinner_time, table.getDinnerTime());
        holder.setText(R.id.tv_site_persons,table.getSitPerson());
        holder.setVisible(R.id.tv_merge,false);
    }

    private void bindBookedState(ItemViewHolder holder,TableItem table){
        ((CardView)holder.itemView).setCardBackgroundColor(getContext().getResources().getColor(R.color.table_s_booked));
        holder.setImageResource(R.id.iv_state,R.drawable.ic_table_list_booked);
        holder.setText(R.id.tv_order_user, table.getEmployee());
        holder.setText(R.id.tv_dinner_time, table.getDinnerTime());
        holder.setText(R.id.tv_site_persons,table.getSitPerson());
        holder.setVisible(R.id.tv_merge,false);
    }

    private void bindAddDishState(ItemViewHolder holder,TableItem table){
        ((CardView)holder.itemView).setCardBackgroundColor(getContext().getResources().getColor(R.color.table_s_add_dish));
        holder.setImageResource(R.id.iv_state,R.drawable.ic_table_list_add_dish);
        holder.setText(R.id.tv_order_user, table.getEmployee());
        holder.setText(R.id.tv_dinner_time, table.getDinnerTime());
        holder.setText(R.id.tv_site_persons,table.getSitPerson());
        holder.setVisible(R.id.tv_merge,false);
    }

    private void bindWaitingState(ItemViewHolder holder,TableItem table){
        ((CardView)holder.itemView).setCardBackgroundColor(getContext().getResources().getColor(R.color.table_s_waiting));
        holder.setImageResource(R.id.iv_state,R.drawable.ic_table_list_wait);
        holder.setText(R.id.tv_order_user, table.getEmployee());
        holder.setText(R.id.tv_dinner_time, table.getDinnerTime());
        holder.setText(R.id.tv_site_persons,table.getSitPerson());
        holder.setVisible(R.id.tv_merge,false);
    }


}
