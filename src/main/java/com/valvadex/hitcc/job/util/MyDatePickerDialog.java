package com.valvadex.hitcc.job.util;

import android.app.DatePickerDialog;
import android.content.Context;

/** The app's date picker: a DatePickerDialog with the given theme (month is 0-based). */
public class MyDatePickerDialog extends DatePickerDialog {
    public MyDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int month, int day) {
        super(context, theme, listener, year, month, day);
    }
}
