/*
 * Copies preferences between SharedPreferences and a Bundle in either direction. Each entry keeps
 * its type, and only boolean, int, long, float and String values are copied.
 */
package com.lannonia.droidbridge.launcher;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

/**
 * Copies preferences between a SharedPreferences store and a Bundle, keeping each entry's type.
 */
public class PreferencesUtil {

	public static Bundle sharedPreferencesToBundle(SharedPreferences prefs) {
		Bundle bundle = new Bundle();
		// getAll gives a snapshot of every entry; values of any other type, such as string sets,
		// are skipped.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				bundle.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				bundle.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				bundle.putFloat(key, (Float) value);
			} else if (value instanceof String) {
				bundle.putString(key, (String) value);
			}
		}
		return bundle;
	}

	public static void bundleToSharedPreferences(Bundle bundle, SharedPreferences prefs) {
		// Keys already in the store that the bundle lacks are kept, because the editor is never
		// cleared.
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// Bundle values outside the five handled types, such as doubles or arrays, are not
			// written.
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			}
		}
		// commit writes before it returns, so the values are stored once this method ends.
		editor.commit();
	}
}
