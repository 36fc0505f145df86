/*
 * Drives the repayment screen against the stub backend, on top of a nanny already logged in at
 * home. setUp opens the screen directly and fills in an amount of 300 and a remark, so each test
 * only picks a platform and presses commit. Every press sends AddPayOrder first. The Alipay test
 * then checks two outcomes: a cancelled result sends no PayNotice, and a paid result sends one
 * built from the PAY_ORDER reply before the screen closes with RESULT_OK. The default-platform
 * test checks that a refused order shows the server's message, and that an accepted one hands an
 * Order to LaKaLaActivity.
 */
package cn.com.melvono.hiayi.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.LaKaLaActivity;
import cn.com.melvono.hiayi.activity.RepaymentActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.vo.Order;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

/** A repayment is paid through the chosen platform and confirmed with PayNotice. */
@RunWith(RobolectricTestRunner.class)
public class RepaymentTest {
    /**
     * The accepted-order reply used by both tests. Its OrderNo HK001 and PayOrderNo P001 are the
     * values expected back in the PayNotice body, and in the Order extra, where P001 is read
     * through getBillOrderNo.
     */
    private static final String PAY_ORDER = "{\"Status\":1,\"Content\":{\"OrderNo\":\"HK001\",\"PayOrderNo\":\"P001\",\"Total\":300,\"TradingNo\":\"T001\"}}";
    private StubBackend backend;
    private RepaymentActivity repayment;

    @Before
    public void setUp() {
        backend = Fresh.backend();
        // nothing in the app opens the repayment screen (see the README, "Screens that nothing in the code opens")
        repayment = Nav.open(new Intent(Nanny.home(), RepaymentActivity.class));
        ((EditText) repayment.findViewById(R.id.priceEditText)).setText("300");
        ((EditText) repayment.findViewById(R.id.remarkEditText)).setText("借款还款");
    }

    @Test
    public void alipayCancelledSendsNoNoticeAndPaidIsConfirmed() throws Exception {
        backend.reply("AddPayOrder", PAY_ORDER);
        repayment.findViewById(R.id.alipayCheckBox).performClick();
        repayment.findViewById(R.id.commitTextView).performClick();
        // PayTask.testResultStatus has not been set yet in this test, and with that result the
        // screen shows the cancel hint; the text appears only after the reply, so it is polled for
        // up to 5000 ms.
        Waits.until("the cancelled payment", () -> repayment.getString(R.string.hint_cancel_pay).equals(Nanny.dialogText()), 5000);
        JSONObject order = Sent.body("AddPayOrder");
        assertEquals("300", order.getString("Total"));
        assertEquals("借款还款", order.getString("Remarks"));
        assertEquals("1", order.getString("PayType"));
        // Moves the paused main-looper clock forward 5 s. That is past the 4 s delay the paid case
        // waits for, so a notice scheduled after a cancel would have been sent and counted here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, backend.count("PayNotice"));
        Nanny.confirm();

        // The stubbed Alipay result for the next payment; with this value the screen goes on to
        // confirm the payment with PayNotice.
        PayTask.testResultStatus = "9000";
        backend.reply("PayNotice", "{\"Status\":1,\"Meg\":\"支付成功\"}");
        repayment.findViewById(R.id.commitTextView).performClick();
        // The second commit places a new order, so AddPayOrder is counted twice: once for the
        // cancelled try and once for this one.
        Waits.until("the paid order", () -> backend.count("AddPayOrder") == 2, 5000);
        Waits.until("the pay notice 4 s after the paid result", () -> {
            // Each poll advances the clock by 1 s, so the notice delayed after the paid result is
            // run within a few polls. Once the reply is handled, the screen finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return repayment.isFinishing();
        }, 10000);
        assertEquals("HK001", Sent.body("PayNotice").getString("OrderNo"));
        assertEquals("P001", Sent.body("PayNotice").getString("PayOrderNo"));
        assertEquals(Activity.RESULT_OK, shadowOf(repayment).getResultCode());
    }

    @Test
    public void lakalaIsTheDefaultAndARefusedOrderShowsWhy() throws Exception {
        // A Status 0 reply; the screen shows its Meg text as the dialog message instead of
        // starting a payment.
        backend.reply("AddPayOrder", "{\"Status\":0,\"Meg\":\"还款金额有误\"}");
        repayment.findViewById(R.id.commitTextView).performClick();
        Waits.until("the refusal", () -> "还款金额有误".equals(Nanny.dialogText()), 5000);
        // getNextStartedActivity returns null here, so the refused order opened no payment screen.
        assertEquals(null, shadowOf(repayment).getNextStartedActivity());
        Nanny.confirm();

        backend.reply("AddPayOrder", PAY_ORDER);
        repayment.findViewById(R.id.commitTextView).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        Waits.until("the LaKaLa screen", () -> shadowOf(repayment).peekNextStartedActivity() != null, 5000);
        // No platform box was clicked in this test, so "4" is the PayType the screen sends by
        // default.
        assertEquals("4", Sent.body("AddPayOrder").getString("PayType"));
        Intent lakala = shadowOf(repayment).getNextStartedActivity();
        assertEquals(LaKaLaActivity.class.getName(), lakala.getComponent().getClassName());
        Order order = (Order) lakala.getSerializableExtra("data");
        assertEquals("HK001", order.getOrderNo());
        assertEquals("P001", order.getBillOrderNo());
        assertTrue(lakala.getIntExtra("data2", 0) == 1);
    }
}
