/*
 * Tests the wait-queue screens against the backend by driving real activities and reading their
 * adapters and views. Before each test the user logs in through LoginApi and the result is stored
 * in UserSession, so every screen opened afterwards sees that account's permissions. Helpers turn
 * the list into ticket names, bind a ticket's card, open its detail, pick a table and choose a
 * filter. returnResult hands a finished child's result back to its caller by hand, and the caller
 * needs that result before it reloads. Tests then poll with waitFor until the list or a toast
 * reflects each server call.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.TableListActivity;
import com.solririo.erp.employee.activity.WaitAddPopupActivity;
import com.solririo.erp.employee.activity.WaitDetailActivity;
import com.solririo.erp.employee.activity.WaitListActivity;
import com.solririo.erp.employee.adapter.WaitListAdapter;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.models.WaitQueueListRM.WaitQueue;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.module.base.basic.BaseCallbacks;
import com.zbar.lib.ScanCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wait queue from the home screen (account 13800000001, which has the queue permission): list, filter and
 * search, call / pass / requeue, seat at a table, detail, add, scan. Each test works on tickets of its own
 * (seed stubs/seed/shop-queue.json), so the order the tests run in does not matter; the tickets of queue type C
 * are only read.
 */
public class QueueTest extends AppTestSupport {

    @Before
    public void logIn() throws Exception {
        logIn("13800000001", "abc12345");
    }

    static void logIn(String mobile, String password) throws Exception {
        // The login answer arrives through a callback, so it is parked in an AtomicReference that
        // stays null until the callback fires. getData on it then assumes the login succeeded.
        AtomicReference<LoginResult> answer = new AtomicReference<>();
        LoginApi.loginByPassword(RuntimeEnvironment.getApplication(), mobile, password, (r, s) -> answer.set(r));
        // The session has to be stored before any screen is launched, because the screens read the
        // logged-in user from it.
        UserSession.getInstance().saveLogin(waitFor(answer::get).getData());
    }

    static MainActivity home() {
        return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Home → the queue entry → the list, once its first page is shown. */
    static WaitListActivity openList() throws Exception {
        MainActivity home = home();
        click(home, R.id.main_ll_wait_auth);
        WaitListActivity list = next(home, WaitListActivity.class);
        // Waiting for a non-empty first page keeps later index lookups off an empty list.
        waitFor(() -> items(list).size() > 0);
        return list;
    }

    static List<WaitQueue> items(WaitListActivity list) {
        // getData returns the adapter's own list, so each call sees the tickets as they are after
        // a reload or a load-more.
        return ((WaitListAdapter) ((XRecyclerView) list.findViewById(R.id.rv_list)).getAdapter()).getData();
    }

    static List<String> tickets(WaitListActivity list) {
        List<String> out = new ArrayList<>();
        // Full queue names such as A5 or C2, in list order, are what the assertions compare.
        for (WaitQueue q : items(list)) out.add(q.getFullQueueName());
        return out;
    }

    /** The card of a ticket, scrolled into view. */
    static View card(WaitListActivity list, String ticket) throws Exception {
        XRecyclerView rv = list.findViewById(R.id.rv_list);
        // The lambda yields null until the ticket is listed, so the wait ends with its index. The
        // index is taken once, so the list must not change before the card is read.
        int i = waitFor(() -> tickets(list).contains(ticket) ? tickets(list).indexOf(ticket) : null);
        rv.scrollToPosition(i);
        // Scrolling does not bind a holder at once, so the item view is returned only after the
        // position has a holder.
        return waitFor(() -> {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            return h == null ? null : h.itemView;
        });
    }

    static void clickIn(View card, int id) {
        card.findViewById(id).performClick();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity child) {
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        // Robolectric does not deliver results by itself. receiveResult matches the child's
        // starting intent to the caller's pending request and passes on the child's result data.
        shadowOf(caller).receiveResult(child.getIntent(), Activity.RESULT_OK, shadowOf(child).getResultIntent());
    }

    /** Picks the first free table on the picker's first floor and confirms. */
    static TableItem pickFreeTable(TableListActivity picker) throws Exception {
        // The picker's list view may not exist until its tables load.
        XRecyclerView rv = waitFor(() -> (XRecyclerView) picker.findViewById(R.id.rv_list));
        @SuppressWarnings("unchecked")
        BaseCallbacks<TableItem> a = (BaseCallbacks<TableItem>) rv.getAdapter();
        int i = waitFor(() -> {
            // The first item whose use state is 100. The lambda returns null while there is none,
            // for example while the adapter is still empty, so the wait goes on.
            for (int k = 0; k < a.getItemCount(); k++) if (a.getItem(k).getUseState() == 100) return k;
            return null;
        });
        rv.scrollToPosition(i);
        waitFor(() -> rv.findViewHolderForAdapterPosition(i)).itemView.performClick();
        click(picker, R.id.btn_ok);
        waitFor(picker::isFinishing);
        // The picked item is returned so callers can check the area and table id shown on the
        // seated card.
        return a.getItem(i);
    }

    static void choose(WaitListActivity list, String filter) {
        click(list, R.id.ll_filter);
        // The filter list sits in a PopupWindow, which is reached as the application's latest
        // popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = popup.getContentView().findViewById(R.id.lv_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter only to read its label. The list view may
            // not have laid out every row.
            View row = lv.getAdapter().getView(i, null, lv);
            if (filter.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                // The position is also passed as the id, and the first row whose label matches
                // wins.
                lv.performItemClick(row, i, i);
                return;
            }
        }
        // An unknown label fails the test instead of leaving the filter as it was.
        throw new AssertionError("no filter " + filter);
    }

