package com.valvadex.hitcc.job.util;

import android.content.Context;
import android.util.AttributeSet;

/** The list of voucher days inside the payment detail page; shows all its rows like MyListview. */
public class MultiListView extends MyListview {
    public MultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
