/*
 * Builds a MIDP font from face, style and size flags as an anti-aliased Android Paint with a
 * matching typeface and pixel text size. The ascent and descent are read from the Paint once, at
 * construction. The default font is created once and shared, while getFont always builds a new
 * one.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font over an Android Paint. Sizes are in pixels: the canvas is shown 1:1.
 */
public final class Font {

	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;

	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;

	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static Font sDefaultFont;

	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// distance from the top to the baseline, and from the baseline to the bottom
	final int mAscent;
	final int mDescent;

	private Font(int face, int style, int size) {
		// Any face other than monospace or proportional, including unknown values, falls back to
		// the default typeface.
		Typeface base = face == FACE_MONOSPACE ? Typeface.MONOSPACE
				: face == FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		// Bold and italic together give BOLD | ITALIC, the bold italic style; underlining goes to
		// the Paint instead.
		int typefaceStyle = ((style & STYLE_BOLD) != 0 ? Typeface.BOLD : 0)
				| ((style & STYLE_ITALIC) != 0 ? Typeface.ITALIC : 0);
		mPaint.setTypeface(Typeface.create(base, typefaceStyle));
		mPaint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		// Small is 12 px and large is 18 px; medium and any unknown size value are 14 px.
		mPaint.setTextSize(size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 18 : 14);
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		// Android reports ascent as a negative offset above the baseline, so it is negated to a
		// positive distance.
		mAscent = -fm.ascent;
		mDescent = fm.descent;
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public static synchronized Font getDefaultFont() {
		if (sDefaultFont == null) {
			sDefaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		}
		return sDefaultFont;
	}

	public int getHeight() {
		// Leading between lines is not included in the height.
		return mAscent + mDescent;
	}

	public int stringWidth(String str) {
		// Fractional widths are rounded up, so 30.2 px becomes 31.
		return (int) Math.ceil(mPaint.measureText(str));
	}

	public int charsWidth(char[] ch, int offset, int length) {
		return (int) Math.ceil(mPaint.measureText(ch, offset, length));
	}
}
