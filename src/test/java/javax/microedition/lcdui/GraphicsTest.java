/*
 * Checks the lcdui drawing code against real pixels, using Robolectric's native graphics mode so
 * that Image bitmaps hold actual rendering. inked reduces an image to the bounding box of its
 * non-white pixels. The tests compare such boxes, and single pixel colours, for anchored text and
 * images, Sprite transforms and PNG loading. They also check how key codes map to game actions and
 * how Android key codes map to MIDP codes.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.lannonia.droidbridge.MIDPTestRunner;
import com.lannonia.droidbridge.app.MIDletActivityDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MIDPTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

    /** Left, top, right, bottom of the pixels that are not white. */
    static int[] inked(Image img) {
        // The box starts inverted so that the first inked pixel sets all four edges. An all-white
        // image returns {MAX_VALUE, MAX_VALUE, -1, -1}.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Alpha is masked off so only the colour decides. A new mutable image is white,
                // which every test here relies on.
                if ((img.mBitmap.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    box = new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
                }
            }
        }
        return box;
    }

    static Image drawn(int anchor, boolean text) {
        Image img = Image.createImage(100, 60);
        Graphics g = img.getGraphics();
        // The translation moves the anchor point (40, 20) to (50, 25) on the bitmap, and the
        // expected boxes below are measured from there.
        g.translate(10, 5);
        if (text) {
            g.drawString("MWM", 40, 20, anchor);
        } else {
            Image square = Image.createImage(8, 6);
            // The default drawing colour is black, so the square inks all 8x6 pixels.
            square.getGraphics().fillRect(0, 0, 8, 6);
            g.drawImage(square, 40, 20, anchor);
        }
        return img;
    }

    @Test
    public void anchorsPlaceTextAndImagesAroundThePoint() {
        Font font = Font.getDefaultFont();
        int w = font.stringWidth("MWM");
        int[] left = inked(drawn(0, true));
        // Anchor 0 counts as TOP|LEFT. The ink starts near x 50, allowing for the glyph's side
        // bearing, and lies between y 25 and one font height below it.
        assertTrue(left[0] >= 50 && left[0] <= 52 && left[1] >= 25 && left[3] < 25 + font.getHeight());
        // RIGHT shifts the same ink left by the full string width, and HCENTER shifts it by half
        // the width, rounded down by integer division.
        assertEquals(left[0] - w, inked(drawn(Graphics.TOP | Graphics.RIGHT, true))[0]);
        assertEquals(left[0] - w / 2, inked(drawn(Graphics.TOP | Graphics.HCENTER, true))[0]);
        int[] baseline = inked(drawn(Graphics.BASELINE | Graphics.LEFT, true));
        // With BASELINE the glyphs sit above y 25, so their lowest pixel is at row 23, 24 or 25.
        assertTrue(baseline[3] <= 25 && baseline[3] >= 23);

        // Image boxes are exact. TOP|LEFT puts the 8x6 square at x 50..57 and y 25..30.
        // VCENTER|HCENTER subtracts 4 and 3, giving 46..53 and 22..27. BOTTOM|RIGHT subtracts the
        // full size, giving 42..49 and 19..24.
        assertArrayEquals(new int[] {50, 25, 57, 30}, inked(drawn(Graphics.TOP | Graphics.LEFT, false)));
        assertArrayEquals(new int[] {46, 22, 53, 27}, inked(drawn(Graphics.VCENTER | Graphics.HCENTER, false)));
        assertArrayEquals(new int[] {42, 19, 49, 24}, inked(drawn(Graphics.BOTTOM | Graphics.RIGHT, false)));
    }

    @Test
    public void aSpriteDrawsItsFrameTurnedAroundItsReferencePixel() {
        // two 3x2 frames side by side; frame 1 is red with a blue upper-left pixel
        Image strip = Image.createImage(6, 2);
        Graphics g = strip.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(3, 0, 3, 2);
        g.setColor(0x0000FF);
        g.fillRect(3, 0, 1, 1);
        // The frames are 3x2 over a 6x2 strip, so frame 1 is the right half, with blue in its
        // top-left pixel.
        Sprite sprite = new Sprite(strip, 3, 2);
        sprite.setFrame(1);
        int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_ROT90};
        // These are the expected blue pixel and ink box for each transform at position (4, 4).
        // With no transform the blue corner is at (4, 4), and mirrored it moves to (6, 4). A
        // quarter turn makes the frame 2x3, with box x 4..5 and y 4..6, and blue at (5, 4).
        int[][] blueAt = {{4, 4}, {6, 4}, {5, 4}};
        int[][] bounds = {{4, 4, 6, 5}, {4, 4, 6, 5}, {4, 4, 5, 6}};
        for (int i = 0; i < 3; i++) {
            sprite.setTransform(transforms[i]);
            sprite.setPosition(4, 4);
            Image screen = Image.createImage(10, 10);
            sprite.paint(screen.getGraphics());
            assertEquals(0x0000FF, screen.mBitmap.getPixel(blueAt[i][0], blueAt[i][1]) & 0xFFFFFF);
            assertArrayEquals(bounds[i], inked(screen));
        }
        // The sprite is still TRANS_ROT90 after the loop, so its width is the frame's height, 2.
        assertEquals(2, sprite.getWidth());
        // the blue pixel stays at (5, 4) when the quarter turn is undone
        sprite.setTransform(Sprite.TRANS_NONE);
        // Undoing the turn brings the width back to 3 and moves x from 4 to 5.
        assertEquals(5, sprite.getX());
        assertEquals(3, sprite.getWidth());
    }

    @Test
    public void imagesComeFromResourcesAndPngData() throws Exception {
        Image img = Image.createImage("/probe.png");
        assertEquals(3, img.getWidth());
        assertEquals(0x00FF00, img.mBitmap.getPixel(2, 1) & 0xFFFFFF);
        // A resource that does not exist must raise IOException.
        try {
            Image.createImage("/missing.png");
            fail("a missing image loaded");
        } catch (IOException expected) {
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        img.mBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG is copied 4 bytes into a larger array, so createImage must honour the offset and
        // length instead of reading from index 0.
        byte[] data = new byte[png.size() + 4];
        System.arraycopy(png.toByteArray(), 0, data, 4, png.size());
        // Height 2 is the probe image's height, so the round trip through PNG bytes must keep it.
        assertEquals(2, Image.createImage(data, 4, png.size()).getHeight());
    }

    @Test
    public void keyCodesAndGameActions() {
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        // Each pair is a key code and its expected game action. -1 to -5 and the digit keys 2, 8,
        // 4, 6 and 5 give UP, DOWN, LEFT, RIGHT and FIRE in that order. -6, KEY_NUM1 and the
        // arbitrary 1234 have no action and give 0.
        int[][] actions = {{-1, Canvas.UP}, {Canvas.KEY_NUM2, Canvas.UP}, {-2, Canvas.DOWN},
                {Canvas.KEY_NUM8, Canvas.DOWN}, {-3, Canvas.LEFT}, {Canvas.KEY_NUM4, Canvas.LEFT}, {-4, Canvas.RIGHT},
                {Canvas.KEY_NUM6, Canvas.RIGHT}, {-5, Canvas.FIRE}, {Canvas.KEY_NUM5, Canvas.FIRE},
                {-6, 0}, {Canvas.KEY_NUM1, 0}, {1234, 0}};
        for (int[] a : actions) {
            assertEquals("key " + a[0], a[1], canvas.getGameAction(a[0]));
        }
        // Android centre and enter become -5, menu becomes -6 and back becomes -7. Digit, star and
        // pound keys become their MIDP constants, and an unmapped key such as volume up gives 0.
        int[][] keys = {{KeyEvent.KEYCODE_DPAD_CENTER, -5}, {KeyEvent.KEYCODE_ENTER, -5}, {KeyEvent.KEYCODE_MENU, -6},
                {KeyEvent.KEYCODE_BACK, -7}, {KeyEvent.KEYCODE_0, Canvas.KEY_NUM0}, {KeyEvent.KEYCODE_STAR, Canvas.KEY_STAR},
                {KeyEvent.KEYCODE_POUND, Canvas.KEY_POUND}, {KeyEvent.KEYCODE_VOLUME_UP, 0}};
        for (int[] k : keys) {
            assertEquals("android key " + k[0], k[1], MIDletActivityDelegate.toMIDPKeyCode(k[0]));
        }
    }
}
