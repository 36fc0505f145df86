/*
 * Exercises the address book reached from the logged-in employer home. setUp opens AddressActivity
 * with a two-address QueryAdderss reply and waits until the adapter reports three rows, so A1 sits
 * at position 1 and A2 at position 2. One test adds, edits and deletes addresses through
 * AddAddressActivity and checks each request body; the other checks that tapping a row returns
 * that Address as the activity result.
 */
package cn.com.melvono.hiayi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.AddAddressActivity;
import cn.com.melvono.hiayi.activity.AddressActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.vo.Address;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * A1 has Status 1 and A2 Status 0; the tests find them at rows 1 and 2.
     */
    private static final String LIST = "{\"Status\":1,\"Content\":["
            + "{\"PID\":\"A1\",\"Status\":1,\"ReceiptPeople\":\"张三\",\"MobileNo\":\"13800138000\",\"Province\":\"北京市\",\"City\":\"北京市\",\"County\":\"东城区\",\"Adderss\":\"东四1号\"},"
            + "{\"PID\":\"A2\",\"Status\":0,\"ReceiptPeople\":\"李四\",\"MobileNo\":\"13900139000\",\"Province\":\"广东省\",\"City\":\"广州市\",\"County\":\"天河区\",\"Adderss\":\"天河路2号\"}]}";
    private StubBackend backend;
    private AddressActivity book;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        backend = Fresh.backend();
        EmployerNewMainActivity home = Employer.loggedIn(backend, R.id.addressLayout);
        backend.reply("QueryAdderss", LIST);
        home.findViewById(R.id.addressLayout).performClick();
        book = Nav.next(home);
        list = ((PullToRefreshListView) book.findViewById(R.id.addressListView)).getRefreshableView();
        // Two addresses give an adapter count of 3, one row more than the data.
        Waits.until("the addresses", () -> list.getAdapter().getCount() == 3, 5000);
    }

    /**
     * Reads the name shown in the row at the given adapter position.
     */
    private String name(int position) {
        return ((TextView) Employer.row(list, position).findViewById(R.id.nameTextView)).getText().toString();
    }

    @Test
    public void addEditAndDeleteAddresses() throws Exception {
        // The row's address line joins province, city, county and street with no separators.
        assertEquals("广东省广州市天河区天河路2号", ((TextView) Employer.row(list, 2).findViewById(R.id.addressTextView)).getText().toString());

        book.findViewById(R.id.addTextView).performClick();
        AddAddressActivity add = Nav.next(book);
        assertEquals(add.getString(R.string.nav_title_add_new_address), ((TextView) add.findViewById(R.id.titleTextView)).getText().toString());
        // Submitting the empty form first complains that no province has been chosen.
        add.findViewById(R.id.commitTextView).performClick();
        Employer.assertDialog(add.getString(R.string.hint_selector_province));
        add.findViewById(R.id.provinceTextView).performClick();
        // The picker is stepped through province, city and county in turn, and all three end up in
        // one text field.
        Shown.pick("广东省", "深圳市", "南山区");
        assertEquals("广东省深圳市南山区", ((TextView) add.findViewById(R.id.provinceTextView)).getText().toString());
        ((EditText) add.findViewById(R.id.addressEditText)).setText("科技园3号");
        ((EditText) add.findViewById(R.id.nameEditText)).setText("王五");
        ((EditText) add.findViewById(R.id.photoEditText)).setText("1370013700");
        // A ten-digit phone is refused with the phone hint; the eleven-digit one below is
        // accepted.
        add.findViewById(R.id.commitTextView).performClick();
        Employer.assertDialog(add.getString(R.string.hint_correct_phone));
        ((EditText) add.findViewById(R.id.photoEditText)).setText("13700137000");
        backend.reply("AddAdderss", "{\"Status\":1,\"Meg\":\"ok\"}");
        add.findViewById(R.id.commitTextView).performClick();
        Waits.until("the add", add::isFinishing, 5000);
        JSONObject sent = Sent.body("AddAdderss");
        assertEquals("深圳市", sent.getString("City"));
        assertEquals("南山区", sent.getString("County"));
        assertEquals("13700137000", sent.getString("MobileNo"));
        // A new address is sent without a PID.
        assertTrue(!sent.has("PID"));
        Nav.back(book, add);
        // Coming back to the book makes it ask for the list a second time.
        Waits.until("the reload", () -> backend.count("QueryAdderss") == 2 && list.getAdapter().getCount() == 3, 5000);

        Employer.row(list, 1).findViewById(R.id.editTextView).performClick();
        AddAddressActivity edit = Nav.next(book);
        assertEquals(edit.getString(R.string.nav_title_edit_address), ((TextView) edit.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("张三", ((EditText) edit.findViewById(R.id.nameEditText)).getText().toString());
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("张小三");
        backend.reply("UpAdderss", "{\"Status\":1,\"Meg\":\"ok\"}");
        edit.findViewById(R.id.commitTextView).performClick();
        Waits.until("the update", edit::isFinishing, 5000);
        // An edit is sent with the PID of the address being changed.
        assertEquals("A1", Sent.body("UpAdderss").getString("PID"));
        Nav.back(book, edit);
        // The new name shows in row 1, and subtracting the extra row still leaves two addresses.
        assertEquals("张小三", name(1));
        assertEquals(2, list.getAdapter().getCount() - 1);

        // Delete first asks for confirmation; the reply is registered before the test confirms.
        Employer.row(list, 2).findViewById(R.id.deleteTextView).performClick();
        backend.reply("DeAdderss", "{\"Status\":1,\"Meg\":\"ok\"}");
        Employer.confirm(book.getString(R.string.hint_delete_address));
        // The deleted row leaves the list without a further reload, and the request names A2.
        Waits.until("the delete", () -> list.getAdapter().getCount() == 2, 5000);
        assertEquals("A2", Sent.body("DeAdderss").getString("PID"));
    }

    @Test
    public void tappingAnAddressHandsItToTheCaller() {
        // Tapping a row closes the book with RESULT_OK and the picked Address as the parcelable
        // extra "data".
        list.performItemClick(Employer.row(list, 2), 2, 2);
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        Address picked = shadowOf(book).getResultIntent().getParcelableExtra("data");
        assertEquals("A2", picked.getId());
        assertEquals("天河路2号", picked.getAddress());
    }
}
