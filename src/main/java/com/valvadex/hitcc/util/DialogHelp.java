/*
 * Builds simple alert dialogs that use the shared OK string resource.
 */
package com.valvadex.hitcc.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.hitcc.tcchr.R;

public class DialogHelp {

    /** a message with one OK button that calls onOk */
    public static AlertDialog.Builder getMessageDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
        // Only a builder is returned, so the caller must show it itself; with a null onOk the
        // button just closes the dialog.
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, onOk);
    }
}
