// Small working stand-in for xUtils 2, written from the app's calls.
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Pauses image loading (Universal Image Loader, which loads the app's images) while a list scrolls or flings. */
public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.assist.PauseOnScrollListener {
    public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
        super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
    }
}
