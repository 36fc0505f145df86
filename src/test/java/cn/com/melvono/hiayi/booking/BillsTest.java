/*
 * Robolectric tests of the employer's monthly bills, opened from the first tab of the old employer
 * hub. One test pays a bill from its list row and another from the bill's detail screen. The BILLS
 * fixture gives one unpaid and one paid bill, and each payment attempt is scripted by queuing an
 * AddPayOrder reply. A cancelled payment sends no PayNotice. A successful UnionPay round sends
 * one, finishes the detail, and leads the list to a follow-up screen.
 */
package cn.com.melvono.hiayi.booking;

import static cn.com.melvono.hiayi.booking.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerBillActivity;
import cn.com.melvono.hiayi.activity.EmployerBillDetailActivity;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import com.unionpay.UPPayAssistEx;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

/** The employer's monthly bills, paying one from the list and from its detail. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /**
     * Two bills: B1 unpaid (PayStatus 0) and B0 paid (PayStatus 1); list rows 0 and 1 follow this
     * order.
     */
    private static final String BILLS = "{\"Status\":1,\"Total\":2,\"Content\":["
            + "{\"PID\":\"1\",\"OrderNo\":\"O1\",\"BillOrderNo\":\"B1\",\"EmName\":\"王女士\",\"AuName\":\"李阿姨\",\"MonthWages\":1800000000,\"AddTime\":1795000000,"
            + "\"PaySalary\":\"6000\",\"MonthFee\":\"100\",\"YearFee\":\"0\",\"Insurance\":\"50\",\"Deposit\":\"0\",\"CompensateTotal\":\"0\",\"Total\":\"6150\",\"PayStatus\":0,\"IsFristOrder\":1,\"IsFristMonth\":1},"
            + "{\"PID\":\"2\",\"OrderNo\":\"O1\",\"BillOrderNo\":\"B0\",\"AuName\":\"李阿姨\",\"MonthWages\":1797000000,\"Total\":\"6150\",\"PayStatus\":1,\"PayTime\":1797100000}]}";
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    /**
     * The reply is queued before the tab click that requests it. The wait needs one request and
     * three adapter items, which are the pull header plus two bills. Waits.replies then lets the
     * reply handling finish before the page size is checked.
     */
    private EmployerBillActivity bills() {
        EmployerMainActivity hub = hub(backend);
        backend.reply("EmQueryBillOrder", BILLS);
        tab(hub, R.id.indicator, 0);
        EmployerBillActivity bills = Nav.next(hub);
        Waits.until("the bills", () -> backend.count("EmQueryBillOrder") == 1 && list(bills).getAdapter().getCount() == 3, 5000);
        Waits.replies();
        assertEquals("10", Sent.body("EmQueryBillOrder").optString("PageSize"));
        return bills;
    }

    @Test
    public void payingABillFromTheListReachesThePayment() throws Exception {
        EmployerBillActivity bills = bills();
        // Row 1 is the paid bill, so its pay button is disabled.
        View paid = row(bills, 1).findViewById(R.id.buttonTextView);
        assertFalse(paid.isEnabled());

        // A Status 0 reply: after a payment method is picked from the list, its Meg text is shown.
        backend.reply("AddPayOrder", "{\"Status\":0,\"Meg\":\"账单已关闭\"}");
        row(bills, 0).findViewById(R.id.buttonTextView).performClick();
        idle();
        Shown.pick("支付宝支付");
        assertDialog("账单已关闭");

        // This time the order is created, but the payment reports it was cancelled, so the
        // cancelled-payment message follows.
        backend.reply("AddPayOrder", "{\"Status\":1,\"Content\":{\"OrderNo\":\"B1\",\"PayOrderNo\":\"P1\",\"Total\":\"6150\",\"TradingNo\":\"T1\"}}");
        row(bills, 0).findViewById(R.id.buttonTextView).performClick();
        idle();
        Shown.pick("支付宝支付");
        assertDialog("您已取消支付");
        assertEquals("/HYInterface/hy/Pay", backend.last("AddPayOrder").path);
        assertEquals("B1", Sent.body("AddPayOrder").getString("OrderNo"));
        assertEquals("1", Sent.body("AddPayOrder").getString("PayType"));
        // No PayNotice is sent within five seconds of a cancelled payment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, backend.count("PayNotice"));
    }

    @Test
    public void aBillPaidInItsDetailIsMarkedPaid() throws Exception {
        EmployerBillActivity bills = bills();
        row(bills, 0).findViewById(R.id.priceLinearLayout).performClick();
        EmployerBillDetailActivity detail = Nav.next(bills);
        // The salary string 6000 is shown with two decimals.
        assertEquals("6000.00", text(detail, R.id.salaryTextView));
        // The pay section is visible because the bill is unpaid.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.payLinearLayout).getVisibility());

        // A reply carrying BankTradingNo leads to a UnionPay screen being started; coming back
        // from it unchanged counts as cancelled.
        backend.reply("AddPayOrder", "{\"Status\":1,\"Content\":{\"OrderNo\":\"B1\",\"PayOrderNo\":\"P1\",\"Total\":\"6150\",\"BankTradingNo\":\"U1\"}}");
        click(detail, R.id.commitTextView);
        Waits.until("UnionPay", () -> shadowOf(detail).peekNextStartedActivity() != null, 5000);
        Activity union = Nav.next(detail);
        Nav.back(detail, union);
        assertDialog("您已取消支付");
        assertEquals("3", Sent.body("AddPayOrder").getString("PayType"));

        // Makes the next UnionPay round report success; the PayNotice reply is queued before the
        // click that ends in that request.
        UPPayAssistEx.testPayResult = "success";
        backend.reply("PayNotice", "{\"Status\":1}");
        click(detail, R.id.commitTextView);
        // Waits for the second AddPayOrder request as well, since the first round's started
        // activity was already consumed by Nav.next.
        Waits.until("UnionPay", () -> backend.count("AddPayOrder") == 2 && shadowOf(detail).peekNextStartedActivity() != null, 5000);
        union = Nav.next(detail);
        Nav.back(detail, union);
        // Lets five seconds pass so the notice can be sent, then waits for the detail screen to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Waits.until("the notice", detail::isFinishing, 5000);
        // The notice carries the PayOrderNo from the AddPayOrder reply.
        assertEquals("P1", Sent.body("PayNotice").getString("PayOrderNo"));

        // Queued before returning, because going back to the list leads to this query. After it,
        // the paid bill's button is disabled and a screen opens with order O1 as its data extra.
        backend.reply("QueryNoContractDetail", "{\"Status\":1,\"Content\":[{\"OrderNo\":\"O1\"}]}");
        Nav.back(bills, detail);
        assertFalse(row(bills, 0).findViewById(R.id.buttonTextView).isEnabled());
        Waits.until("the service contact screen", () -> shadowOf(bills).peekNextStartedActivity() != null, 5000);
        assertEquals("O1", Nav.next(bills).getIntent().getStringExtra("data"));
    }
}
