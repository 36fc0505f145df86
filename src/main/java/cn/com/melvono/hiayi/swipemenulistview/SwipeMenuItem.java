/*
 * Holds the look of one swipe-menu button; Row reads the package-private fields directly when it
 * builds the button.
 */
package cn.com.melvono.hiayi.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    Drawable background;
    Drawable icon;
    String title;
    int titleColor;
    int titleSize;
    /**
     * Stays 0 unless set, which gives a button of no width that adds nothing to menuWidth.
     */
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setIcon(int resId) {
        // The drawable is loaded now, through the context given at construction.
        icon = context.getResources().getDrawable(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }
}
