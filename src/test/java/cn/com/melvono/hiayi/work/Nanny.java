package cn.com.melvono.hiayi.work;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.NannyMainActivity;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A nanny signed in the way LoginActivity leaves her, her home screen, and small screen actions. */
final class Nanny {
    static final String PHONE = "13800000000";

    /** Logs the nanny in (user type 0, saved login row) and opens the nanny home. */
    static NannyMainActivity home() {
        MyApplication app = MyApplication.getInstance();
        UserInfo user = new UserInfo();
        user.setAccount("N1");
        user.setName("王芳");
        user.setPhone(PHONE);
        user.setWorkflowState("{\"BasicInformation\":true,\"Network\":true,\"NetAudit\":true}");
        app.setUserType(0);
        app.setAccount("N1");
        app.setNannyAccount("N1");
        app.setUser(user);
        new ProfileDBHelper(app, 0).saveLoginInfo(user);
        return Robolectric.buildActivity(NannyMainActivity.class).setup().get();
    }

    /** Taps the home tile at position and opens the screen it starts. */
    static <T extends Activity> T tile(NannyMainActivity home, int position) {
        GridView grid = home.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return Nav.next(home);
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the sweet dialog shown last (null if none is showing). */
    static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        return Shown.message();
    }

    static void confirm() {
        dialog().findViewById(R.id.sweet_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger down (dy > 0) or up (dy < 0) over a pull-to-refresh list. */
    static void pull(PullToRefreshBase<?> view, float dy) {
        Shown.drag(view, dy);
    }

    static void settle() {
        Waits.replies();
    }
}
