/*
 * Exercises the nanny's profile screens: profile A reached from training, profile B with its
 * experience and family rows, editing profile B from the settings, and the audit progress seen
 * from the home. Each test logs in through Steps with BasicInformation set and sets stub replies
 * by function name. It then fills views and checks hints, the screen started next, and the
 * UpAuntie body that Sent records. nannyHome is shared with DutyTest: it leaves the nanny on
 * NannyMainActivity with the login and training screens still below it.
 */
package cn.com.melvono.hiayi.onboarding;

import static cn.com.melvono.hiayi.onboarding.Steps.PHONE;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.AProfileActivity;
import cn.com.melvono.hiayi.activity.AuditActivity;
import cn.com.melvono.hiayi.activity.BProfileActivity;
import cn.com.melvono.hiayi.activity.EditBProfileActivity;
import cn.com.melvono.hiayi.activity.NannyMainActivity;
import cn.com.melvono.hiayi.activity.NannySettingActivity;
import cn.com.melvono.hiayi.activity.TrainingActivity;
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
public class ProfileTest {
    /**
     * Stars and Professionals are both 3 and FamilyMembers is empty. The B tests expect "3" back
     * in UpAuntie, and the editing test shows it as "3年". That test also replaces the exact text
     * "\"FamilyMembers\":[]", so that text must stay unchanged.
     */
    private static final String B_PROFILE = Steps.ok(",\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"Experience\":[{\"Stars\":3,"
            + "\"StarsImage\":\"s1.jpg\",\"Professionals\":3,\"ProfessionalsImage\":\"p1.jpg\"}],\"FamilyMembers\":[]}]");
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    /** The nanny home, as profile A leaves her there. */
    static NannyMainActivity nannyHome() {
        // A login with BasicInformation true lands on training; the home is then opened from an
        // intent on top of it.
        next(Steps.logIn("\"BasicInformation\":true"), TrainingActivity.class);
        return Nav.open(new Intent(RuntimeEnvironment.getApplication(), NannyMainActivity.class));
    }

    private static void photo(Activity screen, int slot, String path) {
        // Each upload gets its own UpImages reply whose Meg is the stored path. The two paths
        // later join with a comma, in upload order, into CensusImage.
        StubBackend.start().reply("UpImages", "{\"Status\":1,\"Meg\":\"" + path + "\",\"ImgUrl\":\"https://img.example/\"}");
        click(screen, slot);
        // takePhoto plays the camera and the upload must end in the update-success hint. confirm
        // clears that hint so the next hint call finds a fresh one.
        assertEquals(screen.getString(R.string.hint_update_success), hint(() -> Steps.takePhoto(screen)));
        Steps.confirm();
    }

