/*
 * End-to-end Robolectric tests of the table screens against the backend stub, driven from a
 * logged-in home screen. tableList logs in and opens the table list. floor turns its pager and
 * waits for that floor's page. card scrolls a table's card into view. detail taps a card and waits
 * for the detail screen. Loads are asynchronous, so every step waits with waitFor until the
 * expected page or view exists before asserting on it. Several assertions read FloorManager's
 * cached tables after an action, to check that the screens updated the shared cache as well as the
 * views.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solririo.erp.employee.activity.FoodListActivity;
import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.TableDetailActivity;
import com.solririo.erp.employee.activity.TableListActivity;
import com.solririo.erp.employee.activity.TableOpenActivity;
import com.solririo.erp.employee.adapter.TableListAdapter;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.basic.BasePagerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tables from the home screen (J1–J7): floors and state filters, one table, open, transfer, merge and
 * split, clean. The tests share one backend, so each changes tables of its own (seed
 * stubs/seed/shop-tables.json).
 */
public class TablesTest extends AppTestSupport {

    /**
     * Logs in as the seeded user, taps the home screen's order entry, and waits for the list's
     * first page fragment.
     */
    private static TableListActivity tableList() throws Exception {
        MainActivity main = HomeTest.home("13800000001", "abc12345");
        click(main, R.id.ll_order);
        TableListActivity list = next(main, TableListActivity.class);
        waitFor(() -> page(list) != null);
        return list;
    }

    private static Fragment page(Activity a) {
        // Reads the pager's current fragment. The adapter is null until the screen has set it up,
        // and page() returns null then so callers can keep waiting.
        BasePagerAdapter pages = (BasePagerAdapter) ((ViewPager) a.findViewById(R.id.vp_pager)).getAdapter();
        return pages == null ? null : pages.getCurrentFragment();
    }

    /** Turns the list to the page of the floor at that index and returns the page. */
    private static Fragment floor(TableListActivity list, int index) throws Exception {
        ((ViewPager) list.findViewById(R.id.vp_pager)).setCurrentItem(index);
        // The wait compares the page's "arg_data" argument with the floor's area id, so a page
        // still showing the previous floor is not returned. It also waits for the page's view to
        // exist.
        int areaId = FloorManager.getInstance().getFloor(index).getId();
        return waitFor(() -> page(list) != null && page(list).getArguments().getInt("arg_data") == areaId
                && page(list).getView() != null ? page(list) : null);
    }

    private static TableListAdapter grid(Fragment page) {
        return (TableListAdapter) ((RecyclerView) page.getView().findViewById(R.id.rv_list)).getAdapter();
    }

    /** The numbers of the tables the page shows. */
    private static List<String> shown(Fragment page) {
        List<String> numbers = new ArrayList<>();
        // Follows the adapter's data order, so comparisons with shown() check the order of the
        // cards too.
        for (TableItem t : grid(page).getData()) numbers.add(t.getTableId());
        return numbers;
    }

    private static View card(Fragment page, String number) throws Exception {
        RecyclerView rv = page.getView().findViewById(R.id.rv_list);
        // The position is taken from the adapter data. The assertion names the missing number
        // instead of failing later on a null holder.
        int position = shown(page).indexOf(number);
        assertTrue(number + " not shown", position >= 0);
        // A holder only exists for a bound position, so the list is scrolled there first and the
        // lookup is retried until layout has bound it.
        rv.scrollToPosition(position);
        return waitFor(() -> {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
            return h == null ? null : h.itemView;
        });
    }

    /** Taps the table on the list's floor page and returns its detail screen, once loaded. */
    private static TableDetailActivity detail(TableListActivity list, int floor, String number) throws Exception {
        card(floor(list, floor), number).performClick();
        TableDetailActivity detail = next(list, TableDetailActivity.class);
        // The detail screen loads its pager asynchronously, so its first page must exist before
        // info() can read it.
        waitFor(() -> page(detail) != null);
        return detail;
    }

