/*
 * Drives the waiter's ordering screen end to end through Robolectric and checks what the backend
 * records. Each test reaches a FoodListActivity, either from a table's bill menu through orderFrom
 * or right after opening a free table, and waits for the menu with loaded. It then taps add
 * buttons by row position, so every position used below depends on the menu the backend returns.
 * Prices are checked through the cart line, and sent orders through the parameters of the last
 * saveOrder.do or addFoods.do call.
 */
package com.solririo.erp.employee;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solririo.erp.employee.activity.FoodListActivity;
import com.solririo.erp.employee.activity.FoodNormsPopupActivity;
import com.solririo.erp.employee.activity.FoodSearchActivity;
import com.solririo.erp.employee.activity.TableDetailActivity;
import com.solririo.erp.employee.activity.TableOpenActivity;
import com.solririo.erp.employee.models.ShopFoodsDTO;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Ordering dishes from a table's bill tab: categories, norms, sold-out dishes, the cart, sending, searching. */
public class OrderingTest extends OrderingSupport {

    /** The ordering screen as the bill tab's 加菜 starts it, once the menu has loaded. */
    private FoodListActivity orderFrom(TableDetailActivity detail) throws Exception {
        // The add entry is found through inMenu, so the bill tab must already be showing; next
        // then picks up the activity that the click started.
        inMenu(R.id.ll_add).performClick();
        return loaded(next(detail, FoodListActivity.class));
    }

    private static FoodListActivity loaded(FoodListActivity food) throws Exception {
        // The dish list has no adapter until the menu arrives, so row lookups made before this
        // point would find nothing.
        waitFor(() -> ((RecyclerView) food.findViewById(R.id.rv_foods)).getAdapter() != null);
        return food;
    }

    private static void add(FoodListActivity food, int position) throws Exception {
        // A tap on a row's add button. For a dish with norms it opens the norm popup, and for a
        // sold-out dish it raises a confirm dialog, so callers must handle what comes next.
        row(food, R.id.rv_foods, position).findViewById(R.id.iv_add).performClick();
    }

    /** Picks a norm in the norm popup of the dish at position and adds one portion of it. */
    private static void addNorm(FoodListActivity food, int position, int norm) throws Exception {
        add(food, position);
        FoodNormsPopupActivity popup = next(food, FoodNormsPopupActivity.class);
        ((ViewGroup) popup.findViewById(R.id.wl_norms)).getChildAt(norm).performClick();
        popup.findViewById(R.id.btn_add).performClick();
        // Finishing the popup by hand brings the dish list back for the next tap.
        popup.finish();
    }

    private static String selectedCategory(FoodListActivity food) {
        RecyclerView cates = food.findViewById(R.id.rv_cate);
        for (int i = 0; i < cates.getChildCount(); i++) {
            // Only rows that are laid out are checked, so null means none of them shows the v_line
            // marker.
            if (cates.getChildAt(i).findViewById(R.id.v_line).getVisibility() == View.VISIBLE)
                return text(cates.getChildAt(i), R.id.tv_name);
        }
        return null;
    }

