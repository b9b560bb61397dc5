// Small working stand-in for the SwipeMenuListView library, written from the app's calls.
package com.baoyz.swipemenulistview;

import android.content.Context;

/** One button of a swipe menu: background resource, width in px, title text, size (sp) and colour. */
public class SwipeMenuItem {
    private final Context context;
    int background, width, titleSize = 14, titleColor;
    CharSequence title;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(int resId) {
        title = context.getText(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }
}
