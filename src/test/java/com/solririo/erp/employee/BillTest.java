/*
 * Robolectric tests of a table's bill, run against the local backend through the OrderingSupport
 * helpers: a test opens a table's bill, reads its lines as strings of name, variant, count, price
 * and marks, then acts from a row's menu or from the bill's menu buttons. Each action either opens
 * a screen reached through next, confirmed there, or answers in place and is awaited with
 * waitForBill. The requests the app sent are then checked from the backend log with lastCall and
 * param. The tall h1600dp screen lets list rows be reached by child index, since lists only create
 * views for rows on screen.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solririo.erp.employee.activity.FoodGiveActivity;
import com.solririo.erp.employee.activity.FoodRemindActivity;
import com.solririo.erp.employee.activity.FoodServeActivity;
import com.solririo.erp.employee.activity.FoodUntreadActivity;
import com.solririo.erp.employee.activity.TableDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A table's bill on its 菜单 tab: the bills and their lines, confirming, refunding, giving, reminding, serving. */
@Config(qualifiers = "h1600dp")
public class BillTest extends OrderingSupport {

    private String served() {
        // Shown as served over total dishes, e.g. "6/7".
        return ((TextView) inMenu(R.id.tv_food_num)).getText().toString();
    }

    private boolean buttonsShown(int bill) {
        // The parent of a bill's line list also holds that bill's title and its button row.
        return ((View) billLines(bill).getParent()).findViewById(R.id.ll_btns).getVisibility() == View.VISIBLE;
    }

