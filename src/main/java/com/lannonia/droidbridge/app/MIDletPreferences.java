package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.Context;

/**
 * The settings of the running suite, kept in the launcher's own preferences (the ones the
 * launcher's GET/SET_PREFERENCES actions exchange).
 */
public class MIDletPreferences {

	public static final String KEY_HTTP_CONTENT_LENGTH_HACK = "httpContentLengthHack";

	private final Activity mLauncher;

	public MIDletPreferences(Activity launcher) {
		mLauncher = launcher;
	}

	public boolean getHttpContentLengthHack() {
		return mLauncher.getPreferences(Context.MODE_PRIVATE)
				.getBoolean(KEY_HTTP_CONTENT_LENGTH_HACK, false);
	}
}
