package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.Intent;

import com.lannonia.droidbridge.device.android.AndroidDateTimePickerDialogProvider;
import com.lannonia.droidbridge.device.android.IDateTimePickerDialogProvider;
import com.lannonia.droidbridge.device.android.sensors.AndroidSensorManager;
import com.lannonia.droidbridge.launcher.MIDletLauncher;

/**
 * The bridge runtime's entry point: the launcher calls runMIDletSuite by reflection.
 */
public class DroidBridge {

	/** Style of the form item labels; 0 keeps the default. */
	public static int mFormLabelTextStyleId = 0;

	/** Style of the form's list view; 0 keeps the default. */
	public static int mFormListViewStyleId = 0;

	/** Makes the dialog of DATE_TIME DateFields. */
	public static IDateTimePickerDialogProvider sDateTimePickerDialogProvider;

	/**
	 * Runs the MIDlet suite in the launcher activity: sets up its manager and the services, hands the
	 * launcher the delegate for its forwarded calls, and starts the MIDlet off the UI thread.
	 */
	public static void runMIDletSuite(Activity activity, Intent intent) {
		MIDletLauncher launcher = (MIDletLauncher) activity;
		MIDLetManager manager = new MIDLetManager(launcher);
		com.lannonia.droidbridge.io.ConnectionFactory.init(manager);
		AndroidSensorManager.init();
		sDateTimePickerDialogProvider = new AndroidDateTimePickerDialogProvider();
		launcher.setActivityDelegate(new MIDletActivityDelegate(manager));
		manager.startMIDletSuite();
	}
}
