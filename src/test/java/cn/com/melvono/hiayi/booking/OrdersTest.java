/*
 * Exercises the employer's order list, both on EmployerNewMainActivity's tab and in
 * EmployerOrderActivity reached from the old hub's settings. Tests queue QuerySubscribeOrderAll
 * replies, wait on the backend's request count to see each filter tap reach the server, and read
 * the filter back from the last body through Sent. The payment test moves from the list to an
 * order's detail and tries Alipay and LaKaLa; the LaKaLa result is fed in by starting
 * PayResultService by hand. EmployerOrderFragment keeps the chosen filter in a static field that
 * outlives an activity, so allOrdersAgain writes it back to 0 after each test.
 */
package cn.com.melvono.hiayi.booking;

import static cn.com.melvono.hiayi.booking.App.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.EmployerOrderActivity;
import cn.com.melvono.hiayi.activity.EmployerOrderDetailActivity;
import cn.com.melvono.hiayi.activity.LaKaLaActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.activity.SettingActivity;
import cn.com.melvono.hiayi.fragment.EmployerOrderFragment;
import cn.com.melvono.hiayi.pay.PayResultService;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.backend.StubBackend;

/** The orders tab with its filters, an order's detail and paying it. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Two orders: PID 11 (type 1, Status 3, unpaid) shows as 未支付 and PID 12 (type 6, Status 1) as
     * 已预约; the list shows 3 rows for these 2 orders.
     */
    private static final String ORDERS = "{\"Status\":1,\"Content\":["
            + "{\"PID\":\"11\",\"OrderType\":1,\"Status\":3,\"PayStatus\":0,\"OrderNo\":\"O1\",\"ServiceOrderNo\":\"S1\",\"Contacts\":\"王女士\",\"InterviewTime\":1800000000,\"MobileNo\":\"13900139000\",\"ServiceArea\":\"北京市朝阳区\"},"
            + "{\"PID\":\"12\",\"OrderType\":6,\"Status\":1,\"PayStatus\":0,\"OrderNo\":\"O2\",\"Contacts\":\"王女士\",\"ServiceArea\":\"北京市东城区\"}]}";
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    @After
    public void allOrdersAgain() throws Exception {
        // The field is static, so a filter chosen in one test would still be selected when the
        // next test builds the screens; loginKeepsTheChosenFilter relies on this survival within a
        // test.
        Field state = EmployerOrderFragment.class.getDeclaredField("SELECT_NAV_BAR_STATE");
        state.setAccessible(true);
        // The receiver is null because the field is static.
        state.setInt(null, 0);
    }

    @Test
    public void ordersTabFiltersAndPaysAnOrder() throws Exception {
        backend.reply("QuerySubscribeOrderAll", ORDERS);
        EmployerNewMainActivity home = loggedIn(backend);
        Waits.until("the orders", () -> list(home).getAdapter().getCount() == 3, 5000);
        // With no filter chosen the request body is an empty JSON object.
        assertEquals("{}", Sent.body("QuerySubscribeOrderAll").toString());
        assertEquals("未支付", text(row(home, 0), R.id.orderStateTextView));
        assertEquals("已预约", text(row(home, 1), R.id.orderStateTextView));

        // The first load is request 1, so the reserved filter is request 2 and sends Status
        // "0,1,2"; the paid filter is request 3 and sends PayStatus "0,1".
        click(home, R.id.reserveOrderTitle);
        Waits.until("the reserved filter", () -> backend.count("QuerySubscribeOrderAll") == 2, 5000);
        assertEquals("0,1,2", Sent.body("QuerySubscribeOrderAll").getString("Status"));
        click(home, R.id.payedOrderTitle);
        Waits.until("the paid filter", () -> backend.count("QuerySubscribeOrderAll") == 3, 5000);
        assertEquals("0,1", Sent.body("QuerySubscribeOrderAll").getString("PayStatus"));
        click(home, R.id.allOrderTitle);
        // Returning to all orders needs both the fourth request and the 3 rows again, since the
        // row count alone was already 3 before the filters.
        Waits.until("all orders", () -> list(home).getAdapter().getCount() == 3 && backend.count("QuerySubscribeOrderAll") == 4, 5000);

        // Both replies are queued before the tap because opening the detail sends both requests;
        // the order's AuntieID A1 is what the nanny request must carry.
        backend.reply("QuerySubscribeOrderDetail", "{\"Status\":1,\"Content\":[{\"Status\":3,\"ServiceOrderNo\":\"S1\",\"OrderType\":1,\"OrderNo\":\"O1\",\"Total\":\"300\",\"ServiceArea\":\"北京市朝阳区\",\"AuntieID\":\"A1\"}]}");
        backend.reply("GetAuntieDate", "{\"Status\":1,\"Content\":[{\"UserName\":\"李阿姨\",\"Sex\":2,\"Province\":\"河南省\",\"OccupationName\":\"家务服务员\"}]}");
        tapRow(home, 0);
        EmployerOrderDetailActivity detail = Nav.next(home);
        Waits.until("the nanny", () -> text(detail, R.id.nannyNameTextView).startsWith("李阿姨"), 5000);
        JSONObject asked = Sent.body("QuerySubscribeOrderDetail");
        assertEquals("11", asked.getString("PID"));
        assertEquals("S1", asked.getString("ServiceOrderNo"));
        assertEquals("A1", Sent.body("GetAuntieDate").getString("AuntieID"));
        // An unpaid order with Status 3 shows the payment choices.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.payPlatformLayout).getVisibility());

        // Alipay: the stand-in answers "cancelled", nothing is claimed as paid.
        backend.reply("AddPayOrder", "{\"Status\":1,\"Content\":{\"OrderNo\":\"S1\",\"PayOrderNo\":\"P1\",\"Total\":\"300\",\"TradingNo\":\"T1\"}}");
        click(detail, R.id.alipayCheckBox);
        click(detail, R.id.commitTextView);
        assertDialog("您已取消支付");
        // The pay order goes to /HYInterface/hy/Pay with the service order number S1 as OrderNo,
        // not O1, and PayType 1 for Alipay.
        assertEquals("/HYInterface/hy/Pay", backend.last("AddPayOrder").path);
        assertEquals("S1", Sent.body("AddPayOrder").getString("OrderNo"));
        assertEquals("1", Sent.body("AddPayOrder").getString("PayType"));
        // Idling the main looper for 5 seconds gives any delayed notice time to run; after a
        // cancelled payment none may be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, backend.count("PayNotice"));

        // LaKaLa: the terminal's payment comes back through the service; the list then shows the order paid.
        click(detail, R.id.lakalaCheckBox);
        click(detail, R.id.commitTextView);
        // Commit starts LaKaLaActivity and also a service whose intent is needed below.
        Waits.until("the LaKaLa screen", () -> shadowOf(detail).peekNextStartedActivity() != null, 5000);
        assertEquals(LaKaLaActivity.class, Nav.next(detail).getClass());
        // Robolectric records started services without running them, so the loop takes recorded
        // intents until it reaches the one for PayResultService.
        Intent service;
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(PayResultService.class.getName()));
        backend.reply("PayNotice", "{\"Status\":1,\"Content\":{\"total\":\"300\"}}");
        // Runs the service on that intent by hand, with flags 0 and start id 1.
        Robolectric.buildService(PayResultService.class, service).create().startCommand(0, 1);
        // The detail finishes once the PayNotice reply is handled; the wait allows up to 8000 ms.
        Waits.until("the payment", detail::isFinishing, 8000);
        // P1 is the PayOrderNo from the AddPayOrder reply queued for the Alipay attempt.
        assertEquals("P1", Sent.body("PayNotice").getString("PayOrderNo"));
        Nav.back(home, detail);
        idle();
        assertEquals("已支付", text(row(home, 0), R.id.orderStateTextView));
    }

    /** The old hub's settings open EmployerOrderActivity, which hosts the same list. */
    @Test
    public void orderScreenFromSettingsListsTheOrders() throws Exception {
        EmployerMainActivity hub = hub(backend);
        // Tab 3 of the indicator opens the settings screen.
        tab(hub, R.id.indicator, 3);
        SettingActivity settings = Nav.next(hub);
        backend.reply("QuerySubscribeOrderAll", ORDERS);
        click(settings, R.id.order_layout);
        EmployerOrderActivity orders = Nav.next(settings);
        Waits.until("the orders", () -> list(orders).getAdapter().getCount() == 3, 5000);
        // Recorded so the wait below looks for exactly one more request, however many the screen
        // sent while opening.
        int asked = backend.count("QuerySubscribeOrderAll");
        click(orders, R.id.reserveOrderTitle);
        Waits.until("the reserved filter", () -> backend.count("QuerySubscribeOrderAll") == asked + 1, 5000);
        assertEquals("0,1,2", Sent.body("QuerySubscribeOrderAll").getString("Status"));
    }

    /** With no orders, the list's request fails after its screen has closed: the late error breaks nothing. */
    @Test
    public void aLateErrorAfterTheOrderScreenClosed() {
        EmployerMainActivity hub = hub(backend);
        tab(hub, R.id.indicator, 3);
        SettingActivity settings = Nav.next(hub);
        backend.reply("QuerySubscribeOrderAll", "{\"Status\":1,\"Content\":[]}");
        click(settings, R.id.order_layout);
        // One more request than now is expected once the order screen is set up below.
        int asked = backend.count("QuerySubscribeOrderAll") + 1;
        // Built from the started intent through an ActivityController, rather than Nav.next, to
        // keep the handle that pauses, stops and destroys it.
        ActivityController<EmployerOrderActivity> orders = Robolectric.buildActivity(EmployerOrderActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        Waits.until("no orders", () -> backend.count("QuerySubscribeOrderAll") == asked, 5000);
        idle();
        // The next QuerySubscribeOrderAll fails; the filter tap sends it and the screen is
        // destroyed at once, so the error is delivered after the screen closed and the test passes
        // if that raises nothing.
        backend.fail("QuerySubscribeOrderAll");
        orders.get().findViewById(R.id.reserveOrderTitle).performClick();
        orders.pause().stop().destroy();
        Waits.until("the failed request", () -> backend.count("QuerySubscribeOrderAll") == asked + 1, 5000);
        Waits.replies();
    }

    /** Logged out with a filter chosen: logging in again loads that filter, not every order. */
    @Test
    public void loginKeepsTheChosenFilter() {
        EmployerNewMainActivity home = loggedIn(backend);
        click(home, R.id.reserveOrderTitle);
        // Request 1 is the login's first load, request 2 the reserved filter.
        Waits.until("the reserved filter", () -> backend.count("QuerySubscribeOrderAll") == 2, 5000);
        // Tab 3 of indicator2 holds the logout entry; confirming its dialog starts a new
        // EmployerNewMainActivity.
        tab(home, R.id.indicator2, 3);
        click(home, R.id.logout_Layout);
        dialog().findViewById(R.id.sweet_confirm).performClick();
        EmployerNewMainActivity again = Nav.next(home);
        // While logged out, tab 2 opens the login screen.
        tab(again, R.id.indicator2, 2);
        NewLoginActivity login = Nav.next(again);
        // Pausing now lets resume() below act as the return from the login screen, which is when
        // the list reloads.
        pause(again);
        login.findViewById(R.id.loginTextView).performClick();
        // An empty password is refused before any request is sent.
        assertDialog("请输入密码");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("123456");
        backend.reply("UserLogin", LOGIN);
        login.findViewById(R.id.loginTextView).performClick();
        Waits.until("the login", login::isFinishing, 5000);
        Nav.back(again, login);
        resume(again);
        Waits.until("the list", () -> backend.count("QuerySubscribeOrderAll") == 3, 5000);
        // The body holds only the reserved filter, so the choice survived the logout, the new
        // activity and the login.
        assertEquals("{\"Status\":\"0,1,2\"}", Sent.body("QuerySubscribeOrderAll").toString());
    }
}