    @Test
    public void listPagesSearchesAndFilters() throws Exception {
        WaitListActivity list = openList();
        XRecyclerView rv = list.findViewById(R.id.rv_list);
        // A page holds 10 tickets.
        assertEquals(10, items(list).size());
        List<String> page1 = tickets(list);
        // load more appends page 2 at the end of a list scrolled to its end
        rv.smoothScrollToPosition(9);
        // Scrolling to the last row loads the next page. The first 10 tickets must not change, and
        // the set size proves that no ticket appears twice.
        waitFor(() -> items(list).size() > 10);
        assertEquals(page1, tickets(list).subList(0, 10));
        assertEquals(items(list).size(), new HashSet<>(tickets(list)).size());
        // pull to refresh replaces the list with page 1
        rv.scrollToPosition(0);
        // The list must sit at its top, so that the drag below acts as a pull and not as a scroll.
        waitFor(() -> !rv.canScrollVertically(-1));
        long t = SystemClock.uptimeMillis();
        // A 200 dp downward drag over 300 ms. At density 1.5 that is 300 px, so the drag ends at y
        // = 310.
        float pull = 200 * list.getResources().getDisplayMetrics().density;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
        // Going back to exactly one page shows that the appended page was dropped.
        waitFor(() -> items(list).size() == 10);
        // search by ticket: only the matches
        type(list, R.id.et_content, "C");
        // Search matches by ticket name. C2 has been passed, so it is left out.
        waitFor(() -> tickets(list).equals(Arrays.asList("C1", "C3")));
        click(list, R.id.iv_clean);
        waitFor(() -> items(list).size() == 10);
        // filters: one queue type (its waiting count), passed, all
        choose(list, "C");
        waitFor(() -> tickets(list).equals(Arrays.asList("C1", "C3")));
        // The waiting count for type C covers C1 and C3.
        assertEquals("等候号数2", text(list, R.id.tv_persons));
        choose(list, "已过号");
        waitFor(() -> tickets(list).contains("C2"));
        for (WaitQueue q : items(list)) assertEquals(1, q.getIsAbolish());
        choose(list, "全部");
        // 全部 gives one page again, still without the passed C2.
        waitFor(() -> items(list).size() == 10 && !tickets(list).contains("C2"));
    }

    static void assertShown(View v, int waiting, int passed, int seated) {
        // The expected values are View visibility constants. A negative seated skips the
        // tv_dinning check, which the detail checks below use.
        assertEquals(waiting, v.findViewById(R.id.ll_waiting).getVisibility());
        assertEquals(passed, v.findViewById(R.id.ll_expire).getVisibility());
        if (seated >= 0) assertEquals(seated, v.findViewById(R.id.tv_dinning).getVisibility());
    }

    static WaitDetailActivity detailOf(WaitListActivity list, String ticket) throws Exception {
        card(list, ticket).performClick();
        WaitDetailActivity detail = next(list, WaitDetailActivity.class);
        // The detail is ready once tv_table_name shows the ticket.
        waitFor(() -> ticket.equals(text(detail, R.id.tv_table_name)));
        return detail;
    }

