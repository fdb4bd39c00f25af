package com.lannonia.droidbridge.launcher;

import android.content.Context;

/**
 * Gives the class loader that holds the bridge runtime. The runtime is built into the same
 * package as the launcher, so this is the application's own class loader.
 */
public class DBClassLoader {

	public static ClassLoader getInstance(Context context) {
		return context.getClassLoader();
	}
}
