package cn.com.melvono.hiayi.booking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.activity.SearchActivity;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Waits;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Calendar;

import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** How an employer reaches this area's screens, and the few gestures the tests repeat. */
final class App {
    static final String LOGIN = "{\"Status\":1,\"Meg\":\"ok\",\"ImgUrl\":\"\",\"Content\":[{\"UserID\":\"E7\",\"UserName\":\"王女士\",\"MobileNo\":\"13900139000\"}]}";

    /** The launcher, the guide when it shows, then the employer home (logged out). */
    static EmployerNewMainActivity home() {
        return Nav.home();
    }

    /** Home, the orders tab (logged out: the login screen), log in, back on the orders tab. */
    static EmployerNewMainActivity loggedIn(StubBackend backend) {
        EmployerNewMainActivity home = home();
        tab(home, R.id.indicator2, 2);
        logIn(backend, home, Nav.next(home));
        return home;
    }

    /** Logs in on the login screen that the home opened and hands its result back. */
    private static void logIn(StubBackend backend, EmployerNewMainActivity home, NewLoginActivity login) {
        pause(home);
        ((EditText) login.findViewById(R.id.accountEditText)).setText("13900139000");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("123456");
        backend.reply("UserLogin", LOGIN);
        login.findViewById(R.id.loginTextView).performClick();
        Waits.until("the login", login::isFinishing, 5000);
        Nav.back(home, login);
        resume(home);
    }

    /** The home's entry to the old employer hub: logged out, it logs in first, then the hub opens. */
    static EmployerMainActivity hub(StubBackend backend) {
        EmployerNewMainActivity home = home();
        logIn(backend, home, Nav.hub(home));
        backend.reply("QueryHotCity", "{\"Status\":1,\"Content\":[{\"AreaID\":\"110100\",\"AreaName\":\"北京\"},{\"AreaID\":\"310100\",\"AreaName\":\"上海\"}]}");
        EmployerMainActivity hub = Nav.next(home);
        Waits.until("hot cities", () -> ((GridView) hub.findViewById(R.id.cityGridView)).getAdapter().getCount() == 2, 5000);
        return hub;
    }

    /** The search screen for 上海 with a start date next March 1st. */
    static SearchActivity search(StubBackend backend) throws Exception {
        EmployerMainActivity hub = hub(backend);
        ((GridView) hub.findViewById(R.id.cityGridView)).performItemClick(null, 1, 0);
        click(hub, R.id.commitButton);
        SearchActivity search = Nav.next(hub);
        click(search, R.id.workDateTextView);
        Shown.pick(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), "03", "01");
        return search;
    }

    /** AuntieQuery's reply: Total and {@code count} nannies A0, A1, ... */
    static String nannies(int total, int from, int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            rows.append(i == from ? "" : ",").append("{\"UserID\":\"A").append(i).append("\",\"UserName\":\"阿姨").append(i)
                    .append("\",\"Birthday\":631152000,\"ReleaseSalary\":\"6000\",\"OccupationName\":\"月嫂,育儿嫂\"}");
        }
        return "{\"Status\":1,\"Total\":" + total + ",\"ImgUrl\":\"https://img.example/\",\"Content\":[" + rows + "]}";
    }

    /** The system's part when a screen covers {@code activity} and when it shows again. */
    static void pause(Activity activity) {
        new Instrumentation().callActivityOnPause(activity);
    }

    static void resume(Activity activity) {
        new Instrumentation().callActivityOnResume(activity);
        idle();
    }

    static void tab(Activity activity, int indicator, int which) {
        ((ViewGroup) activity.findViewById(indicator)).getChildAt(which).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like Waits.until, with the clock moving on a second each round (CountDownTimers). */
    static void later(String what, Waits.Condition condition) {
        Waits.until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.ok();
        }, 10000);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** The latest dialog once it shows. */
    static Dialog dialog() {
        Waits.until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a SweetAlertDialog showing this message, checks it and closes it. */
    static void assertDialog(String expected) {
        try {
            Waits.until("the message " + expected, () -> expected.equals(Shown.message()), 5000);
        } finally {
            assertEquals(expected, Shown.message());
        }
        ShadowDialog.getLatestDialog().dismiss();
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
    }

    /** A view of row {@code row} (0 = first item after the pull header), built by the list's adapter. */
    static View row(Activity activity, int row) {
        ListView list = list(activity);
        return list.getAdapter().getView(row + 1, null, list);
    }

    static void tapRow(Activity activity, int row) {
        ListView list = list(activity);
        list.performItemClick(null, row + 1, 0);
        idle();
    }

    /** Scrolls to the end of the list and drags it up past the pull threshold (loads the next page). */
    static void pullUp(Activity activity) {
        ListView list = list(activity);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Shown.drag(activity.findViewById(R.id.pull_refresh_listview), -200);
        idle();
    }
}
