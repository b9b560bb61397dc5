/*
 * Keeps daily step counts in the SQLite table step, keyed by the pair (today, login_id), so each
 * login id has at most one row per day. getInstance hands out one shared helper, getQueryByWhere
 * reads a day's count, and saveOrUpdate writes it, replacing any row with the same key.
 */
package com.valvadex.hitcc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvadex.hitcc.model.StepData;

/** Written from its callers: the local store of daily step counts, one row per day and login id. */
public class DbUtils extends SQLiteOpenHelper {
	private static DbUtils instance;

	private DbUtils(Context context) {
		super(context, "steps.db", null, 1);
	}

	public static synchronized DbUtils getInstance(Context context) {
		// The application context is kept rather than the caller's, so the long-lived singleton
		// does not hold on to an Activity.
		if (instance == null) instance = new DbUtils(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key is what lets CONFLICT_REPLACE in saveOrUpdate overwrite a
		// day's row instead of adding a second one.
		db.execSQL("CREATE TABLE step (today TEXT, login_id TEXT, step TEXT, PRIMARY KEY (today, login_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The row of that day ("yyyy-MM-dd") and login id, or null. */
	public StepData getQueryByWhere(String today, String loginId) {
		// Bound arguments keep the date and the id out of the SQL text.
		Cursor c = getReadableDatabase().rawQuery("SELECT step FROM step WHERE today = ? AND login_id = ?", new String[]{today, loginId});
		try {
			if (!c.moveToFirst()) return null;
			StepData data = new StepData();
			data.setToday(today);
			data.setLogin_id(loginId);
			data.setStep(c.getString(0));
			return data;
		} finally {
			// Running in finally, the cursor is closed on every path, including the early null
			// return.
			c.close();
		}
	}

	public void saveOrUpdate(StepData data) {
		ContentValues values = new ContentValues();
		values.put("today", data.getToday());
		values.put("login_id", data.getLogin_id());
		values.put("step", data.getStep());
		// CONFLICT_REPLACE deletes the old row with the same key and inserts this one, so saving
		// step "120" after "119" for the same day and id leaves a single row holding "120".
		getWritableDatabase().insertWithOnConflict("step", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
