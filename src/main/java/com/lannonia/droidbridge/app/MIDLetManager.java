package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lannonia.droidbridge.crashreporter.CrashReporter;
import com.lannonia.droidbridge.launcher.MIDletLauncher;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.midlet.MIDlet;

/**
 * Runs one MIDlet suite for the launcher activity: creates the suite's MIDlet and calls its
 * lifecycle methods, one at a time, on the MIDlet's own thread (never the UI thread).
 */
public class MIDLetManager {

	/** The manifest meta-data naming the suite's MIDlet: "name, icon, class". */
	public static final String MIDLET_1 = "MIDlet-1";

	private static MIDLetManager sInstance;

	private final MIDletLauncher mLauncher;
	private final MIDletPreferences mPreferences;
	private final DisplayAccess mDisplayAccess = new DisplayAccess();
	private final ExecutorService mMIDletThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "MIDlet");
		t.setDaemon(true);
		return t;
	});
	private volatile MIDlet mMIDlet;
	private volatile boolean mDestroyed;

	MIDLetManager(MIDletLauncher launcher) {
		mLauncher = launcher;
		mPreferences = new MIDletPreferences(launcher);
		sInstance = this;
	}

	/**
	 * @return the manager of the running suite
	 */
	public static MIDLetManager getInstance() {
		return sInstance;
	}

	/**
	 * @return the launcher activity the suite runs in
	 */
	public Activity getActivity() {
		return mLauncher;
	}

	public MIDletPreferences getMIDletPreferences() {
		return mPreferences;
	}

	/**
	 * @return what the form UI fires item and OK commands through
	 */
	public DisplayAccess getDisplayAccess() {
		return mDisplayAccess;
	}

	/**
	 * Opens one of the suite's class-path resources, as c.getResourceAsStream does.
	 * 
	 * @return the stream, or null when there is no such resource
	 */
	public static InputStream getResourceAsStream(Class<?> c, String name) {
		return c.getResourceAsStream(name);
	}

	/**
	 * Loads the MIDlet class named by the manifest's MIDlet-1 entry, then creates and starts the
	 * MIDlet on the MIDlet thread.
	 */
	void startMIDletSuite() {
		final Class<?> midletClass;
		try {
			Bundle metaData = mLauncher.getPackageManager().getApplicationInfo(
					mLauncher.getPackageName(), PackageManager.GET_META_DATA).metaData;
			String className = metaData.getString(MIDLET_1).split(",")[2].trim();
			midletClass = Class.forName(className, false, MIDLetManager.class.getClassLoader());
		} catch (Throwable t) {
			mLauncher.showErrorAndExit("Problem starting MIDlet: cannot load the class the manifest's "
					+ MIDLET_1 + " names (Error: " + t + ")");
			return;
		}
		mMIDletThread.execute(() -> {
			try {
				mMIDlet = (MIDlet) midletClass.getDeclaredConstructor().newInstance();
			} catch (Throwable t) {
				CrashReporter.crashReport(t);
				mLauncher.showErrorAndExit("Problem starting MIDlet " + midletClass.getName() + " (Error: " + t + ")");
				return;
			}
			callStartApp();
		});
	}

	void startApp() {
		mMIDletThread.execute(this::callStartApp);
	}

	void pauseApp() {
		callLater("pauseApp");
	}

	/**
	 * Destroys the MIDlet (unless it already ended itself) and ends the MIDlet thread.
	 */
	void destroyApp() {
		callLater("destroyApp");
		mMIDletThread.shutdown();
	}

	/*
	 * Calls a lifecycle method on the MIDlet thread; what it throws is reported.
	 */
	private void callLater(String name) {
		mMIDletThread.execute(() -> {
			try {
				invoke(name);
			} catch (Throwable t) {
				CrashReporter.crashReport(t);
			}
		});
	}

	/**
	 * The MIDlet has ended itself: finishes the launcher activity.
	 */
	public void notifyDestroyed() {
		mDestroyed = true;
		mLauncher.runOnUiThread(mLauncher::finish);
	}

	private void callStartApp() {
		try {
			invoke("startApp");
		} catch (Throwable t) {
			CrashReporter.crashReport(t);
			mLauncher.showErrorAndExit("The MIDlet failed to start (Error: " + t + ")");
		}
	}

	/*
	 * Calls one of the MIDlet's protected lifecycle methods, unless the MIDlet is gone.
	 */
	private void invoke(String name) throws Throwable {
		if (mMIDlet == null || mDestroyed) {
			return;
		}
		boolean destroy = name.equals("destroyApp");
		Method m = destroy ? MIDlet.class.getDeclaredMethod(name, boolean.class)
				: MIDlet.class.getDeclaredMethod(name);
		m.setAccessible(true);
		try {
			if (destroy) {
				mDestroyed = true;
				m.invoke(mMIDlet, true);
			} else {
				m.invoke(mMIDlet);
			}
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