    @Test
    public void orderDishesByCategoryWithNormsAndSoldOut() throws Exception {
        FoodListActivity food = orderFrom(openBill("ZT-A07"));
        // Sending with an empty cart is refused with a toast.
        food.findViewById(R.id.btn_ok).performClick();
        assertEquals("请先点菜", toast());

        // categories and dishes keep in step
        RecyclerView foods = food.findViewById(R.id.rv_foods);
        LinearLayoutManager lm = (LinearLayoutManager) foods.getLayoutManager();
        // 甜品 has no dishes: the server sends it without a food list
        assertEquals(6, ((RecyclerView) food.findViewById(R.id.rv_cate)).getAdapter().getItemCount());
        // The eleven dishes are laid out by category: rows 0 to 3 are 热菜 and row 4 starts 凉菜,
        // which the scroll loop below relies on.
        assertEquals(11, foods.getAdapter().getItemCount());
        assertEquals("热菜", selectedCategory(food));
        // a category's first dish has the header band above it
        assertTrue(lm.getTopDecorationHeight(row(food, R.id.rv_foods, 4)) > lm.getTopDecorationHeight(row(food, R.id.rv_foods, 3)));
        // Tapping category row 3 scrolls the dishes so that its first dish is the first fully
        // visible row, and the marker follows.
        row(food, R.id.rv_cate, 3).performClick();
        waitFor(() -> "饮品".equals(selectedCategory(food)));
        assertEquals("酸梅汤", waitFor(() -> text(row(food, R.id.rv_foods, lm.findFirstCompletelyVisibleItemPosition()), R.id.tv_name)));
        foods.scrollBy(0, -10000);
        waitFor(() -> "热菜".equals(selectedCategory(food)));
        while (lm.findFirstVisibleItemPosition() < 4) foods.scrollBy(0, 20);
        waitFor(() -> "凉菜".equals(selectedCategory(food)));

        // Two portions of the dish at row 2 make the cart 92.80, so one portion costs 46.40.
        add(food, 2);
        add(food, 2);
        assertEquals("2", text(row(food, R.id.rv_foods, 2), R.id.tv_num));
        assertEquals("(共2份) 92.80元", cart(food));

        // Row 3 is sold out: the cart stays at 2 portions until cnfire confirms, and then the
        // row's counter shows 1.
        add(food, 3);
        Dialog soldOut = ShadowDialog.getLatestDialog();
        assertEquals("该菜品已售罄，是否继续点菜？", ((TextView) soldOut.findViewById(R.id.title)).getText().toString());
        assertEquals("(共2份) 92.80元", cart(food));
        soldOut.findViewById(R.id.cnfire).performClick();
        waitFor(() -> "1".equals(text(row(food, R.id.rv_foods, 3), R.id.tv_num)));

        add(food, 1);
        FoodNormsPopupActivity popup = next(food, FoodNormsPopupActivity.class);
        ViewGroup norms = popup.findViewById(R.id.wl_norms);
        assertEquals("大份(余10份)", ((TextView) norms.getChildAt(1)).getText().toString());
        norms.getChildAt(1).performClick();
        popup.findViewById(R.id.btn_add).performClick();
        // The stock shown in a norm's label drops by one as soon as a portion is added, here from
        // 10 to 9.
        assertEquals("大份(余9份)", ((TextView) norms.getChildAt(1)).getText().toString());
        assertEquals("1", text(popup, R.id.tv_num));
        popup.finish();

        waitFor(() -> "(共4份) 182.80元".equals(cart(food)));
        assertEquals("1", text(row(food, R.id.rv_foods, 1), R.id.tv_num));
        BGABadgeTextView badge = row(food, R.id.rv_cate, 0).findViewById(R.id.tv_num);
        // All four portions are in rows 1 to 3, which belong to the first category, so that
        // category's badge shows 4.
        assertEquals("4", badge.getBadgeViewHelper().getBadgeText());

        // a dish whose norms are all out of stock: its popup lists none and offers nothing to add
        FoodNormsPopupActivity.start(food, 7, JSON.parseObject("{id:1199,foodName:'时令鱼',unit:'份',"
                + "norms:[{id:1299,normsName:'小份',storeNumber:0}]}", ShopFoodsDTO.class));
        FoodNormsPopupActivity none = next(food, FoodNormsPopupActivity.class);
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.wl_norms)).getChildCount());
        assertFalse(none.findViewById(R.id.btn_add).isShown());
    }

    @Test
    public void sendTheFirstOrderOfAnOpenedTableThenAddDishes() throws Exception {
        TableDetailActivity free = openDetail("ZT-A01");
        // ll_open can only be tapped once the free table's detail has loaded.
        waitFor(() -> free.findViewById(R.id.ll_open) != null && free.findViewById(R.id.ll_open).isShown());
        click(free, R.id.ll_open);
        TableOpenActivity open = next(free, TableOpenActivity.class);
        click(open, R.id.btn_open);
        // the guests are seated with no order yet: the first one makes it
        FoodListActivity food = loaded(next(open, FoodListActivity.class));
        // Row 0 (38.00), norm 1 of row 8 (22.00) and the set at row 10 (108.00) add up to 168.00.
        add(food, 0);
        addNorm(food, 8, 1);
        add(food, 10);
        waitFor(() -> "(共3份) 168.00元".equals(cart(food)));
        food.findViewById(R.id.btn_ok).performClick();
        waitFor(food::isFinishing);
        assertEquals("下单成功", toast());
        JSONObject order = JSON.parseObject(param(lastCall("order/saveOrder.do"), "order"));
        assertEquals(1, order.getIntValue("tableId"));
        assertEquals("168.00", order.getBigDecimal("actualPrice").toPlainString());
        // Plain dishes go into orderGoods, and a chosen norm adds normsId to its entry. The set is
        // sent under groups with a groupId.
        assertEquals(JSON.parse("[{goodsCount:1,goodsId:1101},{goodsCount:1,goodsId:1131,normsId:1206}]"),
                order.getJSONArray("orderGoods"));
        assertEquals(JSON.parse("[{goodsCount:1,groupId:1141}]"), order.getJSONArray("groups"));

        TableDetailActivity detail = openBill("ZT-A01");
        assertEquals(1, billCount());
        assertEquals("[宫保鸡丁 x1 ￥38.00, 酸梅汤 扎 x1 ￥22.00, 双人套餐 x1 ￥108.00]", lines(0).toString());

        // Adding to an existing order posts addFoods.do with the order's id. With no set in the
        // cart, groups is sent as an empty array.
        FoodListActivity more = orderFrom(detail);
        add(more, 6);
        add(more, 6);
        more.findViewById(R.id.btn_ok).performClick();
        waitFor(more::isFinishing);
        assertEquals("加菜成功", toast());
        String call = lastCall("order/addFoods.do");
        assertTrue(Integer.parseInt(param(call, "orderId")) > 0);
        assertEquals(JSON.parse("[{goodsCount:2,goodsId:1121}]"), JSON.parse(param(call, "orderGoods")));
        assertEquals("[]", param(call, "groups"));

        backToBill();
        // The newest order comes first at index 0: two portions of 米饭 at 2.00 each.
        assertEquals(2, billCount());
        assertEquals("[米饭 x2 ￥4.00]", lines(0).toString());
        assertEquals("0/8", ((TextView) inMenu(R.id.tv_food_num)).getText().toString());
    }

    private int billCount() {
        return ((ListView) inMenu(R.id.lv_list)).getAdapter().getCount();
    }

    @Test
    public void searchDishesSharingTheCart() throws Exception {
        FoodListActivity food = orderFrom(openBill("ZT-A07"));
        add(food, 0);
        food.findViewById(com.solririo.module.base.R.id.base_title_right2).performClick();
        FoodSearchActivity search = next(food, FoodSearchActivity.class);

        type(search, R.id.et_content, "鸡");
        RecyclerView results = search.findViewById(R.id.rv_list);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        View chicken = row(search, R.id.rv_list, 0);
        // The portion added from the list already shows in the search result.
        assertEquals("宫保鸡丁 1", text(chicken, R.id.tv_name) + " " + text(chicken, R.id.tv_num));
        chicken.findViewById(R.id.iv_add).performClick();
        // Search adds to the same cart: two portions at 38.00 make 76.00.
        waitFor(() -> "(共2份) 76.00元".equals(cart(food)));
        assertEquals("2", text(row(search, R.id.rv_list, 0), R.id.tv_num));

        type(search, R.id.et_content, "龙虾");
        TextView message = search.findViewById(com.solririo.module.base.R.id.base_state_text);
        // A term that matches nothing empties the results and shows the base state message
        // instead.
        waitFor(() -> results.getAdapter().getItemCount() == 0 && message.isShown());
        assertEquals("未找到相关信息，请检查后重新输入", message.getText().toString());
    }
}
