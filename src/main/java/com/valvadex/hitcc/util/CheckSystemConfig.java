package com.valvadex.hitcc.util;

import android.content.Context;

public class CheckSystemConfig {

    /** sets the Accept-Language the requests send: "zh" on a Chinese system, else "en" */
    public static void checkIsChinese(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        GlobalVariables.SYSTEM_LANGUE = language.startsWith("zh") ? "zh" : "en";
    }
}
