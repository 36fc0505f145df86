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
import android.os.Looper;
import android.view.View;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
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
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    @Test
    public void loginFromSettingsTabSavesProfileAndShowsUser() throws Exception {
        EmployerNewMainActivity main = Steps.settingsTab();
        assertTrue(shown(main, R.id.loginButton));
        click(main, R.id.loginButton);
        Activity login = Nav.next(main);
        click(login, R.id.loginTextView);
        assertDialog(login.getString(R.string.hint_account));
        type(login, R.id.accountEditText, "13812345678");
        click(login, R.id.loginTextView);
        assertDialog(login.getString(R.string.hint_password));
        type(login, R.id.passwordEditText, "abc123");
        backend.reply("UserLogin", "{\"Status\":0,\"Meg\":\"密码错误\"}");
        click(login, R.id.loginTextView);
        dialog("密码错误");
        assertFalse(login.isFinishing());

        backend.reply("UserLogin", Steps.USER);
        click(login, R.id.loginTextView);
        Waits.until("the login to finish", login::isFinishing, 10000);
        JSONObject body = Sent.body("UserLogin");
        assertEquals("13812345678", body.getString("LoginName"));
        assertEquals("abc123", body.getString("PassWord"));
        assertEquals("1", body.getString("Type"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Nav.back(main, login);
        assertEquals("王芳", text(main, R.id.nameTextView));
        assertEquals(View.GONE, main.findViewById(R.id.loginButton).getVisibility());
        assertTrue(shown(main, R.id.logout_Layout));
        assertTrue(main.getLoginState());
        assertEquals("E100", MyApplication.getInstance().getAccount());
        assertEquals("13812345678", new ProfileDBHelper(main, 1).getLoginInfo(1).getPhone());
    }

    @Test
    public void registerWithSmsCodeThenSettingsTabLogsIn() throws Exception {
        EmployerNewMainActivity main = Steps.settingsTab();
        click(main, R.id.registerButton);
        Activity register = Nav.next(main);
        click(register, R.id.smsTextView);
        assertDialog(register.getString(R.string.hint_phone));
        type(register, R.id.accountEditText, "13812345678");
        backend.reply("SendSMS", "{\"Status\":0,\"Meg\":\"发送过于频繁\"}");
        click(register, R.id.smsTextView);
        dialog("发送过于频繁");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the code button stays usable after a refused SMS", register.findViewById(R.id.smsTextView).isEnabled());
        backend.reply("SendSMS", "{\"Status\":1,\"Meg\":\"5678\"}");
        click(register, R.id.smsTextView);
        Steps.answered(backend, "SendSMS", 2);
        assertEquals("1", Sent.body("SendSMS").getString("SMSType"));
        type(register, R.id.passwordEditText, "abc123");
        type(register, R.id.passwordEditText2, "abc123");
        type(register, R.id.smsEditText, "1234");
        click(register, R.id.submitButton);
        assertDialog(register.getString(R.string.hint_nanny_code));
        type(register, R.id.smsEditText, "5678");
        backend.reply("AddEmployer", "{\"Status\":1,\"Meg\":\"E100\"}");
        backend.reply("UserLogin", Steps.USER);
        click(register, R.id.submitButton);
        Waits.until("the registration to finish", register::isFinishing, 10000);
        assertEquals("5678", Sent.body("AddEmployer").getString("SMSCode"));
        Nav.back(main, register);
        Waits.until("the automatic login", () -> "王芳".equals(text(main, R.id.nameTextView)), 10000);
        assertEquals("abc123", Sent.body("UserLogin").getString("PassWord"));
        assertTrue(main.getLoginState());
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndLoginGetsThePhone() throws Exception {
        EmployerNewMainActivity main = Steps.settingsTab();
        click(main, R.id.loginButton);
        Activity login = Nav.next(main);
        type(login, R.id.accountEditText, "13812345678");
        click(login, R.id.forgetPassTextView);
        Activity forget = Nav.next(login);
        assertEquals("13812345678", text(forget, R.id.accountEditText));
        backend.reply("SendSMS", "{\"Status\":0,\"Meg\":\"发送过于频繁\"}");
        click(forget, R.id.messageTextView);
        dialog("发送过于频繁");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the code button stays usable after a refused SMS", forget.findViewById(R.id.messageTextView).isEnabled());
        backend.reply("SendSMS", "{\"Status\":1,\"Meg\":\"2468\"}");
        click(forget, R.id.messageTextView);
        Steps.answered(backend, "SendSMS", 2);
        assertEquals("2", Sent.body("SendSMS").getString("SMSType"));
        type(login, R.id.accountEditText, "");
        type(forget, R.id.messageEditText, "1111");
        click(forget, R.id.submitButton);
        assertDialog(forget.getString(R.string.hint_nanny_code));
        type(forget, R.id.messageEditText, "2468");
        type(forget, R.id.passwordEditText, "new123");
        type(forget, R.id.confirmEditText, "new123");
        backend.reply("EmForgetPwd", "{\"Status\":1,\"Meg\":\"成功\"}");
        click(forget, R.id.submitButton);
        dialog(forget.getString(R.string.hint_modify_password_success2));
        assertTrue(forget.isFinishing());
        Nav.back(login, forget);
        assertEquals("13812345678", text(login, R.id.accountEditText));
    }
}
