package com.valvadex.hitcc.job.util;

import android.app.TimePickerDialog;
import android.content.Context;

/** The app's time picker: a TimePickerDialog with the given theme. */
public class MyTimePickerDialog extends TimePickerDialog {
    public MyTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hour, int minute, boolean is24Hour) {
        super(context, theme, listener, hour, minute, is24Hour);
    }
}
