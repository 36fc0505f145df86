/*
 * Drives the shop's order list and pay screen against a stub backend. The list loads page 1, pages
 * up once, stops asking once the claimed total is loaded, and reloads page 1 on a pull down. Each
 * page comes from orders(), queued with backend.reply before the action that sends
 * QueryUserPorductOrder. A paid order's pay screen hides its payment controls. An unpaid one is
 * first refused by AddPayOrder and then opens LaKaLaActivity with the order the server returned.
 */
package cn.com.melvono.hiayi.shop;

import static cn.com.melvono.hiayi.shop.ShopApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.LaKaLaActivity;
import cn.com.melvono.hiayi.activity.ShopOrderActivity;
import cn.com.melvono.hiayi.activity.ShopOrderPayActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.vo.Order;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubBackend;

/** My shop orders, and paying one of them. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {
    /** A QueryUserPorductOrder page: orders S{from}.. (2 at 10 each), S1 unpaid, the others paid. */
    private static String orders(int from, int n, int total) {
        // Total is the order count the server claims, and the list stops paging once it has that
        // many. orders(1, 10, 11) gives S1 to S10 with 11 claimed, so one more page is due.
        StringBuilder sb = new StringBuilder("{\"Status\":1,\"Total\":" + total + ",\"ImgUrl\":\"https://img.example:8707/\",\"Content\":[");
        for (int i = from; i < from + n; i++) {
            // Every order costs 10 with PayNumber 2 and total 20, which the x2 and 20.00 checks
            // rely on. PayStatus is 0 only when i == 1, so S1 is the one unpaid order on any page.
            sb.append(i == from ? "" : ",").append("{\"ProductID\":\"p" + i + "\",\"ProductName\":\"商品" + i + "\",\"OrderNo\":\"S" + i + "\",\"AddTime\":1500000000,"
                    + "\"ProductImg\":\"a.png\",\"Price\":\"10\",\"MarketPrice\":\"12\",\"PayNumber\":2,\"total\":\"20\",\"Adderss\":\"北京市朝阳区幸福路1号\","
                    + "\"AdderssID\":\"a1\",\"ReceiptPeople\":\"李女士\",\"MobileNo\":\"13900139000\",\"PayStatus\":" + (i == 1 ? 0 : 1) + "}");
        }
        return sb.append("]}").toString();
    }

    @Test
    public void myOrdersFromShopTabPageAndPayAnUnpaidOne() throws Exception {
        StubBackend backend = Fresh.backend();
        backend.reply("ProductTable", "{\"Status\":1,\"Total\":0,\"Content\":[]}");
        EmployerNewMainActivity home = shopTab();
        // Queued before the tap so the page-1 request finds its reply.
        backend.reply("QueryUserPorductOrder", orders(1, 10, 11));
        shopView(home).findViewById(R.id.rightTextView).performClick();
        login(backend, home);
        ShopOrderActivity orders = Nav.next(home);
        PullToRefreshListView view = (PullToRefreshListView) orders.findViewById(R.id.pull_refresh_listview);
        ListView list = view.getRefreshableView();
        // Ten orders show as 11 adapter rows and eleven as 12, so the adapter holds one row beyond
        // the orders. That extra row is also why item position 1 opens S1 below.
        Waits.until("page 1 of the orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11, 5000);
        assertEquals("E9", backend.last("QueryUserPorductOrder").headers.get("userID"));
        assertNull("no message after an ordinary load", ShadowToast.getLatestToast());
        // Page 2 holds only S11, bringing the loaded orders to the claimed 11.
        backend.reply("QueryUserPorductOrder", orders(11, 1, 11));
        pullUp(view);
        Waits.until("page 2", () -> list.getAdapter().getCount() == 12, 5000);
        assertEquals("2", Sent.body("QueryUserPorductOrder").getString("PageIndex"));
        // every page is loaded: pulling up sends nothing and ends the refresh, so a pull down reloads page 1
        pullUp(view);
        // Still two requests, since the last pull sent nothing.
        assertEquals(2, backend.count("QueryUserPorductOrder"));
        shadowOf(Looper.getMainLooper()).idle();
        // The list goes to its top and settles before the drag, where a downward drag pulls to
        // refresh.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        backend.reply("QueryUserPorductOrder", orders(1, 10, 11));
        Shown.drag(view, 200);
        Waits.until("page 1 again", () -> backend.count("QueryUserPorductOrder") == 3, 5000);
        assertEquals("1", Sent.body("QueryUserPorductOrder").getString("PageIndex"));
        // Lets every outstanding HTTP reply reach the main thread before rows are clicked, so the
        // reloaded page is in place.
        Waits.replies();

        // a paid order offers no payment
        list.performItemClick(null, 2, 0);
        ShopOrderPayActivity paid = Nav.next(orders);
        assertEquals(View.GONE, paid.findViewById(R.id.payPlatformLayout).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.commitTextView).getVisibility());

        // the unpaid one: the server refuses once, then the payment opens (LaKaLa by default)
        list.performItemClick(null, 1, 0);
        ShopOrderPayActivity pay = Nav.next(orders);
        assertTrue(text(pay, R.id.orderNoTextView).contains("S1"));
        assertEquals("x2", text(pay, R.id.countTextView));
        assertTrue(text(pay, R.id.totalTextView).contains("20.00"));
        // With Status 0 the screen shows the Meg text and starts nothing.
        backend.reply("AddPayOrder", "{\"Status\":0,\"Meg\":\"订单已失效\"}");
        pay.findViewById(R.id.commitTextView).performClick();
        Waits.until("the refusal", () -> showing("订单已失效"), 5000);
        assertNull(shadowOf(pay).getNextStartedActivity());

        // A new pay screen for S1 is opened from the list for the second try.
        list.performItemClick(null, 1, 0);
        ShopOrderPayActivity again = Nav.next(orders);
        backend.reply("AddPayOrder", "{\"Status\":1,\"Content\":{\"OrderNo\":\"S1\",\"PayOrderNo\":\"P1\",\"Total\":\"20\"}}");
        again.findViewById(R.id.commitTextView).performClick();
        Waits.until("the payment screen", () -> shadowOf(again).peekNextStartedActivity() != null, 5000);
        assertEquals("S1", Sent.body("AddPayOrder").getString("OrderNo"));
        // PayType 4 goes out when no other platform was picked, matching the LaKaLa default.
        assertEquals("4", Sent.body("AddPayOrder").getString("PayType"));
        Intent lakala = shadowOf(again).getNextStartedActivity();
        assertEquals(LaKaLaActivity.class.getName(), lakala.getComponent().getClassName());
        // The Order carries the reply's OrderNo, its PayOrderNo as bill order number and its Total
        // as payee.
        Order order = (Order) lakala.getSerializableExtra("data");
        assertEquals("S1", order.getOrderNo());
        assertEquals("P1", order.getBillOrderNo());
        assertEquals("20", order.getPayee());
        // Opening the payment screen alone sends no PayNotice.
        assertEquals(0, backend.count("PayNotice"));
    }
}
