package com.lannonia.droidbridge.app.ui;

/**
 * The MIDlet's screen. Holds the lock that guards the UI state shared between the MIDlet's
 * threads and the Android UI thread.
 */
public class MIDletScreen {

	public static final Object LOCK = new Object();
}
