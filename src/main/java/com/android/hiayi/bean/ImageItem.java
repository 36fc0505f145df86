package com.android.hiayi.bean;

/** A picked image on local storage. */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
