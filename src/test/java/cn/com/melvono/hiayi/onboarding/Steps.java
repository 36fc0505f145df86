/*
 * Shared helpers that drive the onboarding screens under Robolectric: clicking and typing into
 * views, running the main looper, finding hint dialogs, following started activities, and logging
 * the nanny in through an employer's account switch. Hint handling shares one static field,
 * lastHint. newHint sets it whenever hint or confirm finds a dialog whose text is new or changed,
 * and confirm clears it after tapping. Every wait goes through Waits.until with a limit of 10000
 * and a label naming what it waited for.
 */
package cn.com.melvono.hiayi.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.LoginActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.activity.SettingActivity;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Waits;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

/** The steps a nanny takes through the onboarding screens, as the tests of this package share them. */
final class Steps {
    /**
     * NANNY is the UserID in the nanny's login replies; PHONE is her MobileNo and the account the
     * tests type.
     */
    static final String NANNY = "N100", PHONE = "13912345678";

    static StubBackend backend() {
        return StubBackend.start();
    }

    static String ok(String more) {
        // more must begin with a comma. For example, ok(",\"X\":1") gives
        // {"Status":1,"Meg":"成功","X":1}, and ok("") gives just Status and Meg.
        return "{\"Status\":1,\"Meg\":\"成功\"" + more + "}";
    }

    /** A UserLogin reply for the nanny with these WorkflowName flags. */
    static String login(String workflow) {
        // The flags go inside the WorkflowName object: "\"BasicInformation\":true" gives
        // WorkflowName {"BasicInformation":true}.
        return ok(",\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"UserID\":\"" + NANNY + "\",\"UserName\":\"王芳\","
                + "\"MobileNo\":\"" + PHONE + "\",\"HeadImage\":\"h.jpg\",\"WorkflowName\":{" + workflow + "}}]");
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work finishes before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        // Each click is followed by idle, so handlers and dialogs the click posts are in place
        // when the caller checks.
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        // String.valueOf on a null text gives "null", so a comparison fails instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * The dialog that the most recent hint or confirm found; confirm clears it after tapping.
     */
    private static Dialog lastHint;

    /** Runs the action and returns the text of the hint dialog it shows (or re-words). */
    static String hint(Runnable action) {
        // The snapshot taken before the action means a dialog already showing the same text is
        // ignored, while one whose text changes counts as new.
        Map<Dialog, String> before = hints();
        action.run();
        Waits.until("a hint dialog", () -> newHint(before) != null, 10000);
        // Returns the text of the last new or re-worded dialog in shown order.
        return hints().get(newHint(before));
    }

    /** Confirms the hint dialog that came last. */
    static void confirm() {
        // If no live hint is remembered, an empty map makes every visible hint count as new, so
        // newHint remembers the last one shown.
        if (lastHint == null || !lastHint.isShowing() || !ShadowDialog.getShownDialogs().contains(lastHint)) {
            Waits.until("a hint dialog", () -> newHint(new HashMap<>()) != null, 10000);
        }
        // Tapping sweet_confirm and then idling lets the dialog's handler run before the caller
        // goes on.
        lastHint.findViewById(R.id.sweet_confirm).performClick();
        lastHint = null;
        idle();
    }

    private static Dialog newHint(Map<Dialog, String> before) {
        Dialog found = null;
        for (Map.Entry<Dialog, String> hint : hints().entrySet()) {
            // found is overwritten on each match, so the last match in shown order wins.
            if (!hint.getValue().equals(before.get(hint.getKey()))) found = hint.getKey();
        }
        if (found != null) lastHint = found;
        return found;
    }

    private static Map<Dialog, String> hints() {
        Map<Dialog, String> hints = new LinkedHashMap<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing SweetAlertDialogs with a visible content view count as hints; a
            // progress-only dialog is what loading looks for.
            if (dialog instanceof SweetAlertDialog && dialog.isShowing()
                    && dialog.findViewById(R.id.sweet_content).getVisibility() == View.VISIBLE) {
                hints.put(dialog, String.valueOf(((TextView) dialog.findViewById(R.id.sweet_content)).getText()));
            }
        }
        return hints;
    }

    static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SweetAlertDialog && dialog.isShowing()
                    && dialog.findViewById(R.id.sweet_progress).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    /** Waits until the activity has started a screen of this type and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // peekNextStartedActivity leaves the intent in place, so the assertion can check its class
        // before Nav.next opens the screen.
        Waits.until(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return Nav.next(from);
    }

    static void waitSent(String funName, int count) {
        // The check is at least count, so requests sent earlier also count toward it.
        Waits.until(funName + " x" + count, () -> backend().count(funName) >= count, 10000);
    }

    /** Plays the camera: the photo taken goes to the picker that the screen opened. */
    static void takePhoto(Activity screen) {
        // The screen has started a picker. The intent that picker started gets an 8×8 bitmap under
        // "data", and then control returns to the screen.
        Activity pick = Nav.next(screen);
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Nav.back(screen, pick);
        idle();
    }

    /**
     * The way the app reaches the nanny login: an employer logs in through the home's entry to the old
     * employer hub and switches account in its settings.
     */
    static LoginActivity openNannyLogin() {
        EmployerNewMainActivity home = Nav.home();
        NewLoginActivity employer = Nav.hub(home);
        // The employer's UserLogin reply is set before the login click that sends it.
        backend().reply("UserLogin", ok(",\"ImgUrl\":\"\",\"Content\":[{\"UserID\":\"E7\",\"MobileNo\":\"13800000007\"}]"));
        type(employer, R.id.accountEditText, "13800000007");
        type(employer, R.id.passwordEditText, "secret7");
        click(employer, R.id.loginTextView);
        // The employer login closes itself once done; only then is the home returned to, where it
        // starts EmployerMainActivity.
        Waits.until("the employer login", employer::isFinishing, 10000);
        Nav.back(home, employer);
        EmployerMainActivity main = next(home, EmployerMainActivity.class);
        // The indicator child tagged with the Integer 3 must open SettingActivity.
        main.findViewById(R.id.indicator).findViewWithTag(3).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.logout_Layout);
        // Logging out asks for confirmation; confirming lands on the nanny LoginActivity.
        confirm();
        return next(setting, LoginActivity.class);
    }

    /** Logs the nanny in with these workflow flags; returns the login screen. */
    static LoginActivity logIn(String workflow) {
        // It waits only until UserLogin is sent, so callers use next to reach the screen the login
        // opens.
        LoginActivity login = openNannyLogin();
        backend().reply("UserLogin", login(workflow));
        type(login, R.id.accountEditText, PHONE);
        type(login, R.id.passwordEditText, "secret1");
        click(login, R.id.submitButton);
        waitSent("UserLogin", 1);
        return login;
    }
}
