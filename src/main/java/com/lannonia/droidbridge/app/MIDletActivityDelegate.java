package com.lannonia.droidbridge.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.lannonia.droidbridge.launcher.MIDletLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Receives the calls the launcher forwards and turns them into MIDP: keys, trackball moves, the
 * options menu and the launcher's lifecycle. Android never starts it; it is only created with new.
 */
public class MIDletActivityDelegate extends Activity {

	private final MIDLetManager mManager;
	private final List<Command> mMenuCommands = new ArrayList<Command>();
	private boolean mPaused;

	MIDletActivityDelegate(MIDLetManager manager) {
		mManager = manager;
	}

	/**
	 * @return the MIDP key code of an Android key code, 0 for keys MIDP does not know
	 */
	public static int toMIDPKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return -6;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return Canvas.KEY_STAR;
		case KeyEvent.KEYCODE_POUND:
			return Canvas.KEY_POUND;
		default:
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				return Canvas.KEY_NUM0 + keyCode - KeyEvent.KEYCODE_0;
			}
			return 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int code = toMIDPKeyCode(keyCode);
		return code != 0 && Display.getInstance().dispatchKey(code, true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int code = toMIDPKeyCode(keyCode);
		return code != 0 && Display.getInstance().dispatchKey(code, false);
	}

	/**
	 * A trackball move is a press and release of the direction key it leans to most.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (event.getAction() != MotionEvent.ACTION_MOVE || (x == 0 && y == 0)) {
			return false;
		}
		int code = Math.abs(x) > Math.abs(y) ? (x > 0 ? -4 : -3) : (y > 0 ? -2 : -1);
		Display display = Display.getInstance();
		return display.dispatchKey(code, true) & display.dispatchKey(code, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		mMenuCommands.clear();
		Displayable current = Display.getInstance().getCurrent();
		if (current != null) {
			mMenuCommands.addAll(current.getMenuCommands());
		}
		// Android orders take no negative value; the list itself is put in priority order.
		Collections.sort(mMenuCommands, (a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
		for (int i = 0; i < mMenuCommands.size(); i++) {
			menu.add(Menu.NONE, i, Menu.NONE, mMenuCommands.get(i).getLabel());
		}
		return !mMenuCommands.isEmpty();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		Displayable current = Display.getInstance().getCurrent();
		if (current == null || i < 0 || i >= mMenuCommands.size()) {
			return false;
		}
		current.menuCommandSelected(mMenuCommands.get(i));
		return true;
	}

	/**
	 * The launcher's lifecycle arrives here as intents.
	 */
	@Override
	public void setIntent(Intent intent) {
		super.setIntent(intent);
		String action = intent.getAction();
		if (MIDletLauncher.ACTION_ON_PAUSE.equals(action)) {
			if (!mPaused) {
				mPaused = true;
				Display.getInstance().setForeground(false);
				mManager.pauseApp();
			}
		} else if (MIDletLauncher.ACTION_ON_RESUME.equals(action)) {
			// the first resume follows onCreate, where the MIDlet was already started
			if (mPaused) {
				mPaused = false;
				Display.getInstance().setForeground(true);
				mManager.startApp();
			}
		} else if (MIDletLauncher.ACTION_ON_DESTROY.equals(action)) {
			mManager.destroyApp();
		}
		// ACTION_ON_ACTIVITY_RESULT: the MIDlet starts no activities, so there is nothing to hand on
	}

	/**
	 * The canvas view takes its new size itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
}
