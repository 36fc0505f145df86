/*
 * Covers how a nanny gets into the app. It drives the login reached from an employer's logout,
 * registration with an SMS code and a scanned promo code, and the basic profile that leads to
 * training. The login test submits UserLogin several times from one LoginActivity, each time with
 * different WorkflowName flags in the reply, and checks which screen or hint follows. It also
 * borrows DutyTest's salaryForm to show that the flags set at login change where later screens
 * lead.
 */
package cn.com.melvono.hiayi.onboarding;

import static cn.com.melvono.hiayi.onboarding.Steps.NANNY;
import static cn.com.melvono.hiayi.onboarding.Steps.PHONE;
import static cn.com.melvono.hiayi.onboarding.Steps.click;
import static cn.com.melvono.hiayi.onboarding.Steps.hint;
import static cn.com.melvono.hiayi.onboarding.Steps.login;
import static cn.com.melvono.hiayi.onboarding.Steps.next;
import static cn.com.melvono.hiayi.onboarding.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.CaptureActivity;
import cn.com.melvono.hiayi.activity.LoginActivity;
import cn.com.melvono.hiayi.activity.NannyBasicProfileActivity;
import cn.com.melvono.hiayi.activity.NannyContractActivity;
import cn.com.melvono.hiayi.activity.NannyMainActivity;
import cn.com.melvono.hiayi.activity.RegisterActivity;
import cn.com.melvono.hiayi.activity.SalaryActivity2;
import cn.com.melvono.hiayi.activity.TrainingActivity;
import cn.com.melvono.hiayi.citys.CityListActivity;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    @Test
    public void nannyLoginFromTheEmployerSwitchRoutesByWorkflow() throws Exception {
        LoginActivity login = Steps.openNannyLogin();
        type(login, R.id.accountEditText, PHONE);
        // A phone without a password gives the password hint before anything is sent.
        assertEquals(login.getString(R.string.hint_password), hint(() -> click(login, R.id.submitButton)));

        // The IME "done" action on the account field sends QueryAuntieBinding with the phone. The
        // Meg returned fills the code field, which is then disabled.
        backend.reply("QueryAuntieBinding", "{\"Status\":1,\"Meg\":\"HY123456\"}");
        EditText code = (EditText) login.findViewById(R.id.merryCodeEditText);
        ((EditText) login.findViewById(R.id.accountEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Waits.until("the bound code", () -> "HY123456".contentEquals(code.getText()), 10000);
        assertFalse(code.isEnabled());
        assertEquals(PHONE, Sent.body("QueryAuntieBinding").getString("LoginUser"));

        // A Status of 0 shows the reply's Meg as the hint text.
        backend.reply("UserLogin", "{\"Status\":0,\"Meg\":\"密码错误\"}");
        type(login, R.id.passwordEditText, "wrong1");
        assertEquals("密码错误", hint(() -> click(login, R.id.submitButton)));

        // BasicInformation false routes to the basic profile screen.
        backend.reply("UserLogin", login("\"BasicInformation\":false"));
        type(login, R.id.passwordEditText, "secret1");
        click(login, R.id.submitButton);
        next(login, NannyBasicProfileActivity.class);
        JSONObject body = Sent.body("UserLogin");
        // MerryCode is the code bound above, and Type is sent as "0".
        assertEquals("HY123456", body.getString("MerryCode"));
        assertEquals("0", body.getString("Type"));
        MyApplication app = MyApplication.getInstance();
        // The app keeps the reply's UserID as the account and its MobileNo as the phone.
        assertEquals(NANNY, app.getAccount());
        assertEquals(PHONE, app.getUser_2().getPhone());

        // With basic information, deposit and audit all true, the login goes to training.
        backend.reply("UserLogin", login("\"BasicInformation\":true,\"Deposits\":true,\"Audit\":true"));
        type(login, R.id.passwordEditText, "secret1");
        click(login, R.id.submitButton);
        next(login, TrainingActivity.class);
        // the login's workflow reaches the later screens: with the deposit paid, the salary form goes on to the contract
        backend.reply("QueryOccupation", DutyTest.OCCUPATIONS);
        // The home is opened directly. With Deposits true from this login, the salary commit leads
        // to NannyContractActivity instead of the deposit page that DutyTest reaches.
        SalaryActivity2 salary = DutyTest.salaryForm(Nav.open(new Intent(RuntimeEnvironment.getApplication(), NannyMainActivity.class)));
        ListView years = (ListView) salary.findViewById(R.id.yearListView);
        years.performItemClick(years.getChildAt(0), 0, 0);
        ((RadioButton) salary.findViewById(R.id.liveHomeButton)).setChecked(true);
        type(salary, R.id.salaryEditText, "6000");
        DutyTest.date(salary, R.id.startTimeEditText, 0);
        DutyTest.date(salary, R.id.endTimeEditText, 1);
        click(salary, R.id.addCityLayout);
        CityListActivity cities = next(salary, CityListActivity.class);
        ((ListView) cities.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Nav.back(salary, cities);
        backend.reply("UpAuntie", Steps.ok(""));
        click(salary, R.id.commitTextView);
        next(salary, NannyContractActivity.class);

        // TrainingRegistration true leaves the login on its screen with the course-paid hint.
        backend.reply("UserLogin", login("\"BasicInformation\":true,\"TrainingRegistration\":true"));
        type(login, R.id.passwordEditText, "secret1");
        assertEquals(login.getString(R.string.hint_payed_course_success), hint(() -> click(login, R.id.submitButton)));

        // With only BasicInformation true, the login sends UpAuntie with "TrainingRegistration"
        // and shows the same course-paid hint.
        backend.reply("UserLogin", login("\"BasicInformation\":true"));
        backend.reply("", Steps.ok(""));
        backend.reply("UpAuntie", Steps.ok(""));
        type(login, R.id.passwordEditText, "secret1");
        assertEquals(login.getString(R.string.hint_payed_course_success), hint(() -> click(login, R.id.submitButton)));
        assertEquals("TrainingRegistration", Sent.body("UpAuntie").getString("WorkflowName"));
    }

    @Test
    public void registerWithSmsCodeAndScannedPromoCode() throws Exception {
        RegisterActivity register = Nav.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        // A seven-digit phone is refused before SendSMS goes out.
        type(register, R.id.accountEditText, "1391234");
        assertEquals(register.getString(R.string.hint_correct_phone), hint(() -> click(register, R.id.smsTextView)));
        // SendSMS's Meg "4321" is the code the form compares against: "1234" below gives the
        // nanny-code hint, and "4321" passes.
        backend.reply("SendSMS", "{\"Status\":1,\"Meg\":\"4321\"}");
        type(register, R.id.accountEditText, PHONE);
        click(register, R.id.smsTextView);
        Steps.waitSent("SendSMS", 1);
        assertEquals(PHONE, Sent.body("SendSMS").getString("MobileNo"));

        click(register, R.id.scanTextView);
        // The scan opens CaptureActivity for a result. Its result carries codedContent, a URL
        // whose MerryCode value is checked next.
        Intent scan = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(register).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "https://app.example/reg?MerryCode=HY654321"));
        // A scanned code makes the check view visible.
        assertEquals(View.VISIBLE, register.findViewById(R.id.checkMerryCodeTextView).getVisibility());
        backend.reply("QueryAuntieBinding", "{\"Status\":1,\"Meg\":\"HY654321\"}");
        assertEquals(register.getString(R.string.check_merry_code_success),
                hint(() -> click(register, R.id.checkMerryCodeTextView)));
        // The code sent for checking is the MerryCode value taken from the scanned URL.
        assertEquals("HY654321", Sent.body("QueryAuntieBinding").getString("MerryCode"));

        type(register, R.id.passwordEditText, "secret1");
        type(register, R.id.passwordEditText2, "secret1");
        type(register, R.id.smsEditText, "1234");
        // Passwords match, but the SMS code differs from the one returned.
        assertEquals(register.getString(R.string.hint_nanny_code), hint(() -> click(register, R.id.submitButton)));

        backend.reply("AddAnutie", "{\"Status\":1,\"Meg\":\"" + NANNY + "\"}");
        type(register, R.id.smsEditText, "4321");
        // A successful AddAnutie shows the perfect-profile dialog, and confirming it opens the
        // basic profile.
        assertEquals(register.getString(R.string.dialog_perfect_profile), hint(() -> click(register, R.id.submitButton)));
        Steps.confirm();
        next(register, NannyBasicProfileActivity.class);
        assertEquals("HY654321", Sent.body("AddAnutie").getString("MerryCode"));
        // The new account from Meg is stored both in the local database and in the application.
        assertEquals(NANNY, new ProfileDBHelper(register, 0).getLoginInfo(0).getAccount());
        assertEquals(NANNY, MyApplication.getInstance().getAccount());
    }

    @Test
    public void basicProfileUploadsTheAvatarAndOpensTraining() throws Exception {
        LoginActivity login = Steps.logIn("\"BasicInformation\":false");
        NannyBasicProfileActivity profile = next(login, NannyBasicProfileActivity.class);
        // Submitting before a photo gives the avatar hint.
        assertEquals(profile.getString(R.string.hint_avatar_photo), hint(() -> click(profile, R.id.submitButton)));

        // The success Meg is replaced, so the reply's Meg is the stored path "up/a.jpg".
        backend.reply("UpImages", Steps.ok(",\"ImgUrl\":\"https://img.example/\"").replace("成功", "up/a.jpg"));
        click(profile, R.id.avatarLayout);
        assertEquals(profile.getString(R.string.hint_update_avatar), hint(() -> Steps.takePhoto(profile)));
        // Avatar uploads are sent with ImgType "0".
        assertEquals("0", Sent.body("UpImages").getString("ImgType"));
        Steps.confirm();

        type(profile, R.id.nameEditText, "王芳");
        click(profile, R.id.sexTextView);
        Shown.pick("女士");
        // This number triggers the identify hint; the one ending in X below passes.
        type(profile, R.id.identifyEditText, "110105194912310021");
        assertEquals(profile.getString(R.string.hint_input_identify), hint(() -> click(profile, R.id.submitButton)));

        backend.reply("UpAuntie", Steps.ok(""));
        type(profile, R.id.identifyEditText, "11010519491231002X");
        click(profile, R.id.submitButton);
        next(profile, TrainingActivity.class);
        // Training sends QueryTrainCourse. Waiting for it and its replies lets the screen settle
        // before the checks.
        Steps.waitSent("QueryTrainCourse", 1);
        Waits.replies();
        JSONObject body = Sent.body("UpAuntie");
        assertEquals("BasicInformation", body.getString("WorkflowName"));
        assertEquals("up/a.jpg", body.getString("HeadImage"));
        // The sex chosen in the picker is sent as "2".
        assertEquals("2", body.getString("Sex"));
        // The stored avatar is ImgUrl plus the uploaded path.
        assertEquals("https://img.example/up/a.jpg", new ProfileDBHelper(profile, 0).getLoginInfo(0).getAvatar());
        assertTrue(profile.isFinishing());
    }
}
