/*
 * Keeps a single ProgressDialog in a static field, so any request can show or close it without
 * holding a reference to it.
 */
package com.valvadex.hitcc.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog the requests show while they run.
 */
public class DialogUtil {

    private static ProgressDialog dialog;

    public static void showDialog(Context context, String msg) {
        // The previous dialog is closed first, so overlapping requests never stack dialogs; the
        // second replaces the first, and the first request's dismiss then closes the second's
        // dialog.
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Not cancelable, so the back key cannot close it; only dismissDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
