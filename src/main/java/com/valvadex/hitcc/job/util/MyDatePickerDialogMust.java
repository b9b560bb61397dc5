package com.valvadex.hitcc.job.util;

import android.content.Context;
import android.content.DialogInterface;

import com.hitcc.tcchr.R;

/** A date picker with a third button that clears the chosen date through onClear. */
public class MyDatePickerDialogMust extends MyDatePickerDialog {
    public MyDatePickerDialogMust(Context context, int theme, OnDateSetListener listener, DialogInterface.OnClickListener onClear,
                                  int year, int month, int day) {
        super(context, theme, listener, year, month, day);
        setButton(BUTTON_NEUTRAL, context.getString(R.string.clear), onClear);
    }
}