    /** Waiting and called (0, 3): call, pass, seat; passed (1): requeue, assign; seated (2): where it sits. */
    @Test
    public void eachStateOffersItsActions() throws Exception {
        WaitListActivity list = openList();
        type(list, R.id.et_content, "A4");
        waitFor(() -> tickets(list).equals(Arrays.asList("A4")));
        assertShown(card(list, "A4"), View.VISIBLE, View.GONE, View.GONE);
        type(list, R.id.et_content, "A3");
        waitFor(() -> tickets(list).equals(Arrays.asList("A3")));
        // A3 is seated, so its card shows the tv_dinning line and neither action bar.
        assertShown(card(list, "A3"), View.GONE, View.GONE, View.VISIBLE);
        // The C search stays in place while the 已过号 filter is applied, so only C2 is left.
        type(list, R.id.et_content, "C");
        choose(list, "已过号");
        waitFor(() -> tickets(list).equals(Arrays.asList("C2")));
        assertShown(card(list, "C2"), View.GONE, View.VISIBLE, View.GONE);

        WaitDetailActivity passed = detailOf(list, "C2");
        assertEquals("已过号", text(passed, R.id.tv_wait_state));
        assertEquals(View.GONE, passed.findViewById(R.id.tv_wait_time).getVisibility());
        // On the detail a hidden bar is INVISIBLE, where on the card it is GONE.
        assertShown(passed.getWindow().getDecorView(), View.INVISIBLE, View.VISIBLE, -1);
        // With the C search still typed, 全部 lists C1 for the next detail.
        choose(list, "全部");
        WaitDetailActivity called = detailOf(list, "C1");
        assertEquals("排号中", text(called, R.id.tv_wait_state));
        assertEquals("即将就餐", text(called, R.id.tv_wait_time));
        assertShown(called.getWindow().getDecorView(), View.VISIBLE, View.INVISIBLE, -1);
        // Ticket 603 is opened by its id; it shows as 已分配, with both bars hidden.
        WaitDetailActivity.start(list, 603, 0);
        WaitDetailActivity seated = next(list, WaitDetailActivity.class);
        waitFor(() -> "已分配".equals(text(seated, R.id.tv_wait_state)));
        assertShown(seated.getWindow().getDecorView(), View.INVISIBLE, View.INVISIBLE, -1);
    }

    @Test
    public void callPassAndRequeueFromTheCard() throws Exception {
        WaitListActivity list = openList();
        clickIn(card(list, "A5"), R.id.ll_call);
        waitFor(() -> "已叫号A5".equals(toast()));
        clickIn(card(list, "A5"), R.id.ll_pass);
        waitFor(() -> "A5已过号".equals(toast()));
        // A passed ticket leaves the default list and shows up under 已过号.
        waitFor(() -> !tickets(list).contains("A5"));
        choose(list, "已过号");
        clickIn(card(list, "A5"), R.id.ll_restart);
        // Requeueing issues a new ticket of the same type, so the old name leaves the passed list.
        waitFor(() -> toast() != null && toast().startsWith("A5已重新排队，新号码A"));
        waitFor(() -> !tickets(list).contains("A5"));
    }

