// Stand-in for xUtils3's org.xutils.ImageManager: binds an image URL to an ImageView through Universal Image Loader.
package org.xutils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.image.ImageOptions;

public final class ImageManager {
    ImageManager() {
    }

    public void bind(ImageView view, String url, ImageOptions options) {
        ImageLoader loader = ImageLoader.getInstance();
        // Without an initialised Universal Image Loader, the view is left untouched, where xUtils3
        // loads the image itself.
        if (!loader.isInited()) {
            return;
        }
        DisplayImageOptions display = new DisplayImageOptions.Builder()
                .showImageOnLoading(options.getLoadingDrawableId())
                .showImageOnFail(options.getFailureDrawableId())
                .showImageForEmptyUri(options.getFailureDrawableId())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        loader.displayImage(url, view, display);
    }
}