    private static void family(Activity screen, int row, String name, String relation, String phone) {
        ListView list = (ListView) screen.findViewById(R.id.familyListView);
        // Rows appear only after the profile loads. Row indices count from 0, so row 2 needs at
        // least three children.
        Waits.until("family row " + row, () -> list.getChildCount() > row, 10000);
        View view = list.getChildAt(row);
        ((EditText) view.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) view.findViewById(R.id.phoneEditText)).setText(phone);
        // The relationship is chosen from a picker the text view opens; idle lets that picker show
        // before Shown.pick selects the entry.
        view.findViewById(R.id.relationshipTextView).performClick();
        Steps.idle();
        Shown.pick(relation);
    }

    @Test
    public void profileAIsCompletedFromTrainingAndOpensTheNannyHome() throws Exception {
        // The loaded CardIDImage "f.jpg,b.jpg" must be sent back unchanged. HeadImage "h.jpg" is
        // stored locally with ImgUrl in front of it.
        backend.reply("UserDateDetail", Steps.ok(",\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"HeadImage\":\"h.jpg\","
                + "\"UserName\":\"王芳\",\"Sex\":2,\"Height\":160,\"Weight\":50,\"Province\":\"北京\",\"City\":\"北京\",\"County\":\"朝阳区\","
                + "\"NowAddress\":\"三里屯1号\",\"CardIDImage\":\"f.jpg,b.jpg\"}]"));
        TrainingActivity training = next(Steps.logIn("\"BasicInformation\":true"), TrainingActivity.class);
        click(training, R.id.necessaryTextView);
        AProfileActivity profile = next(training, AProfileActivity.class);
        // The address field filling in marks the end of the load.
        Waits.until("the loaded address", () -> "三里屯1号".equals(text(profile, R.id.addressEditText)), 10000);
        assertEquals(PHONE, Sent.body("UserDateDetail").getString("MobileNo"));
        // Committing before any photo gives the positive household photo hint.
        assertEquals(profile.getString(R.string.hint_household_positive_photo), hint(() -> click(profile, R.id.commitTextView)));

        // The owner photo goes first and the self photo second, which gives CensusImage
        // "o.jpg,s.jpg".
        photo(profile, R.id.household_owner, "o.jpg");
        photo(profile, R.id.household_self, "s.jpg");
        backend.reply("UpAuntie", Steps.ok(""));
        click(profile, R.id.commitTextView);
        next(profile, NannyMainActivity.class);
        JSONObject body = Sent.body("UpAuntie");
        assertEquals("PerfectA", body.getString("WorkflowName"));
        assertEquals("o.jpg,s.jpg", body.getString("CensusImage"));
        assertEquals("f.jpg,b.jpg", body.getString("CardIDImage"));
        // The request's userID header carries the logged-in nanny's UserID.
        assertEquals(Steps.NANNY, backend.last("UpAuntie").headers.get("userID"));
        // Committing profile A also finishes the training screen below it.
        assertTrue(training.isFinishing());
        assertEquals("https://img.example/h.jpg", new ProfileDBHelper(profile, 0).getLoginInfo(0).getAvatar());
    }

    @Test
    public void profileBKeepsTheLoadedYearsAndOpensTheAudit() throws Exception {
        next(Steps.logIn("\"BasicInformation\":true"), TrainingActivity.class);
        backend.reply("UserDateDetail", B_PROFILE);
        BProfileActivity profile = Nav.open(new Intent(RuntimeEnvironment.getApplication(), BProfileActivity.class));
        // Rows 1 and 2 are filled. Row 2's phone has only seven digits, so the commit below gives
        // the correct-phone hint.
        family(profile, 1, "王大", "父亲", "13900000001");
        family(profile, 2, "王二", "母亲", "1390000");
        assertEquals(PHONE, Sent.body("UserDateDetail").getString("MobileNo"));
        assertEquals(profile.getString(R.string.hint_correct_phone), hint(() -> click(profile, R.id.commitTextView)));
        ((EditText) ((ListView) profile.findViewById(R.id.familyListView)).getChildAt(2).findViewById(R.id.phoneEditText)).setText("13900000002");
        // With row 2's phone now eleven digits, the next check is agreeing to the declaration.
        assertEquals(profile.getString(R.string.hint_agree_declare), hint(() -> click(profile, R.id.commitTextView)));

        ((RadioButton) profile.findViewById(R.id.agreeRadioButton)).setChecked(true);
        backend.reply("UpAuntie", Steps.ok(""));
        click(profile, R.id.commitTextView);
        // Waiting for the request first means the body read below already exists when next
        // returns.
        Steps.waitSent("UpAuntie", 1);
        next(profile, AuditActivity.class);
        JSONObject body = Sent.body("UpAuntie");
        // Experience values loaded as the number 3 are sent as the string "3".
        assertEquals("3", body.getJSONObject("Experience").getString("Professionals"));
        assertEquals("3", body.getJSONObject("Experience").getString("Stars"));
        // List row 2, filled above, comes back at index 1 of the sent array.
        assertEquals("母亲", body.getJSONArray("FamilyMembers").getJSONObject(1).getString("Relationship"));
    }

    @Test
    public void profileBWithoutExperienceStillOffersTheFamilyRows() throws Exception {
        next(Steps.logIn("\"BasicInformation\":true"), TrainingActivity.class);
        // A reply with no Experience at all must still produce family rows up to index 2.
        backend.reply("UserDateDetail", Steps.ok(",\"Content\":[{\"FamilyMembers\":[]}]"));
        BProfileActivity profile = Nav.open(new Intent(RuntimeEnvironment.getApplication(), BProfileActivity.class));
        family(profile, 2, "王二", "母亲", "13900000002");
    }

    @Test
    public void editingProfileBFromTheNannySettingsKeepsTheLoadedYears() throws Exception {
        NannyMainActivity home = nannyHome();
        // Two family members are loaded this time, with the same experience values as B_PROFILE.
        backend.reply("UserDateDetail", B_PROFILE.replace("\"FamilyMembers\":[]", "\"FamilyMembers\":[{\"PID\":1,\"FullName\":\"王大\","
                + "\"Relationship\":\"父亲\",\"MobileNo\":\"13900000001\",\"UserID\":\"F1\"},{\"PID\":2,\"FullName\":\"王二\","
                + "\"Relationship\":\"母亲\",\"MobileNo\":\"13900000002\",\"UserID\":\"F2\"}]"));
        click(home, R.id.rightTextView);
        NannySettingActivity setting = next(home, NannySettingActivity.class);
        click(setting, R.id.profile_layout);
        EditBProfileActivity edit = next(setting, EditBProfileActivity.class);
        View years = edit.findViewById(R.id.gradeLayout).findViewById(R.id.contentTextView1);
        // The years label reads "3年", built from the loaded 3.
        Waits.until("the loaded years", () -> "3年".contentEquals(((android.widget.TextView) years).getText()), 10000);
        click(edit, R.id.rightTextView);
        // The right text view is tapped twice, and the second tap shows the profile-modified hint.
        assertEquals(edit.getString(R.string.hint_profile_modified), hint(() -> click(edit, R.id.rightTextView)));
        backend.reply("UpAuntie", Steps.ok(""));
        // Confirming the modified hint sends UpAuntie, and its reply raises the success hint; the
        // second confirm finishes the screen.
        assertEquals(edit.getString(R.string.hint_nanny_profile_success), hint(() -> Steps.confirm()));
        Steps.confirm();
        assertTrue(edit.isFinishing());
        JSONObject body = Sent.body("UpAuntie");
        assertEquals("3", body.getJSONObject("Experience").getString("Professionals"));
        // The two loaded members are not sent back: the body's FamilyMembers array is empty.
        assertEquals(0, body.getJSONArray("FamilyMembers").length());
    }

    @Test
    public void auditProgressIsFetchedFromTheNannyHome() throws Exception {
        NannyMainActivity home = nannyHome();
        // PerfectA is done, Audit and Network are pending.
        backend.reply("UserDateDetail", Steps.ok(",\"Content\":[{\"WorkflowName\":{\"PerfectA\":true,\"Audit\":false,\"Network\":false}}]"));
        ((android.widget.GridView) home.findViewById(R.id.gridView)).performItemClick(null, 2, 2);
        AuditActivity audit = next(home, AuditActivity.class);
        Waits.until("the progress", () -> !Steps.loading(), 10000);
        assertEquals(PHONE, Sent.body("UserDateDetail").getString("MobileNo"));
        // PerfectA true gives radio_agree on imageView1; Audit false gives wait_audit on
        // imageView3.
        assertEquals(R.drawable.radio_agree, shadowOf(((ImageView) audit.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.wait_audit, shadowOf(((ImageView) audit.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId());
        // While stages are pending, the commit view stays invisible and the screen stays open.
        assertEquals(View.INVISIBLE, audit.findViewById(R.id.commitTextView).getVisibility());
        assertFalse(audit.isFinishing());
    }
}
