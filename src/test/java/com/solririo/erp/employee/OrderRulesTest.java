/*
 * Checks ordering and bill rules through the screens, on a session logged in with tables loaded by
 * OrderingSupport. Each test opens a table with openBill, then reads rows, long-press menus and
 * the cart bar through the helpers, comparing shown text with the prices and counts the server's
 * tables carry. The tall h1600dp qualifier keeps whole lists laid out, because the helpers read
 * rows by child index and wait until every item has a child view.
 */
package com.solririo.erp.employee;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solririo.erp.employee.activity.FoodGiveActivity;
import com.solririo.erp.employee.activity.FoodListActivity;
import com.solririo.erp.employee.activity.FoodNormsPopupActivity;
import com.solririo.erp.employee.activity.FoodServeActivity;
import com.solririo.erp.employee.activity.FoodUntreadActivity;
import com.solririo.erp.employee.activity.TableDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules ordering and the bill rest on: cart prices, row menus by line type, count limits, a rejected bill. */
@Config(qualifiers = "h1600dp")
public class OrderRulesTest extends OrderingSupport {

    private static View dish(FoodListActivity food, int position) throws Exception {
        return row(food, R.id.rv_foods, position);
    }

    @Test
    public void cartChargesDiscountPricesNormPricesAndComboPrices() throws Exception {
        TableDetailActivity detail = openBill("ZT-A07");
        inMenu(R.id.ll_add).performClick();
        FoodListActivity food = next(detail, FoodListActivity.class);
        waitFor(() -> ((RecyclerView) food.findViewById(R.id.rv_foods)).getAdapter() != null);

        // 90 %: the discount price, the sell price struck through
        assertEquals("28.80 ￥32.00", text(dish(food, 5), R.id.tv_cost_price) + " " + text(dish(food, 5), R.id.tv_price));
        dish(food, 5).findViewById(R.id.iv_add).performClick();
        // 28.80 is 90 % of 32.00; the cart shows one item at that price once the add has landed.
        waitFor(() -> "(共1份) 28.80元".equals(cart(food)));
        // a combo costs its discount price
        assertEquals("108.00", text(dish(food, 10), R.id.tv_cost_price));
        dish(food, 10).findViewById(R.id.iv_add).performClick();
        // 136.80 = 28.80 + 108.00, the combo's discount price.
        waitFor(() -> "(共2份) 136.80元".equals(cart(food)));

        // a norm out of stock is not offered; a norm costs its sell price
        dish(food, 7).findViewById(R.id.iv_add).performClick();
        FoodNormsPopupActivity popup = next(food, FoodNormsPopupActivity.class);
        ViewGroup norms = popup.findViewById(R.id.wl_norms);
        // One norm is offered, at 26.00, so adding it gives 162.80 = 136.80 + 26.00.
        assertEquals(1, norms.getChildCount());
        assertEquals("大份 26.00", ((TextView) norms.getChildAt(0)).getText() + " " + text(popup, R.id.tv_cost_price));
        popup.findViewById(R.id.btn_add).performClick();
        waitFor(() -> "(共3份) 162.80元".equals(cart(food)));
        // Taking the norm back to zero hides the count controls and shows the add button again;
        // after the popup finishes, the cart is waited back to 136.80.
        popup.findViewById(R.id.iv_sub).performClick();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.ll_add_container).getVisibility());
        popup.finish();
        waitFor(() -> "(共2份) 136.80元".equals(cart(food)));

        // counts stop at 0: the minus button goes away
        dish(food, 10).findViewById(R.id.iv_sub).performClick();
        // Removing the combo leaves 28.80, and at a count of zero its minus button is hidden.
        waitFor(() -> "(共1份) 28.80元".equals(cart(food)));
        assertFalse(dish(food, 10).findViewById(R.id.iv_sub).isShown());
    }

    @Test
    public void rowMenusFollowTheLineType() throws Exception {
        openBill("ZT-A02");
        // Rows are addressed as (bill, line), bills newest first; different lines of one bill
        // offer refund and give, only cancelling a gift, or no menu.
        assertEquals(Arrays.asList("退菜", "赠菜"), texts(rowMenu(1, 0)));
        assertEquals(Collections.singletonList("取消赠送"), texts(rowMenu(1, 4)));
        assertEquals(Collections.emptyList(), texts(rowMenu(1, 5)));
        openBill("ZT-A05");
        assertEquals(Collections.emptyList(), texts(rowMenu(0, 0)));
        assertEquals(Arrays.asList("退菜", "赠菜"), texts(rowMenu(0, 1)));
    }

    @Test
    public void refundAndGiveCountsStayWithinTheLineAndNeedAReason() throws Exception {
        TableDetailActivity detail = openBill("ZT-A02");
        rowMenu(1, 2).get(0).performClick();
        FoodUntreadActivity refund = next(detail, FoodUntreadActivity.class);
        // The refund count stays within 1 and 3 on this line: a minus press leaves 1, and four
        // plus presses end at 3.
        refund.findViewById(R.id.iv_sub).performClick();
        assertEquals("1", text(refund, R.id.tv_num));
        for (int i = 0; i < 4; i++) refund.findViewById(R.id.iv_add).performClick();
        assertEquals("3", text(refund, R.id.tv_num));
        refund.findViewById(R.id.btn_ok).performClick();
        // Without a reason, OK only shows a toast and the screen stays open.
        assertEquals("请选择退菜原因", toast());
        assertFalse(refund.isFinishing());

        rowMenu(1, 0).get(1).performClick();
        FoodGiveActivity give = next(detail, FoodGiveActivity.class);
        give.findViewById(R.id.iv_add).performClick();
        assertEquals("1", text(give, R.id.tv_num));
        give.findViewById(R.id.btn_ok).performClick();
        // The give screen likewise refuses to confirm without a reason.
        assertEquals("请选择赠菜原因", toast());
    }

    @Test
    public void aRejectedBillLosesItsButtonsAndLeavesTheTotals() throws Exception {
        openBill("ZT-A02");
        // Before the refusal, the first line of bill 0 already offers no menu.
        assertEquals(Collections.emptyList(), texts(rowMenu(0, 0)));
        ((View) billLines(0).getParent()).findViewById(R.id.btn_refuse).performClick();
        waitForBill();
        assertEquals("已拒绝账单", toast());
        // After the refusal the bill still lists its lines, its button row is gone, and the dish
        // count in the 菜单 tab reads 6/7.
        assertEquals(Arrays.asList("拍黄瓜 x1 ￥12.00", "酸梅汤 扎 x1 ￥22.00"), lines(0));
        assertEquals(View.GONE, ((View) billLines(0).getParent()).findViewById(R.id.ll_btns).getVisibility());
        assertEquals("6/7", ((TextView) inMenu(R.id.tv_food_num)).getText().toString());
    }

    @Test
    public void withNothingToServeTheListIsEmpty() throws Exception {
        TableDetailActivity detail = openBill("ZT-A07");
        inMenu(R.id.ll_serve).performClick();
        FoodServeActivity serve = next(detail, FoodServeActivity.class);
        TextView panel = serve.findViewById(com.solririo.module.base.R.id.base_state_text);
        // The empty-state text is waited for rather than read at once, since the serve list loads
        // after the screen opens.
        waitFor(panel::isShown);
        assertEquals("未上菜品(0)", text(serve, R.id.tv_food_num));
        assertEquals(serve.getString(com.solririo.module.base.R.string.base_state_empty), panel.getText().toString());
    }
}
