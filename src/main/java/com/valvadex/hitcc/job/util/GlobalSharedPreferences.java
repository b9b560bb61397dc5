package com.valvadex.hitcc.job.util;

import android.content.Context;

/**
 * The job screens' name for the same settings file as util.GlobalSharedPreferences.
 */
public class GlobalSharedPreferences extends com.valvadex.hitcc.util.GlobalSharedPreferences {

    public GlobalSharedPreferences(Context context, String name) {
        super(context, name);
    }
}
