/*
 * Robolectric tests drive the old employer hub from a logged-in home through its settings screen
 * and bar tabs. A stub backend, reset per test, supplies the replies that decide each outcome. The
 * scanner screen's camera preview is fed frames built here, first blank and then carrying a QR
 * code. The tests then check the bind request sent, the logout path from settings and from a back
 * press, and that a tab click stays on the hub's own bar.
 */
package cn.com.melvono.hiayi.account;

import static cn.com.melvono.hiayi.account.Steps.click;
import static cn.com.melvono.hiayi.account.Steps.dialog;
import static cn.com.melvono.hiayi.account.Steps.shown;
import static cn.com.melvono.hiayi.account.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.CaptureActivity;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.LoginActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.utils.StringUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class OldHubTest {
    private StubBackend backend;

    @Before
    public void setUp() {
        // Each test starts from a fresh host and backend, so replies and recorded requests from an
        // earlier test cannot leak in.
        backend = Fresh.backend();
    }

    /** What the camera sees: the luminance plane of a preview frame, blank or showing this text as a QR code. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized as a YUV 4:2:0 buffer: a full luminance plane plus half as many
        // chroma bytes. A 640x480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All-0xff luminance reads as a white frame, so a null text yields a blank image with no
        // code.
        java.util.Arrays.fill(frame, (byte) 0xff);
        if (text != null) {
            // The code is a square with the preview height as its side, so it fits the frame
            // vertically.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            // Only the first size.height columns of each row are written, placing the code in the
            // frame's top-left corner. Dark modules become 0.
            for (int y = 0; y < size.height; y++)
                for (int x = 0; x < size.height; x++)
                    if (code.get(x, y)) frame[y * size.width + x] = 0;
        }
        return frame;
    }

    @Test
    public void settingsBindAScannedCodeAndSwitchAccountLogsOut() throws Exception {
        EmployerNewMainActivity home = Steps.loggedIn(backend);
        Activity hub = Nav.hub(home);
        ((ViewGroup) hub.findViewById(R.id.indicator)).getChildAt(3).performClick();
        Activity setting = Nav.next(hub);
        assertEquals("E100", text(setting, R.id.accountTextView));
        click(setting, R.id.scanlayout);
        CaptureActivity capture = Nav.next(setting);
        SurfaceView surface = (SurfaceView) capture.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Surface-created is sent by hand to every registered callback, as the system would, so
        // the capture screen opens its camera and starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // The camera is private to CaptureActivity, so reflection is needed to reach its shadow.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        // A frame with no code must not end the scan.
        assertFalse(capture.isFinishing());
        String url = StringUtils.getQRUrl("S9", "SHOP88", 2);
        shadowOf(camera).invokePreviewCallback(frame(camera, url));
        assertTrue(capture.isFinishing());
        assertEquals(url, shadowOf(capture).getResultIntent().getStringExtra("codedContent"));

        // The first bind reply fails: the error dialog shows and the scan row stays visible.
        backend.reply("CodeBingMerryCode", "{\"Status\":0,\"Meg\":\"优惠码无效\"}");
        Nav.back(setting, capture);
        dialog("优惠码无效");
        assertTrue(shown(setting, R.id.scanlayout));
        backend.reply("CodeBingMerryCode", "{\"Status\":1,\"Meg\":\"绑定成功\"}");
        Nav.back(setting, capture);
        // After the successful reply, the scan row is hidden only once the reply is handled, so
        // the test polls.
        Waits.until("the scan row to go", () -> !shown(setting, R.id.scanlayout), 10000);
        // The bound code sent is the shop code taken from the scanned URL, not the whole URL.
        assertEquals("SHOP88", Sent.body("CodeBingMerryCode").getString("MerryCode"));

        click(setting, R.id.logout_Layout);
        dialog(setting.getString(R.string.hint_switch));
        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Switching account reopens login with the user's phone number passed as "data".
        assertEquals("13812345678", login.getStringExtra("data"));
        Nav.back(hub, setting);
        assertTrue(hub.isFinishing());
        assertFalse("logged out", home.getLoginState());

        // The login state is set back directly, so a second hub can test logout through the back
        // button.
        home.changeLoginState(true);
        Activity hub2 = Nav.hub(home);
        hub2.onBackPressed();
        dialog(hub2.getString(R.string.hint_logout));
        assertEquals(LoginActivity.class.getName(), shadowOf(hub2).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub2.isFinishing());
        assertFalse("logged out", home.getLoginState());
    }

    /** A booking's end opens a second hub over the first; back on the first, a tab lights up on its own bar. */
    @Test
    public void eachHubLightsItsOwnTab() {
        Activity hub = Nav.hub(Steps.loggedIn(backend));
        Nav.open(new Intent(hub, EmployerMainActivity.class));
        ViewGroup bar = hub.findViewById(R.id.indicator);
        bar.getChildAt(2).performClick();
        // The label is looked up by tag on the first hub's bar, so the check reads that bar's tab
        // and not the second hub's.
        assertEquals(Color.rgb(0x81, 0x81, 0x81), ((TextView) bar.findViewWithTag("text_tag_2")).getCurrentTextColor());
    }
}
