/*
 * Books a service type through NannyReserveActivity, opened from the home grid or from
 * NannySearchActivity's grid. The first test checks the phone, the SMS code and the address in the
 * order the screen asks for them, then recovery from a lost SendSMS request. The code typed must
 * match the Meg of the SendSMS reply: a wrong one is refused without sending AddSubscribeOrder,
 * and the right one sends the order. The second test opens NannySearchActivity directly and checks
 * its custom-service entry and the search screen it leads to.
 */
package cn.com.melvono.hiayi.booking;

import static cn.com.melvono.hiayi.booking.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.NannyReserveActivity;
import cn.com.melvono.hiayi.activity.NannySearchActivity;
import cn.com.melvono.hiayi.activity.SearchActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.StubBackend;

/** Book a service type with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    @Test
    public void homeGridBooksAServiceTypeWithTheSmsCode() throws Exception {
        // The order sent at the end carries Contacts 游客.
        EmployerNewMainActivity home = home();
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        // The grid has 8 service types; position 0 is 家务服务员.
        assertEquals(8, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        NannyReserveActivity reserve = Nav.next(home);
        assertEquals("家务服务员", text(reserve, R.id.titleTextView));

        click(reserve, R.id.smsTextView);
        assertDialog("请先输入手机号");
        EditText phone = (EditText) reserve.findViewById(R.id.phoneEditText);
        phone.setText("1390013");
        click(reserve, R.id.smsTextView);
        assertDialog("请输入正确的手机号");
        phone.setText("13900139000");
        // a code request lost on the network stops the countdown and lets the user ask again
        backend.fail("SendSMS");
        click(reserve, R.id.smsTextView);
        Waits.until("the failed code", () -> backend.count("SendSMS") == 1, 5000);
        Waits.replies();
        // After the failed request and 2 s of idling, the SMS button is enabled again and a
        // message is showing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(reserve.findViewById(R.id.smsTextView).isEnabled());
        assertNotNull(Shown.message());
        ShadowDialog.getLatestDialog().dismiss();
        // Clears the count so the wait below sees exactly the one new SendSMS.
        backend.reset();
        backend.reply("SendSMS", "{\"Status\":1,\"Meg\":\"4321\"}");
        click(reserve, R.id.smsTextView);
        Waits.until("the code", () -> backend.count("SendSMS") == 1, 5000);
        // The booking code request uses SMSType 5.
        assertEquals("5", Sent.body("SendSMS").getString("SMSType"));
        assertEquals("13900139000", Sent.body("SendSMS").getString("MobileNo"));

        EditText sms = (EditText) reserve.findViewById(R.id.smsEditText);
        sms.setText("1234");
        // With a code typed, the address is the next check.
        click(reserve, R.id.reserveTextView);
        assertDialog("请选择家务服务地址");
        click(reserve, R.id.addressTextView);
        // Province, city and district; the label joins them as 北京市朝阳区, with the repeated 北京市 shown
        // once.
        Shown.pick("北京市", "北京市", "朝阳区");
        assertEquals("北京市朝阳区", text(reserve, R.id.addressTextView));
        click(reserve, R.id.reserveTextView);
        // 1234 differs from the 4321 in the SendSMS reply, so the order is refused and nothing is
        // sent.
        assertDialog("验证码输入有误");
        assertEquals(0, backend.count("AddSubscribeOrder"));

        sms.setText("4321");
        backend.reply("AddSubscribeOrder", "{\"Status\":1}");
        click(reserve, R.id.reserveTextView);
        assertDialog("预约成功，客服将尽快与您联系");
        JSONObject body = Sent.body("AddSubscribeOrder");
        assertEquals("1", body.getString("OrderType"));
        assertEquals("家务服务员", body.getString("Requirement"));
        assertEquals("北京市朝阳区", body.getString("ServiceArea"));
        assertEquals("4321", body.getString("SMSCode"));
        assertEquals("游客", body.getString("Contacts"));
    }

    /** NannySearchActivity (nothing starts it): its types come from NannyService.xml; its search box opens the filters. */
    @Test
    public void nannySearchOpensTheTypesAndTheSearch() throws Exception {
        // Opened directly from an intent, since no screen starts it.
        NannySearchActivity start = Nav.open(new Intent(RuntimeEnvironment.getApplication(), NannySearchActivity.class));
        GridView grid = (GridView) start.findViewById(R.id.gridView);
        // The types fill the grid after the screen opens, so the test waits for all 8.
        Waits.until("the service types", () -> grid.getAdapter().getCount() == 8, 5000);
        // Position 7, the last, is 定制服务, which shows a description field that must be filled
        // before booking.
        grid.performItemClick(null, 7, 0);
        NannyReserveActivity reserve = Nav.next(start);
        assertEquals("定制服务", text(reserve, R.id.titleTextView));
        EditText need = (EditText) reserve.findViewById(R.id.descriptionEditText);
        assertTrue(need.isShown());
        click(reserve, R.id.reserveTextView);
        assertDialog("请输入您的需求");

        click(start, R.id.searchLayout);
        SearchActivity search = Nav.next(start);
        click(search, R.id.nannyAgeTextView);
        Shown.pick("40岁以下");
        assertEquals("40岁以下", text(search, R.id.nannyAgeTextView));
        click(search, R.id.searchButton);
        // An age filter alone does not meet the start-date check, and the search screen stays
        // open.
        assertDialog("请设置阿姨上岗时间");
        assertFalse(search.isFinishing());
    }
}
