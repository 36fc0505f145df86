/*
 * Scans QR codes. Once the SurfaceView's surface exists, it opens the default camera, shows the
 * preview on it and receives every preview frame. Each frame goes to ZXing's QRCodeReader. The
 * first frame that decodes closes the camera, hands the text back to the caller as "codedContent"
 * with RESULT_OK, and finishes. The camera is released when the surface goes away, so it is opened
 * and closed with the surface rather than with the activity's own lifecycle.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫: decodes QR codes from the camera preview frames and returns the text as the
 * "codedContent" extra with RESULT_OK.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * One reader serves every frame; it is reset after each attempt so no state carries over
     * between frames.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initView();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_capture);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.nav_title_capture));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera. Any failure here or in the next three calls
            // releases whatever was opened and tells the user.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that opened but failed later, so another app or a later visit can
            // open it.
            closeCamera();
            showSweetDialog(this, getString(R.string.hint_camera_fail));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are read with the preview size, because the byte array's layout depends on it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The default preview format puts the luminance plane first, width*height bytes. The
            // source crops the whole frame, from 0,0 at full width and height, without mirroring.
            // For a 640x480 preview the first 307200 bytes are read.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // Closed before finishing, so no further frames arrive and decode again after a result
            // is set.
            closeCamera();
            setResult(RESULT_OK, new Intent().putExtra("codedContent", result.getText()));
            finish();
        } catch (Exception e) {
            // no code in this frame: wait for the next one
        } finally {
            reader.reset();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so onPreviewFrame is not
            // called on a released camera. Setting the field to null makes a second call, from
            // surfaceDestroyed after a decode, do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
    }

    @Override
    public void onFinished() {
    }

    public void backActivity(View view) {
        finish();
    }
}
