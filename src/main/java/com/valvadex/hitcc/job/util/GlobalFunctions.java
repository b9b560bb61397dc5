package com.valvadex.hitcc.job.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class GlobalFunctions {

    /** decodes a Base64 image string; null when it is not one */
    public Bitmap stringtoBitmap(String string) {
        try {
            byte[] b = Base64.decode(string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            return null;
        }
    }
}
