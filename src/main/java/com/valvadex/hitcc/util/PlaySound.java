package com.valvadex.hitcc.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.hitcc.tcchr.R;

/** Written from its callers: loads the shake screen's result sounds (match / no match) into a shared SoundPool. */
public class PlaySound {
	public static SoundPool soundPool;
	public static int matchId, noMatchId;

	public static void LoadSound(Context context) {
		if (soundPool != null) return;
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		matchId = soundPool.load(context, R.raw.shake_match, 1);
		noMatchId = soundPool.load(context, R.raw.shake_nomatch, 1);
	}
}
