/*
 * Implements ImageViewPresenter through the xUtils image loader, binding URLs with default
 * options, with one resource shown while loading and on failure, or at a cropped square size.
 */
package cn.com.melvono.hiayi.utils;

import android.widget.ImageView;

import cn.com.melvono.hiayi.interfaces.ImageViewPresenter;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class XUtilsImagePresenter implements ImageViewPresenter {
    @Override
    public void onPresentImage(ImageView imageView, String url) {
        x.image().bind(imageView, url,
                new ImageOptions.Builder()
                        .build());
    }

    @Override
    public void onPresentImageWithDefault(ImageView imageView, String url, int resId) {
        x.image().bind(imageView, url,
                new ImageOptions.Builder()
                        .setLoadingDrawableId(resId)
                        .setFailureDrawableId(resId)
                        .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                        .build());
    }

    @Override
    public void onPresentImage(ImageView imageView, String url, int size) {
        x.image().bind(imageView, url,
                new ImageOptions.Builder()
                        .setSize(DensityUtil.dip2px(size), DensityUtil.dip2px(size))
                        .setCrop(true)
                        .build());
    }
}
