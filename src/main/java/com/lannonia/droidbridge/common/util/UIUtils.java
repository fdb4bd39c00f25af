package com.lannonia.droidbridge.common.util;

import android.os.Handler;
import android.os.Looper;

public class UIUtils {

	private static Handler sHandler;

	/**
	 * Runs the given code on the UI (main) thread.
	 */
	public static synchronized void post(Runnable r) {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		sHandler.post(r);
	}
}
