package javax.microedition.lcdui;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.android.AndroidCustomItemUI;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;

/**
 * An item that paints itself and takes its own traversal.
 */
public abstract class CustomItem extends Item {

	protected CustomItem(String label) {
		super(label);
		setItemUI(new AndroidCustomItemUI(MIDLetManager.getInstance(), this,
				new Accessor()));
	}

	protected abstract int getPrefContentWidth(int height);

	protected abstract int getPrefContentHeight(int width);

	protected abstract void paint(Graphics g, int w, int h);

	/**
	 * Called when the focus enters or moves inside the item.
	 * 
	 * @return true if the item keeps the focus
	 */
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight,
			int[] visRect_inout) {
		return false;
	}

	/**
	 * Asks for the item to be painted again.
	 */
	protected final void repaint() {
		contentsChanged();
	}

	private class Accessor implements ICustomItemAccessor {
		public boolean traverseItem(int dir, int viewportWidth,
				int viewportHeight, int[] visRect_inout) {
			return traverse(dir, viewportWidth, viewportHeight, visRect_inout);
		}

		public int getPrefContentWidthItem(int height) {
			return getPrefContentWidth(height);
		}

		public int getPrefContentHeightItem(int width) {
			return getPrefContentHeight(width);
		}

		public void paintItem(android.graphics.Canvas canvas, int w, int h) {
			int saved = canvas.save();
			paint(new Graphics(canvas, w, h), w, h);
			canvas.restoreToCount(saved);
		}
	}
}
