/*
 * Starts the app from its launcher intent and checks what the loading screen does with the
 * SystemUpdate answer. No update or a failed check leads to the guide on a first run and to the
 * employer home after it. An optional update offers confirm and cancel, and a forced one offers
 * only update and downloads the file. The test plays the download by hand through Robolectric's
 * DownloadManager shadow, fetching the file from the stub backend and broadcasting completion.
 * Further tests swipe the guide pages into the home screen and switch the home tabs while the
 * unread badge follows QueryCountMeg. The first_load and login_state preferences decide which path
 * a launch takes.
 */
package cn.com.melvono.hiayi.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.GuideActivity;
import cn.com.melvono.hiayi.activity.LoadingActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.utils.SharePreferenceHelper;
import cn.com.melvono.hiayi.widget.DownloadDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Made fresh for each test by Fresh.backend(), which also drops the app's preference and
     * database singletons.
     */
    private StubBackend backend;
    /**
     * The Robolectric application, used for preferences, the launch intent and checks on started
     * screens.
     */
    private Application app;

    @Before
    public void setUp() {
        backend = Fresh.backend();
        app = RuntimeEnvironment.getApplication();
        // Each test starts logged out; the badge test logs in by itself.
        SharePreferenceHelper.getInstance(app).saveBooleanPreferData("login_state", false);
    }

    @After
    public void tearDown() {
        // Reset again afterwards because the badge test sets login_state true, and a failing
        // assertion could stop it before it sets it back.
        SharePreferenceHelper.getInstance(app).saveBooleanPreferData("login_state", false);
    }

    private LoadingActivity launch(boolean firstLoadDone) {
        // first_load false sends a launch on to GuideActivity, true to EmployerNewMainActivity, as
        // the tests below check.
        SharePreferenceHelper.getInstance(app).saveBooleanPreferData("first_load", firstLoadDone);
        return Nav.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The screen LoadingActivity opens once its one-second timer has run. */
    private String nextScreen(Activity from) {
        // Waits for both the finish and a started intent, since the loading screen does both when
        // it moves on. Each poll idles the main looper so queued work runs.
        Waits.until("the next screen", () -> from.isFinishing() && shadowOf(from).peekNextStartedActivity() != null, 5000);
        return shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
    }

    private static String update(int type, String url) {
        // The inner Status picks the kind of update: 0 none, 1 optional, 2 forced, as the tests
        // use it. DownLoad is the file URL.
        return "{\"Status\":1,\"Meg\":\"ok\",\"Content\":{\"Status\":" + type + ",\"DownLoad\":\"" + url + "\"}}";
    }

    private static Dialog dialog() {
        // Polls until the newest dialog is showing, which waits through the network reply that
        // brings it up.
        Waits.until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void noUpdateOrFailedCheckGoesToGuideOnFirstRunAndHomeAfter() {
        backend.reply("SystemUpdate", update(0, ""));
        LoadingActivity loading = launch(false);
        assertEquals(GuideActivity.class.getName(), nextScreen(loading));
        // The update check identifies the app as user type 0.
        assertEquals("0", backend.last("SystemUpdate").headers.get("usertype"));

        // Takes the guide intent off the started-activity queue so the next nextScreen call sees
        // the second launch's screen instead.
        shadowOf(loading).getNextStartedActivity();
        // A failed check does not stop the launch: with first_load true it still reaches the home
        // screen.
        backend.fail("SystemUpdate");
        LoadingActivity again = launch(true);
        assertEquals(EmployerNewMainActivity.class.getName(), nextScreen(again));
        assertEquals(2, backend.count("SystemUpdate"));

        shadowOf(again).getNextStartedActivity();
        // Clears queued replies and records. A reply without Content also counts as no update and
        // leads to the guide on a first run.
        backend.reset();
        backend.reply("SystemUpdate", "{\"Status\":1,\"Meg\":\"ok\"}");
        assertEquals(GuideActivity.class.getName(), nextScreen(launch(false)));
    }

    @Test
    public void optionalUpdateOffersConfirmAndCancelAndCancelGoesOn() {
        backend.reply("SystemUpdate", update(1, "https://api.example:8707/apk/hiayi.apk"));
        LoadingActivity loading = launch(true);
        Dialog dialog = dialog();
        assertEquals(app.getString(R.string.confirm), text(dialog, R.id.sweet_confirm));
        assertEquals(app.getString(R.string.cancel), text(dialog, R.id.sweet_cancel));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sweet_cancel).getVisibility());
        // While the offer shows, no screen has been started.
        assertNull(shadowOf(loading).peekNextStartedActivity());

        // Cancel closes the dialog and the launch carries on to the home screen.
        dialog.findViewById(R.id.sweet_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(EmployerNewMainActivity.class.getName(), nextScreen(loading));
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndDownloadsTheFileFromTheServer() throws Exception {
        byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
        // The stub backend serves these bytes at the download URL's path, so the fetch below reads
        // them back.
        backend.file("/apk/hiayi.apk", apk);
        String url = "https://api.example:8707/apk/hiayi.apk";
        backend.reply("SystemUpdate", update(2, url));
        LoadingActivity loading = launch(true);
        Dialog dialog = dialog();
        assertEquals(app.getString(R.string.update), text(dialog, R.id.sweet_confirm));
        // A forced update hides cancel, leaving update as the only way on.
        assertEquals(View.GONE, dialog.findViewById(R.id.sweet_cancel).getVisibility());

        dialog.findViewById(R.id.sweet_confirm).performClick();
        Dialog download = dialog();
        // Confirming replaces the offer with a DownloadDialog while the file is fetched.
        assertTrue(download instanceof DownloadDialog);

        // Plays the system's download manager: fetches the requested URL and reports completion.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(1, shadow.getRequestCount());
        // The app stores the enqueued download's id under download_id. It picks the request out of
        // the shadow, and the completion broadcast must carry it.
        long id = SharePreferenceHelper.getInstance(app).getLongPreferData("download_id");
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        assertEquals(url, request.getUri().toString());
        byte[] got;
        // Fetches the request's URL from the stub backend to confirm the app asked for the file
        // the server named.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            got = out.toByteArray();
        }
        assertArrayEquals(apk, got);
        // Writes the file where the request says, as the real download manager would, before any
        // status is reported.
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(got);
        }
        // Reports the download as running at half size, 5 of the 11 bytes, and signals a change on
        // the downloads URI. This is only progress, so no installer opens yet.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(got.length);
        request.setBytesSoFar(got.length / 2);
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The installer starts only after the successful status and ACTION_DOWNLOAD_COMPLETE with
        // the matching id.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Waits.until("the installer to open", () -> shadowOf(app).peekNextStartedActivity() != null, 5000);

        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is a view of the package-archive type, and by then the loading screen is
        // finishing and the offer dialog is gone.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
        assertTrue(loading.isFinishing());
        assertFalse(dialog.isShowing());
    }

    /** A finger drag on the pager, then frames drawn until the page settles. */
    private static void swipe(Activity activity, ViewPager pager, float dx) {
        // A fake drag moves the pager as a finger would, and ending it lets the pager snap to a
        // page.
        pager.beginFakeDrag();
        pager.fakeDragBy(dx);
        pager.endFakeDrag();
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty frames of 20 ms advance the looper clock by one second. Each frame is drawn so the
        // pager's scroll animation, which steps while drawing, reaches its page.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    @Test
    public void guidePagesLeadIntoEmployerHome() {
        backend.reply("SystemUpdate", update(0, ""));
        LoadingActivity loading = launch(false);
        nextScreen(loading);
        GuideActivity guide = Nav.next(loading);
        View enter = guide.findViewById(R.id.enterTextView);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        // On the first page the enter button is hidden.
        assertEquals(View.INVISIBLE, enter.getVisibility());
        // A left drag of two thirds of the width moves to page 1, where enter appears.
        swipe(guide, pager, -pager.getWidth() * 2 / 3);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertNull(shadowOf(guide).peekNextStartedActivity());

        // Enter opens the home screen, finishes the guide and records first_load as done.
        enter.performClick();
        assertEquals(EmployerNewMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(SharePreferenceHelper.getInstance(app).getBooleanPreferData("first_load"));

        // A further left drag of a third of the width from page 1 also starts the home screen.
        swipe(guide, pager, -pager.getWidth() / 3);
        assertEquals(EmployerNewMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeTabsSwitchAndBadgeFollowsUnreadCount() {
        // Logged in, so the home screen asks for the unread count.
        SharePreferenceHelper.getInstance(app).saveBooleanPreferData("login_state", true);
        backend.reply("SystemUpdate", update(0, ""));
        LoadingActivity loading = launch(true);
        nextScreen(loading);
        EmployerNewMainActivity home = Nav.next(loading);
        ViewGroup indicator = (ViewGroup) home.findViewById(R.id.indicator2);
        // The badge is the second child of the first child of the third tab in the indicator.
        View badge = ((ViewGroup) ((ViewGroup) indicator.getChildAt(2)).getChildAt(0)).getChildAt(1);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        backend.reply("QueryCountMeg", "{\"Status\":1,\"Meg\":\"ok\",\"MegCount\":3}");
        // Regaining window focus sends QueryCountMeg, and a MegCount above zero shows the badge.
        home.onWindowFocusChanged(true);
        Waits.until("the badge", () -> badge.getVisibility() == View.VISIBLE, 5000);
        assertEquals("/Interface/api/Auntie", backend.last("QueryCountMeg").path);
        // A count of 0 hides it again on the next focus.
        backend.reply("QueryCountMeg", "{\"Status\":1,\"Meg\":\"ok\",\"MegCount\":0}");
        home.onWindowFocusChanged(true);
        Waits.until("the badge to hide", () -> badge.getVisibility() == View.INVISIBLE, 5000);

        String[] tags = {EmployerNewMainActivity.TAG_ICON_0, EmployerNewMainActivity.TAG_ICON_1,
                EmployerNewMainActivity.TAG_ICON_2, EmployerNewMainActivity.TAG_ICON_3};
        // Tabs are clicked in the order 1, 2, 3, 0, ending on the first. After each click only
        // that tab's fragment may be visible, and a fragment not yet added counts as not visible.
        for (int tab : new int[]{1, 2, 3, 0}) {
            indicator.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 4; i++) {
                Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tags[i]);
                assertEquals(tags[i] + " after tab " + tab, i == tab, fragment != null && fragment.isVisible());
            }
        }

        // Once logged out, a focus change sends no further QueryCountMeg.
        SharePreferenceHelper.getInstance(app).saveBooleanPreferData("login_state", false);
        int asked = backend.count("QueryCountMeg");
        home.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked, backend.count("QueryCountMeg"));
    }
}
