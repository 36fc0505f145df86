/*
 * Drives the training-course flow on a stub backend: a logged-in user with BasicInformation lands
 * on TrainingActivity, ticks courses, goes on to NannyCoursePayActivity, adds a credential and
 * sends orders whose UnionPay payment ends cancelled. Two more tests cover the contract screen,
 * which needs the agreement ticked, and a purchase from EducationActivity. Each test starts from a
 * fresh backend, registers its replies before the screen asks for them, and reads back what was
 * sent through Sent. Every test that pays asserts that no PayNotice was sent, so those orders stay
 * unpaid.
 */
package cn.com.melvono.hiayi.onboarding;

import static cn.com.melvono.hiayi.onboarding.Steps.click;
import static cn.com.melvono.hiayi.onboarding.Steps.hint;
import static cn.com.melvono.hiayi.onboarding.Steps.next;
import static cn.com.melvono.hiayi.onboarding.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EducationActivity;
import cn.com.melvono.hiayi.activity.NannyCoursePayActivity;
import cn.com.melvono.hiayi.activity.TrainingActivity;
import cn.com.melvono.hiayi.activity.TrainingContractActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    /**
     * Replaced before each test, so replies and request counts never carry over between tests.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    /**
     * Builds one course object as JSON text; signedUp goes in as a bare number, not a quoted
     * string, while id, name and price are quoted.
     */
    private static String course(String id, String name, String price, int signedUp) {
        return "{\"PID\":\"" + id + "\",\"CourseName\":\"" + name + "\",\"Price\":\"" + price + "\",\"IsSignUp\":" + signedUp + "}";
    }

    /** Unpaid: the UnionPay stand-in answers "cancel" and the screen says so. */
    private static void payCancelled(NannyCoursePayActivity pay) {
        // Waits for the order request before looking for the next activity, so the UnionPay screen
        // is checked only after AddPayOrder has gone out.
        Steps.waitSent("AddPayOrder", 1);
        PayActivity union = next(pay, PayActivity.class);
        // Backing out of PayActivity without paying must make the pay screen show the cancel hint.
        assertEquals(pay.getString(R.string.hint_cancel_pay), hint(() -> Nav.back(pay, union)));
    }

    @Test
    public void coursesAndCredentialsArePickedAndTheFeeStaysUnpaid() throws Exception {
        // Two course groups with four courses in all; only C3 is marked as already signed up.
        backend.reply("QueryTrainCourse", Steps.ok(",\"Content\":[{\"Sort\":1,\"Addup\":0,\"ParentID\":\"P1\",\"CourseClass\":["
                + course("C1", "育婴", "800", 0) + "," + course("C2", "早教", "1200", 0) + "," + course("C3", "月嫂", "900", 1)
                + "]},{\"Sort\":2,\"Addup\":1,\"ParentID\":\"P2\",\"CourseClass\":[" + course("C4", "营养", "300", 0) + "]}]"));
        backend.reply("TrainCourse", Steps.ok(",\"ImgUrl\":\"\",\"Content\":[" + course("G1", "育婴师证", "200", 0) + "]"));
        TrainingActivity training = next(Steps.logIn("\"BasicInformation\":true"), TrainingActivity.class);
        Steps.waitSent("QueryTrainCourse", 1);
        Waits.replies();
        // Pressing next with nothing ticked shows the course-select hint and does not leave the
        // screen.
        assertEquals(training.getString(R.string.hint_course_select), hint(() -> click(training, R.id.nextButton)));

        // Collects one checkbox per course row: a row counts only when it is a ViewGroup whose
        // first child is also a ViewGroup, and the box is that child's second view.
        List<CheckBox> boxes = new ArrayList<>();
        ViewGroup content = (ViewGroup) training.findViewById(R.id.contentLinearLayout);
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof ViewGroup) {
                boxes.add((CheckBox) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1));
            }
        }
        // Four courses come back but three boxes are found; the CourseID check below shows that
        // C3, the signed-up one, is not among the courses ordered.
        assertEquals(3, boxes.size());
        for (CheckBox box : boxes) box.performClick();
        // The price line is formatted from a double with course_price2, so the expected text is
        // built the same way from 1500.0.
        assertEquals(String.format(training.getString(R.string.course_price2), 1500.0), text(training, R.id.coursePriceTextView));
        click(training, R.id.nextButton);
        NannyCoursePayActivity pay = next(training, NannyCoursePayActivity.class);
        // The course total travels to the pay screen as the double extra "data".
        assertEquals(1500.0, pay.getIntent().getDoubleExtra("data", 0), 0);

        // Ticking WeChat here only brings up the install hint.
        assertEquals(pay.getString(R.string.hint_install_weychat), hint(() -> click(pay, R.id.wechatCheckBox)));
        ListView credentials = (ListView) pay.findViewById(R.id.credentialListView);
        Steps.waitSent("TrainCourse", 1);
        // Credential rows appear only after the TrainCourse reply is handled, so the test polls
        // for up to ten seconds.
        Waits.until("the credential row", () -> credentials.getChildCount() > 0, 10000);
        credentials.performItemClick(credentials.getChildAt(0), 0, 0);
        // 1500 for the courses plus 200 for credential G1 gives 1700.00.
        assertTrue(text(pay, R.id.totalTextView).startsWith("1700.00"));

        // Both replies are queued before pressing next, because that one click leads to
        // OrderAuntieCourse and then AddPayOrder.
        backend.reply("OrderAuntieCourse", Steps.ok(",\"Content\":{\"OrderNo\":\"O1\"}"));
        backend.reply("AddPayOrder", Steps.ok(",\"Content\":{\"OrderNo\":\"O1\",\"PayOrderNo\":\"PO1\",\"BankTradingNo\":\"T1\"}"));
        click(pay, R.id.nextButton);
        payCancelled(pay);
        JSONObject order = Sent.body("OrderAuntieCourse");
        assertEquals("G1", order.getString("GcseID"));
        // Compared as sets because the order of ids inside the comma-joined CourseID is not fixed.
        assertEquals(new java.util.HashSet<>(Arrays.asList("C1", "C2", "C4")),
                new java.util.HashSet<>(Arrays.asList(order.getString("CourseID").split(","))));
        // PayType 3 is what the UnionPay path sends.
        assertEquals("3", Sent.body("AddPayOrder").getString("PayType"));
        assertEquals(0, backend.count("PayNotice"));
    }

    @Test
    public void trainingContractNeedsTheAgreementAndForwardsTheCourses() {
        // Supplies the fee, course id, parent id and course name that an earlier screen would
        // normally pass in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingContractActivity.class)
                .putExtra("data", 800.0).putExtra("data2", "C1").putExtra("data3", "P1").putExtra("data4", "育婴");
        TrainingContractActivity contract = Nav.open(intent);
        // Without the agreement ticked, next only shows the contract hint.
        assertEquals(contract.getString(R.string.hint_agree_course_contract), hint(() -> click(contract, R.id.nextButton)));
        RadioGroup group = (RadioGroup) contract.findViewById(R.id.agreementRadioGroup);
        ((RadioButton) group.findViewWithTag("1")).setChecked(true);
        click(contract, R.id.nextButton);
        NannyCoursePayActivity pay = next(contract, NannyCoursePayActivity.class);
        // The contract screen forwards the course id unchanged, and the 800 fee becomes the pay
        // screen's total.
        assertEquals("C1", pay.getIntent().getStringExtra("data2"));
        assertTrue(text(pay, R.id.totalTextView).startsWith("800.00"));
    }

    @Test
    public void educationListsCoursesAndABuyStaysUnpaid() throws Exception {
        // Logs in first so the later screens have a signed-in user.
        next(Steps.logIn("\"BasicInformation\":true"), TrainingActivity.class);
        // Registered before the screen opens, since EducationActivity asks for its courses as it
        // starts.
        backend.reply("TrainCourse", Steps.ok(",\"Content\":[{\"PID\":\"K1\",\"Type\":1,\"CourseName\":\"育婴\",\"Price\":\"800\",\"IsSignUp\":0}]"));
        EducationActivity education = Nav.open(new Intent(RuntimeEnvironment.getApplication(), EducationActivity.class));
        // The pull-to-refresh widget wraps the real ListView, which holds the course rows.
        ListView list = ((PullToRefreshListView) education.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        Waits.until("the course row", () -> list.findViewById(R.id.tv_pay_status) != null, 10000);
        // The request asks for Type "0" even though the returned course carries Type 1.
        assertEquals("0", Sent.body("TrainCourse").getString("Type"));

        backend.reply("OrderAuntie", Steps.ok(",\"Content\":{\"OrderNo\":\"O2\",\"Total\":\"800\"}"));
        backend.reply("AddPayOrder", Steps.ok(",\"Content\":{\"OrderNo\":\"O2\",\"PayOrderNo\":\"PO2\",\"BankTradingNo\":\"T2\"}"));
        // Tapping the row's pay label opens a choice of payment methods; the idle lets that dialog
        // appear before the UnionPay entry is picked by its label.
        list.findViewById(R.id.tv_pay_status).performClick();
        Steps.idle();
        Shown.pick("银联支付");
        Steps.waitSent("AddPayOrder", 1);
        PayActivity union = next(education, PayActivity.class);
        assertEquals(education.getString(R.string.hint_cancel_pay), hint(() -> Nav.back(education, union)));
        JSONObject order = Sent.body("OrderAuntie");
        assertEquals("K1", order.getString("CourseID"));
        // The order is placed under the phone number used at login.
        assertEquals(Steps.PHONE, order.getString("MobileNo"));
        assertEquals(0, backend.count("PayNotice"));
    }
}
