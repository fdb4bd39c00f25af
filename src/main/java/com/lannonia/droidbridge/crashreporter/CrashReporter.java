package com.lannonia.droidbridge.crashreporter;

import android.util.Log;

public class CrashReporter {

	private static final String TAG = "CrashReporter";

	/**
	 * Reports a throwable that ended one of the MIDlet's threads in the log.
	 */
	public static void crashReport(Throwable t) {
		Log.e(TAG, "MIDlet crash: " + t, t);
	}
}
