package cn.com.melvono.hiayi.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.GuideActivity;
import cn.com.melvono.hiayi.activity.LoadingActivity;
import cn.com.melvono.hiayi.db.DbOpenHelper;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.utils.SharePreferenceHelper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** The steps the account tests share: the app's start up to the settings tab, a login, dialogs. */
final class Steps {
    static final String USER = "{\"Status\":1,\"Meg\":\"登录成功\",\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"UserID\":\"E100\","
            + "\"UserName\":\"王芳\",\"MobileNo\":\"13812345678\",\"IsMember\":0,\"MerryCode2\":\"\"}]}";

    /** A clean backend, and no preferences or database helper left by an earlier test. */
    static StubBackend fresh() {
        try {
            for (Class<?> type : new Class<?>[]{SharePreferenceHelper.class, DbOpenHelper.class}) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Fresh.backend();
    }

    /** Starts the app as its launcher does and opens the settings tab of the employer home. */
    static EmployerNewMainActivity settingsTab() {
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Waits.until("the loading screen to move on", () -> shadowOf(loading).peekNextStartedActivity() != null, 5000);
        Activity next = Nav.next(loading);
        if (next instanceof GuideActivity) {
            click(next, R.id.skipTextView);
            next = Nav.next(next);
        }
        EmployerNewMainActivity main = (EmployerNewMainActivity) next;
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView content = (TextView) dialog.findViewById(R.id.sweet_content);
        return content == null ? null : String.valueOf(content.getText());
    }

    static void assertDialog(String expected) {
        assertEquals(expected, dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
    }
}
