/*
 * Shared setup and readers for the ordering tests. Before each test it logs in by password through
 * LoginApi, saves the session, fetches floor 0's tables through TableApi and stores them in
 * FloorManager, so no home screen has to load them. openDetail keeps the activity controller in
 * detail, and every other reader goes through it: menu() finds TableMenuFragment among its
 * fragments, billLines picks one bill's nested list, and rows, rowMenu and cart turn views into
 * strings to compare. The readers wait until lists have finished laying out before reading them.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solririo.erp.employee.activity.TableDetailActivity;
import com.solririo.erp.employee.api.result.LoginResult;
import com.solririo.erp.employee.api.result.TableListResult;
import com.solririo.erp.employee.api.service.LoginApi;
import com.solririo.erp.employee.api.service.TableApi;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.UserSession;
import com.solririo.erp.employee.table.TableMenuFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Logged in with all permissions, the floors loaded as the home screen loads them; a table's detail screen opened as a
 * tap on the table opens it, and read on its 菜单 (bill) tab.
 */
abstract class OrderingSupport extends AppTestSupport {
    /**
     * Set by openDetail and used by every later helper, so openDetail or openBill must run first
     * in a test.
     */
    protected ActivityController<TableDetailActivity> detail;

    @Before
    public void logInAndLoadTables() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<LoginResult> login = new AtomicReference<>();
        LoginApi.loginByPassword(app, "13800000001", "abc12345", (r, s) -> login.set(r));
        UserSession.getInstance().saveLogin(waitFor(login::get).getData());
        AtomicReference<TableListResult> tables = new AtomicReference<>();
        // Only floor 0 is loaded; the raw List cast passes the answer's data to setFloors as it
        // came.
        TableApi.loadTables(app, 0, (r, s) -> tables.set(r));
        FloorManager.getInstance().setFloors((List) waitFor(tables::get).getData());
    }

    /** The table's detail screen as a tap on the table opens it. */
    protected TableDetailActivity openDetail(String alias) {
        Application app = RuntimeEnvironment.getApplication();
        TableDetailActivity.startDetail(app, alias);
        // startDetail's start is recorded by the shadow application, and the activity is built
        // from that recorded intent, so it gets exactly the extras the app sets.
        detail = Robolectric.buildActivity(TableDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return detail.get();
    }

    /** The table's detail screen on its 菜单 tab, once the bill has loaded. */
    protected TableDetailActivity openBill(String alias) throws Exception {
        openDetail(alias);
        // The bill is page 1, so the pager is used only once its adapter has more than one page;
        // returning null keeps waitFor waiting until then.
        ViewPager pager = waitFor(() -> {
            ViewPager p = detail.get().findViewById(R.id.vp_pager);
            return p.getAdapter() != null && p.getAdapter().getCount() > 1 ? p : null;
        });
        pager.setCurrentItem(1);
        waitForBill();
        return detail.get();
    }

    /** Back on the detail screen from one it started: it resumes and reloads the bill. */
    protected void backToBill() throws Exception {
        // Pausing then resuming sends the screen through onResume as after coming back from
        // another screen; the bill reloads and is waited for.
        detail.pause().resume();
        waitForBill();
    }

    protected void waitForBill() throws Exception {
        // The bill counts as loaded once the base loading view is no longer visible.
        waitFor(() -> menu().getView().findViewById(com.solririo.module.base.R.id.base_state_loading)
                .getVisibility() != View.VISIBLE);
    }

    protected TableMenuFragment menu() {
        for (Fragment f : detail.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof TableMenuFragment) return (TableMenuFragment) f;
        }
        return null;
    }

    /** A view of the 菜单 tab. */
    protected View inMenu(int id) {
        return menu().getView().findViewById(id);
    }

    /** The bill's line list (bills newest first). */
    protected ListView billLines(int bill) {
        // The outer lv_list has one child per bill, newest first, and each child holds its own
        // lv_list of lines; the index only reaches bills already laid out.
        return ((ViewGroup) inMenu(R.id.lv_list)).getChildAt(bill).findViewById(R.id.lv_list);
    }

    /** Each line of the bill as shown: name, norm, count, price and labels. */
    protected List<String> lines(int bill) throws Exception {
        return rows(billLines(bill));
    }

    /** The dishes of a combo line as shown: name, norm, count and label. */
    protected List<String> comboLines(int bill, int line) throws Exception {
        return rows(billLines(bill).getChildAt(line).findViewById(R.id.lv_foods));
    }

    private static List<String> rows(ListView lv) throws Exception {
        // The wait ends only when every adapter item has a child view; rows off screen would keep
        // it waiting, which the tall screen qualifier avoids.
        waitFor(() -> lv.getChildCount() == lv.getAdapter().getCount());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            // Only visible fields are joined, in this fixed order with single spaces; a line with
            // name, norm, x1 and ￥22.00 becomes one string of those four parts.
            for (int id : new int[]{R.id.tv_name, R.id.tv_norms, R.id.tv_num, R.id.tv_price, R.id.tv_text1, R.id.tv_text2}) {
                TextView t = lv.getChildAt(i).findViewById(id);
                if (t != null && t.getVisibility() == View.VISIBLE) sb.append(sb.length() > 0 ? " " : "").append(t.getText());
            }
            out.add(sb.toString());
        }
        return out;
    }

    /** Long-presses a bill line: the menu items its row offers (none: no menu). */
    protected List<TextView> rowMenu(int bill, int line) {
        ListView lv = billLines(bill);
        List<TextView> out = new ArrayList<>();
        // The row's long-click listener is called directly; it returns true only when it shows a
        // popup, and only then is the latest popup read, so a row without a menu gives an empty
        // list rather than an older popup's buttons.
        if (lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(line), line, lv.getItemIdAtPosition(line))) {
            ViewGroup buttons = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            for (int i = 0; i < buttons.getChildCount(); i++) out.add((TextView) buttons.getChildAt(i));
        }
        return out;
    }

    protected static List<String> texts(List<TextView> views) {
        List<String> out = new ArrayList<>();
        for (TextView v : views) out.add(v.getText().toString());
        return out;
    }

    /** The row at an adapter position of a recycler list, scrolled into view. */
    protected static View row(Activity a, int listId, int position) throws Exception {
        RecyclerView rv = a.findViewById(listId);
        // Scrolling first lets the recycler bind the row; the holder is null until that layout
        // happens, so the wait repeats until it appears.
        rv.scrollToPosition(position);
        return waitFor(() -> {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
            return h == null ? null : h.itemView;
        });
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A parameter of a call as lastCall gives it. */
    protected static String param(String call, String name) {
        // Matches name= at the start or after a space and takes the value up to the next space:
        // for "a=1 tableId=7" and tableId it returns 7; with no match it returns null.
        Matcher m = Pattern.compile("(?:^| )" + name + "=(\\S*)").matcher(call);
        return m.find() ? m.group(1) : null;
    }

    /** The ordering screen's cart line: count and total. */
    protected static String cart(Activity foodList) {
        // The cart bar is the OK button's parent; count and total are joined with one space, as in
        // "(共1份) 28.80元".
        View bar = (View) foodList.findViewById(R.id.btn_ok).getParent();
        return text(bar, R.id.tv_num) + " " + text(bar, R.id.tv_price);
    }
}
