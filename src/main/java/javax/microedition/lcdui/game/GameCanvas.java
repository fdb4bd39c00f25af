package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas with an off-screen buffer of the canvas's size: getGraphics draws into it and
 * flushGraphics shows what was drawn.
 */
public abstract class GameCanvas extends Canvas {

	private final Image mBuffer;
	// what the last flushGraphics showed; paint draws it
	private final Image mFlushed;
	private final Graphics mFlushedGraphics;

	protected GameCanvas(boolean suppressKeyEvents) {
		mBuffer = Image.createImage(getWidth(), getHeight());
		mFlushed = Image.createImage(getWidth(), getHeight());
		mFlushedGraphics = mFlushed.getGraphics();
	}

	protected Graphics getGraphics() {
		return mBuffer.getGraphics();
	}

	public void flushGraphics() {
		synchronized (mFlushed) {
			mFlushedGraphics.drawImage(mBuffer, 0, 0, 0);
		}
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		synchronized (mFlushed) {
			g.drawImage(mFlushed, 0, 0, 0);
		}
	}
}