    /** Picks the reason at index and confirms on a refund or give screen. */
    private static void confirmWithReason(Activity screen, int reason) {
        ListView reasons = screen.findViewById(R.id.lv_list);
        // Clicks the row at that position with position and id equal, as the platform does for a
        // touch; it needs the row laid out.
        reasons.performItemClick(reasons.getChildAt(reason), reason, reason);
        screen.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void seeTheBillThenAcceptTheOneAwaitingConfirmation() throws Exception {
        openBill("ZT-A02");
        assertEquals("6/7", served());
        assertEquals(Arrays.asList("拍黄瓜 x1 ￥12.00 未确认", "酸梅汤 扎 x1 ￥22.00 未确认"), lines(0));
        // A refunded portion is its own row, marked apart from the served ones.
        assertEquals(Arrays.asList("宫保鸡丁 x1 ￥38.00 已上", "水煮鱼 大份 x1 ￥68.00", "米饭 x3 ￥6.00 已上",
                "可乐 x1 ￥5.00 已上", "可乐 x1 ￥0.00 已上 赠菜", "红烧肉 x1 ￥46.40 退菜"), lines(1));
        String title = ((TextView) ((View) billLines(1).getParent()).findViewById(R.id.tv_title)).getText().toString();
        // The title holds the bill's time, so only its form is checked.
        assertTrue(title, title.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d 王芳"));
        assertTrue(buttonsShown(0));
        // Only the bill still waiting for confirmation shows its buttons.
        assertTrue(!buttonsShown(1));

        ((View) billLines(0).getParent()).findViewById(R.id.btn_confirm).performClick();
        waitForBill();
        assertEquals("已确认账单", toast());
        assertEquals(Arrays.asList("拍黄瓜 x1 ￥12.00", "酸梅汤 扎 x1 ￥22.00"), lines(0));
        assertTrue(!buttonsShown(0));
        // The two confirmed lines now count: 6/7 becomes 6/9.
        assertEquals("6/9", served());
    }

    @Test
    public void refundGiveAndCancelTheGiftFromTheRowMenu() throws Exception {
        TableDetailActivity detail = openBill("ZT-A07");
        assertEquals(Arrays.asList("水煮鱼 小份 x1 ￥48.00 已上", "宫保鸡丁 x2 ￥76.00 已上", "米饭 x4 ￥8.00 已上"), lines(0));

        // First action in the menu of bill 0's third row, the rice; it opens the refund screen.
        rowMenu(0, 2).get(0).performClick();
        FoodUntreadActivity refund = next(detail, FoodUntreadActivity.class);
        // The refund screen starts at a quantity of 1.
        assertEquals("米饭 1", text(refund, R.id.tv_food_name) + " " + text(refund, R.id.tv_num));
        confirmWithReason(refund, 0);
        waitFor(refund::isFinishing);
        assertEquals("退菜成功", toast());
        backToBill();
        // Refunding 1 of 4 rice splits the row: x3 for ￥6.00 stays, x1 for ￥2.00 is marked as
        // refunded.
        assertEquals(Arrays.asList("水煮鱼 小份 x1 ￥48.00 已上", "宫保鸡丁 x2 ￥76.00 已上", "米饭 x3 ￥6.00 已上",
                "米饭 x1 ￥2.00 已上 退菜"), lines(0));
        String refunded = lastCall("order/cancelDish.do");
        // The request carried the count and the reason picked at index 0.
        assertEquals("1 上菜太慢", param(refunded, "count") + " " + param(refunded, "reason"));

        // Second action in the menu of the second row, opening the give screen.
        rowMenu(0, 1).get(1).performClick();
        FoodGiveActivity give = next(detail, FoodGiveActivity.class);
        confirmWithReason(give, 1);
        waitFor(give::isFinishing);
        assertEquals("赠菜成功", toast());
        backToBill();
        // Giving one splits x2 ￥76.00 into x1 ￥38.00 and a gifted x1 ￥0.00 row.
        assertEquals("[宫保鸡丁 x1 ￥38.00 已上, 宫保鸡丁 x1 ￥0.00 已上 赠菜]", lines(0).subList(1, 3).toString());

        // The gifted row, now third, offers only cancelling the gift.
        assertEquals(Arrays.asList("取消赠送"), texts(rowMenu(0, 2)));
        rowMenu(0, 2).get(0).performClick();
        waitForBill();
        assertEquals("已取消赠送", toast());
        // Cancelling merges the row back to x2 ￥76.00, and the rice moves back to the third place.
        assertEquals("[宫保鸡丁 x2 ￥76.00 已上, 米饭 x3 ￥6.00 已上]", lines(0).subList(1, 3).toString());
    }

    @Test
    public void remindTheKitchenOfWhatIsNotServed() throws Exception {
        TableDetailActivity detail = openBill("ZT-C04");
        inMenu(R.id.ll_reminder).performClick();
        FoodRemindActivity remind = next(detail, FoodRemindActivity.class);
        RecyclerView list = remind.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("未上菜品(2) 确认催菜", text(remind, R.id.tv_food_num) + " " + text(remind, R.id.btn_ok));
        // loaded again (the state page's retry): the list is replaced, not added to
        type(remind, R.id.tv_food_num, "");
        remind.onRetry();
        waitFor(() -> !text(remind, R.id.tv_food_num).isEmpty());
        // Still one item after the reload, so the list was replaced and not appended to.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("酸梅汤 杯 x2", text(list.getChildAt(0), R.id.tv_name) + " " + text(list.getChildAt(0), R.id.tv_norms)
                + " " + text(list.getChildAt(0), R.id.tv_num));
        remind.findViewById(R.id.btn_ok).performClick();
        // With nothing selected a toast answers, and the screen stays open.
        assertEquals("请先选择菜品", toast());

        remind.findViewById(R.id.cb_all).performClick();
        remind.findViewById(R.id.btn_ok).performClick();
        waitFor(remind::isFinishing);
        assertEquals("已通知厨房催菜", toast());
        // Both sides are parsed, so key order and spacing don't matter; the count 2 matches the x2
        // of the one unserved line.
        assertEquals(JSON.parse("{foodsList:[{goodsCount:2,goodsId:1131,normsId:1205}]}"),
                JSON.parse(param(lastCall("food/reminderOperation.do"), "jsonData")));
    }

    @Test
    public void markDishesServed() throws Exception {
        TableDetailActivity detail = openBill("ZT-A05");
        assertEquals("7/9", served());
        // Lines inside the set on the first row of bill 0.
        assertEquals(Arrays.asList("宫保鸡丁 x2 已上", "水煮鱼 小份 x2", "米饭 x4 已上"), comboLines(0, 0));
        inMenu(R.id.ll_serve).performClick();
        FoodServeActivity serve = next(detail, FoodServeActivity.class);
        RecyclerView list = serve.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("未上菜品(2) 标记为已上菜", text(serve, R.id.tv_food_num) + " " + text(serve, R.id.btn_ok));
        list.getChildAt(0).performClick();
        serve.findViewById(R.id.btn_ok).performClick();
        waitFor(serve::isFinishing);
        String served = lastCall("food/serveFood.do");
        // Only the norm id went out; foodIds comes out as null.
        assertEquals("1201 null", param(served, "normIds") + " " + param(served, "foodIds"));
        backToBill();
        // The two fish served bring 7/9 to 9/9, and the set row itself is now marked as served.
        assertEquals("9/9", served());
        assertEquals("双人套餐 x2 ￥216.00 已上", lines(0).get(0));
        assertEquals("水煮鱼 小份 x2 已上", comboLines(0, 0).get(1));
    }
}
