package com.lannonia.droidbridge.util;

/**
 * System properties that a MIDlet reads through System.getProperty.
 */
public class MIDletSystemProperties {

	public static void setProperty(String key, String value) {
		System.setProperty(key, value);
	}
}
