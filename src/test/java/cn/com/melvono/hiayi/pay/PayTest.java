/*
 * Pays for a shop order through each channel on a stub backend, with the pay SDKs' static test
 * fields choosing whether a payment fails or succeeds. openUnpaidOrder goes from home to the shop
 * tab, then to my orders, and opens the single unpaid order; commit presses pay and waits for one
 * more AddPayOrder. An unpaid result must send no PayNotice and must leave the list's pay state at
 * 0, while assertPaid expects one PayNotice, the success dialog, pay state 1 and the pay screen
 * finishing. The LaKaLa test instead decodes the order QR code and runs PayResultService, which
 * polls PayNotice until it reports paid. setUp marks the user logged in; tearDown logs out and
 * destroys any service started.
 */
package cn.com.melvono.hiayi.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.LaKaLaActivity;
import cn.com.melvono.hiayi.activity.PayResultActivity;
import cn.com.melvono.hiayi.activity.ShopOrderActivity;
import cn.com.melvono.hiayi.activity.ShopOrderPayActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.utils.SharePreferenceHelper;
import cn.com.melvono.hiayi.vo.Order;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** Payments through a real pay screen: home → shop tab → my shop orders → an unpaid order. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A PayNotice reply with Status 1, given to the LaKaLa poll to end its wait.
     */
    private static final String PAID = "{\"Status\":1,\"Meg\":\"ok\",\"Content\":{\"total\":\"99.00\",\"time_stamp\":1700000000,"
            + "\"merid\":\"M1\",\"termid\":\"T1\",\"batchno\":\"B1\",\"systraceno\":\"S1\"}}";
    private StubBackend backend;
    private Application app;
    /**
     * Kept so payState can read the order back from the list after the pay screen closes.
     */
    private ShopOrderActivity orders;
    /**
     * Set only by the LaKaLa test; tearDown destroys it when present.
     */
    private ServiceController<PayResultService> service;

    @Before
    public void setUp() {
        backend = Fresh.backend();
        app = RuntimeEnvironment.getApplication();
        // Stored as true so the screens treat the user as logged in; tearDown writes false so the
        // next test starts logged out.
        SharePreferenceHelper.getInstance(app).saveBooleanPreferData("login_state", true);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        SharePreferenceHelper.getInstance(app).saveBooleanPreferData("login_state", false);
    }

    private ShopOrderPayActivity openUnpaidOrder() {
        // The account matches the order's MobileNo and reappears as the account field in the
        // LaKaLa QR text.
        MyApplication.getInstance().setAccount("13800000000");
        backend.reply("QueryUserPorductOrder", "{\"Status\":1,\"Meg\":\"ok\",\"Total\":1,\"ImgUrl\":\"\",\"Content\":[{\"ProductID\":\"P1\","
                + "\"ProductName\":\"婴儿推车\",\"OrderNo\":\"SO100\",\"AddTime\":1700000000,\"Price\":\"99.00\",\"MarketPrice\":\"120\","
                + "\"PayNumber\":1,\"total\":\"99.00\",\"ReceiptPeople\":\"张三\",\"MobileNo\":\"13800000000\",\"AdderssID\":\"A1\","
                + "\"Adderss\":\"北京市朝阳区\",\"PayStatus\":0}]}");
        // One reply carries the fields every channel reads, such as the WeChat partner, prepay,
        // nonce and sign fields and the bank trading number, so the same reply serves all four
        // tests.
        backend.reply("AddPayOrder", "{\"Status\":1,\"Meg\":\"ok\",\"Content\":{\"OrderNo\":\"SO100\",\"PayOrderNo\":\"PO7\","
                + "\"Total\":99.0,\"TradingNo\":\"T7\",\"BankTradingNo\":\"B7\",\"partnerid\":\"pa\",\"prepayid\":\"pr\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}");
        EmployerNewMainActivity home = Nav.open(new Intent(app, EmployerNewMainActivity.class));
        ((ViewGroup) home.findViewById(R.id.indicator2)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag(EmployerNewMainActivity.TAG_ICON_1)
                .getView().findViewById(R.id.rightTextView).performClick();
        orders = Nav.next(home);
        ListView list = (ListView) orders.findViewById(android.R.id.list);
        // One order gives a count of 2, so the list holds one extra row at position 0 and the
        // order sits at position 1, which payState also reads.
        Waits.until("the order list", () -> list.getCount() == 2, 5000);
        list.performItemClick(null, 1, 0);
        return Nav.next(orders);
    }

    private int payState() {
        // Reads the Order behind the row, not its view, so it reports the state the list holds
        // after a payment.
        return ((Order) ((ListView) orders.findViewById(android.R.id.list)).getItemAtPosition(1)).getPayState();
    }

    private void commit(ShopOrderPayActivity pay) {
        // Counting before and waiting for a larger count lets the second and third commits in a
        // test wait for their own request rather than an earlier one.
        int before = backend.count("AddPayOrder");
        pay.findViewById(R.id.commitTextView).performClick();
        Waits.until("AddPayOrder", () -> backend.count("AddPayOrder") > before, 5000);
    }

    /** Waits for a dialog showing the text (as its message, or as the title of a loading dialog). */
    private static void waitMessage(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // Accepts only a dialog that is still showing, and matches the text against either its
        // content or its title.
        Waits.until("message " + expected, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) return false;
            TextView title = (TextView) d.findViewById(R.id.sweet_title), content = (TextView) d.findViewById(R.id.sweet_content);
            return expected.contentEquals(content.getText()) || expected.contentEquals(title.getText());
        }, 5000);
    }

    /** Four seconds after an unpaid result nothing is sent: no PayNotice claims the payment. */
    private void assertNoNotice() {
        // Advancing the clock five seconds passes the four-second delay, and the extra idle runs
        // whatever that delay posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, backend.count("PayNotice"));
        assertEquals(0, payState());
    }

    /** A paid result: PayNotice after 4 s, the success message, and the order list marks the order paid. */
    private void assertPaid(ShopOrderPayActivity pay) throws Exception {
        // Registered before the notice is due so the app's PayNotice gets a success reply.
        backend.reply("PayNotice", "{\"Status\":1,\"Meg\":\"ok\"}");
        waitMessage(R.string.hint_pay_confirm);
        // The notice is only sent once the main looper clock has moved past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Waits.until("PayNotice", () -> backend.count("PayNotice") == 1, 5000);
        JSONObject notice = Sent.body("PayNotice");
        assertEquals("SO100", notice.getString("OrderNo"));
        assertEquals("PO7", notice.getString("PayOrderNo"));
        waitMessage(R.string.hint_buy_success);
        // Confirming the success dialog is what marks the order paid in the list and closes the
        // pay screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, payState());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayEndsUnpaidUntilTheStandInPays() throws Exception {
        ShopOrderPayActivity pay = openUnpaidOrder();
        pay.findViewById(R.id.alipayCheckBox).performClick();
        commit(pay);
        // Alipay sends PayType 1, and with no test status set the payment comes back cancelled.
        assertEquals("1", Sent.body("AddPayOrder").getString("PayType"));
        waitMessage(R.string.hint_cancel_pay);
        assertNoNotice();

        // After setting the status to 9000, the next commit goes on to the paid outcome.
        PayTask.testResultStatus = "9000";
        commit(pay);
        assertPaid(pay);
    }

    @Test
    public void weChatEndsUnpaidUntilTheStandInPays() throws Exception {
        ShopOrderPayActivity pay = openUnpaidOrder();
        CheckBox wechat = (CheckBox) pay.findViewById(R.id.wechatCheckBox);
        wechat.performClick();
        // The first tap only shows the install hint and leaves the box unticked.
        waitMessage(R.string.hint_install_weychat);
        assertFalse(wechat.isChecked());

        // With an error code set, the second tap ticks the box and the payment can start.
        WXAPIFactory.testPayErrCode = -2;
        wechat.performClick();
        commit(pay);
        JSONObject sent = Sent.body("AddPayOrder");
        assertEquals("2", sent.getString("PayType"));
        assertEquals("婴儿推车", sent.getString("ProductAttribute"));
        // The stub starts a callback activity for the WeChat result; it finishes itself once it
        // has passed the result on.
        Waits.until("WeChat's callback", () -> shadowOf(pay).peekNextStartedActivity() != null, 5000);
        Activity callback = Nav.next(pay);
        assertTrue(callback.isFinishing());
        waitMessage(R.string.hint_cancel_pay);
        assertNoNotice();

        // Error code 0 makes the next payment end paid.
        WXAPIFactory.testPayErrCode = 0;
        commit(pay);
        Waits.until("WeChat's callback", () -> shadowOf(pay).peekNextStartedActivity() != null, 5000);
        Nav.next(pay);
        assertPaid(pay);
    }

    @Test
    public void unionPayEndsUnpaidUntilTheStandInPays() throws Exception {
        ShopOrderPayActivity pay = openUnpaidOrder();
        pay.findViewById(R.id.unionCheckBox).performClick();
        commit(pay);
        assertEquals("3", Sent.body("AddPayOrder").getString("PayType"));
        // The stub starts the UnionPay plugin as an activity; going back from it hands its result
        // to the pay screen, and with no test result set that is a cancel.
        Waits.until("UnionPay's plugin", () -> shadowOf(pay).peekNextStartedActivity() != null, 5000);
        Nav.back(pay, Nav.next(pay));
        waitMessage(R.string.hint_cancel_pay);

        // A "fail" result shows the pay-fail message instead of the cancel hint.
        UPPayAssistEx.testPayResult = "fail";
        commit(pay);
        Waits.until("UnionPay's plugin", () -> shadowOf(pay).peekNextStartedActivity() != null, 5000);
        Nav.back(pay, Nav.next(pay));
        waitMessage(R.string.hint_pay_fail);
        assertNoNotice();

        UPPayAssistEx.testPayResult = "success";
        commit(pay);
        Waits.until("UnionPay's plugin", () -> shadowOf(pay).peekNextStartedActivity() != null, 5000);
        Nav.back(pay, Nav.next(pay));
        assertPaid(pay);
    }

    @Test
    public void laKaLaShowsTheOrderQrAndWaitsForTheServerToConfirm() throws Exception {
        ShopOrderPayActivity pay = openUnpaidOrder();
        // No channel box is clicked, so the default LaKaLa path is taken, sending PayType 4.
        commit(pay);
        assertEquals("4", Sent.body("AddPayOrder").getString("PayType"));
        Waits.until("LaKaLa", () -> shadowOf(pay).peekNextStartedActivity() != null, 5000);
        LaKaLaActivity lakala = Nav.next(pay);
        ImageView qr = (ImageView) lakala.findViewById(R.id.maxCardImageView);
        Waits.until("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable, 5000);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies the pixels out so ZXing can read the bitmap as luminance data.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The QR text joins the account, user type, product name, order number, pay order number
        // and total into one query string.
        assertEquals("account=13800000000&user_type=1&order_name=婴儿推车&order_no=SO100&pay_no=PO7&total_fee=99.0", code);

        // Robolectric only records a started service, so the test builds PayResultService from the
        // recorded intent and delivers the start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PayResultService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(PayResultService.class, started).create().startCommand(0, 1);
        backend.reply("PayNotice", "{\"Status\":0,\"Meg\":\"未支付\"}");
        // A Status 0 reply keeps the service polling; two polls within six seconds show it
        // repeats.
        Waits.until("two polls", () -> backend.count("PayNotice") >= 2, 6000);
        assertEquals("SO100", Sent.body("PayNotice").getString("OrderNo"));
        assertEquals("PO7", Sent.body("PayNotice").getString("PayOrderNo"));
        // While unpaid, the LaKaLa screen neither opens a result page nor closes, and the order
        // stays at 0.
        assertNull(shadowOf(lakala).peekNextStartedActivity());
        assertFalse(lakala.isFinishing());
        assertEquals(0, payState());

        backend.reply("PayNotice", PAID);
        // Once PAID comes back, the LaKaLa and pay screens both finish and a result page opens.
        Waits.until("the result page", () -> shadowOf(lakala).peekNextStartedActivity() != null, 6000);
        assertTrue(lakala.isFinishing());
        assertTrue(pay.isFinishing());
        PayResultActivity result = Nav.next(lakala);
        assertEquals(app.getString(R.string.pay_result_success), ((TextView) result.findViewById(R.id.payResultTextView)).getText().toString());
        // The result page closes itself within six seconds, and the order then reads as paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(result.isFinishing());
        assertEquals(1, payState());
    }
}
