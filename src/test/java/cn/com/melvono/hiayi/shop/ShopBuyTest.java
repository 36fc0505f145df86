/*
 * Drives the shop from the employer home's shop tab. The first test buys one product: the grid
 * page, the detail with its stock-bounded quantity, a login forced by the purchase, the default
 * address and an Alipay order that ends cancelled. The second test checks paging: pull-up loads
 * the next page, stops once every item is loaded, restarts at page 1 when the tab is shown again,
 * and retries the same page after a failure. The third test opens the pay screen directly to check
 * that no order is sent without an address, and that a refused order is reported. ShopApp builds
 * the product pages and performs the taps and drags.
 */
package cn.com.melvono.hiayi.shop;

import static cn.com.melvono.hiayi.shop.ShopApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.AddressActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.ShopDetailActivity;
import cn.com.melvono.hiayi.activity.ShopPayActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.vo.Shop;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** Products, one product's detail, placing the order and reaching the payment. */
@RunWith(RobolectricTestRunner.class)
public class ShopBuyTest {
    /**
     * setUp replaces this with a fresh backend before each test.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    @Test
    public void buyProductFromShopTabThroughLoginToPayment() throws Exception {
        // products(1, 1, 1) gives one product, p1 priced 10, with a total of 1.
        backend.reply("ProductTable", products(1, 1, 1));
        EmployerNewMainActivity home = shopTab();
        GridView grid = ((PullToRefreshGridView) shopView(home).findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        Waits.until("the products", () -> grid.getCount() == 1, 5000);
        // Page numbers are sent as strings, starting at "1".
        assertEquals("1", Sent.body("ProductTable").getString("PageIndex"));

        // A Stock of 2 is what bounds the quantity checks below.
        backend.reply("ListProduct", "{\"Status\":1,\"ImgUrl\":\"https://img.example:8707/\",\"Content\":[{\"Stock\":2,\"ProductName\":\"商品1\",\"Price\":\"10\","
                + "\"MarketPrice\":\"12\",\"IsSale\":0,\"ProductDetail\":\"好用\",\"ProductImg\":\"a.png,b.png\",\"ProductImgDetail\":\"d.png\"}]}");
        // Tapping the grid's only cell opens that product's detail.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShopDetailActivity detail = Nav.next(home);
        Waits.until("the product", () -> "商品1".equals(text(detail, R.id.nameTextView)), 5000);
        // The detail is requested by the tapped product's PID.
        assertEquals("p1", Sent.body("ListProduct").getString("PID"));

        // the quantity stays within the stock of 2
        detail.findViewById(R.id.addButton).performClick();
        // The count goes from 1 to 2 on the first press; the second press would pass the stock, so
        // the count stays 2 and the over-stock hint is shown.
        detail.findViewById(R.id.addButton).performClick();
        assertEquals("2", text(detail, R.id.countEditText));
        assertTrue(showing(text(R.string.hint_shop_overtop_count)));
        // Dismissed so that later taps reach the detail screen.
        ShadowDialog.getLatestDialog().dismiss();
        // a typed count is kept within the stock, and + and − count on from what is typed
        EditText count = detail.findViewById(R.id.countEditText);
        count.setText("1");
        // Counting on from a typed 1, + gives 2.
        detail.findViewById(R.id.addButton).performClick();
        assertEquals("2", text(detail, R.id.countEditText));
        count.setText("0");
        // A typed 0 is corrected to the minimum of 1.
        assertEquals("1", text(detail, R.id.countEditText));
        detail.findViewById(R.id.addButton).performClick();
        assertEquals("2", text(detail, R.id.countEditText));
        detail.findViewById(R.id.reduceButton).performClick();
        count.setText("3");
        // After the reduce, a typed 3 is above the stock of 2 and is held at 2.
        assertEquals("2", text(detail, R.id.countEditText));
        detail.findViewById(R.id.reduceButton).performClick();
        // From 2, one reduce gives 1.
        assertEquals("1", text(detail, R.id.countEditText));
        // None of the quantity changes started another screen.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // logged out: buying asks for the login first, then goes on to the order
        count.setText("2");
        // Logged out, submit opens the login screen first.
        detail.findViewById(R.id.submitTextView).performClick();
        login(backend, detail);
        // a0 has Status 0 and a1 has Status 1; the pay screen shows a1's address, so a1 is taken
        // as the default.
        backend.reply("QueryAdderss", "{\"Status\":1,\"Content\":[{\"PID\":\"a0\",\"Status\":0,\"ReceiptPeople\":\"旧\"},{\"PID\":\"a1\",\"Status\":1,"
                + "\"ReceiptPeople\":\"李女士\",\"MobileNo\":\"13900139000\",\"Province\":\"北京市\",\"City\":\"北京市\",\"County\":\"朝阳区\",\"Adderss\":\"幸福路1号\"}]}");
        ShopPayActivity pay = Nav.next(detail);
        Waits.until("the default address", () -> text(pay, R.id.addressTextView).contains("北京市朝阳区幸福路1号"), 5000);
        // The address request carries the userID E9 from the login reply as a header.
        assertEquals("E9", backend.last("QueryAdderss").headers.get("userID"));
        assertEquals("x2", text(pay, R.id.countTextView));
        // The total is 2 × 10 = 20.00.
        assertTrue(text(pay, R.id.totalTextView).contains("20.00"));

        // Both answers are queued before commit: the order is placed first, then a payment order
        // is made for its OrderNo S100.
        backend.reply("PlaceProduc", "{\"Status\":1,\"Content\":{\"OrderNo\":\"S100\"}}");
        backend.reply("AddPayOrder", "{\"Status\":1,\"Content\":{\"OrderNo\":\"S100\",\"PayOrderNo\":\"P100\",\"Total\":20,\"TradingNo\":\"T100\"}}");
        // Choosing Alipay is what sends PayType "1".
        pay.findViewById(R.id.alipayCheckBox).performClick();
        pay.findViewById(R.id.commitTextView).performClick();
        // The payment ends with the cancel hint shown.
        Waits.until("the Alipay answer (cancelled)", () -> showing(text(R.string.hint_cancel_pay)), 5000);
        JSONObject order = Sent.body("PlaceProduc");
        assertEquals("p1", order.getString("ProductID"));
        assertEquals("2", order.getString("Number"));
        assertEquals("a1", order.getString("AddressID"));
        assertEquals("S100", Sent.body("AddPayOrder").getString("OrderNo"));
        assertEquals("1", Sent.body("AddPayOrder").getString("PayType"));
        assertTrue(text(pay, R.id.orderNoTextView).contains("S100"));
        // After the cancel, the commit dialog is no longer up, no PayNotice is sent and the pay
        // screen stays open.
        assertFalse(showing(text(R.string.hint_commit)));
        assertEquals(0, backend.count("PayNotice"));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void productsPageOnPullUpAndReloadFromFirstPageWhenTabShownAgain() throws Exception {
        // Page 1 holds p1 to p10 of a total of 15.
        backend.reply("ProductTable", products(1, 10, 15));
        EmployerNewMainActivity home = shopTab();
        PullToRefreshGridView view = (PullToRefreshGridView) shopView(home).findViewById(R.id.pull_refresh_listview);
        GridView grid = view.getRefreshableView();
        Waits.until("page 1", () -> grid.getCount() == 10, 5000);
        backend.reply("ProductTable", products(11, 5, 15));
        // pullUp selects the last cell, lets the looper run for 100 ms, then drags up 200 px.
        pullUp(view);
        Waits.until("page 2", () -> grid.getCount() == 15, 5000);
        // The second page is requested with PageIndex "2" and brings the grid to 15 cells.
        assertEquals("2", Sent.body("ProductTable").getString("PageIndex"));
        pullUp(view);
        // With all 15 cells loaded, the third pull sends no request, so the count stays at 2.
        assertEquals(2, backend.count("ProductTable"));

        backend.reply("ProductTable", products(1, 10, 15));
        tab(home, 0);
        tab(home, 1);
        // Showing the tab again reloads page 1, so there are three requests and the grid is back
        // to 10 cells.
        Waits.until("the reload", () -> backend.count("ProductTable") == 3 && grid.getCount() == 10, 5000);
        assertEquals("1", Sent.body("ProductTable").getString("PageIndex"));
        // The first cell after the reload is p1 again.
        assertEquals("p1", ((Shop) grid.getItemAtPosition(0)).getId());

        // a failed pull-up asks for the same page again
        backend.fail("ProductTable");
        pullUp(view);
        Waits.until("the failed page", () -> backend.count("ProductTable") == 4, 5000);
        // The failed request is let finish before the backend is reset and page 2 is queued.
        Waits.replies();
        backend.reset();
        backend.reply("ProductTable", products(11, 5, 15));
        pullUp(view);
        Waits.until("page 2 again", () -> grid.getCount() == 15, 5000);
        // The failed page is asked for again, so PageIndex is still "2".
        assertEquals("2", Sent.body("ProductTable").getString("PageIndex"));
    }

    @Test
    public void orderNeedsAnAddressAndAFailedOrderIsReported() throws Exception {
        // An empty address list makes the pay screen show its hint layout.
        backend.reply("QueryAdderss", "{\"Status\":1,\"Content\":[]}");
        // opened as ShopDetailActivity opens it
        Shop shop = new Shop();
        shop.setId("p1");
        shop.setName("商品1");
        shop.setPrice("10");
        shop.setSelectCount(1);
        // The Shop carries the chosen count of 1 under "data", the same extra the detail screen
        // uses.
        ShopPayActivity pay = Nav.open(new Intent(RuntimeEnvironment.getApplication(), ShopPayActivity.class).putExtra("data", shop));
        Waits.until("the missing address", () -> pay.findViewById(R.id.hintLinearLayout).getVisibility() == View.VISIBLE, 5000);

        // without an address no order is sent, and commit can be used again
        pay.findViewById(R.id.commitTextView).performClick();
        assertTrue(showing(text(R.string.hint_receive_info)));
        Waits.replies();
        // The refusal shows the receive-info hint and sends no order.
        assertEquals(0, backend.count("PlaceProduc"));
        // The commit button is left enabled after the refusal.
        assertTrue(pay.findViewById(R.id.commitTextView).isEnabled());

        // an address picked on the address screen
        backend.reply("QueryAdderss", "{\"Status\":1,\"Content\":[{\"PID\":\"a7\",\"Status\":0,\"ReceiptPeople\":\"李女士\",\"MobileNo\":\"139\","
                + "\"Province\":\"上海市\",\"City\":\"上海市\",\"County\":\"浦东新区\",\"Adderss\":\"花园路2号\"}]}");
        pay.findViewById(R.id.hintLinearLayout).performClick();
        AddressActivity addresses = Nav.next(pay);
        ListView list = ((PullToRefreshListView) addresses.findViewById(R.id.addressListView)).getRefreshableView();
        // Two rows for one address: the list adds a row before the data, so a7 is at position 1.
        Waits.until("the addresses", () -> list.getCount() == 2, 5000);
        // No view is passed; the item is chosen by position 1 alone.
        list.performItemClick(null, 1, 0);
        // Handing the address screen's result back fills in the pay screen's address.
        Nav.back(pay, addresses);
        assertTrue(text(pay, R.id.addressTextView).contains("上海市浦东新区花园路2号"));

        // A Status 0 answer is shown through its Meg in a dialog.
        backend.reply("PlaceProduc", "{\"Status\":0,\"Meg\":\"库存不足\"}");
        pay.findViewById(R.id.commitTextView).performClick();
        Waits.until("the refusal", () -> showing("库存不足"), 5000);
        assertEquals(1, backend.count("PlaceProduc"));
        assertEquals("a7", Sent.body("PlaceProduc").getString("AddressID"));
        assertFalse(showing(text(R.string.hint_commit)));
        assertTrue(pay.findViewById(R.id.commitTextView).isEnabled());
        // After the refused order, exactly one order was sent with a7, no payment order was made
        // and commit can be used again.
        assertEquals(0, backend.count("AddPayOrder"));
    }
}
