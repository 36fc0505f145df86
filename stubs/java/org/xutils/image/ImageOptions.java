// Stand-in for xUtils3's org.xutils.image.ImageOptions: placeholder drawables for ImageManager.bind.
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {
    private int loadingDrawableId;
    private int failureDrawableId;

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        /** Universal Image Loader keeps the view's own scale type. */
        public Builder setPlaceholderScaleType(ImageView.ScaleType scaleType) {
            return this;
        }

        /** Universal Image Loader already decodes to the view's size. */
        public Builder setSize(int width, int height) {
            return this;
        }

        public Builder setCrop(boolean crop) {
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
