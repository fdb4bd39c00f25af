/*
 * Wraps an Android Bitmap as a MIDP image. Each of the three factories decodes a resource stream,
 * decodes a byte range, or makes a blank bitmap, and all of them go through the private
 * constructor. Only createImage(width, height) gives a mutable image, and getGraphics refuses the
 * rest. The Graphics it returns draws straight into this image's bitmap, so every call gives a new
 * Graphics over the same pixels.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lannonia.droidbridge.app.MIDLetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * A MIDP image over an Android Bitmap, drawn 1:1 (no density scaling).
 */
public class Image {

	/**
	 * Package-visible so that Graphics can draw these pixels directly.
	 */
	final Bitmap mBitmap;
	private final boolean mMutable;

	private Image(Bitmap bitmap, boolean mutable) {
		// Without DENSITY_NONE the canvas would scale the bitmap by the screen density when
		// drawing it.
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		mBitmap = bitmap;
		mMutable = mutable;
	}

	/**
	 * Reads a PNG from the suite's resources ("/l.png").
	 */
	public static Image createImage(String name) throws IOException {
		// Names are always taken as absolute, so "l.png" and "/l.png" read the same resource.
		if (!name.startsWith("/")) {
			name = "/" + name;
		}
		InputStream in = MIDLetManager.getResourceAsStream(Image.class, name);
		if (in == null) {
			throw new IOException("No image resource " + name);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("Cannot decode the image " + name);
			}
			return new Image(bitmap, false);
		} finally {
			// The stream is closed whether decoding succeeds or throws.
			in.close();
		}
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (bitmap == null) {
			throw new IllegalArgumentException("Cannot decode the image data");
		}
		return new Image(bitmap, false);
	}

	/**
	 * @return a mutable image, white all over
	 */
	public static Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A newly created ARGB bitmap is transparent, so it is painted white before use.
		bitmap.eraseColor(Color.WHITE);
		return new Image(bitmap, true);
	}

	/**
	 * @return a new Graphics that draws into this mutable image
	 */
	public Graphics getGraphics() {
		// Only images from createImage(width, height) are mutable.
		if (!mMutable) {
			throw new IllegalStateException("Image is immutable");
		}
		return new Graphics(new android.graphics.Canvas(mBitmap), getWidth(), getHeight());
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}
}
