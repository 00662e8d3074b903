/*
 * Tests checkout from a table's detail screen through the cashier screen to the end screens.
 * openTable logs in and opens a table's detail, and can remove the checkout permission before the
 * detail is built. checkoutTab builds on it to tap the third tab once that tab's amounts have
 * loaded, and cashier() goes on to the cashier screen. scan() plays the scanner started for a
 * result by hand and returns the result delivery as a Runnable. That lets a test run the delivery
 * at once through pay(), or change the amount first. Every wait is on visible text or dialog
 * state, because amounts and outcomes arrive from the server.
 */
package com.solririo.erp.employee;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solririo.erp.employee.activity.CashierCompleteActivity;
import com.solririo.erp.employee.activity.CashierMemberActivity;
import com.solririo.erp.employee.activity.CashierMemberDetailActivity;
import com.solririo.erp.employee.activity.CashierPOSActivity;
import com.solririo.erp.employee.activity.CashierSuccActivity;
import com.solririo.erp.employee.activity.CashierWayActivity;
import com.solririo.erp.employee.activity.MainActivity;
import com.solririo.erp.employee.activity.TableDetailActivity;
import com.solririo.erp.employee.api.ApiURL;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.UserSession;
import com.zbar.lib.ScanCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout from a table with an order (seed stubs/seed/shop-tables.json), from the table's detail screen and its
 * 结账 tab on. Each test uses a table of its own, as the tests share one backend.
 */
public class CheckoutTest extends AppTestSupport {

    /**
     * Logs in, starts the app to the home screen (which loads the floors) and opens the table's detail; without
     * the checkout permission, the session is first left without it.
     */
    private static TableDetailActivity openTable(String alias, boolean mayCheckout) throws Exception {
        // The home screen is what loads the floors, so FloorManager is polled until it has some
        // before the table is opened.
        MainActivity main = HomeTest.home("13800000001", "abc12345");
        waitFor(() -> FloorManager.getInstance().getFloorCount() > 0);
        // Removes every auth entry whose path occurs within ORDER_CHECKOUT_DETAIL; this is done
        // before the detail starts, so its tabs are built without that permission.
        if (!mayCheckout)
            UserSession.getInstance().getAuthList().removeIf(a -> ApiURL.ORDER_CHECKOUT_DETAIL.contains(a.getPath()));
        TableDetailActivity.startDetail(main, alias);
        TableDetailActivity detail = next(main, TableDetailActivity.class);
        // The tab strip being shown marks the detail as ready.
        waitFor(() -> detail.findViewById(R.id.pst_tabs).isShown());
        return detail;
    }