    private static View info(TableDetailActivity detail, int id) {
        // Looks views up in the detail pager's current page, where the table's panels and action
        // buttons live.
        return page(detail).getView().findViewById(id);
    }

    private static void pullToRefresh(View view) {
        // A down near the top of the list and an up 595 px lower 300 ms later, both sharing one
        // down time, make the pull-down gesture that triggers a refresh.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    @Test
    public void floorsCardsStateFiltersAndRefresh() throws Exception {
        TableListActivity list = tableList();
        // Three floors give three pages. The confirm button stays hidden because this list is not
        // in picker mode.
        assertEquals(3, ((ViewPager) list.findViewById(R.id.vp_pager)).getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.btn_ok).getVisibility());
        Fragment hall = floor(list, 0);
        assertEquals(Arrays.asList("A01", "A02", "A03", "A04", "A05", "A06", "A07", "A08"), shown(hall));
        assertEquals(View.GONE, hall.getView().findViewById(R.id.base_state_panel).getVisibility());
        // Card colours are compared with the app's own colour resources: A01 is free and A07 is
        // dining.
        int free = list.getResources().getColor(R.color.table_s_free);
        int dining = list.getResources().getColor(R.color.table_s_dining);
        assertEquals(free, ((CardView) card(hall, "A01")).getCardBackgroundColor().getDefaultColor());
        assertEquals(dining, ((CardView) card(hall, "A07")).getCardBackgroundColor().getDefaultColor());
        assertEquals("并1", ((TextView) card(hall, "A05").findViewById(R.id.tv_merge)).getText().toString());

        // Changes only the locally cached table, with no backend call, right before filtering.
        FloorManager.getInstance().findTableById(7).setUseState(110); // the dining filter takes in 109, 110, 112
        hall.getView().findViewById(R.id.ll_dining).performClick();
        assertEquals(Arrays.asList("A05", "A06", "A07"), shown(hall));
        // Filters add up: the add-dish filter adds A02 to the dining tables that are already
        // shown.
        hall.getView().findViewById(R.id.ll_add_dish).performClick();
        assertEquals(Arrays.asList("A02", "A05", "A06", "A07"), shown(hall));

        AtomicBoolean opened = new AtomicBoolean();
        // Opens table 3 through the API instead of the screen, so the list only shows the change
        // after the pull-to-refresh below. The wait ends when the call reports success.
        TableApi.tableOpen(RuntimeEnvironment.getApplication(), 3, 2, 0, 0, (r, s) -> opened.set(r.isOK()));
        waitFor(opened::get);
        pullToRefresh(hall.getView().findViewById(R.id.rv_list));
        waitFor(() -> shown(hall).equals(Arrays.asList("A02", "A03", "A05", "A06", "A07")));

        // Under the waiting filter, the second floor has no tables, so the empty-state panel with
        // its text replaces the list.
        Fragment rooms = floor(list, 1);
        rooms.getView().findViewById(R.id.ll_waiting).performClick();
        assertTrue(shown(rooms).isEmpty());
        assertEquals(View.VISIBLE, rooms.getView().findViewById(R.id.base_state_panel).getVisibility());
        assertEquals("暂无桌台", ((TextView) rooms.getView().findViewById(R.id.base_state_text)).getText().toString());
    }

    @Test
    public void oneTableShowsItsPanelsTabsAndActions() throws Exception {
        TableListActivity list = tableList();
        // 牡丹厅 on the second floor is booked. It gets a single page with no tabs, shows the booking
        // panel, and hides the dinner panel and the merge action.
        TableDetailActivity booked = detail(list, 1, "牡丹厅");
        assertEquals(1, ((ViewPager) booked.findViewById(R.id.vp_pager)).getAdapter().getCount());
        assertEquals(View.GONE, booked.findViewById(R.id.pst_tabs).getVisibility());
        assertEquals("牡丹厅", ((TextView) info(booked, R.id.tv_num)).getText().toString());
        assertEquals(View.VISIBLE, info(booked, R.id.ll_table_booking).getVisibility());
        assertFalse(((TextView) info(booked, R.id.tv_customer_name)).getText().toString().isEmpty());
        assertEquals(View.GONE, info(booked, R.id.ll_table_dinner).getVisibility());
        assertEquals(View.GONE, info(booked, R.id.ll_merge).getVisibility());
        // Opening a booked table first asks for confirmation. Confirming leads to the open screen.
        info(booked, R.id.ll_open).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cnfire).performClick(); // "该台已有预约，是否继续开台？"
        next(booked, TableOpenActivity.class);

