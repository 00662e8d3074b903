/*
 * Covers the booking jobs reached from the home screen, and provides the helpers that
 * BookingRulesTest imports statically. home() logs in through LoginApi, stores the session and
 * then starts WelcomeActivity, which leads on to MainActivity. bookings(), row() and detail()
 * build on each other to reach a loaded list, a laid-out row card and a booking's detail screen.
 * confirm(), scan() and pickTable() perform the dialog, scanner and table-picker steps that the
 * tests chain together. All waits go through waitFor on conditions, because every screen fills in
 * from asynchronous server answers.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.PrebookDetailActivity;
import com.solririo.erp.employee.activity.PrebookListActivity;
import com.solririo.erp.employee.activity.PrebookSuccActivity;
import com.solririo.erp.employee.activity.TableDetailActivity;
import com.solririo.erp.employee.activity.TableListActivity;
import com.solririo.erp.employee.activity.WaitDetailActivity;
import com.solririo.erp.employee.activity.WelcomeActivity;
import com.solririo.erp.employee.adapter.PrebookAdapter;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.result.TableDetailResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.session.UserSession;
import com.zbar.lib.ScanCodeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookings' jobs from the home screen: list, call, detail, open a phone booking's table, verify by consume code, scan. */
public class BookingsTest extends AppTestSupport {
    /**
     * The title bar's right-hand button from the base module, which opens the scanner on the list
     * and table screens.
     */
    static final int TITLE_RIGHT = com.solririo.module.base.R.id.base_title_right;

    /** Logs in as the seed's first account and opens the home screen as the app's start does. */
    static MainActivity home() throws Exception {
        // The login callback stores its result here; waitFor(answer::get) waits until that result
        // is set, and returns it.
        AtomicReference<LoginResult> answer = new AtomicReference<>();
        LoginApi.loginByPassword(RuntimeEnvironment.getApplication(), "13800000001", "abc12345", (r, s) -> answer.set(r));
        // The session must be saved before WelcomeActivity starts, so the start sequence finds a
        // logged-in user and moves on to MainActivity.
        UserSession.getInstance().saveLogin(waitFor(answer::get).getData());
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        return next(welcome, MainActivity.class);
    }

    static PrebookListActivity bookings() throws Exception {
        MainActivity home = home();
        click(home, R.id.ll_prebook);
        PrebookListActivity list = next(home, PrebookListActivity.class);
        // Returns only once the first page has rows, so callers never act on an empty,
        // still-loading list.
        waitFor(() -> rows(list).getAdapter().getItemCount() > 0);
        return list;
    }

    static RecyclerView rows(Activity list) {
        return (RecyclerView) list.findViewById(R.id.rv_list);
    }

    /** The card of the list's row at position (laid out). */
    static View row(Activity list, int position) throws Exception {
        RecyclerView rv = rows(list);
        // The row must be scrolled into place first. Until it is laid out,
        // findViewHolderForAdapterPosition gives null, so the supplier gives null and the wait
        // goes on.
        rv.scrollToPosition(position);
        return waitFor(() -> {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
            return h == null ? null : h.itemView;
        });
    }

    /** The detail of the booking whose guest is named so, opened from the list. */
    static PrebookDetailActivity detail(PrebookListActivity list, String guest) throws Exception {
        // Typing the guest name filters the list through the search field.
        type(list, R.id.et_content, guest);
        PrebookAdapter adapter = (PrebookAdapter) rows(list).getAdapter();
        // Waiting for exactly one row with that very name makes sure the tap below opens that
        // booking and not a stale row.
        waitFor(() -> adapter.getItemCount() == 1 && guest.equals(adapter.getItem(0).getMember().getUserName()));
        row(list, 0).performClick();
        PrebookDetailActivity detail = next(list, PrebookDetailActivity.class);
        // The user line reads "预定人：" plus the name, so it ending with the guest name means this
        // booking's data has arrived.
        waitFor(() -> text(detail, R.id.tv_order_user).endsWith(guest));
        return detail;
    }

