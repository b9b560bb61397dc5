/*
 * Wraps one SharedPreferences file around a single held Editor: put and remove only stage changes,
 * and nothing is stored until editClose commits them.
 */
package com.valvadex.hitcc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file ("identity"): reads go straight to it, writes between editOpen() and editClose().
 */
public class GlobalSharedPreferences {

    private final SharedPreferences preferences;
    /**
     * editor is null except between editOpen and editClose, so a put, a remove or a second
     * editClose outside that window throws NullPointerException.
     */
    private SharedPreferences.Editor editor;

    public GlobalSharedPreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void editOpen() {
        editor = preferences.edit();
    }

    public void editClose() {
        // commit writes synchronously on the calling thread and returns only when the write is
        // done, so the values can be read right afterwards.
        editor.commit();
        editor = null;
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    /**
     * Reads go to preferences, not to the editor, so changes that are staged but not yet committed
     * are not visible here.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
