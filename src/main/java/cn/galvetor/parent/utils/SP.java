/*
 * Wraps the app's private preferences: getters read directly, put gathers string edits in one
 * pending editor, commit() writes them.
 */
package cn.galvetor.parent.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. put(...) only edits; commit() writes the edits.
 */
public class SP {

	private static final String NAME = "cn.galvetor.parent";
	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public SP(Context context, String name, int mode) {
		prefs = context.getSharedPreferences(name, mode);
	}

	public static SP getInstance(Context context) {
		// Each call makes a new SP; edits put on one are committed only by that one.
		return new SP(context, NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public SP put(String key, String value) {
		if (editor == null) {
			editor = prefs.edit();
		}
		editor.putString(key, value);
		return this;
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			// Cleared after writing so the next put starts a fresh editor; with nothing put,
			// commit() does nothing.
			editor = null;
		}
	}

	public void commit(String key, String value) {
		// Writes immediately through its own editor, apart from any pending put edits.
		prefs.edit().putString(key, value).commit();
	}

	public void commit(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void commit(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
}
