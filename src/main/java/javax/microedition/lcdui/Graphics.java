package javax.microedition.lcdui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import javax.microedition.lcdui.game.Sprite;

/**
 * MIDP drawing over an android.graphics.Canvas. Coordinates are pixels; the translation is kept
 * here and added to every coordinate, the clip lives in the canvas.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final android.graphics.Canvas mCanvas;
	// the canvas's save count before any clip of ours
	private final int mBaseSaveCount;
	private final Paint mPaint = new Paint();
	private final Paint mTextPaint = new Paint();
	private Font mFont;
	private int mTranslateX, mTranslateY;

	Graphics(android.graphics.Canvas canvas, int width, int height) {
		mCanvas = canvas;
		mBaseSaveCount = canvas.save();
		setColor(0);
		setFont(Font.getDefaultFont());
		setClip(0, 0, width, height);
	}

	public void translate(int x, int y) {
		mTranslateX += x;
		mTranslateY += y;
	}

	/**
	 * @param rgb the colour as 0xRRGGBB
	 */
	public void setColor(int rgb) {
		mPaint.setColor(0xFF000000 | rgb);
		mTextPaint.setColor(0xFF000000 | rgb);
	}

	public void setFont(Font font) {
		mFont = font != null ? font : Font.getDefaultFont();
		int color = mTextPaint.getColor();
		mTextPaint.set(mFont.mPaint);
		mTextPaint.setColor(color);
	}

	/**
	 * Replaces the clip with the given rectangle.
	 */
	public void setClip(int x, int y, int width, int height) {
		mCanvas.restoreToCount(mBaseSaveCount);
		mCanvas.save();
		clipRect(x, y, width, height);
	}

	/**
	 * Narrows the clip to its intersection with the given rectangle.
	 */
	public void clipRect(int x, int y, int width, int height) {
		x += mTranslateX;
		y += mTranslateY;
		mCanvas.clipRect(x, y, x + Math.max(width, 0), y + Math.max(height, 0));
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		x += mTranslateX;
		y += mTranslateY;
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas.drawRect(x, y, x + width, y + height, mPaint);
	}

	/**
	 * Outlines the rectangle: it covers width + 1 by height + 1 pixels.
	 */
	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		fillRect(x, y, width + 1, 1);
		fillRect(x, y + height, width + 1, 1);
		fillRect(x, y, 1, height + 1);
		fillRect(x + width, y, 1, height + 1);
	}

	/**
	 * Draws a one pixel line, both end points included.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
			return;
		}
		float dx = mTranslateX + 0.5f, dy = mTranslateY + 0.5f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(0);
		mCanvas.drawLine(x1 + dx, y1 + dy, x2 + dx, y2 + dy, mPaint);
		mCanvas.drawPoint(x2 + dx, y2 + dy, mPaint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1 + mTranslateX, y1 + mTranslateY);
		path.lineTo(x2 + mTranslateX, y2 + mTranslateY);
		path.lineTo(x3 + mTranslateX, y3 + mTranslateY);
		path.close();
		mPaint.setStyle(Paint.Style.FILL);
		mCanvas.drawPath(path, mPaint);
	}

	/**
	 * Draws text in the current font and colour; the anchor (0 = TOP | LEFT) combines LEFT,
	 * HCENTER or RIGHT with TOP, BASELINE or BOTTOM.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		x = anchorX(x + mTranslateX, mFont.stringWidth(str), anchor);
		y += mTranslateY;
		if ((anchor & BASELINE) == 0) {
			y = (anchor & BOTTOM) != 0 ? y - mFont.mDescent : y + mFont.mAscent;
		}
		mCanvas.drawText(str, x, y, mTextPaint);
	}

	/**
	 * Draws an image; the anchor (0 = TOP | LEFT) combines LEFT, HCENTER or RIGHT with TOP, VCENTER
	 * or BOTTOM.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		x = anchorX(x + mTranslateX, img.getWidth(), anchor);
		y = anchorY(y + mTranslateY, img.getHeight(), anchor);
		mCanvas.drawBitmap(img.mBitmap, x, y, null);
	}

	/**
	 * Draws a region of an image turned by one of the eight MIDP transforms (the values of the
	 * Sprite.TRANS_ constants); the anchor places the turned region.
	 */
	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
			int xDest, int yDest, int anchor) {
		boolean swap = transform >= Sprite.TRANS_MIRROR_ROT270;
		int w = swap ? height : width, h = swap ? width : height;
		int x = anchorX(xDest + mTranslateX, w, anchor);
		int y = anchorY(yDest + mTranslateY, h, anchor);
		// maps a point of the region (from its corner) into the turned box: x' = a*x + b*y + c,
		// y' = d*x + e*y + f
		float a = 0, b = 0, c = 0, d = 0, e = 0, f = 0;
		switch (transform) {
		case Sprite.TRANS_MIRROR_ROT180: // upside down
			a = 1; e = -1; f = height;
			break;
		case Sprite.TRANS_MIRROR: // left to right
			a = -1; c = width; e = 1;
			break;
		case Sprite.TRANS_ROT180:
			a = -1; c = width; e = -1; f = height;
			break;
		case Sprite.TRANS_MIRROR_ROT270: // rows become columns
			b = 1; d = 1;
			break;
		case Sprite.TRANS_ROT90: // a quarter turn clockwise
			b = -1; c = height; d = 1;
			break;
		case Sprite.TRANS_ROT270: // a quarter turn anticlockwise
			b = 1; d = -1; f = width;
			break;
		case Sprite.TRANS_MIRROR_ROT90:
			b = -1; c = height; d = -1; f = width;
			break;
		default: // TRANS_NONE
			a = 1; e = 1;
		}
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { a, b, c + x, d, e, f + y, 0, 0, 1 });
		matrix.preTranslate(-xSrc, -ySrc);
		mCanvas.save();
		mCanvas.clipRect(x, y, x + w, y + h);
		mCanvas.drawBitmap(src.mBitmap, matrix, null);
		mCanvas.restore();
	}

	private static int anchorX(int x, int width, int anchor) {
		return (anchor & HCENTER) != 0 ? x - width / 2 : (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		return (anchor & VCENTER) != 0 ? y - height / 2 : (anchor & BOTTOM) != 0 ? y - height : y;
	}
}
