package com.android.hiayi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.hiayi.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one photo from the gallery or the camera through {@link ImagePickActivity}.
 * Gallery without crop: the photo is in getSelectedImages() when the caller's onActivityResult
 * gets RESULT_OK. Gallery with crop: crop listeners get a square bitmap. Camera: the take
 * listener gets the file path.
 */
public class AndroidImagePicker {

    public interface OnPictureTakeCompleteListener {
        void onPictureTakeComplete(String picturePath);
    }

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    private static final AndroidImagePicker INSTANCE = new AndroidImagePicker();

    private final List<ImageItem> selectedImages = new ArrayList<>();
    private final List<OnImageCropCompleteListener> cropListeners = new ArrayList<>();
    private OnPictureTakeCompleteListener takeListener;

    public static AndroidImagePicker getInstance() {
        return INSTANCE;
    }

    /** Lets the user take or choose a photo; the caller's onActivityResult gets requestCode. */
    public void selectPhoto(Activity activity, int requestCode, boolean crop) {
        selectedImages.clear();
        activity.startActivityForResult(new Intent(activity, ImagePickActivity.class)
                .putExtra(ImagePickActivity.EXTRA_CROP, crop), requestCode);
    }

    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void setOnPictureTakeCompleteListener(OnPictureTakeCompleteListener listener) {
        takeListener = listener;
    }

    public void deleteOnPictureTakeCompleteListener(OnPictureTakeCompleteListener listener) {
        if (takeListener == listener) takeListener = null;
    }

    public void addOnImageCropCompleteListener(OnImageCropCompleteListener listener) {
        if (!cropListeners.contains(listener)) cropListeners.add(listener);
    }

    public void removeOnImageCropCompleteListener(OnImageCropCompleteListener listener) {
        cropListeners.remove(listener);
    }

    void onImagePicked(String path) {
        selectedImages.add(new ImageItem(path));
    }

    void onPictureTaken(String path) {
        if (takeListener != null) takeListener.onPictureTakeComplete(path);
    }

    void onImageCropped(Bitmap bmp, float ratio) {
        for (OnImageCropCompleteListener l : new ArrayList<>(cropListeners)) {
            l.onImageCropComplete(bmp, ratio);
        }
    }
}
