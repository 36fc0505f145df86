package cn.com.melvono.hiayi.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Waits;

import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** The steps the account tests share: the app's start up to the settings tab, a login, dialogs. */
final class Steps {
    static final String USER = "{\"Status\":1,\"Meg\":\"登录成功\",\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"UserID\":\"E100\","
            + "\"UserName\":\"王芳\",\"MobileNo\":\"13812345678\",\"IsMember\":0,\"MerryCode2\":\"\"}]}";

    /** Starts the app as its launcher does and opens the settings tab of the employer home. */
    static EmployerNewMainActivity settingsTab() {
        EmployerNewMainActivity main = Nav.home();
        ((ViewGroup) main.findViewById(R.id.indicator2)).getChildAt(3).performClick();
        Waits.until(() -> main.findViewById(R.id.loginButton) != null, 1000);
        return main;
    }

    /** The settings tab after a login through its login button. */
    static EmployerNewMainActivity loggedIn(StubBackend backend) {
        EmployerNewMainActivity main = settingsTab();
        click(main, R.id.loginButton);
        Nav.back(main, login(backend, main));
        return main;
    }

    /** Logs in on the login screen that {@code from} has just started; returns it finished. */
    static Activity login(StubBackend backend, Activity from) {
        backend.reply("UserLogin", USER);
        final Activity login = Nav.next(from);
        type(login, R.id.accountEditText, "13812345678");
        type(login, R.id.passwordEditText, "abc123");
        click(login, R.id.loginTextView);
        Waits.until("the login to finish", login::isFinishing, 10000);
        return login;
    }

    /** Waits until the backend got {@code count} requests for funName and the last reply is handled. */
    static void answered(StubBackend backend, String funName, int count) {
        Waits.until(funName + " #" + count, () -> backend.count(funName) >= count, 10000);
        Waits.replies();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for a dialog with this text and presses its confirm button. */
    static void dialog(String expected) {
        Waits.until("a dialog saying " + expected, () -> expected.equals(dialogText()), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sweet_confirm).performClick();
    }

    static String dialogText() {
        return Shown.message();
    }

    static void assertDialog(String expected) {
        assertEquals(expected, dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
    }
}
