package com.valvadex.hitcc.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.valvadex.hitcc.job.model.FaceText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Written from its callers: the emoticon set. A code is "[" + letters + "]" and names the drawable
 * "emo_" + letters (res/drawable/emo_*.png); 63 codes fill the three 20-item pages of the chat panel.
 */
public class FaceTextUtils {

	public static List<FaceText> faceTexts = new ArrayList<FaceText>();
	/** face code -> drawable name */
	public static HashMap<String, String> map = new HashMap<String, String>();

	static {
		String[] colors = {"", "red"};
		String[] eyes = {"dot", "wide", "wink", "shut", "cross", "sad"};
		String[] mouths = {"smile", "grin", "flat", "frown", "open", "tongue"};
		for (String c : colors)
			for (String e : eyes)
				for (String m : mouths)
					if (faceTexts.size() < 63) {
						String code = c + e + m;
						faceTexts.add(new FaceText("[" + code + "]"));
						map.put("[" + code + "]", "emo_" + code);
					}
	}

	/** The text with every known face code shown as its picture, sized to the text line. */
	public static SpannableString toSpannableString(Context context, String text) {
		SpannableString span = new SpannableString(text);
		Matcher m = Pattern.compile("\\[[a-zA-Z]+\\]").matcher(text);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		while (m.find()) {
			String name = map.get(m.group());
			int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (id == 0) continue;
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, size, size);
			span.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
