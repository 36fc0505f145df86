/*
 * Drives the nanny's duty screens under Robolectric against a stub backend. It covers the home
 * grid tiles, both versions of the salary form, the work city and deposit pages, and the contract
 * signed while the audit screen stays open. Each test sets a reply for a backend function name
 * before the click that sends it. It then checks the hints shown, the screen that starts next, and
 * the JSON bodies that Sent records. SignUpTest reuses OCCUPATIONS, date and salaryForm, and the
 * homes come from ProfileTest.nannyHome, so a change on either side affects both classes.
 */
package cn.com.melvono.hiayi.onboarding;

import static cn.com.melvono.hiayi.onboarding.Steps.click;
import static cn.com.melvono.hiayi.onboarding.Steps.hint;
import static cn.com.melvono.hiayi.onboarding.Steps.next;
import static cn.com.melvono.hiayi.onboarding.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.AuditActivity;
import cn.com.melvono.hiayi.activity.CouponActivity;
import cn.com.melvono.hiayi.activity.DepositPayActivity;
import cn.com.melvono.hiayi.activity.MaxCardActivity;
import cn.com.melvono.hiayi.activity.NannyCallForHelpActivity;
import cn.com.melvono.hiayi.activity.NannyContractActivity;
import cn.com.melvono.hiayi.activity.NannyDutyConfirmActivity;
import cn.com.melvono.hiayi.activity.NannyMainActivity;
import cn.com.melvono.hiayi.activity.NannyMountGuardOrderActivity;
import cn.com.melvono.hiayi.activity.NannyProfileActivity;
import cn.com.melvono.hiayi.activity.NannyPushResumeActivity;
import cn.com.melvono.hiayi.activity.NannySettingActivity;
import cn.com.melvono.hiayi.activity.SalaryActivity;
import cn.com.melvono.hiayi.activity.SalaryActivity2;
import cn.com.melvono.hiayi.activity.SignBoardActivity;
import cn.com.melvono.hiayi.activity.WorkCityActivity;
import cn.com.melvono.hiayi.citys.CityListActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import com.unionpay.uppay.PayActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class DutyTest {
    /**
     * QueryOccupation reply with one entry of Type 0 and one of Type 1. salaryForm waits for
     * exactly one row in each list, so adding an entry of either type breaks that wait.
     */
    static final String OCCUPATIONS = Steps.ok(",\"Content\":[{\"PID\":\"1\",\"OccupationName\":\"育儿嫂\",\"Type\":0},"
            + "{\"PID\":\"2\",\"OccupationName\":\"保洁\",\"Type\":1}]");
    /**
     * Set anew by setUp before each test, so a test only relies on the replies it sets itself.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    /** Picks a date on the date wheels the field opens: today plus the given months. */
    static void date(Activity screen, int field, int months) {
        // Calendar.add rolls the year and clamps the day: from 31 January, adding 1 month gives
        // the last day of February, and from November, adding 2 months gives January of the next
        // year. The pickers get those values.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, months);
        click(screen, field);
        // Calendar.MONTH counts from zero, so March (2) is picked as "03". Month and day are
        // zero-padded to two digits; the year is passed as it is.
        Shown.pick(String.valueOf(day.get(Calendar.YEAR)), String.format("%02d", day.get(Calendar.MONTH) + 1),
                String.format("%02d", day.get(Calendar.DAY_OF_MONTH)));
    }

    /** Opens the salary form the way the nanny reaches it: home, push resume, "not at work". */
    static SalaryActivity2 salaryForm(Activity home) {
        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        // Tile 1 of the home grid must start the push resume screen; next fails if any other
        // screen starts.
        NannyPushResumeActivity resume = next(home, NannyPushResumeActivity.class);
        click(resume, R.id.bt_not_work);
        SalaryActivity2 salary = next(resume, SalaryActivity2.class);
        // The form sends QueryOccupation on its own. Waiting for the request, then for the
        // replies, keeps the row check below from racing the response.
        Steps.waitSent("QueryOccupation", 1);
        Waits.replies();
        ListView years = (ListView) salary.findViewById(R.id.yearListView);
        ListView counts = (ListView) salary.findViewById(R.id.countListView);
        // The yearListView row is the one that must carry the Type 0 entry, because the UpAuntie
        // assertion in the salary test expects that entry's name.
        Waits.until("one row of each occupation type", () -> years.getChildCount() == 1 && counts.getChildCount() == 1, 10000);
        return salary;
    }

    /**
     * Called after the deposit commit. It waits for AddPayOrder, takes the PayActivity that was
     * started, and backs out of it, expecting the cancel-pay hint on the deposit screen.
     */
    private static void payCancelled(DepositPayActivity deposit) {
        Steps.waitSent("AddPayOrder", 1);
        PayActivity union = next(deposit, PayActivity.class);
        assertEquals(deposit.getString(R.string.hint_cancel_pay), hint(() -> Nav.back(deposit, union)));
    }

    @Test
    public void nannyHomeTilesOpenTheScreensTheirIconsName() {
        // Index i of this array is the screen that tile i must start, and its length must equal
        // the adapter's count.
        NannyMainActivity home = ProfileTest.nannyHome();
        Class<?>[] screens = {MaxCardActivity.class, NannyPushResumeActivity.class, AuditActivity.class,
                NannyMountGuardOrderActivity.class, CouponActivity.class, NannyDutyConfirmActivity.class,
                NannyCallForHelpActivity.class, SignBoardActivity.class, NannyProfileActivity.class};
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the screen its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only tile 2, the audit, starts its screen with data2 set to true; the other tiles
            // must leave it unset or false.
            assertEquals(i == 2, started.getBooleanExtra("data2", false));
        }
        // The title's right text view opens the nanny settings.
        click(home, R.id.rightTextView);
        next(home, NannySettingActivity.class);
    }

    @Test
    public void salaryFormLeadsToTheDepositWhichStaysUnpaid() throws Exception {
        backend.reply("QueryOccupation", OCCUPATIONS);
        // A Total of "1000" must appear on the deposit screen as "1000.00", with two decimals.
        backend.reply("QueryDeposit", Steps.ok(",\"Content\":[{\"Type\":0,\"Total\":\"1000\"}]"));
        NannyMainActivity home = ProfileTest.nannyHome();
        SalaryActivity2 salary = salaryForm(home);
        ListView years = (ListView) salary.findViewById(R.id.yearListView);
        // The commit checks come in a fixed order: occupation, live at home, minimum salary, then
        // work city. Each hint appears only once the earlier fields are filled, so reordering
        // these steps changes which hint is returned.
        assertEquals(salary.getString(R.string.hint_occupation), hint(() -> click(salary, R.id.commitTextView)));
        years.performItemClick(years.getChildAt(0), 0, 0);
        assertEquals(salary.getString(R.string.hint_live_home), hint(() -> click(salary, R.id.commitTextView)));
        ((RadioButton) salary.findViewById(R.id.liveHomeButton)).setChecked(true);
        Steps.type(salary, R.id.salaryEditText, "800");
        // 800 triggers the minimum-salary hint; 6000 gets past it.
        assertEquals(salary.getString(R.string.hint_salary_min), hint(() -> click(salary, R.id.commitTextView)));
        Steps.type(salary, R.id.salaryEditText, "6000");
        // The start date is today and the end date is one month later, so the end always falls
        // after the start.
        date(salary, R.id.startTimeEditText, 0);
        date(salary, R.id.endTimeEditText, 1);
        assertEquals(salary.getString(R.string.hint_work_city), hint(() -> click(salary, R.id.commitTextView)));

        click(salary, R.id.addCityLayout);
        CityListActivity cities = next(salary, CityListActivity.class);
        ListView cityList = (ListView) cities.findViewById(R.id.listView);
        // Row 0 of the city list is the city the UpAuntie body must carry as WorkCity below.
        cityList.performItemClick(null, 0, 0);
        Nav.back(salary, cities);
        backend.reply("UpAuntie", Steps.ok(""));
        click(salary, R.id.commitTextView);
        DepositPayActivity deposit = next(salary, DepositPayActivity.class);
        JSONObject body = Sent.body("UpAuntie");
        assertEquals("育儿嫂", body.getString("OccupationName"));
        // IsHome "1" comes from checking liveHomeButton.
        assertEquals("1", body.getString("IsHome"));
        assertEquals("北京市", body.getString("WorkCity"));
        // This form sends two workflow names joined by a comma, while the old form below sends
        // "Pay" alone.
        assertEquals("Pay,WorkPlace", body.getString("WorkflowName"));
        // The start field keeps the value it sends in its tag, so the test compares against the
        // tag rather than a fixed date.
        assertEquals(salary.findViewById(R.id.startTimeEditText).getTag().toString(), body.getString("PostsBeginTime"));

        // Total "1000" is shown as "1000.00".
        Waits.until("the deposit", () -> "1000.00".equals(text(deposit, R.id.depositTextView)), 10000);
        // Tapping the WeChat box only raises the install hint; the payment below goes through
        // commitButton.
        assertEquals(deposit.getString(R.string.hint_install_weychat), hint(() -> click(deposit, R.id.wechatCheckBox)));
        // AddDepositOrder's Meg "D1" is the order number that must come back as OrderNo in the
        // AddPayOrder body.
        backend.reply("AddDepositOrder", "{\"Status\":1,\"Meg\":\"D1\"}");
        backend.reply("AddPayOrder", Steps.ok(",\"Content\":{\"OrderNo\":\"D1\",\"PayOrderNo\":\"PD1\",\"BankTradingNo\":\"T3\"}"));
        click(deposit, R.id.commitButton);
        payCancelled(deposit);
        assertEquals(Steps.PHONE, Sent.body("AddDepositOrder").getString("MobileNo"));
        assertEquals("D1", Sent.body("AddPayOrder").getString("OrderNo"));
        // Backing out of the payment must leave PayNotice unsent.
        assertEquals(0, backend.count("PayNotice"));

        // Finishing the first form and calling salaryForm again shows the form opens a second time
        // from the same home and lists the same rows.
        salary.finish();
        salaryForm(home);
    }

    @Test
    public void oldSalaryFormAndWorkCitiesLeadToTheDeposit() throws Exception {
        ProfileTest.nannyHome();
        // The old form is opened straight from an intent, over the home that nannyHome left.
        SalaryActivity salary = Nav.open(new Intent(RuntimeEnvironment.getApplication(), SalaryActivity.class));
        // The old form loads a default occupation on its own; waiting until no progress dialog
        // shows lets that load finish before commit.
        Waits.until("the default occupation", () -> !Steps.loading(), 10000);
        Steps.type(salary, R.id.salaryEditText, "900");
        assertEquals(salary.getString(R.string.hint_salary_min), hint(() -> click(salary, R.id.commitTextView)));
        Steps.type(salary, R.id.salaryEditText, "6000");
        backend.reply("UpAuntie", Steps.ok(""));
        click(salary, R.id.commitTextView);
        // Unlike SalaryActivity2, this form sends UpAuntie with "Pay" only and goes on to a
        // separate work city screen.
        WorkCityActivity city = next(salary, WorkCityActivity.class);
        assertEquals("Pay", Sent.body("UpAuntie").getString("WorkflowName"));
        // The occupation name sent is the app's bt_nanny string, the default loaded above.
        assertEquals(salary.getString(R.string.bt_nanny), Sent.body("UpAuntie").getString("OccupationName"));

        date(city, R.id.startTimeEditText, 0);
        date(city, R.id.endTimeEditText, 1);
        // With both dates set but no city, commit shows the hint asking for a city.
        assertEquals("请选择到岗城市", hint(() -> click(city, R.id.commitTextView)));
        click(city, R.id.add_workcity);
        // This screen picks the city from a shown picker rather than from CityListActivity.
        Shown.pick("北京市");
        click(city, R.id.commitTextView);
        next(city, DepositPayActivity.class);
        // Sent.body now reads the second UpAuntie, the one sent from the city screen with WorkCity
        // filled.
        assertEquals("北京市", Sent.body("UpAuntie").getString("WorkCity"));
        // No progress dialog may remain once the deposit screen has started.
        assertFalse(Steps.loading());
    }

    @Test
    public void contractIsSignedBehindTheDepositAndTheAuditRefreshes() throws Exception {
        NannyMainActivity home = ProfileTest.nannyHome();
        // The progress reply has PerfectA done and Network pending.
        backend.reply("UserDateDetail", Steps.ok(",\"Content\":[{\"WorkflowName\":{\"PerfectA\":true,\"Network\":false}}]"));
        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 2, 2);
        // The audit screen is kept so its image can be checked again after the contract finishes.
        AuditActivity audit = next(home, AuditActivity.class);
        Waits.until("the progress", () -> !Steps.loading(), 10000);

        // The contract is opened from an intent on top of the live audit screen.
        NannyContractActivity contract = Nav.open(new Intent(RuntimeEnvironment.getApplication(), NannyContractActivity.class));
        // Confirming before choosing an option gives the agree-contract hint.
        assertEquals(contract.getString(R.string.hint_agree_contract), hint(() -> click(contract, R.id.confirm_button)));
        ((RadioButton) contract.findViewById(R.id.radioGroup).findViewWithTag("1")).setChecked(true);
        backend.reply("UpAuntie", Steps.ok(""));
        // The salary-apply success hint follows the UpAuntie reply.
        assertEquals(contract.getString(R.string.hint_salary_apply_success), hint(() -> click(contract, R.id.confirm_button)));
        // Signing sends two workflow names, SignContract and Network.
        assertEquals("SignContract,Network", Sent.body("UpAuntie").getString("WorkflowName"));
        // Confirming the success hint is what finishes the contract screen.
        Steps.confirm();
        assertTrue(contract.isFinishing());
        // imageView4 on the audit screen, which was never reopened, now shows radio_agree, so the
        // audit must refresh itself after the contract.
        assertEquals(R.drawable.radio_agree, shadowOf(((android.widget.ImageView) audit.findViewById(R.id.imageView4)).getDrawable())
                .getCreatedFromResId());
    }
}