    @Test
    public void callPassAndRequeueFromTheDetail() throws Exception {
        WaitListActivity list = openList();
        WaitDetailActivity detail = detailOf(list, "B4");
        click(detail, R.id.ll_call);
        waitFor(() -> "已叫号B4".equals(toast()));
        // Calling from the detail already sets RESULT_OK, which is what makes the list reload
        // later.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        click(detail, R.id.ll_pass);
        // The detail updates in place: passing shows the expire bar, and requeueing brings back
        // the waiting bar.
        waitFor(() -> "已过号".equals(text(detail, R.id.tv_wait_state)));
        assertEquals("B4已过号", toast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_expire).getVisibility());
        click(detail, R.id.ll_restart);
        waitFor(() -> "排号中".equals(text(detail, R.id.tv_wait_state)));
        assertTrue(toast().startsWith("B4已重新排队，新号码B"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_waiting).getVisibility());
        // the list refreshes when the detail comes back with RESULT_OK
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        // After the reload B4 is gone, because it now waits under a new number.
        waitFor(() -> !tickets(list).contains("B4"));
    }

    @Test
    public void seatATicketFromTheCardAndFromTheDetail() throws Exception {
        WaitListActivity list = openList();
        clickIn(card(list, "A6"), R.id.ll_dinner);
        TableListActivity picker = next(list, TableListActivity.class);
        TableItem table = pickFreeTable(picker);
        returnResult(list, picker);
        // After the picker's result reaches the list, A6 reaches isAbolish 2, the seated state.
        waitFor(() -> items(list).get(tickets(list).indexOf("A6")).getIsAbolish() == 2);
        View card = card(list, "A6");
        assertEquals("已就餐", ((TextView) card.findViewById(R.id.tv_wait_state)).getText().toString());
        assertEquals("已分配到" + table.getAreaName() + "-" + table.getTableId() + "桌",
                ((TextView) card.findViewById(R.id.tv_dinning)).getText().toString());
        // a seated card opens no detail
        card.performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        WaitDetailActivity detail = detailOf(list, "B3");
        click(detail, R.id.ll_dinner);
        TableListActivity picker2 = next(detail, TableListActivity.class);
        pickFreeTable(picker2);
        // The result goes back in two steps, from the picker to the detail and then from the
        // detail to the list.
        returnResult(detail, picker2);
        returnResult(list, detail);
        waitFor(() -> tickets(list).contains("B3") && items(list).get(tickets(list).indexOf("B3")).getIsAbolish() == 2);
        // A seated card opens no detail, so the detail is started from the ticket's id instead.
        WaitDetailActivity.start(list, items(list).get(tickets(list).indexOf("B3")).getId(), 0);
        WaitDetailActivity seated = next(list, WaitDetailActivity.class);
        waitFor(() -> "已分配".equals(text(seated, R.id.tv_wait_state)));
    }

    @Test
    public void detailShowsTheTicket() throws Exception {
        WaitListActivity list = openList();
        WaitDetailActivity detail = detailOf(list, "C3");
        assertEquals("大桌(5-8人)", text(detail, R.id.tv_queue_type));
        assertEquals("还需等待1桌，预估还需15分钟", text(detail, R.id.tv_wait_time));
        // The start time and the minutes waited change with the clock, so only the form of the
        // line is checked.
        assertTrue(text(detail, R.id.tv_wait_start_time).matches("排号时间：\\d\\d:\\d\\d\\(已等待\\d+分钟\\)"));
        assertEquals("就餐人数：8人", text(detail, R.id.tv_persons));
        assertEquals("联系人：许先生", text(detail, R.id.tv_order_user));
        assertEquals("13733330023", text(detail, R.id.tv_order_tel));
        assertEquals("排号中", text(detail, R.id.tv_wait_state));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_waiting).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ll_expire).getVisibility());
    }

    @Test
    public void detailRefusesWithoutTheQueuePermission() throws Exception {
        // This account lacks the queue permission, and its login replaces the session from the
        // @Before.
        logIn("13800000004", "abc42345");
        MainActivity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.main_ll_wait_auth).getVisibility());
        WaitDetailActivity.start(home, 623, 0);
        WaitDetailActivity detail = next(home, WaitDetailActivity.class);
        // Even when started directly, the detail finishes at once and explains why in a toast.
        assertTrue(detail.isFinishing());
        assertEquals("没有排队操作功能", toast());
    }

    @Test
    public void addATicket() throws Exception {
        WaitListActivity list = openList();
        // The count is parsed from the header. If it shows 等候号数7, the added ticket must make it
        // 等候号数8.
        int waiting = Integer.parseInt(text(list, R.id.tv_persons).replace("等候号数", ""));
        click(list, R.id.btn_add);
        WaitAddPopupActivity add = next(list, WaitAddPopupActivity.class);
        type(add, R.id.et_user_name, "周先生");
        type(add, R.id.et_user_tel, "13700001111");
        type(add, R.id.et_persons, "3");
        click(add, R.id.btn_ok);
        waitFor(add::isFinishing);
        assertEquals("排队成功", toast());
        // The list updates its count only after the popup's RESULT_OK has been handed back.
        returnResult(list, add);
        waitFor(() -> text(list, R.id.tv_persons).equals("等候号数" + (waiting + 1)));
    }

    @Test
    public void addChecksItsFields() throws Exception {
        WaitListActivity list = openList();
        click(list, R.id.btn_add);
        WaitAddPopupActivity add = next(list, WaitAddPopupActivity.class);
        // The fields are checked in order: the number of people first, then the name, then the
        // phone.
        click(add, R.id.btn_ok);
        assertEquals("请输入人数", toast());
        type(add, R.id.et_persons, "2");
        // Tom1 contains a digit, which the name does not allow.
        type(add, R.id.et_user_name, "Tom1");
        click(add, R.id.btn_ok);
        assertEquals("请输入15个以内的字母或汉字", toast());
        // Twenty letters with spaces around them: the field drops the spaces and keeps the first
        // 15 letters.
        type(add, R.id.et_user_name, " abcdefghijklmnopqrst ");
        assertEquals("abcdefghijklmno", text(add, R.id.et_user_name));
        click(add, R.id.btn_ok);
        assertEquals("请输入电话", toast());
        // Failed checks keep the popup open. Closing it gives result code 0, RESULT_CANCELED, so
        // the list does not reload.
        assertFalse(add.isFinishing());
        click(add, R.id.iv_close);
        assertTrue(add.isFinishing());
        assertEquals(0, shadowOf(add).getResultCode());
    }

    /** The scanner stand-in takes a code of digits only as a queue ticket's id. */
    @Test
    public void scanATicketOpensItsDetail() throws Exception {
        WaitListActivity list = openList();
        click(list, R.id.base_title_right);
        ScanCodeActivity scan = next(list, ScanCodeActivity.class);
        // The first child of the content view holds the form. Its child 0 takes the code and its
        // child 1 submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText("623");
        form.getChildAt(1).performClick();
        WaitDetailActivity detail = next(scan, WaitDetailActivity.class);
        // The scanned id 623 opens the detail of C3.
        waitFor(() -> "C3".equals(text(detail, R.id.tv_table_name)));
    }
}
