/*
 * Wraps one private SharedPreferences file named by prefsName: getters return the stored value or
 * the default, and putters write through apply(). Each call looks the file up again through the
 * static appContext.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private final String prefsName = "com.peldavio.someday.fragment.utils";
	/**
	 * Static, so creating a new helper replaces the context used by every existing instance.
	 */
	static Context appContext;

	public PrefsHelper(Context context) {
		appContext = context;
	}

	public String getString(String key, String defaultValue) {
		String result = null;
		SharedPreferences pref = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		try {
			result = pref.getString(key, defaultValue);
		} catch (Exception e) {
			// A value stored under key with a different type throws ClassCastException, which this
			// catch turns into defaultValue.
			result = defaultValue;
		}
		return result;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		boolean result = false;
		SharedPreferences pref = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		try {
			result = pref.getBoolean(key, defaultValue);
		} catch (Exception e) {
			result = defaultValue;
		}
		return result;
	}

	public void putInt(String key, int value) {
		SharedPreferences pref = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following get sees the new value.
		editor.apply();
	}

	public void putString(String key, String value) {
		SharedPreferences pref = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences pref = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
}
