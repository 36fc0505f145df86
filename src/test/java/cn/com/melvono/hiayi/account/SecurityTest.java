/*
 * Robolectric tests of the employer's security centre: changing the password, and changing the
 * registered phone with an SMS code sent to the new number. Each test logs in through the shared
 * Steps helpers and walks from screen to screen with Nav. Each backend reply is queued just before
 * the click whose request it answers. The tests then check the dialogs shown and the request
 * bodies and headers the stub backend recorded.
 */
package cn.com.melvono.hiayi.account;

import static cn.com.melvono.hiayi.account.Steps.assertDialog;
import static cn.com.melvono.hiayi.account.Steps.click;
import static cn.com.melvono.hiayi.account.Steps.dialog;
import static cn.com.melvono.hiayi.account.Steps.shown;
import static cn.com.melvono.hiayi.account.Steps.text;
import static cn.com.melvono.hiayi.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.NannySettingActivity;
import cn.com.melvono.hiayi.activity.SecurityActivity;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * Replaced in setUp before each test; the tests queue replies on it and read back the requests
     * it received.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    @Test
    public void passwordIsChangedFromSecurityCentre() throws Exception {
        // Steps.loggedIn logs in with the Steps.USER reply, user E100 with phone 13812345678, and
        // the masked number and header checks below come from it.
        EmployerNewMainActivity main = Steps.loggedIn(backend);
        click(main, R.id.security_layout);
        Activity security = Nav.next(main);
        // The middle four digits are masked: 138 + **** + 5678.
        assertEquals("138****5678", text(security, R.id.phoneTextView));
        assertFalse("the phone row is for the nanny settings only", shown(security, R.id.phoneLayout));
        click(security, R.id.passwordLayout);
        Activity password = Nav.next(security);
        // Old and new password are the same, so the same-password hint shows; no reply has been
        // queued yet.
        type(password, R.id.oldPasswordEditText, "abc123");
        type(password, R.id.newPasswordEditText, "abc123");
        type(password, R.id.confirmPasswordEditText, "abc123");
        click(password, R.id.confirmButton);
        // assertDialog checks the text and presses confirm, so the next attempt starts with no
        // dialog open.
        assertDialog(password.getString(R.string.hint_same_password));
        // The new password now differs, but the confirm field still holds abc123, so the mismatch
        // hint follows.
        type(password, R.id.newPasswordEditText, "new123");
        click(password, R.id.confirmButton);
        assertDialog(password.getString(R.string.hint_new_password_different));
        type(password, R.id.confirmPasswordEditText, "new123");
        backend.reply("UpEmployerPwd", "{\"Status\":1,\"Meg\":\"成功\"}");
        click(password, R.id.confirmButton);
        // dialog waits for the message because the reply arrives asynchronously, then confirms it;
        // after that the screen is finishing.
        dialog(password.getString(R.string.hint_modify_password_success));
        assertTrue(password.isFinishing());
        JSONObject body = Sent.body("UpEmployerPwd");
        assertEquals("abc123", body.getString("OldPwd"));
        assertEquals("new123", body.getString("NewPwd"));
        // The user ID from the login reply travels as a request header, not in the body.
        assertEquals("E100", backend.last("UpEmployerPwd").headers.get("userID"));
    }

    @Test
    public void phoneIsChangedWithCodeSentToTheNewNumber() throws Exception {
        EmployerNewMainActivity main = Steps.loggedIn(backend);
        // Opened directly by Intent because, as the first test asserts, the phone row is shown
        // only from the nanny settings.
        Activity settings = Nav.open(new Intent(main, NannySettingActivity.class));
        click(settings, R.id.security_layout);
        // Built with a controller rather than Nav.next so that the test can pause and resume it at
        // the end and see the refreshed number.
        ActivityController<SecurityActivity> controller =
                Robolectric.buildActivity(SecurityActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        Activity security = controller.get();
        click(security, R.id.phoneLayout);
        Activity phone = Nav.next(security);
        assertFalse("employers give no ID number", shown(phone, R.id.idLinearLayout));
        // With every field empty, asking for a code shows the old-phone hint.
        click(phone, R.id.messageTextView);
        assertDialog(phone.getString(R.string.hint_old_phone));
        type(phone, R.id.phoneEditText, "13812345678");
        type(phone, R.id.passwordEditText, "abc123");
        type(phone, R.id.newPhoneEditText, "13900001111");
        // A Status 0 reply: its Meg text is shown as the dialog below.
        backend.reply("SendSMS", "{\"Status\":0,\"Meg\":\"发送过于频繁\"}");
        click(phone, R.id.messageTextView);
        dialog("发送过于频繁");
        // Moves the clock on three seconds, so a countdown started by the refused request would
        // show as a disabled button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the code button stays usable after a refused SMS", phone.findViewById(R.id.messageTextView).isEnabled());
        backend.reply("SendSMS", "{\"Status\":1,\"Meg\":\"1357\"}");
        click(phone, R.id.messageTextView);
        // Waits for the second SendSMS request and for its reply to be handled before reading the
        // request body.
        Steps.answered(backend, "SendSMS", 2);
        assertEquals("13900001111", Sent.body("SendSMS").getString("MobileNo"));
        assertEquals("3", Sent.body("SendSMS").getString("SMSType"));
        // The successful SendSMS reply carried 1357 in Meg; 1111 does not match it, so the code
        // hint shows, and 1357 below passes.
        type(phone, R.id.messageEditText, "1111");
        click(phone, R.id.commitTextView);
        assertDialog(phone.getString(R.string.hint_nanny_code));
        type(phone, R.id.messageEditText, "1357");
        backend.reply("UpRegisterMobile", "{\"Status\":1,\"Meg\":\"成功\"}");
        click(phone, R.id.commitTextView);
        Waits.until("the phone change", phone::isFinishing, 10000);
        assertEquals("13812345678", Sent.body("UpRegisterMobile").getString("OldMobileNo"));
        // The new number is written to the local login record.
        assertEquals("13900001111", new ProfileDBHelper(main, 1).getLoginInfo(1).getPhone());
        // Pause and resume make the security screen show the stored number again, now masked as
        // 139****1111.
        controller.pause().resume();
        assertEquals("139****1111", text(security, R.id.phoneTextView));
    }
}
