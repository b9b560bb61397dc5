package com.valvadex.hitcc.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/** Written from its callers: one BitmapUtils shared by the whole app. */
public class BitmapUtilsHelp {
	private static BitmapUtils bitmapUtils;

	public static synchronized BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
}
