/*
 * Tests the revenue list with its salary detail, and the nanny settings screen, against the stub
 * backend. The revenue test loads one wage row and refreshes it twice by pulling, counting one
 * QueryWages request per load. It then opens that row's detail. The settings tests check which
 * screen each row starts, and bind a referral code from a faked scan result, first refused and
 * then accepted. They also log out back to the employer home. The text helper reads a TextView's
 * current text.
 */
package cn.com.melvono.hiayi.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.CouponActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.NannyMainActivity;
import cn.com.melvono.hiayi.activity.NannyMountGuardOrderActivity;
import cn.com.melvono.hiayi.activity.NannyProfileActivity;
import cn.com.melvono.hiayi.activity.NannyRevenueActivity;
import cn.com.melvono.hiayi.activity.NannySettingActivity;
import cn.com.melvono.hiayi.activity.SalaryDetailActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.backend.StubBackend;

/** Revenue with its salary detail, and the nanny settings. */
@RunWith(RobolectricTestRunner.class)
public class RevenueSettingTest {
    private StubBackend backend;
    private NannyMainActivity home;

    @Before
    public void setUp() {
        backend = Fresh.backend();
        home = Nanny.home();
    }

    @Test
    public void revenueListsWagesRefreshesAndOpensTheSalaryDetail() throws Exception {
        // One wage row. Its Total, UserName, BankNo, BillOrderNo and Title are the values checked
        // on the detail screen.
        backend.reply("QueryWages", "{\"Status\":1,\"Total\":1,\"Content\":[{\"PID\":\"1\",\"UserName\":\"张先生\",\"Total\":\"6000\","
                + "\"Fee\":\"300\",\"Deduction\":\"0\",\"BankName\":\"工商银行\",\"BankNo\":\"6222001234567890\",\"BillOrderNo\":\"ZD001\","
                + "\"AddTime\":1767225600,\"Title\":\"12月工资\"}]}");
        // nothing in the app opens the revenue list yet (see the README, "Screens that nothing in the code opens")
        NannyRevenueActivity revenue = Nav.open(new Intent(home, NannyRevenueActivity.class));
        PullToRefreshListView pull = revenue.findViewById(R.id.pull_refresh_listview);
        ListView list = pull.getRefreshableView();
        // The single wage row gives an adapter count of 2. The list holds one entry besides the
        // data, and that is why the item click below uses position 1 and not 0.
        Waits.until("the wages", () -> list.getAdapter().getCount() == 2, 5000);
        // The first load was request 1, so the pulls for i = 2 and 3 raise the count to 2 and then
        // 3. settle lets each refresh finish before the next pull starts.
        for (int i = 2; i <= 3; i++) {
            Nanny.pull(pull, 400);
            final int requests = i;
            Waits.until("refresh " + i, () -> backend.count("QueryWages") == requests, 5000);
            Nanny.settle();
        }

        list.performItemClick(null, 1, 1);
        SalaryDetailActivity detail = Nav.next(revenue);
        // The Total string "6000" is shown with two decimals.
        assertEquals("6000.00", text(detail, R.id.totalTextView));
        assertEquals("张先生", text(detail, R.id.payeeTextView));
        assertEquals("6222001234567890", text(detail, R.id.bankAccountTextView));
        assertEquals("ZD001", text(detail, R.id.tradeNoTextView));
        assertEquals("12月工资", text(detail, R.id.reasonTextView));
    }

    @Test
    public void settingsOpenTheNannyScreensAndBindAScannedCode() throws Exception {
        home.findViewById(R.id.rightTextView).performClick();
        NannySettingActivity setting = Nav.next(home);
        // N1 is the account Nanny.home put on the application.
        assertEquals("N1", text(setting, R.id.accountTextView));
        int[] rows = {R.id.personal_layout, R.id.myorder_layout, R.id.codemoney_layout};
        Class<?>[] screens = {NannyProfileActivity.class, NannyMountGuardOrderActivity.class, CouponActivity.class};
        // rows[i] is expected to start screens[i]. getNextStartedActivity removes each intent it
        // returns, so each check sees only the intent from its own click.
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }

        // A Status 0 reply: its Meg is shown, and the scan row must stay visible so the nanny can
        // scan again.
        backend.reply("CodeBingMerryCode", "{\"Status\":0,\"Meg\":\"推荐码不存在\"}");
        scan(setting, "MerryCode=XX0000&UserType=0");
        Waits.until("the refusal", () -> "推荐码不存在".equals(Nanny.dialogText()), 5000);
        Nanny.confirm();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.scanlayout).getVisibility());

        backend.reply("CodeBingMerryCode", "{\"Status\":1,\"Meg\":\"绑定成功\"}");
        scan(setting, "MerryCode=HY8888&UserType=0");
        // An accepted code hides the scan row and is stored on the in-memory user as its bound
        // code.
        Waits.until("the scan row hidden", () -> setting.findViewById(R.id.scanlayout).getVisibility() == View.GONE, 5000);
        assertEquals("HY8888", Sent.body("CodeBingMerryCode").getString("MerryCode"));
        assertEquals("HY8888", MyApplication.getInstance().getUser_2().getBindMerryCode());
    }

    @Test
    public void logoutReturnsToTheEmployerHome() {
        home.findViewById(R.id.rightTextView).performClick();
        NannySettingActivity setting = Nav.next(home);
        setting.findViewById(R.id.logout_Layout).performClick();
        assertEquals(setting.getString(R.string.hint_logout), Nanny.dialogText());
        Nanny.confirm();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(EmployerNewMainActivity.class.getName(), next.getComponent().getClassName());
        // Checks only the FLAG_ACTIVITY_CLEAR_TOP bit, so other flags on the intent don't affect
        // the result.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // Logging out clears the account that Nanny.home set.
        assertNull(MyApplication.getInstance().getAccount());
    }

    /**
     * Fakes a scan. Tapping the scan row starts a screen for result, and the helper answers that
     * exact request with RESULT_OK and the given text as codedContent. receiveResult needs the
     * started intent to match the pending request.
     */
    private static void scan(NannySettingActivity setting, String code) {
        setting.findViewById(R.id.scanlayout).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(setting).getNextStartedActivityForResult();
        shadowOf(setting).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
