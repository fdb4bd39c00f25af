package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into frames of equal size, numbered row by row, drawn one frame at a time and
 * turned by one of the eight MIDP transforms.
 */
public class Sprite extends Layer {

	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR_ROT90 = 7;

	private final Image mImage;
	private final int mFrameWidth, mFrameHeight, mColumns, mFrameCount;
	private int mFrame;
	private int mTransform;

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(frameWidth, frameHeight);
		if (frameWidth <= 0 || frameHeight <= 0 || image.getWidth() % frameWidth != 0
				|| image.getHeight() % frameHeight != 0) {
			throw new IllegalArgumentException("The image is not a whole number of frames");
		}
		mImage = image;
		mFrameWidth = frameWidth;
		mFrameHeight = frameHeight;
		mColumns = image.getWidth() / frameWidth;
		mFrameCount = mColumns * (image.getHeight() / frameHeight);
	}

	public void setFrame(int sequenceIndex) {
		if (sequenceIndex < 0 || sequenceIndex >= mFrameCount) {
			throw new IndexOutOfBoundsException("No frame " + sequenceIndex);
		}
		mFrame = sequenceIndex;
	}

	/**
	 * Turns the sprite. As in MIDP, its reference pixel (the frame's upper-left pixel) stays where
	 * it is on screen, so the sprite's position moves; the bounds swap for quarter turns.
	 */
	public void setTransform(int transform) {
		if (transform < TRANS_NONE || transform > TRANS_MIRROR_ROT90) {
			throw new IllegalArgumentException("No transform " + transform);
		}
		mX += referenceX(mTransform) - referenceX(transform);
		mY += referenceY(mTransform) - referenceY(transform);
		mTransform = transform;
		boolean swap = transform >= TRANS_MIRROR_ROT270;
		mWidth = swap ? mFrameHeight : mFrameWidth;
		mHeight = swap ? mFrameWidth : mFrameHeight;
	}

	/*
	 * Where the frame's upper-left pixel lands in the bounds of the turned frame.
	 */
	private int referenceX(int transform) {
		switch (transform) {
		case TRANS_MIRROR:
		case TRANS_ROT180:
			return mFrameWidth - 1;
		case TRANS_ROT90:
		case TRANS_MIRROR_ROT90:
			return mFrameHeight - 1;
		default:
			return 0;
		}
	}

	private int referenceY(int transform) {
		switch (transform) {
		case TRANS_MIRROR_ROT180:
		case TRANS_ROT180:
			return mFrameHeight - 1;
		case TRANS_ROT270:
		case TRANS_MIRROR_ROT90:
			return mFrameWidth - 1;
		default:
			return 0;
		}
	}

	@Override
	public void paint(Graphics g) {
		g.drawRegion(mImage, (mFrame % mColumns) * mFrameWidth, (mFrame / mColumns) * mFrameHeight,
				mFrameWidth, mFrameHeight, mTransform, mX, mY, Graphics.TOP | Graphics.LEFT);
	}
}
