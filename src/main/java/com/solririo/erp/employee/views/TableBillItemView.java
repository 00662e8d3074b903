/*
 * Card for one bill. It shows a title built from the creation time and the employee name, a list
 * of the bill's foods with swipe menus, and refuse/confirm buttons. The buttons appear only while
 * the bill's confirm state is 0. The layout is inflated once in the constructor. bindBillItem then
 * stores the bill, fills the adapter and sets the callback that every menu action and button
 * forwards to. Menu actions are chosen from the adapter's view type for the touched row.
 */
package com.solririo.erp.employee.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.b.a.g;
import com.b.a.h;
import com.b.a.j;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.adapter.BillFoodAdapter;
import com.solririo.erp.employee.models.OrderFoodsRM;
import com.solririo.module.base.util.MoneyFormat;

import java.util.ArrayList;
import java.util.List;

public class TableBillItemView extends FrameLayout implements View.OnClickListener {
    private TextView titleView;
    private MySADListView listView;
    private BillFoodAdapter adapter;
    private OrderFoodsRM.BillItem billItem;
    private BillMenuCallback callback;
    private View contentView;

    public TableBillItemView(Context context) {
        this(context, null);
    }

    public TableBillItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableBillItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        initViews(context);
    }

    private void setBillMenuCallback(BillMenuCallback callback) {
        this.callback = callback;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout as its child and returns the root,
        // so contentView is this view itself.
        contentView = inflater.inflate(R.layout.layout_table_bill_item, this);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        listView = (MySADListView) contentView.findViewById(R.id.lv_list);
        initMenu(listView);
        adapter = new BillFoodAdapter(context);
        listView.setAdapter(adapter);

        contentView.findViewById(R.id.btn_refuse).setOnClickListener(this);
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public void bindBillItem(OrderFoodsRM.BillItem billItem, BillMenuCallback billMenuCallback) {
        this.billItem = billItem;
        titleView.setText(buildBillTitle(billItem));
        adapter.setItemsWithState(billItem.getBillDetailDTOs(), billItem.getConfirmState());
        // Replaced on every bind, so clicks and menu actions reach the callback passed with the
        // latest bill.
        this.callback = billMenuCallback;
        // Visibility is set in both branches, so a rebind with a different state does not keep the
        // previous visibility.
        if (billItem.getConfirmState() == 0) {
            contentView.findViewById(R.id.v_btn_divider).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.ll_btns).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.v_btn_divider).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll_btns).setVisibility(View.GONE);
        }
    }

    private String buildBillTitle(OrderFoodsRM.BillItem billItem) {
        String result;
        // Example: with an employee named Li, the result is the formatted time, a space, then Li.
        // With a null employee or an empty name, it is just the time.
        result = MoneyFormat.format(billItem.getCreateTime());
        if (billItem.getEmployee() != null && !TextUtils.isEmpty(billItem.getEmployee().getName()))
            result = result + " " + billItem.getEmployee().getName();
        return result;
    }

    private void initMenu(MySADListView listview) {
        // The three g entries are created with 0, 1 and 2, in that order. The click handler below
        // branches on adapter view types 0 and 1.
        List<g> menuItems = new ArrayList<>(2);
        g gift = new g(true, 0);

        listview.setBackgroundColor(Color.WHITE);
        // The only h added to the first entry, labelled 取消赠送 (cancel gift).
        h giftCancel= new h.a_2()
                .a(getContext().getResources().getDimensionPixelOffset(R.dimen.x320))
                .a(new ColorDrawable(getContext().getResources().getColor(R.color.bg_c9c9c9)))
                .d(Color.WHITE)
                .a("取消赠送")
                .c(Color.WHITE)
                .b(13)
                .a();
        gift.a(giftCancel);

        g refundGift = new g(true, 1);
        // First h of the second entry, labelled 退菜 (refund); the handler maps index 0 on a type-1
        // row to refund.
        refundGift.a(new h.a_2()
                        .a(getContext().getResources().getDimensionPixelOffset(R.dimen.x160))
                        .a(new ColorDrawable(getContext().getResources().getColor(R.color.bg_fc2a2a)))
                        .d(Color.WHITE)
                        .a("退菜")
                        .c(Color.WHITE)
                        .b(13)
                        .a()
        );
        // Second h of the second entry, labelled 赠菜 (gift); any index other than 0 on a type-1 row
        // goes to gift.
        refundGift.a(new h.a_2()
                        .a(getContext().getResources().getDimensionPixelOffset(R.dimen.x160))
                        .a(new ColorDrawable(getContext().getResources().getColor(R.color.bg_28c1af)))
                        .a("赠菜")
                        .d(Color.WHITE)
                        .c(Color.WHITE)
                        .b(13)
                        .a()
        );

        menuItems.add(gift);
        menuItems.add(refundGift);
        // Third entry, created with false and given no h.
        menuItems.add(new g(false, 2));
        listview.setMenu(menuItems);
        listview.setSelector(android.R.drawable.screen_background_light_transparent);
        // 分隔线
        listview.setDivider(getContext().getResources().getDrawable(R.drawable.layout_divider));
        // 分割线高度
        listview.setDividerHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.y1));

        listview.setOnMenuItemClickListener(new j.e() {

            @Override
            public int a(View view, int position, int index, int direction) {
                // Type 0 goes to cancel gift whatever the index. Type 1 goes to refund at index 0
                // and to gift otherwise. Any other type does nothing, and 1 is returned in every
                // case.
                int type = adapter.getItemViewType(position);
                if(type == 0){
                    cancelGift(adapter.getItem(position));
                }else if(type == 1){
                    if(index == 0){
                        refund(adapter.getItem(position));
                    }else{
                        gift(adapter.getItem(position));
                    }
                }
                return 1;
            }
        });
    }

    private void cancelGift(OrderFoodsRM.BillFood billFood){
        // The three menu helpers skip the call when no callback has been bound yet.
        if(callback != null){
            callback.onCancelGift(billFood);
        }
    }

    private void gift(OrderFoodsRM.BillFood billFood){
        if(callback != null){
            callback.onGift(billFood);
        }
    }

    private void refund(OrderFoodsRM.BillFood billFood){
        if(callback != null){
            callback.onRefund(billFood);
        }
    }

    @Override
    public void onClick(View v) {
        // Refuse sends false and confirm sends true, both with the bound bill's id. Both read
        // callback and billItem unchecked, so bindBillItem must have run first.
        switch (v.getId()){
            case R.id.btn_refuse:
                callback.onConfirmClick(this.billItem.getId(), false);
                break;
            case R.id.btn_confirm:
                callback.onConfirmClick(this.billItem.getId(), true);
                break;
        }
    }

    /**
     * Receives the food chosen from a swipe menu, or the bill id and the confirm decision; this
     * view only forwards them.
     */
    public interface BillMenuCallback {
        void onCancelGift(OrderFoodsRM.BillFood billFood);

        void onGift(OrderFoodsRM.BillFood billFood);

        void onRefund(OrderFoodsRM.BillFood billFood);

        void onConfirmClick(int id, boolean confirm);
    }
}
