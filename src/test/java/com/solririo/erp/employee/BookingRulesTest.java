/*
 * Checks the booking rules by driving the real screens through the helpers shared from
 * BookingsTest (home, bookings, rows, scan, TITLE_RIGHT). Each test starts from a fresh login and
 * home screen through those helpers. It then acts on views and waits for the row count, text or
 * visibility that the server's answer produces. The three tests cover paging of the list, the
 * detail button chosen for each kind of booking, and the two consume-code rejections that keep the
 * scanner open.
 */
package com.solririo.erp.employee;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.PrebookDetailActivity;
import com.solririo.erp.employee.activity.PrebookListActivity;
import com.zbar.lib.ScanCodeActivity;

import org.junit.Test;

import static com.solririo.erp.employee.BookingsTest.TITLE_RIGHT;
import static com.solririo.erp.employee.BookingsTest.bookings;
import static com.solririo.erp.employee.BookingsTest.home;
import static com.solririo.erp.employee.BookingsTest.rows;
import static com.solririo.erp.employee.BookingsTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the bookings' jobs rest on: paging, the button a booking gets, the outcomes of a consume code. */
public class BookingRulesTest extends AppTestSupport {

    @Test
    public void pagesOfTenLoadMoreAtTheEndAndRefreshFromPageOne() throws Exception {
        PrebookListActivity list = bookings();
        RecyclerView rv = rows(list);
        // The first page holds exactly 10 rows, so reaching its last position is what asks for the
        // next page.
        assertEquals(10, rv.getAdapter().getItemCount());
        rv.smoothScrollToPosition(9);
        // Scrolling to position 9, the last loaded row, loads page two; the total of 13 means that
        // page holds 3 rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);

        rv.scrollToPosition(0);
        // Pull-to-refresh only starts at the very top, so the drag waits until the list can no
        // longer scroll up.
        waitFor(() -> !rv.canScrollVertically(-1));
        // 200dp is converted to pixels so the drag is equally long on any screen, e.g. density 1.5
        // gives 300 px.
        float pull = 200 * list.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down at y=20 and an up at y=20+pull 300 ms later, at the same x, form one downward
        // drag from the top.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 20 + pull, 0));
        // Back to 10 rows: the refresh reloads page one and drops the appended page instead of
        // adding to it.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void theButtonFitsTheBooking() throws Exception {
        MainActivity home = home();
        // online, verified by scanning
        PrebookDetailActivity.start(home, 514, 0, "");
        // Booking 514 is opened with state 0 and an empty code, the way a plain tap opens it.
        PrebookDetailActivity online = next(home, PrebookDetailActivity.class);
        waitFor(() -> online.findViewById(R.id.btn_ok).isShown());
        assertEquals("核销订单", text(online, R.id.btn_ok));
        assertEquals("预定方式：线上预定", text(online, R.id.tv_order_way));
        // The order-time row is shown for this online booking; the phone booking in
        // detailShowsTheBooking hides it.
        assertTrue(online.findViewById(R.id.ll_order_time).isShown());
        click(online, R.id.btn_ok);
        next(online, ScanCodeActivity.class);

        // online after a failed check (the scanner's state 1): its table is taken, another is assigned
        PrebookDetailActivity.start(home, 512, 1, "YD59302817");
        // State 1 with a consume code switches the same screen to its failed form: failed title,
        // state icon and a reassign button.
        PrebookDetailActivity failed = next(home, PrebookDetailActivity.class);
        waitFor(() -> failed.findViewById(R.id.btn_ok).isShown());
        assertEquals("重新分配桌台", text(failed, R.id.btn_ok));
        assertEquals("核销失败", text(failed, com.solririo.module.base.R.id.base_title_text));
        assertTrue(failed.findViewById(R.id.iv_state).isShown());

        // seated: no button
        PrebookDetailActivity.start(home, 506, 0, "");
        PrebookDetailActivity seated = next(home, PrebookDetailActivity.class);
        // The hidden button gives nothing to wait on, so the guest name filling in marks that the
        // booking has loaded.
        waitFor(() -> text(seated, R.id.tv_order_user).endsWith("杨帆"));
        assertEquals(View.GONE, seated.findViewById(R.id.btn_ok).getVisibility());

        // no booking id: closed before asking the server
        PrebookDetailActivity.start(home, 0, 0, "");
        // With id 0 the screen is already finishing right after it starts, without any wait for
        // the server.
        assertTrue(next(home, PrebookDetailActivity.class).isFinishing());
    }

    @Test
    public void aConsumeCodeThatCannotBeVerifiedLeavesTheScannerOpen() throws Exception {
        PrebookListActivity list = bookings();
        click(list, TITLE_RIGHT);
        ScanCodeActivity scanner = next(list, ScanCodeActivity.class);
        // A code that matches no booking.
        scan(scanner, "YD00000000");
        waitFor(() -> "消费码无效".equals(toast()));
        scan(scanner, "YD86420913"); // its booking is seated already
        waitFor(() -> "该订单已核销".equals(toast()));
        // Neither rejection finishes the scanner or starts another screen, so the user can scan
        // again at once.
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }
}
