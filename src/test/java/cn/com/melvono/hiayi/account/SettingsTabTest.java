/*
 * Robolectric tests of the employer home's settings tab. While logged out, its account rows lead
 * to the login screen. The about, share and rate rows are checked, and so are logout and the
 * personal code screen, whose QR image is decoded back with ZXing. Also covered are a cancelled
 * membership payment and binding a shop by its code. Intents started by the app are read from the
 * Robolectric shadows. The helpers shared and clickButton unwrap the share chooser and press
 * dialog buttons by their label.
 */
package cn.com.melvono.hiayi.account;

import static cn.com.melvono.hiayi.account.Steps.assertDialog;
import static cn.com.melvono.hiayi.account.Steps.click;
import static cn.com.melvono.hiayi.account.Steps.dialog;
import static cn.com.melvono.hiayi.account.Steps.shown;
import static cn.com.melvono.hiayi.account.Steps.text;
import static cn.com.melvono.hiayi.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.utils.StringUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    /**
     * Replaced in setUp before each test; replies are queued on it before the clicks that trigger
     * requests.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    /**
     * The share rows start a chooser; this asserts that and returns the inner send intent it
     * wraps. getNextStartedActivity removes the intent it returns, so call this once per share
     * click.
     */
    private static Intent shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void rowsAskForLoginAndOpenAboutShareRateAndLogout() {
        EmployerNewMainActivity main = Steps.settingsTab();
        // Each of these rows, while logged out, starts NewLoginActivity. Each intent is popped as
        // it is read, so every row is checked on its own.
        for (int row : new int[]{R.id.merrycodeLayout, R.id.addressLayout, R.id.bind_layout, R.id.security_layout, R.id.profileLayout}) {
            click(main, row);
            assertEquals(NewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        click(main, R.id.aboutLayout);
        Activity about = Nav.next(main);
        assertEquals(main.getString(R.string.nav_title_about), text(about, R.id.titleTextView));
        // The WebView shadow records the URL the about screen loaded.
        assertEquals("http://info.example/abouth5.html", shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
        click(main, R.id.shareLayout);
        assertTrue(shared(main).getStringExtra(Intent.EXTRA_TEXT).contains("http://www.brand.example"));
        click(main, R.id.commentLayout);
        // The rate row opens a market URI for the app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), String.valueOf(shadowOf(main).getNextStartedActivity().getData()));

        // Logs in so that the logout row can be used; Nav.back hands the finished login screen's
        // result back to main.
        click(main, R.id.loginButton);
        Nav.back(main, Steps.login(backend, main));
        click(main, R.id.logout_Layout);
        // Confirms the logout prompt, which clears the login state.
        dialog(main.getString(R.string.hint_logout));
        assertFalse(main.getLoginState());
        Intent home = shadowOf(main).getNextStartedActivity();
        // Masks the flags, so other flags may be set alongside FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The relaunched home is put back on the settings tab (child 3, as in Steps.settingsTab),
        // where a visible login button means logged out.
        EmployerNewMainActivity again = Nav.open(home);
        ((ViewGroup) again.findViewById(R.id.indicator2)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(again, R.id.loginButton));
    }

    @Test
    public void myCodeIsFetchedDrawnAsQrAndShared() throws Exception {
        EmployerNewMainActivity main = Steps.loggedIn(backend);
        // An empty MerryCode2 leads to the empty text and no share action.
        backend.reply("UserDateDetail", "{\"Status\":1,\"Content\":[{\"UserID\":\"E100\",\"MerryCode2\":\"\"}]}");
        click(main, R.id.merrycodeLayout);
        Activity empty = Nav.next(main);
        Waits.until("the empty code text", () -> shown(empty, R.id.emptyTextView), 10000);
        assertFalse(shown(empty, R.id.rightTextView));

        // A second visit with a code set gets a fresh screen, because a new activity is opened.
        backend.reply("UserDateDetail", "{\"Status\":1,\"Content\":[{\"UserID\":\"E100\",\"MerryCode2\":\"AB12CD34\"}]}");
        click(main, R.id.merrycodeLayout);
        Activity card = Nav.next(main);
        Waits.until("the code", () -> "AB12CD34".equals(text(card, R.id.merryCodeTextView)), 10000);
        // The code lookup is keyed by the logged-in phone number.
        assertEquals("13812345678", Sent.body("UserDateDetail").optString("MobileNo"));
        // The QR image is drawn asynchronously, so the test waits for it before sharing.
        Waits.until("the QR image", () -> ((ImageView) card.findViewById(R.id.imageView)).getDrawable() != null, 10000);
        click(card, R.id.rightTextView);
        Intent share = shared(card);
        // The shared text has to contain this exact query fragment, including the empty UserID
        // parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("MerryCode=AB12CD34&UserID=&UserType=1"));
        // The shared image file is decoded. Its ARGB pixels become a luminance source,
        // HybridBinarizer turns that into a binary bitmap, and QRCodeReader reads the text. That
        // text must equal the URL StringUtils builds for E100, the code and type 1.
        String image = ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(image);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(StringUtils.getQRUrl("E100", "AB12CD34", 1), content);
    }

    @Test
    public void membershipAsksForLoginAndStaysUnpaidWhenPaymentIsCancelled() throws Exception {
        // Starts logged out, so the first pay click opens the login screen.
        EmployerNewMainActivity main = Steps.settingsTab();
        click(main, R.id.memberTextView);
        Activity member = Nav.next(main);
        click(member, R.id.payTextView);
        // Completes the login on the screen that the pay click started.
        Steps.login(backend, member);
        // Both replies are queued before the click: member creates order M1, then AddPayOrder
        // registers the payment for it.
        backend.reply("member", "{\"Status\":1,\"Content\":{\"OrderNo\":\"M1\",\"Total\":\"99\"}}");
        backend.reply("AddPayOrder", "{\"Status\":1,\"Content\":{\"OrderNo\":\"M1\",\"Total\":\"99.00\",\"TradingNo\":\"T1\",\"PayOrderNo\":\"P1\"}}");
        click(member, R.id.payTextView);
        // The payment picker is the latest dialog; clickButton presses its button with this label.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        clickButton(picker.getWindow().getDecorView(), "确定");
        dialog(member.getString(R.string.hint_cancel_pay));
        assertEquals("1", Sent.body("AddPayOrder").getString("PayType"));
        assertEquals("M1", Sent.body("AddPayOrder").getString("OrderNo"));
        // Five seconds pass with no PayNotice sent, since the payment was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, backend.count("PayNotice"));
        assertTrue(shown(member, R.id.payTextView));
        // The local login record still marks the user as not a member, and the screen sets no OK
        // result.
        assertEquals(0, new ProfileDBHelper(member, 1).getLoginInfo(1).getMember());
        assertNotEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());
    }

    /**
     * Walks the view tree depth first and clicks every Button whose text equals the label. If none
     * matches, nothing is clicked and nothing fails.
     */
    private static void clickButton(View view, String label) {
        if (view instanceof Button && label.equals(String.valueOf(((Button) view).getText()))) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickButton(((ViewGroup) view).getChildAt(i), label);
        }
    }

    @Test
    public void shopIsBoundByItsCode() throws Exception {
        EmployerNewMainActivity main = Steps.loggedIn(backend);
        click(main, R.id.bind_layout);
        Activity bind = Nav.next(main);
        // With the code field empty, the shop-code hint shows.
        click(bind, R.id.commitTextView);
        assertDialog(bind.getString(R.string.hint_input_shop_code));
        type(bind, R.id.codeEditText, "SHOP01");
        // A Status 0 reply shows its Meg text and leaves the screen open.
        backend.reply("CodeBingMerryCode", "{\"Status\":0,\"Meg\":\"门店码不存在\"}");
        click(bind, R.id.commitTextView);
        dialog("门店码不存在");
        assertFalse(bind.isFinishing());
        // A Status 1 reply shows its Meg text, and confirming it finishes the screen.
        backend.reply("CodeBingMerryCode", "{\"Status\":1,\"Meg\":\"绑定成功\"}");
        click(bind, R.id.commitTextView);
        dialog("绑定成功");
        assertTrue(bind.isFinishing());
        assertEquals("SHOP01", Sent.body("CodeBingMerryCode").getString("MerryCode"));
        assertEquals("E100", backend.last("CodeBingMerryCode").headers.get("userID"));
        // The bound code is also kept on the application's user object.
        assertEquals("SHOP01", MyApplication.getInstance().getUser_2().getBindMerryCode());
    }
}
