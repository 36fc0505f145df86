package cn.com.melvono.hiayi.support;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.GuideActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Plays the system's part between screens: opens what a screen starts and hands results back. */
public final class Nav {
    /** Opens the screen that {@code from} started last (fails when it started none). */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher and goes through the guide (when it shows) to the employer home. */
    public static EmployerNewMainActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        Activity loading = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Waits.until("the loading screen to move on", () -> shadowOf(loading).peekNextStartedActivity() != null, 5000);
        Activity next = next(loading);
        if (next instanceof GuideActivity) {
            next.findViewById(R.id.skipTextView).performClick();
            next = next(next);
        }
        return (EmployerNewMainActivity) next;
    }

    /**
     * On the employer home's first tab, taps the title entry to the city search hub (EmployerMainActivity);
     * logged out, it opens the login screen first. Returns the screen it opened.
     */
    public static <T extends Activity> T hub(EmployerNewMainActivity home) {
        ((ViewGroup) home.findViewById(R.id.indicator2)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag(EmployerNewMainActivity.TAG_ICON_0).getView()
                .findViewById(R.id.rightTextView).performClick();
        return next(home);
    }

    /** Hands the result that {@code callee} set back to {@code caller}, which started it for a result. */
    public static void back(Activity caller, Activity callee) {
        ShadowActivity shadow = shadowOf(callee);
        shadowOf(caller).receiveResult(callee.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
