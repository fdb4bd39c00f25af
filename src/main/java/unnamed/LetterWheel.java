/*
 * Draws a horizontally scrolling A-to-Z letter wheel and reports the letter under its red
 * selection frame. initWheel must run first: it sizes showedLetter, which holds one alphabet index
 * per slot, and fixes the layout for a 240-pixel-wide screen. scroll moves the strip 3 pixels per
 * call and, on reaching 24 pixels, shifts every slot's letter by one and snaps back to 0.
 * requestStop lets the wheel halt at the next such snap, and reset lets it turn again.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LetterWheel
{
    private static char[] letterWheelData =
            {
                    'A', 'B', 'C', 'D',
                    'E', 'F', 'G', 'H',
                    'I', 'J', 'K', 'L',
                    'M', 'N', 'O', 'P',
                    'Q', 'R', 'S', 'T',
                    'U', 'V', 'W', 'X',
                    'Y', 'Z'
            };
    /**
     * Alphabet index 0 to 25 per slot; neighbouring slots always differ by one, modulo 26, because
     * scroll shifts all of them together.
     */
    private static int[] showedLetter;
    private static int slotCount;
    private static int baseY = 0;
    private static int scrollOffset = 0;
    private static int startx = 0;
    private static int width = 25;
    private static int height = 25;
    private static int leadOffset = 0;
    private static int cyTxt;
    private static int wheelWidth;
    private static boolean doStop = false;
    private static boolean stopped = false;

    private static StringBuffer letter = new StringBuffer();

    private static int halfFontHeight = 0;

    /**
     * With the defaults, slot i is drawn at x = (i - 1) * 25 + 20, so slot 5 at x 120 is the one
     * inside the red frame at x 108. Its letter is slot 6's minus one, wrapping A back to Z.
     */
    public static String currentLetter()
    {
        letter.setLength(0);
        int leadLetter;
        if (showedLetter[slotCount >> 1] - 1 < 0)
        {
            leadLetter = 25;
        }
        else
        {
            leadLetter = showedLetter[slotCount >> 1] - 1;
        }

        return letter.append(letterWheelData[leadLetter]).toString();
    }

    public static void requestStop()
    {
        doStop = true;
    }

    public static void setBaseY(int y)
    {
        baseY = y;
    }

    public static void initWheel(int w, Font font)
    {
        wheelWidth = 200;

        // 200 / 25 + 4 gives 12 slots; with leadOffset 20 they span x -5 to 270, wider than the
        // clipped window, so no gap shows while scrolling.
        slotCount = (200 / width) + 4;
        showedLetter = new int[slotCount];

        int halfSlots = 100 / width;

        font.stringWidth("W");
        leadOffset = 120 - halfSlots * width;

        // Subtraction binds before the shift, so this is (25 - fontHeight) / 2; a 15-pixel font
        // gives 5, which lifts the frame so the text sits roughly centred in it.
        cyTxt = height - font.getHeight() >> 1;

        halfFontHeight = font.getHeight() >> 1;

        for (int i = 0; i < slotCount; i++)
        {
            showedLetter[i] = i;
        }
        // (240 - 200) / 2 = 20 centres the 200-pixel wheel on the screen.
        startx = (240 - wheelWidth) >> 1;
    }

    public static void paintWheel(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x00000000);

        // Black triangles one font height tall mark the wheel's ends, the left one pointing left
        // from startx, the right one pointing right from startx + 200.
        g.fillTriangle(startx, baseY + halfFontHeight, startx + 25, baseY, startx + 25, baseY + (halfFontHeight << 1));
        g.fillTriangle(wheelWidth + startx, baseY + halfFontHeight, wheelWidth + startx - 25, baseY, startx + wheelWidth - 25, baseY + (halfFontHeight << 1));

        // Rechteck fuer Buchstabenwalze

        g.setClip(startx + (25 + 1), 0, wheelWidth - ((25 + 1) << 1), 320);
        // The clip set above leaves only x 46 to 194, between the triangles, so letters outside it
        // are hidden.
        g.setColor(0x00000000);

        for (int slot = 0; slot < slotCount; slot++)
        {
            g.drawString(letterWheelData[showedLetter[slot]] + "", (slot - 1) * width + scrollOffset + leadOffset, baseY, 0);
        }

        // Roter Auswahlrahmen im Buchstabenrad
        g.setColor(0x00ff0000);
        // Both rectangles centre on x 120; the outer one is one pixel larger on every side, giving
        // a two-pixel border.
        g.drawRect(startx + (wheelWidth >> 1) - ((width - 1) >> 1), baseY - cyTxt, width - 1, height - 1);
        g.drawRect(startx + (wheelWidth >> 1) - ((width + 1) >> 1), baseY - cyTxt - 1, width + 1, height + 1);

    }

    public static void scroll(boolean left, boolean right)
    {
        if (stopped)
        {
            return;
        }

        if (left)
        {
            scrollOffset = scrollOffset + 3;
        }

        if (right)
        {
            scrollOffset = scrollOffset - 3;
        }

        // 24 is reached after 8 calls of 3 pixels; the letters then shift and the strip snaps
        // back, so each letter appears to move about one 25-pixel slot.
        if (Math.abs(scrollOffset) >= width - 1)
        {
            // A negative offset (right key) raises every index, wrapping Z to A; a positive one
            // lowers it, wrapping A to Z.
            if (scrollOffset < 0)
            {
                for (int slot = 0; slot < slotCount; slot++)
                {
                    if (showedLetter[slot] + 1 > 25)
                    {
                        showedLetter[slot] = 0;
                    }
                    else
                    {
                        showedLetter[slot] = showedLetter[slot] + 1;
                    }
                }
            }

            if (scrollOffset > 0)
            {
                for (int slot = 0; slot < slotCount; slot++)
                {
                    if (showedLetter[slot] - 1 < 0)
                    {
                        showedLetter[slot] = 25;
                    }
                    else
                    {
                        showedLetter[slot] = showedLetter[slot] - 1;
                    }
                }
            }

            scrollOffset = 0;
            // Stopping only here means the wheel always halts with scrollOffset 0 and a letter
            // centred in the frame.
            if (doStop)
            {
                stopped = true;
            }
        }
    }

    public static void reset()
    {
        // Only the stop flags are cleared; the letters and offset stay where the wheel halted.
        doStop = false;
        stopped = false;
    }

}
