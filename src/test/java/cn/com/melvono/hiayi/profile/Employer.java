package cn.com.melvono.hiayi.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.GuideActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Waits;

import com.android.hiayi.AndroidImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** The way an employer gets to this area's screens: the launcher, the guide, the home, a login. */
final class Employer {
    static final String PHONE = "13800138000";

    /** A clean host (Fresh) without the image picker listeners that screens of earlier tests left. */
    static StubBackend fresh() throws Exception {
        for (String name : new String[] {"cropListeners", "selectedImages"}) {
            Field field = AndroidImagePicker.class.getDeclaredField(name);
            field.setAccessible(true);
            ((List<?>) field.get(AndroidImagePicker.getInstance())).clear();
        }
        AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(null);
        return Fresh.backend();
    }

    /** Starts the app from its launcher and goes through the guide to the employer home. */
    static EmployerNewMainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        Activity loading = Nav.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Waits.until("the guide", () -> shadowOf(loading).peekNextStartedActivity() != null, 5000);
        GuideActivity guide = Nav.next(loading);
        guide.findViewById(R.id.skipTextView).performClick();
        return Nav.next(guide);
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
        Waits.until("a dialog saying " + expected, () -> expected.equals(content()), 5000);
    }

    static void assertDialog(String expected) {
        awaitDialog(expected);
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static String content() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.sweet_content);
        return text == null ? null : String.valueOf(text.getText());
    }

    /** Confirms the showing SweetAlertDialog once it says {@code expected}. */
    static void confirm(String expected) {
        awaitDialog(expected);
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
    }

    /** Turns the wheels of the showing picker to the given rows, as a user's scroll does, and taps 确定. */
    static void pick(int... rows) throws Exception {
        Waits.until("a picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        collect(root, views);
        Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);
        int wheel = 0;
        for (View v : views) {
            if (v instanceof NumberPicker && wheel < rows.length) scroll.invoke(v, rows[wheel++], true);
        }
        for (View v : views) {
            if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) v.performClick();
        }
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

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
