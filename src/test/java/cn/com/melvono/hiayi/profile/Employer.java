package cn.com.melvono.hiayi.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Waits;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** The way an employer gets to this area's screens: the launcher, the guide, the home, a login. */
final class Employer {
    static final String PHONE = "13800138000";

    /** Starts the app from its launcher and goes through the guide to the employer home. */
    static EmployerNewMainActivity home() {
        return Nav.home();
    }

    /** Home, settings tab, a gated row (not logged in: the login screen), log in, back on the tab. */
    static EmployerNewMainActivity loggedIn(StubBackend backend, int row) {
        EmployerNewMainActivity home = home();
        settingsTab(home);
        home.findViewById(row).performClick();
        NewLoginActivity login = Nav.next(home);
        ((EditText) login.findViewById(R.id.accountEditText)).setText(PHONE);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("123456");
        backend.reply("UserLogin", "{\"Status\":1,\"Meg\":\"ok\",\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"UserID\":\"E1\",\"UserName\":\"张三\",\"Sex\":1,\"MobileNo\":\"" + PHONE + "\"}]}");
        login.findViewById(R.id.loginTextView).performClick();
        Waits.until("the login", login::isFinishing, 5000);
        Nav.back(home, login);
        return home;
    }

    static void settingsTab(EmployerNewMainActivity home) {
        ((ViewGroup) home.findViewById(R.id.indicator2)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the latest showing dialog (a SweetAlertDialog) says {@code expected}. */
    static void awaitDialog(String expected) {
        Waits.until("a dialog saying " + expected, () -> expected.equals(Shown.message()), 5000);
    }

    static void assertDialog(String expected) {
        awaitDialog(expected);
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Confirms the showing SweetAlertDialog once it says {@code expected}. */
    static void confirm(String expected) {
        awaitDialog(expected);
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
    }

    /** Plays the gallery for the image picker that {@code caller} just opened: a 40x30 photo is chosen. */
    static Activity galleryPhoto(Activity caller) throws Exception {
        Activity pick = Nav.next(caller);
        File photo = new File(pick.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return pick;
    }

    /** The list's row for adapter position {@code position} (header rows count), laid out as on screen. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
