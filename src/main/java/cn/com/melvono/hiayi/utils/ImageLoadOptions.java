package cn.com.melvono.hiayi.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoadOptions {

    /** Shows drawableRes while loading and for an empty or failed image; caches in memory and on disk. */
    public static DisplayImageOptions getOptions(int drawableRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
