/*
 * Shows a title-less popup for one food from the intent, where the user picks one of its norms and
 * changes how many of that norm are ordered. initData builds one selectable TextView per listed
 * norm, with the ShopFoodsNorms stored as its tag, then preselects the first and shows its price.
 * Selecting a view moves the selected state and refreshes the count controls from that norm's
 * order count. Add and subtract clicks change the count on the selected norm, relabel its view and
 * post a FoodOrderEvent, which FoodSearchActivity subscribes to. start() supplies the two extras
 * initData reads, and the popup closes itself when the food extra is missing.
 */
package com.solririo.erp.employee.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solririo.erp.employee.R;
import com.solririo.erp.employee.dialog.HintDialog;
import com.solririo.erp.employee.event.FoodOrderEvent;
import com.solririo.erp.employee.models.ShopFoodsDTO;
import com.solririo.erp.employee.models.ShopFoodsNorms;
import com.solririo.erp.employee.views.WarpLinearLayout;
import com.solririo.module.base.basic.BaseActivity;
import com.solririo.module.base.util.Analytics;
import com.solririo.module.base.util.ListUtils;
import com.solririo.module.base.util.MoneyFormat;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FoodNormsPopupActivity extends BaseActivity {

    private ShopFoodsDTO food;
    private LinearLayout normsContainer;
    private ScrollView normsScroll;
    /**
     * Views for the listed norms, in the order of food.getNorms() with filtered norms skipped;
     * index 0 is the one preselected.
     */
    private List<TextView> normViews;
    private WarpLinearLayout normsLayout;
    /**
     * The view currently marked selected; its tag is the norm that add, subtract and the price
     * display act on.
     */
    private TextView selectedView;
    private int selectedIndex = -1;
    /**
     * Read from the intent with 0 as default and sent unchanged with every FoodOrderEvent.
     */
    private int tableId;
    private View addButton, addContainer;
    private TextView orderCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the title is a window feature request, so it comes before super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_norms_popup);
        // Wrapping both dimensions makes the window only as large as its layout, so the activity
        // appears as a popup.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initData() {
        normsContainer = (LinearLayout) bodyView.findViewById(R.id.ll_norms);
        normsScroll = (ScrollView) bodyView.findViewById(R.id.sv_norms);
        normsLayout = (WarpLinearLayout) bodyView.findViewById(R.id.wl_norms);
        addButton = bodyView.findViewById(R.id.btn_add);
        addContainer = bodyView.findViewById(R.id.ll_add_container);
        orderCountText = (TextView) bodyView.findViewById(R.id.tv_num);

        // The scroll view starts at content height; the listener below caps it after the first
        // layout pass.
        normsScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        normsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the height check runs once; if
                // the norms container is taller than the y380 dimension, the scroll view is fixed
                // at that height and the rest scrolls.
                normsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (normsContainer.getHeight() > activity.getResources().getDimensionPixelOffset(R.dimen.y380)) {
                    normsScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelOffset(R.dimen.y380)));
                }
            }
        });

        tableId = getIntent().getIntExtra("arg_table_id", 0);
        food = (ShopFoodsDTO) getIntent().getSerializableExtra("arg_data");

        if (food == null) {
            finish();
        } else {
            ((TextView) bodyView.findViewById(R.id.tv_food_name)).setText(food.getFoodName());

            normViews = new ArrayList<>();
            // The layout is emptied before norm views are added so it holds only the views built
            // below.
            if (normsLayout.getChildCount() > 0) {
                normsLayout.removeAllViews();
            }
            if (!ListUtils.isEmpty(normViews)) {
                normViews.clear();
            }

            for (int i = 0; i < food.getNorms().size(); i++) {

                ShopFoodsNorms norms = food.getNorms().get(i);

                // A norm is listed only when its store number is positive or exactly -1; for
                // example 5 and -1 are listed, while 0 and -2 are skipped.
                if (norms.getStoreNumber() <= 0 && norms.getStoreNumber() != -1) {
                    continue;
                }

                TextView normView = new TextView(this);
                normView.setTextAppearance(this, R.style.food_norm_style);
                normView.setText(normLabel(norms));
                normView.setMaxLines(1);
                normView.setEllipsize(TextUtils.TruncateAt.END);
                normView.setBackgroundResource(R.drawable.food_norm_selector);
                normView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        activity.getResources().getDimensionPixelOffset(R.dimen.y76)));
                int p = activity.getResources().getDimensionPixelOffset(R.dimen.x50);
                normView.setPadding(p, 0, p, 0);
                normView.setGravity(Gravity.CENTER);
                // Selection, price display and order-count changes all read the norm back from
                // this tag.
                normView.setTag(norms);
                normView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selectNormView returns early for an already selected view, but showPrice
                        // and the analytics event still run on every click.
                        selectNormView((TextView) v);
                        showPrice((ShopFoodsNorms) v.getTag());

                        Analytics.trackEvent(activity, "菜品规格选择规格");
                    }
                });
                normsLayout.addView(normView);
                normViews.add(normView);
            }
            // The first listed norm is preselected and its price shown when the popup opens. With
            // no norm listed there is nothing to add.
            if (normViews.isEmpty()) {
                addButton.setVisibility(View.GONE);
            } else {
                selectNormView(normViews.get(0));

                showPrice((ShopFoodsNorms) normViews.get(0).getTag());
            }

            // These four ids are dispatched by this activity's onClick; they are only wired when a
            // food was passed.
            bodyView.findViewById(R.id.iv_close).setOnClickListener(this);
            bodyView.findViewById(R.id.btn_add).setOnClickListener(this);
            bodyView.findViewById(R.id.iv_sub).setOnClickListener(this);
            bodyView.findViewById(R.id.iv_add).setOnClickListener(this);

        }
    }

    /**
     * For example, a norm named Large with current stock 3 and food unit 份 is labelled Large(余3份).
     */
    private String normLabel(ShopFoodsNorms norms) {
        return norms.getNormsName() + normStockText(norms);
    }

    /**
     * Does nothing for null, for the view already selected, or for a view without a ShopFoodsNorms
     * tag. Otherwise it clears the old view's selected state, selects the new one and refreshes
     * the count controls for its norm.
     */
    protected void selectNormView(final TextView clickView) {
        if (clickView == selectedView || clickView == null) {
            return;
        }
        Object tag = clickView.getTag();
        if (tag == null || !(tag instanceof ShopFoodsNorms)) {
            return;
        }

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        if (clickView != null) {
            clickView.setSelected(true);
            selectedView = clickView;
        }

        refreshOrderCount((ShopFoodsNorms) selectedView.getTag());

    }

    /**
     * The suffix depends on currStoreNum alone: a negative value adds nothing, zero adds the
     * sold-out marker, and a positive value adds the remaining count with the food's unit.
     */
    private String normStockText(ShopFoodsNorms norms) {
        int remaining = norms.getCurrStoreNum();
        if (remaining < 0) {
            return "";
        } else if (remaining == 0) {
            return "(已售罄)";
        } else {
            return "(余" + remaining + food.getUnit() + ")";
        }
    }

    private void showPrice(ShopFoodsNorms norm) {

        TextView memberPriceText = (TextView) bodyView.findViewById(R.id.tv_cost_price);
        TextView normPriceText = (TextView) bodyView.findViewById(R.id.tv_price);

        // Only a discount strictly between 0 and 100 counts. Then the discounted price is the main
        // price and the sell price is shown struck through beside it; otherwise the sell price is
        // the main price and the second text is emptied.
        if (norm.getDiscount() > 0 && norm.getDiscount() < 100) {
            memberPriceText.setText(MoneyFormat.format(norm.getDiscountPrice()));
            normPriceText.getPaint().setFlags(normPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            normPriceText.setText("￥" + MoneyFormat.format(norm.getSellPrice()));
        } else {
            memberPriceText.setText(MoneyFormat.format(norm.getSellPrice()));
            normPriceText.setText("");
        }
    }

    private boolean isSoldOut(ShopFoodsNorms norm) {
        // Both must hold. With store number 2, my order count 2 and current stock 0 the norm is
        // sold out; with my order count 1 it is not.
        return norm.getCurrStoreNum() == 0 && (norm.getStoreNumber() - norm.getMyOrderCount() == 0);
    }

    /**
     * A positive count swaps the add button for the counter row showing that count. Otherwise the
     * add button returns and the counter row becomes INVISIBLE, keeping its space, with the text
     * reset to 0.
     */
    private void refreshOrderCount(ShopFoodsNorms norm) {
        int count = norm.getMyOrderCount();
        if (count > 0) {
            addButton.setVisibility(View.GONE);
            addContainer.setVisibility(View.VISIBLE);
            orderCountText.setText(count + "");
        } else {
            addButton.setVisibility(View.VISIBLE);
            addContainer.setVisibility(View.INVISIBLE);
            orderCountText.setText("0");
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The norm is taken from the selected view's tag, and is null while no view is selected.
        final ShopFoodsNorms norm = selectedView != null ? (ShopFoodsNorms) selectedView.getTag() : null;

        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_add:
            case R.id.iv_add:
                // For a sold-out norm a hint dialog asks first, and the count rises only when its
                // button listener runs; otherwise one is added at once.
                if (isSoldOut(norm)) {
                    HintDialog.createHint(this, "该菜品已售罄，是否继续点菜？", "", new HintDialog.ButtonListener() {
                        @Override
                        public void onButtonClick(DialogInterface dlg, View view) {
                            changeOrderCount(norm, 1);
                            dlg.dismiss();
                        }
                    }, null);
                } else {
                    changeOrderCount(norm, 1);
                }
                break;
            case R.id.iv_sub:
                // Subtract goes through the same path as add with a delta of -1.
                changeOrderCount(norm, -1);
                break;
        }
    }

    /**
     * Updates the count stored on the norm object itself, then refreshes the controls and the
     * selected view's label. The posted event carries the table id, the food's type id, food id,
     * norm id and the new total count rather than the delta, with the source tag FoodNorms.
     */
    private void changeOrderCount(ShopFoodsNorms norm, int add) {
        norm.setMyOrderCount(norm.getMyOrderCount() + add);
        refreshOrderCount(norm);
        selectedView.setText(normLabel(norm));

        EventBus.getDefault().post(new FoodOrderEvent(tableId, food.getTypeId(),
                food.getId(), norm.getId(), norm.getMyOrderCount(), "FoodNorms"));
    }

    @Override
    public void finish() {
        super.finish();
        // The zoom transition is applied on every close, including the finish from initData when
        // no food was passed.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * The food goes in as a serializable extra under arg_data, and the table id under
     * arg_table_id; these are the keys initData reads.
     */
    public static void start(Context activity, int tableId, ShopFoodsDTO food) {
        Intent intent = new Intent(activity, FoodNormsPopupActivity.class);
        intent.putExtra("arg_data", food);
        intent.putExtra("arg_table_id", tableId);
        activity.startActivity(intent);
    }
}
