/*
 * Methods an implementer provides to show a URL's image in an ImageView, optionally with a default
 * drawable resource or a size.
 */
package cn.com.melvono.hiayi.interfaces;

import android.widget.ImageView;

public interface ImageViewPresenter {

    void onPresentImage(ImageView imageView, String url);

    void onPresentImageWithDefault(ImageView imageView, String url, int resId);

    void onPresentImage(ImageView imageView, String url, int size);
}