    /** Clicks "确定" on the dialog shown last and gives its title. */
    static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is read before the confirm button is clicked, and it is what callers compare
        // with the expected text.
        String title = ((TextView) dialog.findViewById(R.id.title)).getText().toString();
        dialog.findViewById(R.id.cnfire).performClick();
        return title;
    }

    /** Types the code into the scanner stand-in and confirms it. */
    static void scan(Activity scanner, String code) {
        // The scanner's content holds a form whose child 0 is the code field and child 1 the
        // confirm button; these indexes depend on that order.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
    }

    /** Picks the first table the picker offers and confirms; gives the table-detail intent it starts. */
    static Intent pickTable(TableListActivity picker) throws Exception {
        // Waits until the picker's grid exists, has an adapter and shows at least one table, then
        // returns that grid.
        RecyclerView grid = waitFor(() -> {
            RecyclerView rv = (RecyclerView) picker.findViewById(R.id.rv_list);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        // The first cell is tapped only once its holder is bound, so the click lands on a real
        // table.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0)).itemView.performClick();
        click(picker, R.id.btn_ok);
        Intent opened = waitFor(() -> shadowOf(picker).getNextStartedActivity());
        assertEquals(TableDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Confirming both starts the table's detail and sets RESULT_OK on the picker; the picker's
        // result intent is what the online flow later passes back.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return opened;
    }

    @Test
    public void listSearchesAndGreysSeatedBookings() throws Exception {
        PrebookListActivity list = bookings();
        assertEquals("预约", text(list, com.solririo.module.base.R.id.base_title_text));
        // Unfiltered, the list shows its first page of 10.
        assertEquals(10, rows(list).getAdapter().getItemCount());
        type(list, R.id.et_content, "1392222");
        // A partial phone number matches 6 bookings across the pages.
        waitFor(() -> rows(list).getAdapter().getItemCount() == 6);
        // seated bookings come last: greyed, marked, and a tap opens nothing
        View seated = row(list, 5);
        assertTrue(seated.findViewById(R.id.iv_sitedown).isShown());
        assertEquals(0x0D000000, ((CardView) seated).getCardBackgroundColor().getDefaultColor());
        seated.performClick();
        // Lets any posted click handling run before checking that nothing was started.
        advance(100);
        assertNull(shadowOf(list).getNextStartedActivity());
        type(list, R.id.et_content, "nobody");
        // A name with no match shows the empty view instead of rows.
        waitFor(() -> list.findViewById(R.id.rl_empty).isShown());
        assertEquals("没有搜索到此人的预约信息", text(list, R.id.tv_message));
        click(list, R.id.iv_clean);
        // Clearing the search with iv_clean brings back the unfiltered first page of 10.
        waitFor(() -> rows(list).getAdapter().getItemCount() == 10);
    }

    @Test
    public void callsTheGuestFromListAndDetail() throws Exception {
        PrebookListActivity list = bookings();
        type(list, R.id.et_content, "李娜");
        waitFor(() -> rows(list).getAdapter().getItemCount() == 1);
        // Tapping the phone number on a row asks first: the dialog's title is the number itself.
        row(list, 0).findViewById(R.id.tv_user_tel).performClick();
        assertEquals("13911110002", confirm());
        // Confirming starts ACTION_DIAL with a tel: URI, so the dialer opens and no call is placed
        // directly.
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911110002", dial.getDataString());

        PrebookDetailActivity detail = detail(list, "刘洋");
        // The detail's phone field goes through the same dialog and dial.
        click(detail, R.id.tv_order_tel);
        assertEquals("13911110004", confirm());
        assertEquals("tel:13911110004", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailShowsTheBooking() throws Exception {
        PrebookDetailActivity detail = detail(bookings(), "陈静");
        // The date changes from run to run, so only its two-digit month and day are matched; the
        // time is fixed.
        assertTrue(text(detail, R.id.tv_prebook_time).matches("预约时间：\\d\\d月\\d\\d日 20:30"));
        assertEquals("预定人数：4人", text(detail, R.id.tv_order_persons));
        assertEquals("预定方式：电话预定", text(detail, R.id.tv_order_way));
        // Phone bookings hide the order-time row, unlike the online booking in BookingRulesTest.
        assertFalse(detail.findViewById(R.id.ll_order_time).isShown());
        assertEquals("预定人：陈静", text(detail, R.id.tv_order_user));
        assertEquals("13911110005", text(detail, R.id.tv_order_tel));
        assertEquals("C02桌", text(detail, R.id.tv_table_name));
        assertEquals("二楼", text(detail, R.id.tv_table_area));
        // A phone booking that has a table is offered 开台.
        assertEquals("开台", text(detail, R.id.btn_ok));
    }

    @Test
    public void opensAPhoneBookingsTable() throws Exception {
        PrebookListActivity list = bookings();
        // its own table free: opened for the booking, the table shown
        PrebookDetailActivity detail = detail(list, "张伟");
        // The booking's own table is free: the table's detail opens and the booking screen closes.
        click(detail, R.id.btn_ok);
        Intent shown = waitFor(() -> shadowOf(detail).getNextStartedActivity());
        assertEquals(TableDetailActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(detail.isFinishing());

        // its table taken: another table is offered, and opened for it
        AtomicReference<TableDetailResult> taken = new AtomicReference<>();
        // Opening table 12 through the API first makes the next booking's table already taken.
        TableApi.tableOpen(list, 12, 2, 0, 0, (r, s) -> taken.set(r));
        assertTrue(waitFor(taken::get).isOK());
        PrebookDetailActivity other = detail(list, "王磊");
        click(other, R.id.btn_ok);
        // The dialog only appears once the server has answered, so the test waits for it to be
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("该桌已开台，是否重新分配桌号", confirm());
        TableListActivity picker = next(other, TableListActivity.class);
        assertEquals("确定分配", text(picker, R.id.btn_ok));
        pickTable(picker);
        // Android's result is handed back by hand with request code 1282 and no data; afterwards
        // the booking's button is hidden.
        shadowOf(other).callOnActivityResult(1282, Activity.RESULT_OK, null);
        waitFor(() -> other.findViewById(R.id.btn_ok).getVisibility() == View.GONE);

        // no table: straight to the picker
        PrebookDetailActivity none = detail(list, "李娜");
        // A booking without a table gets no dialog and goes straight to the picker.
        click(none, R.id.btn_ok);
        next(none, TableListActivity.class);
    }

    @Test
    public void verifiesAnOnlineBookingByItsConsumeCode() throws Exception {
        PrebookListActivity list = bookings();
        // The list's title-right button opens the scanner.
        click(list, TITLE_RIGHT);
        ScanCodeActivity scanner = next(list, ScanCodeActivity.class);
        // A valid code for a free table ends on the success screen.
        scan(scanner, "YD20481736");
        PrebookSuccActivity done = next(scanner, PrebookSuccActivity.class);
        assertEquals("核销成功", text(done, com.solririo.module.base.R.id.base_title_text));

        // from the booking's own screen; its table is taken, so a table is picked and the code confirmed again
        PrebookDetailActivity detail = detail(list, "周杰");
        assertEquals("核销订单", text(detail, R.id.btn_ok));
        click(detail, R.id.btn_ok);
        scanner = next(detail, ScanCodeActivity.class);
        scan(scanner, "YD59302817");
        // The scanner opens a new detail screen in its failed state instead of a success screen.
        PrebookDetailActivity failed = next(scanner, PrebookDetailActivity.class);
        waitFor(() -> failed.findViewById(R.id.btn_ok).isShown());
        assertEquals("核销失败", text(failed, com.solririo.module.base.R.id.base_title_text));
        assertEquals("该订单对应的桌位已被占用，请重新分配桌号", text(failed, R.id.tv_table_area));
        assertEquals("重新分配桌台", text(failed, R.id.btn_ok));
        click(failed, R.id.btn_ok);
        TableListActivity picker = next(failed, TableListActivity.class);
        pickTable(picker);
        // This flow hands back request code 1281 together with the picker's own result intent,
        // unlike the phone flow's 1282 with no data.
        shadowOf(failed).callOnActivityResult(1281, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> failed.findViewById(R.id.btn_ok).getVisibility() == View.GONE);
        // Once the table is reassigned, the screen returns to the plain detail title with no
        // button.
        assertEquals("预约详情", text(failed, com.solririo.module.base.R.id.base_title_text));
    }

    @Test
    public void scansFromTheOtherScreensByTheCodesForm() throws Exception {
        MainActivity home = home();
        // The camera permission is granted before the home screen's scan entry is tapped; the
        // other scanner openings in these tests run without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        click(home, R.id.ll_scan);
        ScanCodeActivity scanner = next(home, ScanCodeActivity.class);
        scan(scanner, "YD73615094");
        PrebookDetailActivity detail = next(scanner, PrebookDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.btn_ok).isShown());
        // A code scanned from home opens the booking detail; this booking has no table, so it is
        // offered 重新分配桌台.
        assertEquals("未分配", text(detail, R.id.tv_table_name));
        assertEquals("重新分配桌台", text(detail, R.id.btn_ok));

        click(home, R.id.ll_order);
        TableListActivity tables = next(home, TableListActivity.class);
        click(tables, TITLE_RIGHT);
        ScanCodeActivity again = next(tables, ScanCodeActivity.class);
        // From the table list, the plain number 605 opens WaitDetailActivity with 605 as its queue
        // id.
        scan(again, "605");
        Intent ticket = waitFor(() -> shadowOf(again).getNextStartedActivity());
        assertEquals(WaitDetailActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(605, ticket.getIntExtra("arg_queue_id", 0));
    }
}