    /** The table's 结账 tab, tapped, once its amounts have loaded. */
    private static TableDetailActivity checkoutTab(String alias) throws Exception {
        TableDetailActivity detail = openTable(alias, true);
        // With the permission there are three pages.
        assertEquals(3, tabs(detail));
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.pst_tabs)).getChildAt(0)).getChildAt(2).performClick();
        // The tab counts as loaded once the still-to-pay amount is filled.
        waitFor(() -> !text(detail, R.id.tv_need_pay_price).isEmpty());
        return detail;
    }

    /** 去收银 on the 结账 tab: the cashier screen, once it shows what is due. */
    private static CashierWayActivity cashier(TableDetailActivity detail) throws Exception {
        click(detail, R.id.btn_ok);
        CashierWayActivity cashier = next(detail, CashierWayActivity.class);
        // The cashier prefills what is due; the test waits for that before typing over it.
        waitFor(() -> !text(cashier, R.id.et_price).isEmpty());
        return cashier;
    }

    private static int tabs(TableDetailActivity detail) {
        return ((ViewPager) detail.findViewById(R.id.vp_pager)).getAdapter().getCount();
    }

    /**
     * Types the amount, taps Alipay or WeChat and types the pay code in the scanner stand-in the app started for
     * a result; running what this returns hands that result back to the cashier screen as Android would.
     */
    private static Runnable scan(CashierWayActivity cashier, String amount, int way, String payCode) {
        // The amount is typed before the payment way is tapped, because the tap checks the amount
        // first.
        type(cashier, R.id.et_price, amount);
        click(cashier, way);
        ShadowActivity.IntentForResult started = shadowOf(cashier).getNextStartedActivityForResult();
        assertEquals(ScanCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        // 1793 is the request code the result must come back under.
        assertEquals(1793, started.requestCode);
        // The start also sits in the plain list; it is taken off so later checks with
        // getNextStartedActivity see nothing left from this start.
        shadowOf(cashier).getNextStartedActivity(); // the same start, as the plain list has it too
        // The scanner is launched from the very intent the cashier started, so it sees the same
        // extras.
        ScanCodeActivity scan = launch(ScanCodeActivity.class, started.intent);
        ViewGroup form = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(payCode);
        ((Button) form.getChildAt(1)).performClick();
        // Confirming a code finishes the scanner with a result.
        assertTrue(scan.isFinishing());
        // Delivery is deferred so a test can act between the scan and its result, as
        // amountIsCheckedAgainAfterTheScan does.
        return () -> shadowOf(cashier).receiveResult(started.intent, shadowOf(scan).getResultCode(),
                shadowOf(scan).getResultIntent());
    }

    private static void pay(CashierWayActivity cashier, String amount, int way, String payCode) {
        // Delivers the scan result at once, for tests that don't change anything in between.
        scan(cashier, amount, way, payCode).run();
    }

    private static Dialog dialogAfterPayment() throws Exception {
        // Only a dialog that is showing counts, so an older dismissed dialog that is still the
        // latest is skipped.
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        });
    }

    private static String title(Activity a) {
        return text(a, com.solririo.module.base.R.id.base_title_text);
    }

    @Test
    public void checkoutTabShowsWhatIsDue() throws Exception {
        TableDetailActivity detail = checkoutTab("ZT-A07");
        // Total 132.00 with 50.00 paid leaves 132.00 - 50.00 = 82.00 to pay.
        assertEquals("132.00元", text(detail, R.id.tv_total_money));
        assertEquals("132.00元", text(detail, R.id.tv_pay_price));
        assertEquals("50.00元", text(detail, R.id.tv_payed));
        assertEquals("82.00元", text(detail, R.id.tv_need_pay_price));
    }

    /** C01 owes 30.00: amount checks, then 10.00 by Alipay with a pay code typed in the scanner stand-in. */
    @Test
    public void payWithScannedCodeChecksTheAmountFirst() throws Exception {
        CashierWayActivity cashier = cashier(checkoutTab("ZT-C01"));
        assertEquals("30.00", text(cashier, R.id.et_price));
        assertEquals("30.00元", text(cashier, R.id.tv_price));
        // An empty amount and 0 give the same toast, while 30.01, one cent over the 30.00 due,
        // gets the too-large toast; none of them starts the scanner.
        for (String amount : new String[]{"", "0", "30.01"}) {
            type(cashier, R.id.et_price, amount);
            click(cashier, R.id.ll_alipay);
            assertEquals(amount.equals("30.01") ? "支付金额不能大于应付金额" : "请输入支付金额", toast());
            assertNull(shadowOf(cashier).getNextStartedActivity());
        }
        // Paying 10 of 30.00 leaves 20.00, which both the dialog and the prefilled amount field
        // show.
        pay(cashier, "10", R.id.ll_alipay, "281234567890000001");
        Dialog dialog = dialogAfterPayment();
        assertEquals("还有20.00元未结清，是否继续支付？", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("20.00", text(cashier, R.id.et_price));
    }

    /** C04 owes 12.00: after a part payment, 继续支付 stays on the screen for the rest, 取消 leaves it. */
    @Test
    public void partialPaymentLetsTheUserPayOnOrStop() throws Exception {
        CashierWayActivity cashier = cashier(checkoutTab("ZT-C04"));
        // 12.00 - 5 leaves 7.00.
        pay(cashier, "5", R.id.ll_wechat, "134567890000000001");
        Dialog dialog = dialogAfterPayment();
        assertEquals("还有7.00元未结清，是否继续支付？", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("继续支付", ((TextView) dialog.findViewById(R.id.cnfire)).getText().toString());
        // 继续支付 closes the dialog and keeps the cashier open with 7.00 now due.
        dialog.findViewById(R.id.cnfire).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(cashier.isFinishing());
        assertEquals("7.00元", text(cashier, R.id.tv_price));

        // 7.00 - 2.5 leaves 4.50, which is written into the amount field before the dialog shows.
        pay(cashier, "2.5", R.id.ll_wechat, "134567890000000002");
        waitFor(() -> "4.50".equals(text(cashier, R.id.et_price)));
        dialog = dialogAfterPayment();
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.cancle)).getText().toString());
        // 取消 leaves the cashier screen with the remainder unpaid.
        dialog.findViewById(R.id.cancle).performClick();
        assertTrue(cashier.isFinishing());
    }

    /** C06 owes 38.00: paying it all closes the table's detail, shows the order and leaves the table to clean. */
    @Test
    public void fullPaymentClosesTheTableAndShowsTheOrder() throws Exception {
        TableDetailActivity detail = checkoutTab("ZT-C06");
        CashierWayActivity cashier = cashier(detail);
        // 38.00 is the whole amount due, so no part-payment dialog appears.
        pay(cashier, "38.00", R.id.ll_wechat, "134567890000000003");
        CashierCompleteActivity complete = next(cashier, CashierCompleteActivity.class);
        // Paying in full closes both the table's detail and the cashier screen, and opens the
        // complete screen.
        assertTrue(detail.isFinishing());
        assertTrue(cashier.isFinishing());
        // Only the shape of the order number is checked: eight digits, then 00709.
        assertTrue(text(complete, R.id.tv_order_num).matches("\\d{8}00709"));
        assertEquals("二楼：C06", text(complete, R.id.tv_table));
        assertEquals("38.00元", text(complete, R.id.tv_order_money));

        TableDetailActivity.startDetail(complete, "ZT-C06");
        TableDetailActivity again = next(complete, TableDetailActivity.class);
        // The reopened detail is checked against FloorManager: table 26 must reach use state 104
        // before ll_clean is enabled.
        waitFor(() -> FloorManager.getInstance().findTableById(26).getUseState() == 104);
        waitFor(() -> again.findViewById(R.id.ll_clean).isEnabled());
    }

    /** A02 has a customer's bill awaiting confirmation: the server refuses the payment and nothing is paid. */
    @Test
    public void billAwaitingConfirmationBlocksCheckout() throws Exception {
        CashierWayActivity cashier = cashier(checkoutTab("ZT-A02"));
        // Paying exactly what is shown passes the app's own amount check, so only the server's
        // refusal can stop the payment.
        String due = text(cashier, R.id.et_price);
        pay(cashier, due, R.id.ll_alipay, "281234567890000002");
        waitFor(() -> "有待确认的账单，请先确认或拒绝".equals(toast()));
        // No dialog appears and the cashier stays open after the refusal.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(cashier.isFinishing());
    }

    /** Card and member card: screens only, no payment made. */
    @Test
    public void cardAndMemberCardScreensOpen() throws Exception {
        CashierWayActivity cashier = cashier(checkoutTab("ZT-A05"));
        click(cashier, R.id.ll_union);
        // ll_union opens the card-terminal screen.
        assertEquals("刷卡中", title(next(cashier, CashierPOSActivity.class)));
        click(cashier, R.id.ll_member);
        CashierMemberActivity member = next(cashier, CashierMemberActivity.class);
        assertEquals("会员卡收银", title(member));
        click(member, R.id.btn_ok);
        CashierMemberDetailActivity memberDetail = next(member, CashierMemberDetailActivity.class);
        // The member flow goes from the member screen to its detail and then to the success
        // screen, with zero amounts throughout.
        click(memberDetail, R.id.btn_ok);
        CashierSuccActivity succ = next(memberDetail, CashierSuccActivity.class);
        assertEquals("会员卡支付", text(succ, R.id.tv_pay_way));
        assertEquals("0.00", text(succ, R.id.tv_pay_money));
        assertEquals("0.00", text(succ, R.id.tv_need_money));
    }

    /** Rule: without the checkout permission the table's detail has no 结账 tab. */
    @Test
    public void checkoutTabNeedsThePermission() throws Exception {
        // Without the permission there are two pages instead of the three that checkoutTab
        // expects.
        assertEquals(2, tabs(openTable("ZT-A07", false)));
    }

    /** Rule: the amount is checked again when the scan comes back, as it may have been changed meanwhile. */
    @Test
    public void amountIsCheckedAgainAfterTheScan() throws Exception {
        CashierWayActivity cashier = cashier(checkoutTab("ZT-A05"));
        // The scan is done but its result is held back.
        Runnable scanned = scan(cashier, "10", R.id.ll_alipay, "281234567890000003");
        // 300 is typed over the 10 after the scan and before the result arrives, and it exceeds
        // what is due.
        type(cashier, R.id.et_price, "300");
        scanned.run();
        assertEquals("支付金额不能大于应付金额", toast());
        assertNull(ShadowDialog.getLatestDialog());
        // The amount due stays at 244.80元, so nothing was paid.
        assertEquals("244.80元", text(cashier, R.id.tv_price));
    }
}
