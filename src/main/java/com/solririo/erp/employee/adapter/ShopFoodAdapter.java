/*
 * Menu list for ordering at one table. Each row shows an image, the name, stock text, a price with
 * an optional struck-through original, the count ordered so far, and plus/minus buttons. For
 * dishes without specs, plus and minus change the item's own myOrderCount, redraw the row and post
 * a FoodOrderEvent on the EventBus with the table, category, dish and new count. Dishes with specs
 * open FoodNormsPopupActivity for the same table instead. Lookup helpers let the screen find rows
 * by dish id or by category.
 */
package com.solririo.erp.employee.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sunfusheng.glideimageview.GlideImageView;
import com.solririo.erp.employee.R;
import com.solririo.erp.employee.activity.FoodNormsPopupActivity;
import com.solririo.erp.employee.dialog.HintDialog;
import com.solririo.erp.employee.event.FoodOrderEvent;
import com.solririo.erp.employee.models.ShopFoodsDTO;
import com.solririo.module.base.basic.BaseCallbacks;
import com.solririo.module.base.basic.adapter.RecyclerViewHolder;
import com.solririo.module.base.util.ListUtils;
import com.solririo.module.base.util.MoneyFormat;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShopFoodAdapter extends BaseCallbacks<ShopFoodsDTO> {

    /**
     * The table these orders belong to; it is sent in every event and to the spec popup.
     */
    private int tableId;

    public ShopFoodAdapter(Context context, int tableId) {
        super(context);
        this.tableId = tableId;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_food_list;
    }

    @Override
    public void convert(RecyclerViewHolder holder, final ShopFoodsDTO item, final int position) {
        if (TextUtils.isEmpty(item.getFoodImage())) {
            holder.setVisible(R.id.iv_icon, false);
        } else {
            holder.setVisible(R.id.iv_icon, true);
            GlideImageView iv_icon = (GlideImageView) holder.getView(R.id.iv_icon);
            iv_icon.a(item.getFoodImage(), R.drawable.ic_default);
        }

        holder.setText(R.id.tv_name, item.getFoodName());
        holder.setText(R.id.tv_store, buildStoreText(item));
        // A discount strictly between 0 and 100 counts as discounted. In that case discountPrice
        // is shown as the price and sellPrice is struck through with a "￥" prefix. Otherwise
        // discountPrice is still shown and the second price is left blank.
        if (item.getDiscount() > 0 && item.getDiscount() < 100) {
            holder.setText(R.id.tv_cost_price, MoneyFormat.format(item.getDiscountPrice()));
            TextView tv_price = (TextView) holder.getView(R.id.tv_price);
            // ORs the strike flag into the existing paint flags instead of replacing them.
            tv_price.getPaint().setFlags(tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tv_price.setText("￥" + MoneyFormat.format(item.getSellPrice()));
        } else {
            holder.setText(R.id.tv_cost_price, MoneyFormat.format(item.getDiscountPrice()));
            holder.setText(R.id.tv_price, "");
        }

        // The minus button appears only after at least one portion is ordered.
        if (item.getMyOrderCount() > 0) {
            holder.setText(R.id.tv_num, item.getMyOrderCount() + "");
            holder.setVisible(R.id.iv_sub, true);
        } else {
            holder.setText(R.id.tv_num, "");
            holder.setVisible(R.id.iv_sub, false);
        }

        // Hides the divider under the item flagged as last.
        holder.setVisible(R.id.v_divider, !item.isLast());
        // 加号
        holder.setOnClickListener(R.id.iv_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 规格
                if (ListUtils.isEmpty(item.getNorms())) {
                    // 是否售罄
                    if (isSoldOut(item)) {
                        // A sold-out dish can still be added after confirming; the count rises by
                        // one only when the dialog's button is pressed.
                        HintDialog.createHint(getContext(), "该菜品已售罄，是否继续点菜？", "",
                                new HintDialog.ButtonListener() {
                                    @Override
                                    public void onButtonClick(DialogInterface dialog, View view) {
                                        updateOrderCount(item, position, 1);
                                        dialog.dismiss();
                                    }
                                }, null);
                    } else {
                        updateOrderCount(item, position, 1);
                    }
                } else {
                    // Dishes with specs are counted in the popup, not here.
                    FoodNormsPopupActivity.start(getContext(), tableId, item);
                }
            }
        });
        // 减号
        holder.setOnClickListener(R.id.iv_sub, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus on a dish with specs also opens the popup; only dishes without specs are
                // decremented directly.
                if (!ListUtils.isEmpty(item.getNorms())) {
                    FoodNormsPopupActivity.start(getContext(), tableId, item);
                } else {
                    updateOrderCount(item, position, -1);
                }
            }
        });
    }

    private String buildStoreText(ShopFoodsDTO item) {
        // Negative stock gives no text and 0 gives "(已售罄)". Otherwise the remaining count and unit
        // are shown; for example, 5 and "份" give "(余5份)".
        String s = "";
        int currStoreNum = item.getCurrStoreNum();
        if (currStoreNum < 0) {
            s = "";
        } else if (currStoreNum == 0) {
            s = "(已售罄)";
        } else {
            s = "(余" + currStoreNum + item.getUnit() + ")";
        }
        return s;
    }

    private boolean isSoldOut(ShopFoodsDTO item) {
        // True only when currStoreNum is 0 and storeNumber minus myOrderCount is exactly 0. For
        // example, storeNumber 3 with 3 ordered is sold out, but with 2 ordered it is not.
        boolean sellOut = false;
        int currStoreNum = item.getCurrStoreNum();
        if (currStoreNum == 0) {
            sellOut = true;
            // 库存是否够
            if (item.getStoreNumber() - item.getMyOrderCount() != 0) {
                sellOut = false;
            }
        }
        return sellOut;
    }

    private void updateOrderCount(ShopFoodsDTO item, int position, int num) {
        // The count is not clamped here. Minus can only reach this while the count is above zero,
        // because iv_sub is hidden otherwise.
        item.setMyOrderCount(item.getMyOrderCount() + num);
        notifyItemChanged(position);
        // The event carries the new total, not the amount of the change.
        EventBus.getDefault().post(new FoodOrderEvent(tableId, item.getTypeId(), item.getId(), -1, item.getMyOrderCount(), "FoodListActivity"));
    }

    /**
     * 通过菜品ID查找菜品
     */
    public List<ShopFoodsDTO> getFoodsById(int foodId) {
        // Returns every row with this id, since the same dish can appear more than once, or an
        // empty list when there is none.
        List<ShopFoodsDTO> items = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == foodId) {
                items.add(data.get(i));
            }
        }
        return items;
    }

    /**
     * 通过分类ID查位置
     */
    public int getPositionByType(int typeId) {
        // Returns 0 when the first row matches, when no row has the category, and for an empty
        // list.
        int position = 0;
        if (getItemCount() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getTypeId() == typeId) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * 通过ID刷新条目
     */
    public void refreshItemById(int id) {
        // Redraws only the first row with this id.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == id) {
                notifyItemChanged(i);
                break;
            }
        }
    }

}
