package javax.microedition.lcdui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;

import javax.microedition.midlet.MIDlet;

/**
 * The running suite's display: shows one Displayable at a time on the launcher activity.
 */
public class Display {

	private static Display sDisplay;

	private final MIDLetManager mManager;
	private volatile Displayable mCurrent;
	// the displayable that got showNotify and no hideNotify since (UI thread only)
	private Displayable mVisible;
	private boolean mForeground = true;

	private Display(MIDLetManager manager) {
		mManager = manager;
	}

	public static Display getDisplay(MIDlet m) {
		return getInstance();
	}

	/**
	 * @return the display of the running suite
	 */
	public static synchronized Display getInstance() {
		MIDLetManager manager = MIDLetManager.getInstance();
		if (sDisplay == null || sDisplay.mManager != manager) {
			sDisplay = new Display(manager);
		}
		return sDisplay;
	}

	public Displayable getCurrent() {
		return mCurrent;
	}

	/**
	 * Puts the displayable's view on the launcher (on the UI thread); null changes nothing.
	 */
	public void setCurrent(final Displayable next) {
		if (next == null) {
			return;
		}
		mCurrent = next;
		UIUtils.post(new Runnable() {
			public void run() {
				show(next);
			}
		});
	}

	private void show(Displayable next) {
		if (next != mCurrent) {
			return;
		}
		Activity activity = mManager.getActivity();
		View view = next.getAndroidView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		activity.setContentView(view);
		if (mVisible != next) {
			if (mVisible != null) {
				mVisible.hidden();
				mVisible = null;
			}
			if (mForeground) {
				mVisible = next;
				next.shown();
			}
		}
		activity.invalidateOptionsMenu();
	}

	/**
	 * The launcher went to the background (false) or came back (true): hides or shows the current
	 * displayable. UI thread.
	 */
	public void setForeground(boolean foreground) {
		mForeground = foreground;
		if (!foreground && mVisible != null) {
			mVisible.hidden();
			mVisible = null;
		} else if (foreground && mVisible == null && mCurrent != null) {
			mVisible = mCurrent;
			mVisible.shown();
		}
	}

	/**
	 * Hands a MIDP key event to the current displayable, if it is a Canvas. UI thread.
	 * 
	 * @return whether a Canvas took it
	 */
	public boolean dispatchKey(int keyCode, boolean pressed) {
		Displayable current = mCurrent;
		if (!(current instanceof Canvas)) {
			return false;
		}
		((Canvas) current).key(keyCode, pressed);
		return true;
	}

	/**
	 * Refreshes the options menu if d is the current displayable.
	 */
	public void notifyCommandsChanged(Displayable d) {
		if (d != mCurrent || mManager == null) {
			return;
		}
		UIUtils.post(new Runnable() {
			public void run() {
				mManager.getActivity().invalidateOptionsMenu();
			}
		});
	}
}
