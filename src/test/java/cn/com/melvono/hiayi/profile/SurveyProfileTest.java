/*
 * Covers the employer profile screens. After a booking is confirmed by an employer with no ID
 * number, the profile survey opens; it refuses to save until the missing back ID photo is
 * uploaded, then sends the PerfectA save. Once the logged-in user has an ID number, a second
 * booking goes to the hub instead. The basic profile screen is checked logged out (sex picker) and
 * logged in: its save leads to the old hub, whose settings open the full profile editor for a
 * phone-number change.
 */
package cn.com.melvono.hiayi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerBasicProfileActivity;
import cn.com.melvono.hiayi.activity.EmployerConfirmActivity;
import cn.com.melvono.hiayi.activity.EmployerEditProfileActivity;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.EmployerProfileActivity;
import cn.com.melvono.hiayi.activity.SettingActivity;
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

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SurveyProfileTest {
    /**
     * IDCardImg holds a front photo and "null" in the back slot, which makes the survey ask for
     * the back photo. Province and City are displayed as "广东省-广州市".
     */
    private static final String DETAIL = "{\"Status\":1,\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"UserName\":\"张三\",\"Sex\":1,"
            + "\"Province\":\"广东省\",\"City\":\"广州市\",\"Address\":\"天河路1号\",\"IDCard\":\"11010519491231002X\",\"EmergencyContact\":\"李四\","
            + "\"Relationship\":\"配偶\",\"EmergencyMobileNo\":\"13912345678\",\"Remarks\":\"照顾老人\",\"IDCardImg\":\"front.jpg,null\"}]}";
    /**
     * setUp replaces this with a fresh backend before each test.
     */
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = Fresh.backend();
    }

    @Test
    public void afterConfirmingABookingTheSurveyAsksForTheMissingIdPhotoAndSaves() throws Exception {
        // The login reply carries no ID number, so this employer's first booking leads to the
        // survey rather than the hub.
        EmployerNewMainActivity home = Employer.loggedIn(backend, R.id.profileLayout);
        EmployerConfirmActivity confirm = Nav.open(new Intent(home, EmployerConfirmActivity.class).putExtra("data", "O100"));
        ((EditText) confirm.findViewById(R.id.contactEditText)).setText("王五");
        ((EditText) confirm.findViewById(R.id.phoneEditText)).setText("13700137000");
        ((EditText) confirm.findViewById(R.id.addressEditText)).setText("天河路1号");
        // Both answers are queued before commit: the booking request first, then the profile load
        // that the survey screen makes.
        backend.reply("AddOrderDetail", "{\"Status\":1,\"Meg\":\"ok\"}");
        backend.reply("UserDateDetail", DETAIL);
        confirm.findViewById(R.id.commitTextView).performClick();
        // confirm presses the dialog's confirm button, and that press leads on to the survey
        // screen.
        Employer.confirm(confirm.getString(R.string.confirm_success));
        EmployerProfileActivity survey = Nav.next(confirm);
        // The survey shows province and city joined by a hyphen.
        Waits.until("the loaded profile", () -> "广东省-广州市".equals(((TextView) survey.findViewById(R.id.cityTextView)).getText().toString()), 5000);

        survey.findViewById(R.id.commitTextView).performClick();
        // With the back ID photo still "null", commit is refused with this hint.
        Employer.assertDialog(survey.getString(R.string.hint_update_identify_negative));

        // The uploaded name comes back in Meg; back.jpg later takes the place of "null" in
        // IDCardImg.
        backend.reply("UpImages", "{\"Status\":1,\"Meg\":\"back.jpg\",\"ImgUrl\":\"https://img.example/\"}");
        survey.findViewById(R.id.card_negative).performClick();
        // galleryPhoto answers the picker with a 40x30 PNG from the cache directory.
        Activity pick = Employer.galleryPhoto(survey);
        // Handing the picker's result back to the survey is what sends the upload.
        Nav.back(survey, pick);
        Employer.assertDialog(survey.getString(R.string.hint_update_success));

        backend.reply("UpEmployer", "{\"Status\":1,\"Meg\":\"ok\"}");
        survey.findViewById(R.id.commitTextView).performClick();
        Employer.confirm(survey.getString(R.string.save_success));
        assertTrue(survey.isFinishing());
        JSONObject sent = Sent.body("UpEmployer");
        // "front.jpg,null" becomes "front.jpg,back.jpg": the front name is kept, and the upload's
        // name fills the second slot.
        assertEquals("front.jpg,back.jpg", sent.getString("IDCardImg"));
        assertEquals("广州市", sent.getString("City"));
        // The survey save is tagged PerfectA, while the basic profile save below is tagged
        // BasicInformation.
        assertEquals("PerfectA", sent.getString("WorkflowName"));
        // The ID number from DETAIL is not sent back with this save.
        assertFalse(sent.has("IDCard"));

        // an employer whose login brings the ID number has a profile: the next booking goes to the hub
        MyApplication.getInstance().getUser_2().setIdentity("11010519491231002X");
        EmployerConfirmActivity again = Nav.open(new Intent(home, EmployerConfirmActivity.class).putExtra("data", "O101"));
        ((EditText) again.findViewById(R.id.contactEditText)).setText("王五");
        ((EditText) again.findViewById(R.id.phoneEditText)).setText("13700137000");
        ((EditText) again.findViewById(R.id.addressEditText)).setText("天河路1号");
        again.findViewById(R.id.commitTextView).performClick();
        Employer.confirm(again.getString(R.string.confirm_success));
        // With an identity set, the confirmed booking opens the hub instead of the survey.
        assertTrue(Nav.next(again) instanceof EmployerMainActivity);
    }

    @Test
    public void basicProfileTakesAPickedSexWithNobodyLoggedIn() {
        // Employer.home leaves no one logged in, yet the sex picker still works.
        EmployerBasicProfileActivity basic = Nav.open(new Intent(Employer.home(), EmployerBasicProfileActivity.class));
        basic.findViewById(R.id.sexTextView).performClick();
        Shown.pick("先生");
        assertEquals("先生", ((TextView) basic.findViewById(R.id.sexTextView)).getText().toString());
    }

    @Test
    public void basicProfileOpensTheOldHubWhoseSettingsEditTheFullProfile() throws Exception {
        EmployerNewMainActivity home = Employer.loggedIn(backend, R.id.profileLayout);
        EmployerBasicProfileActivity basic = Nav.open(new Intent(home, EmployerBasicProfileActivity.class));
        // The name field is filled from the login reply's UserName.
        assertEquals("张三", ((EditText) basic.findViewById(R.id.nameEditText)).getText().toString());
        basic.findViewById(R.id.commitButton).performClick();
        // A commit with no address picked stops at this hint.
        Employer.assertDialog(basic.getString(R.string.hint_address));
        basic.findViewById(R.id.addressTextView).performClick();
        Shown.pick("广东省", "广州市");
        // The two-level pick is shown as province and city joined by a hyphen.
        assertEquals("广东省-广州市", ((TextView) basic.findViewById(R.id.addressTextView)).getText().toString());
        backend.reply("UpEmployer", "{\"Status\":1,\"Meg\":\"ok\",\"Content\":{\"MerryCode2\":\"M9\"}}");
        basic.findViewById(R.id.commitButton).performClick();
        // The hub is started only after the UpEmployer answer arrives, so the test polls for it
        // instead of calling Nav.next at once.
        Waits.until("the hub", () -> shadowOf(basic).peekNextStartedActivity() != null, 5000);
        JSONObject sent = Sent.body("UpEmployer");
        assertEquals("广东省", sent.getString("Province"));
        assertEquals("广州市", sent.getString("City"));
        assertEquals("BasicInformation", sent.getString("WorkflowName"));

        EmployerMainActivity hub = Nav.next(basic);
        ((ViewGroup) hub.findViewById(R.id.indicator)).getChildAt(3).performClick();
        SettingActivity settings = Nav.next(hub);
        backend.reply("UserDateDetail", DETAIL);
        settings.findViewById(R.id.profile_layout).performClick();
        EmployerEditProfileActivity edit = Nav.next(settings);
        EditText phone = edit.findViewById(R.id.contactPhoneEditText);
        // The phone field is filled with EmergencyMobileNo from DETAIL once the UserDateDetail
        // answer is applied.
        Waits.until("the loaded profile", () -> "13912345678".equals(phone.getText().toString()), 5000);
        // This press comes before the phone is changed; only the later presses are checked for a
        // dialog.
        edit.findViewById(R.id.rightTextView).performClick();
        phone.setText("1391234");
        edit.findViewById(R.id.rightTextView).performClick();
        // A 7-digit number, 1391234, is refused with this hint.
        Employer.assertDialog(edit.getString(R.string.hint_correct_phone));
        phone.setText("13912340000");
        edit.findViewById(R.id.rightTextView).performClick();
        // Queued before confirming, because the save request is sent only after the confirmation
        // dialog is accepted.
        backend.reply("UpEmployer", "{\"Status\":1,\"Meg\":\"ok\"}");
        Employer.confirm(edit.getString(R.string.hint_profile_modified));
        // The count is 2: one UpEmployer request from the basic profile save and one from this
        // edit.
        Waits.until("the save", () -> backend.count("UpEmployer") == 2, 5000);
        // Only the changed field is sent; the rest of the loaded profile is left out.
        assertEquals("{\"EmergencyMobileNo\":\"13912340000\"}", Sent.body("UpEmployer").toString());
        // awaitDialog does not dismiss, so the success dialog is left showing at the end.
        Employer.awaitDialog(edit.getString(R.string.hint_nanny_profile_success));
    }
}
