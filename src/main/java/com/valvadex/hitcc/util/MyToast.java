/*
 * Shows short or long Android toasts; the overload without a context uses the application object
 * from MyApplication.getInstance(), so it can be called where no activity is at hand.
 */
package com.valvadex.hitcc.util;

import android.content.Context;
import android.widget.Toast;

import com.valvadex.hitcc.MyApplication;

public class MyToast {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        showToast(MyApplication.getInstance(), msg);
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
