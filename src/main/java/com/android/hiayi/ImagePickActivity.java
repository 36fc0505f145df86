/*
 * Started by AndroidImagePicker.selectPhoto, it opens one chooser and sorts the reply in
 * onActivityResult: a URI means a gallery pick, and a "data" extra means a camera shot. A gallery
 * pick becomes a local path and, when the starting intent asked for crop, a centered square
 * bitmap. A camera shot is written to a cache JPEG. The outcome reaches the picker singleton
 * before the caller sees the result code, and an I/O failure turns that code into a cancel.
 */
package com.android.hiayi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transparent helper of {@link AndroidImagePicker}: offers gallery and camera in one chooser,
 * hands the photo to the picker and returns the result code to the calling screen. The camera
 * is asked for its result Bitmap (no output file).
 */
public class ImagePickActivity extends Activity {

    static final String EXTRA_CROP = "crop";
    private static final int CROP_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, so a restored instance waits for the pending chooser result
        // instead of opening a second chooser.
        if (savedInstanceState == null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Intent chooser = Intent.createChooser(
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "选择图片");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            startActivityForResult(chooser, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AndroidImagePicker picker = AndroidImagePicker.getInstance();
        if (resultCode == RESULT_OK && data != null) {
            try {
                if (data.getData() != null) {
                    String path = toPath(data.getData());
                    if (getIntent().getBooleanExtra(EXTRA_CROP, false)) {
                        Bitmap bmp = cropSquare(BitmapFactory.decodeFile(path));
                        // An undecodable file gives null here, so no crop listener is called, yet
                        // RESULT_OK still goes back to the caller.
                        if (bmp != null) picker.onImageCropped(bmp, 1f);
                    } else {
                        picker.onImagePicked(path);
                    }
                } else if (data.getParcelableExtra("data") != null) {
                    picker.onPictureTaken(save((Bitmap) data.getParcelableExtra("data")));
                }
            } catch (IOException e) {
                resultCode = RESULT_CANCELED;
            }
        }
        setResult(resultCode);
        finish();
    }

    private String toPath(Uri uri) throws IOException {
        // File URIs are used as they are. Any other URI is copied to one fixed cache file that
        // each pick overwrites, so an earlier path then points at the new image.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File file = new File(getCacheDir(), "picked.jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
        return file.getPath();
    }

    /** The camera's photo (its result Bitmap) as a JPEG file. */
    private String save(Bitmap photo) throws IOException {
        File file = new File(getCacheDir(), "camera.jpg");
        OutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file.getPath();
    }

    private static Bitmap cropSquare(Bitmap src) {
        if (src == null) return null;
        // 640x480 gives a 480 side cut from x 80, y 0. 1200x1600 gives a 1200 square cut from y
        // 200, then scaled down to 480. Smaller squares are not enlarged.
        int side = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        int size = Math.min(side, CROP_SIZE);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }
}
