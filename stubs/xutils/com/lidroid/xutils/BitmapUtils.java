// Small working stand-in for xUtils 2, written from the app's calls.
package com.lidroid.xutils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image settings, kept as Universal Image Loader display options (UIL loads the app's images; the app
 * never calls display() here).
 */
public class BitmapUtils {
    private final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();

    public BitmapUtils(Context context) {
    }

    public void configMemoryCacheEnabled(boolean enabled) {
        options.cacheInMemory(enabled);
    }

    public void configDefaultLoadingImage(int resId) {
        options.showImageOnLoading(resId);
    }

    public void configDefaultLoadFailedImage(int resId) {
        options.showImageOnFail(resId);
    }
}
