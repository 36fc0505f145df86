/*
 * Follows a booking from a nanny search through the contract and the quote to paying and leaving
 * the service contact. payScreen is the route all three tests take to the pay screen; it stores
 * the search, list and reserve screens in fields so tests can later check that they are finishing.
 * It also takes the QueryOrderFee reply, letting a test choose a quote or a refusal. The first
 * test pays with Alipay twice, verifies a discount code between the tries, and decides the outcome
 * through PayTask.testResultStatus; the others check that refused orders and quotes leave the
 * screens usable or closed.
 */
package cn.com.melvono.hiayi.booking;

import static cn.com.melvono.hiayi.booking.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.ContractActivity;
import cn.com.melvono.hiayi.activity.EmployerConfirmActivity;
import cn.com.melvono.hiayi.activity.EmployerProfileActivity;
import cn.com.melvono.hiayi.activity.NannyListActivity;
import cn.com.melvono.hiayi.activity.NannyReservePayActivity;
import cn.com.melvono.hiayi.activity.ReserveActivity;
import cn.com.melvono.hiayi.activity.SearchActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** Reserve a nanny, sign the contract, get the quote, pay, give the service contact. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {
    /**
     * The quote; its OrderTotal 9800 is shown as ¥9800.00.
     */
    private static final String FEE = "{\"Status\":1,\"Content\":[{\"OrderTotal\":\"9800\",\"PaySalary\":\"6000\",\"Deposit\":\"3000\","
            + "\"YearFee\":\"600\",\"MonthFee\":\"0\",\"Premium\":\"200\",\"CompensateTotal\":\"0\",\"YearType\":1}]}";
    private StubBackend backend;
    /**
     * Set by payScreen so the tests can check whether these screens are finishing.
     */
    private SearchActivity search;
    private NannyListActivity list;
    private ReserveActivity reserve;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    /** From the search through the list's 选择 button, a 3-month period and the signed contract to the pay screen. */
    private NannyReservePayActivity payScreen(String fee) throws Exception {
        search = search(backend);
        backend.reply("AuntieQuery", nannies(1, 0, 1));
        click(search, R.id.searchButton);
        list = Nav.next(search);
        // 2 rows: the one nanny and an extra row.
        Waits.until("the nanny", () -> list(list).getAdapter().getCount() == 2, 5000);
        // The row's 选择 button opens the reserve screen directly, with no detail screen.
        row(list, 0).findViewById(R.id.chooseTextView).performClick();
        idle();
        reserve = Nav.next(list);
        // The period starts at 1年; picking 3个月 must move the contract date to June 1 of next year.
        assertEquals("1年", text(reserve, R.id.workPeriodTextView));
        click(reserve, R.id.workPeriodTextView);
        Shown.pick("3个月");
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-06-01", text(reserve, R.id.contractDateTextView));
        click(reserve, R.id.commitTextView);
        ContractActivity contract = Nav.next(reserve);
        click(contract, R.id.confirm_button);
        assertDialog("请先阅读并同意合同");
        // The agree choice is the radio button tagged "1" among those Shown.all finds in the
        // group.
        for (View agree : Shown.all(contract.findViewById(R.id.radioGroup), RadioButton.class)) if ("1".equals(agree.getTag())) agree.performClick();
        // Both replies are queued before the confirm, which sends UpEmployer and then the pay
        // screen's QueryOrderFee.
        backend.reply("UpEmployer", "{\"Status\":1}");
        backend.reply("QueryOrderFee", fee);
        click(contract, R.id.confirm_button);
        Waits.until("the signed contract", contract::isFinishing, 5000);
        return Nav.next(contract);
    }

    @Test
    public void reserveSignPayAndGiveTheServiceContact() throws Exception {
        NannyReservePayActivity pay = payScreen(FEE);
        Waits.until("the quote", () -> text(pay, R.id.totalTextView).equals("¥9800.00"), 5000);
        JSONObject quote = Sent.body("QueryOrderFee");
        // Row 0's nanny has id A0; the period picked earlier goes out as MonthNumber 3.
        assertEquals("A0", quote.getString("AuntieID"));
        assertEquals("3", quote.getString("MonthNumber"));
        assertEquals("上海", quote.getString("CityName"));
        assertEquals("310100", quote.getString("ProvinceNo"));

        // Alipay through the stand-in: cancelled, no PayNotice.
        click(pay, R.id.alipayCheckBox);
        backend.reply("EmOrder", "{\"Status\":1,\"Content\":[{\"OrderNo\":\"O1\",\"BillOrderNo\":\"B1\",\"OrderTotal\":\"9800\"}]}");
        backend.reply("AddPayOrder", "{\"Status\":1,\"Content\":{\"OrderNo\":\"B1\",\"PayOrderNo\":\"P1\",\"Total\":\"9800\",\"TradingNo\":\"T1\"}}");
        click(pay, R.id.commitTextView);
        assertDialog("您已取消支付");
        // The order is placed with the very body the quote sent.
        assertEquals(quote.toString(), Sent.body("EmOrder").toString());
        JSONObject payOrder = Sent.body("AddPayOrder");
        assertEquals("B1", payOrder.getString("OrderNo"));
        assertEquals("1", payOrder.getString("PayType"));
        // MerryCode is only added after a code has been verified.
        assertFalse("no code verified, no MerryCode", payOrder.has("MerryCode"));
        // The paid path sends PayNotice 4 s after payment, so 5 s of idling would reveal a notice
        // after this cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, backend.count("PayNotice"));

        // The discount code: empty, then verified (-200).
        click(pay, R.id.merryCodeTextView);
        Dialog code = dialog();
        code.findViewById(R.id.confirm_button).performClick();
        // An empty code is refused before any request.
        assertDialog("请输入合圆码");
        ((EditText) code.findViewById(R.id.content_text)).setText("M100");
        backend.reply("PayMerryCodeVerify", "{\"Status\":1,\"Meg\":\"M100\"}");
        code.findViewById(R.id.confirm_button).performClick();
        // A verified code takes 200 off: 9800 − 200 = 9600, shown as 9600.00 without the ¥ sign.
        Waits.until("the discount", () -> text(pay, R.id.totalTextView).equals("9600.00"), 5000);

        // Paid (the test's own answer): PayNotice, then the service contact screen.
        PayTask.testResultStatus = "9000";
        backend.reply("PayNotice", "{\"Status\":1}");
        click(pay, R.id.commitTextView);
        // later waits past the 4 s delay before PayNotice is sent.
        later("the notice 4 s after the payment", pay::isFinishing);
        assertEquals("M100", Sent.body("AddPayOrder").getString("MerryCode"));
        assertEquals("P1", Sent.body("PayNotice").getString("PayOrderNo"));
        // Paying closes the search, list and reserve screens.
        assertTrue("Result 6 closes the booking chain", search.isFinishing() && list.isFinishing() && reserve.isFinishing());

        EmployerConfirmActivity confirm = Nav.next(pay);
        ((EditText) confirm.findViewById(R.id.contactEditText)).setText("王女士");
        ((EditText) confirm.findViewById(R.id.phoneEditText)).setText("1390013");
        click(confirm, R.id.commitTextView);
        // A 7-digit phone is refused; the 11-digit one below passes.
        assertDialog("请输入正确的手机号");
        ((EditText) confirm.findViewById(R.id.phoneEditText)).setText("13900139000");
        ((EditText) confirm.findViewById(R.id.addressEditText)).setText("长安街1号");
        backend.reply("AddOrderDetail", "{\"Status\":1}");
        click(confirm, R.id.commitTextView);
        Waits.until("the success message", () -> "提交成功".equals(Shown.message()), 5000);
        JSONObject contact = Sent.body("AddOrderDetail");
        // The contact goes under the order number O1 from the EmOrder reply, not the bill number
        // B1.
        assertEquals("O1", contact.getString("OrderNo"));
        assertEquals("长安街1号", contact.getString("FAddress"));
        // Confirming the success dialog finishes the screen and opens the employer profile.
        dialog().findViewById(R.id.sweet_confirm).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(EmployerProfileActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    /** A refused order, then a refused pay order: the loading dialog closes, the message shows, 提交 works again. */
    @Test
    public void aRefusedOrderOrPayOrderCanBeTriedAgain() throws Exception {
        NannyReservePayActivity pay = payScreen(FEE);
        Waits.until("the quote", () -> text(pay, R.id.totalTextView).equals("¥9800.00"), 5000);
        backend.reply("EmOrder", "{\"Status\":0,\"Meg\":\"下单失败\"}");
        pay.findViewById(R.id.commitTextView).performClick();
        // The loading dialog shown by the tap is taken now so that, once the failure message
        // shows, it can be checked as closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertDialog("下单失败");
        assertFalse(loading.isShowing());
        // Commit stays enabled so the order can be placed again.
        assertTrue(pay.findViewById(R.id.commitTextView).isEnabled());

        // Second try: the order is accepted but the pay order is refused, and commit must again
        // stay enabled.
        backend.reply("EmOrder", "{\"Status\":1,\"Content\":[{\"OrderNo\":\"O1\",\"BillOrderNo\":\"B1\",\"OrderTotal\":\"9800\"}]}");
        backend.reply("AddPayOrder", "{\"Status\":0,\"Meg\":\"支付通道维护中\"}");
        click(pay, R.id.commitTextView);
        assertDialog("支付通道维护中");
        assertTrue(pay.findViewById(R.id.commitTextView).isEnabled());
    }

    /** Status 2 on the quote: its message's confirm closes the pay screen and the search chain. */
    @Test
    public void aRefusedQuoteClosesTheBooking() throws Exception {
        NannyReservePayActivity pay = payScreen("{\"Status\":2,\"Meg\":\"该阿姨已被预约\"}");
        Waits.until("the message", () -> "该阿姨已被预约".equals(Shown.message()), 5000);
        dialog().findViewById(R.id.sweet_confirm).performClick();
        idle();
        assertTrue(pay.isFinishing() && reserve.isFinishing() && list.isFinishing() && search.isFinishing());
        // After a refused quote no order is placed.
        assertEquals(0, backend.count("EmOrder"));
    }
}
