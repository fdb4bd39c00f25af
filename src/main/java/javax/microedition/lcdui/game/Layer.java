package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn at a position: (x, y) is the upper-left corner of its bounds.
 */
public abstract class Layer {

	int mX, mY, mWidth, mHeight;

	Layer(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void setPosition(int x, int y) {
		mX = x;
		mY = y;
	}

	public final int getX() {
		return mX;
	}

	public final int getY() {
		return mY;
	}

	public final int getWidth() {
		return mWidth;
	}

	public final int getHeight() {
		return mHeight;
	}

	public abstract void paint(Graphics g);
}
