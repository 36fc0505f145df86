package cn.com.melvono.hiayi.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Waits;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** The way to the shop from the app's start, and the gestures the shop tests repeat. */
final class ShopApp {
    /** A ProductTable page: products p{from}..p{from+n-1} priced 10, of {@code total} in all. */
    static String products(int from, int n, int total) {
        StringBuilder sb = new StringBuilder("{\"Status\":1,\"Total\":" + total + ",\"ImgUrl\":\"https://img.example:8707/\",\"Content\":[");
        for (int i = from; i < from + n; i++) {
            sb.append(i == from ? "" : ",").append("{\"PID\":\"p" + i + "\",\"ProductName\":\"商品" + i + "\",\"Price\":\"10\",\"MarketPrice\":\"12\",\"ProductImgList\":\"a.png\"}");
        }
        return sb.append("]}").toString();
    }

    /** The launcher, the guide, the employer home (logged out), then its shop tab. */
    static EmployerNewMainActivity shopTab() {
        EmployerNewMainActivity home = Nav.home();
        tab(home, 1);
        return home;
    }

    static void tab(EmployerNewMainActivity home, int which) {
        ((ViewGroup) home.findViewById(R.id.indicator2)).getChildAt(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View shopView(EmployerNewMainActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag(EmployerNewMainActivity.TAG_ICON_1).getView();
    }

    /** Scrolls the list to its end and drags upwards, as a finger pulls up for more. */
    static void pullUp(PullToRefreshBase<? extends AbsListView> view) {
        AbsListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Shown.drag(view, -200);
    }

    /** Logs in on the login screen {@code caller} opened and hands its result back. */
    static void login(StubBackend backend, Activity caller) {
        NewLoginActivity login = Nav.next(caller);
        backend.reply("UserLogin", "{\"Status\":1,\"ImgUrl\":\"\",\"Content\":[{\"UserID\":\"E9\",\"UserName\":\"李女士\",\"MobileNo\":\"13900139000\"}]}");
        ((EditText) login.findViewById(R.id.accountEditText)).setText("13900139000");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("123456");
        login.findViewById(R.id.loginTextView).performClick();
        Waits.until("the login", login::isFinishing, 5000);
        Nav.back(caller, login);
    }

    static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    static String text(Activity activity, int viewId) {
        return String.valueOf(((TextView) activity.findViewById(viewId)).getText());
    }

    /** Whether a dialog showing this title or message is up. */
    static boolean showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            TextView title = dialog.findViewById(R.id.sweet_title), content = dialog.findViewById(R.id.sweet_content);
            if (title != null && text.equals(String.valueOf(title.getText()))) return true;
            if (content != null && text.equals(String.valueOf(content.getText()))) return true;
        }
        return false;
    }
}
