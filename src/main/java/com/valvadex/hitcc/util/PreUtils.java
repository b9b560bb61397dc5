package com.valvadex.hitcc.util;

import android.content.Context;

/** Written from its callers: reads saved settings; getToken is the login access token, "" when logged out. */
public class PreUtils {

	public static String getToken(Context context) {
		return context.getSharedPreferences("identity", Context.MODE_PRIVATE).getString("token", "");
	}
}