        // A dining table gets three pages with tabs, shows who opened it, and hides the open
        // action.
        TableDetailActivity dining = detail(list, 0, "A07");
        assertEquals(3, ((ViewPager) dining.findViewById(R.id.vp_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, dining.findViewById(R.id.pst_tabs).getVisibility());
        assertEquals(View.VISIBLE, info(dining, R.id.ll_table_dinner).getVisibility());
        assertEquals(View.GONE, info(dining, R.id.ll_table_booking).getVisibility());
        assertEquals("王芳", ((TextView) info(dining, R.id.tv_open_user_value)).getText().toString());
        assertEquals(View.GONE, info(dining, R.id.ll_open).getVisibility());
        assertTrue(info(dining, R.id.ll_swivel).isEnabled());
        assertFalse(info(dining, R.id.ll_split).isEnabled()); // not merged
        assertFalse(info(dining, R.id.ll_clean).isEnabled()); // not paid

        // The checkout permission is removed before the detail opens, so C05's detail is built
        // with one page fewer: 2 instead of 3.
        UserSession.getInstance().getAuthList().removeIf(a -> a.getPath().equals("order/checkoutDetails.do"));
        TableDetailActivity noCheckout = detail(list, 2, "C05");
        assertEquals(2, ((ViewPager) noCheckout.findViewById(R.id.vp_pager)).getAdapter().getCount());
    }

    @Test
    public void openATableWithAGuestCount() throws Exception {
        TableDetailActivity detail = detail(tableList(), 1, "梅花厅");
        info(detail, R.id.ll_open).performClick();
        TableOpenActivity open = next(detail, TableOpenActivity.class);
        // The guest count starts at 8. A count of 0 is refused with a toast.
        assertEquals("8", text(open, R.id.et_curr_persons));
        type(open, R.id.et_curr_persons, "0");
        click(open, R.id.btn_open);
        assertEquals("用餐人数不能小于1", toast());
        // Worked case: two taps on plus from 0 give 1, then 2, and 2 is the count checked on the
        // cached table below.
        click(open, R.id.iv_add);
        click(open, R.id.iv_add);
        click(open, R.id.btn_open);
        Intent food = waitFor(() -> shadowOf(open).getNextStartedActivity());
        assertEquals(FoodListActivity.class.getName(), food.getComponent().getClassName());
        // The food list receives the opened table's id, 14, and the same order id the cache holds,
        // which is 0 right after opening.
        assertEquals(14, food.getIntExtra("arg_table_id", 0));
        TableItem table = FloorManager.getInstance().findTableById(14);
        assertEquals(106, table.getUseState());
        assertEquals(2, table.getPersons());
        assertEquals(table.getOrderId(), food.getIntExtra("arg_order_id", 0));
        assertEquals(0, table.getOrderId());
        // The open screen closes itself once it has started the food list.
        assertTrue(open.isFinishing());
    }

    @Test
    public void transferToAFreeTable() throws Exception {
        TableDetailActivity source = detail(tableList(), 2, "C01");
        info(source, R.id.ll_swivel).performClick();
        TableListActivity picker = next(source, TableListActivity.class);
        waitFor(() -> page(picker) != null);
        // In picker mode the confirm button is shown and labelled for a transfer.
        assertEquals("确定转台", text(picker, R.id.btn_ok));
        Fragment upstairs = floor(picker, 2);
        // Only C07 and C08 are offered on the third floor.
        assertEquals(Arrays.asList("C07", "C08"), shown(upstairs));
        // Confirming with nothing picked only toasts and stays on the picker.
        click(picker, R.id.btn_ok);
        assertEquals("请选择要换的桌台", toast());
        card(upstairs, "C07").performClick();
        assertEquals(View.VISIBLE, card(upstairs, "C07").findViewById(R.id.rl_selected).getVisibility());
        click(picker, R.id.btn_ok);
        // A confirmed transfer opens the target's detail and closes both the source detail and the
        // picker.
        TableDetailActivity target = next(picker, TableDetailActivity.class);
        assertEquals("转台成功", toast());
        assertTrue(source.isFinishing());
        assertTrue(picker.isFinishing());
        waitFor(() -> page(target) != null);
        assertEquals("C07", ((TextView) info(target, R.id.tv_num)).getText().toString());
        // The target table 27 is now in use (106) and holds order 705.
        assertEquals(106, FloorManager.getInstance().findTableById(27).getUseState());
        assertEquals(705, FloorManager.getInstance().findTableById(27).getOrderId());
    }

    @Test
    public void mergeThenSplit() throws Exception {
        TableDetailActivity detail = detail(tableList(), 2, "C03");
        info(detail, R.id.ll_merge).performClick();
        TableListActivity picker = next(detail, TableListActivity.class);
        waitFor(() -> page(picker) != null);
        assertEquals("确定并台", text(picker, R.id.btn_ok));
        Fragment upstairs = floor(picker, 2);
        // The table being merged is not offered in its own picker.
        assertFalse(shown(upstairs).contains("C03"));
        click(picker, R.id.btn_ok);
        assertEquals("请选择要并的桌台", toast());
        card(upstairs, "C04").performClick();
        assertEquals(View.VISIBLE, card(upstairs, "C04").findViewById(R.id.rl_selected).getVisibility());
        click(picker, R.id.btn_ok);
        waitFor(picker::isFinishing);
        assertEquals("并台成功", toast());
        // After the merge, table 23 carries a group id above 0.
        assertTrue(FloorManager.getInstance().findTableById(23).getTableGroupId() > 0);

        getInstrumentation().callActivityOnResume(detail); // back on the detail, which reloads its page
        // Splitting is enabled only once the reloaded page shows the merge, with both tables in
        // its description.
        waitFor(() -> info(detail, R.id.ll_split).isEnabled());
        assertEquals("C03,C04", ((TextView) info(detail, R.id.tv_combine_desc)).getText().toString());
        info(detail, R.id.ll_split).performClick();
        // Split is done when the action disables again. The description then falls back to "--",
        // and the cached group id returns to 0.
        waitFor(() -> !info(detail, R.id.ll_split).isEnabled());
        assertEquals("拆台成功", toast());
        assertEquals("--", ((TextView) info(detail, R.id.tv_combine_desc)).getText().toString());
        assertEquals(0, FloorManager.getInstance().findTableById(23).getTableGroupId());
    }

    @Test
    public void cleanAPaidTable() throws Exception {
        // A04 is paid: its tabs are shown and cleaning is enabled.
        TableDetailActivity detail = detail(tableList(), 0, "A04");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pst_tabs).getVisibility());
        assertTrue(info(detail, R.id.ll_clean).isEnabled());
        info(detail, R.id.ll_clean).performClick();
        // Cleaning is done when the open action reappears. The clean action and the tabs then
        // hide, and table 4's cached state becomes 100.
        waitFor(() -> info(detail, R.id.ll_open).getVisibility() == View.VISIBLE);
        assertEquals("清台成功", toast());
        assertEquals(View.GONE, info(detail, R.id.ll_clean).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pst_tabs).getVisibility());
        assertEquals(100, FloorManager.getInstance().findTableById(4).getUseState());
    }
}
