/*
 * Edits the employer profile opened from the logged-in home: the name through
 * ModifyProfileActivity, the sex through a picker, a phone that is refused, and an avatar from the
 * gallery, each change sent with UpEmployer. held reads the screen's private userInfo by
 * reflection so the test can wait for the avatar before anything is stored. Pressing back writes
 * the user to the database, and ProfileDBHelper then reads the stored name, sex and avatar.
 */
package cn.com.melvono.hiayi.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.ModifyProfileActivity;
import cn.com.melvono.hiayi.activity.NewEmployerEditProfileActivity;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.vo.UserInfo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = Fresh.backend();
    }

    /** The user the screen keeps until back writes it to the database. */
    private static UserInfo held(NewEmployerEditProfileActivity profile) {
        // Reflection is used because the field is private; a missing or unreadable field turns
        // into an AssertionError so the test fails with the cause attached.
        try {
            Field field = NewEmployerEditProfileActivity.class.getDeclaredField("userInfo");
            field.setAccessible(true);
            return (UserInfo) field.get(profile);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fieldsAndAvatarAreEditedAndKeptOnBack() throws Exception {
        EmployerNewMainActivity home = Employer.loggedIn(backend, R.id.profileLayout);
        // ImgUrl is the base that the avatar path is later joined to.
        backend.reply("UserDateDetail", "{\"Status\":1,\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"UserName\":\"张三\",\"Sex\":1,\"MobileNo\":\"" + Employer.PHONE + "\",\"IDCard\":\"\"}]}");
        home.findViewById(R.id.profileLayout).performClick();
        NewEmployerEditProfileActivity profile = Nav.next(home);
        TextView name = profile.findViewById(R.id.nameTextView);
        Waits.until("the profile", () -> "张三".equals(name.getText().toString()), 5000);
        // The detail request is made for the logged-in phone.
        assertEquals(Employer.PHONE, Sent.body("UserDateDetail").getString("MobileNo"));

        profile.findViewById(R.id.nameLayout).performClick();
        ModifyProfileActivity modify = Nav.next(profile);
        EditText edit = modify.findViewById(R.id.editText);
        assertEquals("张三", edit.getText().toString());
        // A lone space counts as empty and is refused with the no-empty hint.
        edit.setText(" ");
        modify.findViewById(R.id.rightTextView).performClick();
        Employer.assertDialog(modify.getString(R.string.hint_no_empty));
        edit.setText("李四");
        backend.reply("UpEmployer", "{\"Status\":1,\"Meg\":\"ok\"}");
        modify.findViewById(R.id.rightTextView).performClick();
        Waits.until("the save", modify::isFinishing, 5000);
        assertEquals("李四", Sent.body("UpEmployer").getString("UserName"));
        Nav.back(profile, modify);
        assertEquals("李四", name.getText().toString());

        // Picking a sex sends UpEmployer right away, so the reply must already be queued.
        backend.reply("UpEmployer", "{\"Status\":1,\"Meg\":\"ok\"}");
        profile.findViewById(R.id.sexLayout).performClick();
        Shown.pick("女士");
        Waits.until("the sex saved", () -> backend.count("UpEmployer") == 2, 5000);
        // Lets the reply be handled before the request body is checked.
        Waits.replies();
        assertEquals("2", Sent.body("UpEmployer").getString("Sex"));

        profile.findViewById(R.id.contactPhoneLayout).performClick();
        ModifyProfileActivity phone = Nav.next(profile);
        ((EditText) phone.findViewById(R.id.editText)).setText("1380013");
        phone.findViewById(R.id.rightTextView).performClick();
        Employer.assertDialog(phone.getString(R.string.hint_correct_phone));
        // The refused phone sends nothing, so the count stays at two.
        assertEquals(2, backend.count("UpEmployer"));

        // The upload reply returns the stored path in Meg, and that path is then sent as
        // HeadImage.
        backend.reply("UpImages", "{\"Status\":1,\"Meg\":\"head/e1.jpg\",\"ImgUrl\":\"https://img.example/\"}");
        profile.findViewById(R.id.avatarLayout).performClick();
        Activity pick = Employer.galleryPhoto(profile);
        Waits.until("the avatar saved", () -> held(profile).getAvatar() != null, 5000);
        assertEquals("1", Sent.body("UpImages").getString("ImgType"));
        assertEquals("head/e1.jpg", Sent.body("UpEmployer").getString("HeadImage"));
        Nav.back(profile, pick);

        // Back is what writes the user to the database; before it the changes live only in
        // userInfo.
        profile.onBackPressed();
        UserInfo saved = new ProfileDBHelper(profile, 1).getLoginInfo(1);
        assertEquals("李四", saved.getName());
        assertEquals(2, saved.getSex());
        // The stored avatar is the ImgUrl base followed by the path from the upload reply.
        assertEquals("https://img.example/head/e1.jpg", saved.getAvatar());
    }
}
