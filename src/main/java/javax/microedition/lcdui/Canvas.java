package javax.microedition.lcdui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import com.lannonia.droidbridge.app.MIDLetManager;

/**
 * A displayable the MIDlet paints itself. Shown 1:1 by an Android view: paint draws through a
 * Graphics over the view's canvas, touches become pointer events.
 */
public abstract class Canvas extends Displayable {

	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;

	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	private volatile View mView;

	protected Canvas() {
	}

	/**
	 * @return the game action of a key code (the D-pad keys and keypad 2, 4, 5, 6, 8); 0 for
	 *         other keys
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case -1:
		case KEY_NUM2:
			return UP;
		case -2:
		case KEY_NUM8:
			return DOWN;
		case -3:
		case KEY_NUM4:
			return LEFT;
		case -4:
		case KEY_NUM6:
			return RIGHT;
		case -5:
		case KEY_NUM5:
			return FIRE;
		default:
			return 0;
		}
	}

	/**
	 * @return the view's width; before the view is laid out, the display's
	 */
	public int getWidth() {
		View v = mView;
		return v != null && v.getWidth() > 0 ? v.getWidth()
				: Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * @return the view's height; before the view is laid out, the display's
	 */
	public int getHeight() {
		View v = mView;
		return v != null && v.getHeight() > 0 ? v.getHeight()
				: Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * The canvas always fills the launcher's content area, so there is nothing to change.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	public final void repaint() {
		View v = mView;
		if (v != null) {
			v.postInvalidate();
		}
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	@Override
	public View getAndroidView() {
		Activity activity = MIDLetManager.getInstance().getActivity();
		if (mView == null || mView.getContext() != activity) {
			mView = new CanvasView(activity);
		}
		return mView;
	}

	@Override
	void shown() {
		showNotify();
	}

	@Override
	void hidden() {
		hideNotify();
	}

	void key(int keyCode, boolean pressed) {
		if (pressed) {
			keyPressed(keyCode);
		} else {
			keyReleased(keyCode);
		}
	}

	private class CanvasView extends View {

		CanvasView(Activity activity) {
			super(activity);
		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {
			int saved = canvas.save();
			paint(new Graphics(canvas, getWidth(), getHeight()));
			canvas.restoreToCount(saved);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX(), y = (int) event.getY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_UP:
				pointerReleased(x, y);
				break;
			}
			return true;
		}
	}
}
