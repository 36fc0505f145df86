/*
 * Covers the nanny's resume and profile screens, each reached by tapping a tile on the home grid.
 * Every test gives the stub backend its replies before opening the screen. It then waits for the
 * asynchronous reply to reach the views, and checks both the request body and the resulting UI or
 * stored state. The phone number set by Nanny.home is what the screens send as MobileNo, and the
 * login row it saves is what the profile save updates.
 */
package cn.com.melvono.hiayi.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.AuditActivity;
import cn.com.melvono.hiayi.activity.NannyMainActivity;
import cn.com.melvono.hiayi.activity.NannyProfileActivity;
import cn.com.melvono.hiayi.activity.NannyPushResumeActivity;
import cn.com.melvono.hiayi.activity.NannyResumeDetailActivity;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import com.android.hiayi.ImagePickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

/** The nanny's resume and profile. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
    private StubBackend backend;
    private NannyMainActivity home;

    @Before
    public void setUp() {
        backend = Fresh.backend();
        home = Nanny.home();
    }

    @Test
    public void resumeDetailShowsTheServerResume() throws Exception {
        backend.reply("UserDateDetail", "{\"Status\":1,\"Content\":[{\"OccupationName\":\"月嫂\",\"Salary\":\"8000\","
                + "\"Occupationtwo\":\"育婴师\",\"PostsBeginTime\":1767225600,\"WorkCity\":\"北京\"}]}");
        // Tile 2 is expected to open AuditActivity. T is inferred from the variable type, so any
        // other screen fails here with a ClassCastException.
        AuditActivity audit = Nanny.tile(home, 2);
        audit.findViewById(R.id.tv_resume_detail).performClick();
        NannyResumeDetailActivity resume = Nav.next(audit);
        TextView occupation = resume.findViewById(R.id.tv_resume_detail_occupation);
        // The fields fill in only after UserDateDetail replies, so the test polls for the second
        // occupation.
        Waits.until("the resume", () -> occupation.getText().toString().contains("育婴师"), 5000);
        assertEquals(Nanny.PHONE, Sent.body("UserDateDetail").getString("MobileNo"));
        // Shows the output format: OccupationName and Occupationtwo joined by a comma after the
        // label.
        assertEquals("职业：月嫂,育婴师", occupation.getText().toString());
        // The Salary string "8000" is shown with two decimals, as 8000.00, followed by the unit.
        assertEquals("期望薪资：8000.00元", ((TextView) resume.findViewById(R.id.tv_resume_detitle_salary)).getText().toString());
        assertEquals("北京", ((TextView) resume.findViewById(R.id.tv_resume_content_address)).getText().toString());
    }

    @Test
    public void takingTheResumeOfflineAndTheNotOnlineHint() throws Exception {
        backend.reply("AuntieOffline", "{\"Status\":1,\"Meg\":\"成功\"}");
        NannyPushResumeActivity push = Nanny.tile(home, 1);
        push.findViewById(R.id.bt_already_work).performClick();
        // The first tap asks for confirmation and sends nothing; AuntieOffline goes out only after
        // confirm.
        assertEquals(push.getString(R.string.hint_remove_resume1), Nanny.dialogText());
        Nanny.confirm();
        Waits.until("the offline reply", () -> push.getString(R.string.hint_remove_resume_success).equals(Nanny.dialogText()), 5000);
        assertEquals(Nanny.PHONE, Sent.body("AuntieOffline").getString("MobileNo"));
        // Nanny.home stored a workflow state with "Network":true. A successful offline call must
        // drop that flag on the in-memory user.
        assertFalse(MyApplication.getInstance().getUser_2().getWorkflowState().contains("\"Network\":true"));

        push.findViewById(R.id.bt_already_work).performClick();
        // With the flag gone, a second tap shows the not-online hint instead of the confirmation.
        assertEquals(push.getString(R.string.hint_resume_down), Nanny.dialogText());
        // The count stays at 1, so the second tap sent no further offline request.
        assertEquals(1, backend.count("AuntieOffline"));
    }

    @Test
    public void profileLoadsEditsAndSaves() throws Exception {
        backend.reply("UserDateDetail", "{\"Status\":1,\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"UserName\":\"王芳\",\"Sex\":2,"
                + "\"Height\":160,\"Weight\":55,\"Province\":\"北京\",\"City\":\"北京\",\"County\":\"朝阳区\",\"NowAddress\":\"朝阳路1号\",\"CardIDImage\":\"card/front.jpg\"}]}");
        backend.reply("UpAuntie", "{\"Status\":1,\"Meg\":\"成功\"}");
        NannyProfileActivity profile = Nanny.tile(home, 8);
        EditText name = profile.findViewById(R.id.nameEditText);
        Waits.until("the profile", () -> "王芳".equals(name.getText().toString()), 5000);
        // The address line is built from the Province, City and County fields; NowAddress does not
        // appear in it.
        assertEquals("北京朝阳区", ((TextView) profile.findViewById(R.id.addressTextView)).getText().toString());

        // The first press of the right title button comes before any edit. The second press, after
        // the name changes, is what asks to save.
        profile.findViewById(R.id.rightTextView).performClick();
        profile.findViewById(R.id.card_negative).performClick();
        // Tapping the card image opens the image picker; this test sends back no picked image.
        assertTrue(Nav.next(profile) instanceof ImagePickActivity);
        name.setText("李芳");
        profile.findViewById(R.id.rightTextView).performClick();
        assertEquals(profile.getString(R.string.hint_profile_modified), Nanny.dialogText());
        Nanny.confirm();
        Waits.until("the save reply", () -> profile.getString(R.string.hint_nanny_profile_success).equals(Nanny.dialogText()), 5000);
        assertEquals("李芳", Sent.body("UpAuntie").getString("UserName"));
        // The save also rewrites the nanny's saved login row, so the new name is read back from
        // the local database.
        assertEquals("李芳", new ProfileDBHelper(profile, 0).getLoginInfo(0).getName());
        Nanny.confirm();
        // Confirming the success dialog closes the profile screen.
        assertEquals(true, profile.isFinishing());
    }
}
