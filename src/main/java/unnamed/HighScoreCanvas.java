/*
 * Keeps six nine-row high-score tables and saves each one to its own record store. It also runs a
 * small state machine: one state shows a table, two take name entry from a letter wheel, soft keys
 * or touch, and the rest show status messages. The constructor fills in defaults, reads every
 * stored table and lays out the screen. keyPressed and pointerPressed move between states through
 * setState, which starts a thread running runLoop for the animated states and clears it for the
 * still ones. All table arrays are indexed [currentTab][row], so currentTab must name the right
 * tab before loadScores, saveScores, insertScore or submitScore run.
 */
package unnamed;

import com.lannonia.droidbridge.crashreporter.CrashReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class HighScoreCanvas extends GameCanvas implements Runnable
{
    /**
     * Row 0 to 4 of the touch keyboard that was last hit, counted down from the keyboard's top
     * edge in steps of keyWidth.
     */
    private int keyboardRow;
    private Graphics canvasGraphics;
    private Thread gameThread;
    private Font font;
    private Vector textLines;
    /**
     * Supplies the background, the labels by index, the row highlight and the soft-key drawing
     * that this canvas calls into.
     */
    private PageView screen;
    /**
     * Text of the first entry field; while it has focus, keyPressed keeps its length equal to
     * cursorPos, at most eight characters.
     */
    StringBuffer inputText;
    /**
     * Text of the second entry field, drawn and edited only in state 1.
     */
    StringBuffer secondaryText;
    private boolean cursorVisible;
    /**
     * Last letter taken from the wheel or the touch keyboard; only its first character is written
     * into a field.
     */
    private String pressedKey;
    private String gameId;
    /**
     * Field that receives letters: 0 is the first field and 1 the second.
     */
    private int inputMode;
    public int currentTab;
    /**
     * Insertion point shared by both fields; setInput resets it to the focused field's length, and
     * at 0 the right soft key leaves entry instead of deleting.
     */
    private int cursorPos;
    /**
     * Row 0 to 8 of the current tab, chosen by keys, taps or insertScore; name entry, upload and
     * sync all act on this row.
     */
    int selectedRow;
    private int rowHeight;
    private int charOffset;
    private int tabCount;
    private int confirmKeyCode;
    private int lineSpacing;
    public int titleY;
    public int focusColor;
    public int inputY;
    private int leftMargin;
    private int contentWidth;
    private int secondRowY;
    private int secondInputY;
    private int secondLeftMargin;
    private int secondContentWidth;
    /**
     * Screen state: 0 and 1 are name entry with one or two fields, 2 is the table, 3, 5 and 8 show
     * a message with a moving stripe band, and 4, 6 and 7 show a still message.
     */
    private int state;
    private int screenWidth;
    private int screenHeight;
    /**
     * Horizontal shift of the stripe band; runLoop counts it up and wraps it at two cells, so the
     * alternating pattern repeats without a visible jump.
     */
    private int blinkOffset;
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int highlightColor;
    /**
     * Side of one stripe cell, set once from the canvas width.
     */
    private int cellSize;
    private int boardX;
    private int boardY;
    private int boardWidth;
    private int boardHeight;
    private int keyWidth;
    private int keyboardSpan;
    private int keyboardLeft;
    private long lastKeyTime;
    /**
     * Server-side id per [tab][row]; it is -1 until a successful submitScore stores the number the
     * server sent back.
     */
    int[][] entryIds;
    /**
     * Rank drawn beside each row; -1 marks an unranked row, and paintTable draws "..." in place of
     * the row just before the first gap.
     */
    int[][] ranks;
    /**
     * Rows counted against the limit of three in insertScore; marked rows at the bottom of the
     * last three lose their rank.
     */
    private boolean[][] highlighted;
    /**
     * When true for the selected row, the confirm key starts a SyncTask instead of an upload.
     */
    boolean[][] editable;
    String[][] names;
    String[][] altNames;
    private int[][] scoreValues;
    /**
     * Name of the last saved or uploaded entry; it is stored after each table's rows, so the value
     * read for tab 0 wins at start-up.
     */
    String lastName;
    /**
     * Touch keyboard by index: 0 to 9 form the top row, 10 to 18 the second, 19 to 25 the third,
     * and 26 is the space bar.
     */
    private String[] keyboardLetters;
    /**
     * Touch key under the finger, kept for pointerReleased, or -99 when no key is pending.
     */
    private int pressedLetterIndex;
    /**
     * Held directions that runLoop passes to LetterWheel.scroll on each pass; a release clears
     * them through LetterWheel.requestStop.
     */
    private boolean rightHeld;
    private boolean leftHeld;
    String scoreUrl;
    /**
     * A reply starting with okPrefix carries the new entry id right after the prefix; a reply
     * starting with errorPrefix is a refusal.
     */
    String okPrefix;
    private String errorPrefix;
    /**
     * Record id per tab inside its store; -1 until loadScores finds a record or saveScores adds
     * one, and it decides between adding and overwriting.
     */
    private int[] recordIds;
    
    public HighScoreCanvas(final String gameId, final PageView screen, final Font font, final int unused1, final int unused2, final int unused3, final int boardX, final int boardY, final int boardWidth, final int boardHeight, final int screenWidth, final int screenHeight) {
        super(false);
        this.canvasGraphics = null;
        this.gameThread = null;
        this.font = null;
        this.textLines = null;
        this.screen = null;
        this.inputText = new StringBuffer();
        this.secondaryText = new StringBuffer();
        this.cursorVisible = false;
        this.pressedKey = null;
        this.gameId = null;
        this.inputMode = 0;
        this.currentTab = 0;
        this.cursorPos = 0;
        this.selectedRow = 0;
        this.rowHeight = 0;
        this.charOffset = 0;
        this.tabCount = 0;
        this.confirmKeyCode = 0;
        this.lineSpacing = 0;
        this.titleY = 0;
        this.focusColor = 0;
        this.inputY = 0;
        this.leftMargin = 0;
        this.contentWidth = 0;
        this.secondRowY = 0;
        this.secondInputY = 0;
        this.secondLeftMargin = 0;
        this.secondContentWidth = 0;
        this.state = 0;
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.blinkOffset = 0;
        this.boxX = 0;
        this.boxY = 0;
        this.boxWidth = 0;
        this.highlightColor = 16777215;
        this.cellSize = 0;
        this.boardX = 0;
        this.boardY = 0;
        this.boardWidth = 0;
        this.boardHeight = 0;
        this.keyWidth = 0;
        this.keyboardSpan = 0;
        this.keyboardLeft = 0;
        this.lastKeyTime = 0L;
        this.entryIds = null;
        this.ranks = null;
        this.highlighted = null;
        this.editable = null;
        this.names = null;
        this.altNames = null;
        this.scoreValues = null;
        this.lastName = "";
        this.keyboardLetters = new String[] { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M", " " };
        // -99 means no touch key is pending.
        this.pressedLetterIndex = -99;
        this.rightHeld = false;
        this.leftHeld = false;
        this.scoreUrl = "http://scores.example/scoreservice.php?a=";
        this.okPrefix = "ss:OK";
        this.errorPrefix = "ss:ER";
        this.recordIds = null;
        this.setFullScreenMode(true);
        this.gameId = gameId;
        this.screen = screen;
        this.font = font;
        // State 2 is set directly, without setState; showNotify later calls setState with it,
        // which leaves no loop thread running for the table.
        this.state = 2;
        this.tabCount = 6;
        this.boardX = boardX;
        this.boardY = boardY;
        this.boardWidth = boardWidth;
        this.boardHeight = boardHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // For a 240-pixel screen, keyWidth is (240-20)/10 = 22, keyboardSpan is 132 and
        // keyboardLeft is (240-220)>>1 = 10, which centres the ten keys of the top row.
        this.keyWidth = (screenWidth - 20) / 10;
        this.keyboardSpan = this.keyWidth * 6;
        this.keyboardLeft = screenWidth - this.keyWidth * 10 >> 1;
        // The confirm key in the table is the same code that keyPressed treats as the right soft
        // key.
        this.confirmKeyCode = -7;
        this.pressedKey = "";
        // Integer steps: a width of 240 gives 240/50 = 4, times 5 = 20; a width of 176 gives 3 * 5
        // = 15.
        this.cellSize = this.getWidth() / 50 * 5;
        this.recordIds = new int[6];
        this.entryIds = new int[6][9];
        this.ranks = new int[6][9];
        this.highlighted = new boolean[6][9];
        this.editable = new boolean[6][9];
        this.names = new String[6][9];
        this.altNames = new String[6][9];
        this.scoreValues = new int[6][9];
        for (int i = 0; i < 6; ++i) {
            this.recordIds[i] = -1;
            for (int j = 0; j < 9; ++j) {
                this.entryIds[i][j] = -1;
                this.ranks[i][j] = j + 1;
                this.names[i][j] = "PLAYER";
                this.altNames[i][j] = "";
                if (i != 1) {
                    // Defaults fall by rank: tab 1 runs from 450 down to 50 in steps of 50, and
                    // every other tab runs from 1300 down to 500 in steps of 100.
                    this.scoreValues[i][j] = (9 - j) * 100 + 400;
                }
                else {
                    this.scoreValues[i][j] = (9 - j) * 50;
                }
                this.highlighted[i][j] = false;
                this.editable[i][j] = true;
            }
        }
        // Tab 0, the game's own, is read last: each tab's record holds a lastName too.
        for (int k = 5; k >= 0; --k) {
            // loadScores reads and writes through currentTab, so it is set on each pass and reset
            // to 0 afterwards.
            this.currentTab = k;
            this.loadScores();
        }
        this.currentTab = 0;
        final int width = this.screenWidth;
        final int height = this.screenHeight;
        this.lineSpacing = font.getHeight() + 6;
        this.rowHeight = font.getHeight() + 6;
        this.leftMargin = 10;
        this.setTitleY(0);
        this.secondLeftMargin = 10;
        // Without spare height the second title sits six pixels below the first field; with font
        // height 16 this gives inputY 16, secondRowY 38 and secondInputY 54.
        this.setSecondRowY(this.inputY + 6 + font.getHeight());
        int secondInputY;
        // Checks whether the bottom of the second field fits above the last row: with height 320
        // and font height 16, 4*16+12 = 76 < 320-22, so gap = (298-76)/3 = 74.
        if ((secondInputY = this.secondInputY + 6 + font.getHeight()) < height - this.rowHeight) {
            // spread the free height evenly around both input rows
            final int gap = (height - this.rowHeight - secondInputY) / 3;
            this.setTitleY(gap);
            // With gap 74 the title moves to 74 and the first field to 90; the second title moves
            // to 148 + 38 = 186 and its field to 202.
            this.setSecondRowY((gap << 1) + this.secondRowY);
        }
        this.focusColor = 0;
        this.contentWidth = width - 20;
        this.secondContentWidth = width - 20;
        // The stripe band is one cell high, inset one cell plus two pixels; with cellSize 20 on
        // 240x320 it sits at x 22, y 278, with width 196.
        this.boxX = this.cellSize + 2;
        this.boxY = height - (this.cellSize << 1) - 2;
        this.boxWidth = width - (this.cellSize << 1) - 4;
        LetterWheel.initWheel(200, font);
    }
    
    // without the full flag only the first five characters of the reply are kept
    static String fetchText(final String url, final boolean fullReply) {
        final StringBuffer sb = new StringBuffer();
        InputStream inputStream = null;
        HttpConnection httpConnection = null;
        try {
            // Connector.open with an http URL yields an HttpConnection, so the cast holds for the
            // scores URL.
            httpConnection = (HttpConnection)Connector.open(url);
            if (httpConnection == null) {
                new Exception();
            }
            httpConnection.setRequestMethod("GET");
            inputStream = httpConnection.openInputStream();
            int read;
            // Reads one byte at a time to the end of the stream, even when only five characters
            // are kept; each byte becomes one char with no charset decoding.
            while ((read = inputStream.read()) != -1) {
                if (sb.length() < 5 || fullReply) {
                    sb.append((char)read);
                }
            }
            Thread.yield();
        }
        catch (Exception ex) {
            // Any failure, from opening to reading, returns null, and submitScore counts null as
            // an error.
            return null;
        }
        finally {
            // The stream and the connection are closed on every path, and errors while closing are
            // ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpConnection != null) {
                    httpConnection.close();
                }
            }
            catch (IOException ex2) {}
        }
        return sb.toString();
    }
    
    // hex digits of the low byte of each character, prefixed with "0x"
    static String toHexString(final char[] chars) {
        String hex = "0x";
        for (int i = 0; i < chars.length; ++i) {
            // Uses only the low eight bits of each char, so chars above 255 lose their high byte;
            // the chars 'A' and 'z' give "0x417A".
            int high = chars[i] >> 4 & 0xF;
            String withHigh;
            if (high < 10) {
                // Values 0 to 9 count up from '0' and 10 to 15 from 'A', so the hex is upper case.
                withHigh = new StringBuffer().append(hex).append((char)(high + 48)).toString();
            }
            else {
                withHigh = new StringBuffer().append(hex).append((char)(high - 10 + 65)).toString();
            }
            int low = chars[i] & 0xF;
            if (low < 10) {
                hex = new StringBuffer().append(withHigh).append((char)(low + 48)).toString();
            }
            else {
                hex = new StringBuffer().append(withHigh).append((char)(low - 10 + 65)).toString();
            }
        }
        return hex;
    }
    
    /**
     * Cuts text at each separator. Adjacent separators give empty parts, a trailing separator adds
     * no empty last part, and empty text gives an empty Vector: "a,,b," yields "a", "", "b".
     */
    public static Vector split(final String text, final char separator) {
        final Vector vector = new Vector<String>();
        final char[] charArray = text.toCharArray();
        int start = 0;
        String part = "";
        for (int i = 0; i < charArray.length; ++i) {
            if (charArray[i] == separator) {
                part = new String(charArray, start, i - start);
                start = i + 1;
                vector.addElement(part);
            }
        }
        if (start < charArray.length) {
            part = new String(charArray, start, charArray.length - start);
            vector.addElement(part);
        }
        return vector;
    }
    
    /**
     * Greedy word wrap: breakAt holds the last space at which the line still fits, and lineStart
     * holds the start of the line being built. Breaks happen only at spaces and newlines, so a
     * single word wider than maxWidth stays on one line.
     */
    private static Vector wrapText(final char[] chars, final Font font, final int maxWidth) {
        final Vector<String> vector = new Vector<String>();
        final int length = chars.length;
        int breakAt = 0;
        int lineStart = 0;
        for (int i = 0; i < length; ++i) {
            if (chars[i] == ' ' || chars[i] == '\n') {
                // If the text up to this space or newline fits, a newline ends the line here, and
                // a space only becomes the new break candidate.
                if (font.charsWidth(chars, lineStart, i - lineStart) < maxWidth) {
                    if (chars[i] == '\n') {
                        vector.addElement(new String(chars, lineStart, i - lineStart));
                        breakAt = i + 1;
                        lineStart = breakAt;
                    }
                    else {
                        breakAt = i;
                    }
                }
                else {
                    // The line overflows, so it is emitted up to the last break that fitted and
                    // the next line starts after that break; for a newline, i steps back so the
                    // newline is tested again against the new line.
                    vector.addElement(new String(chars, lineStart, breakAt - lineStart));
                    ++breakAt;
                    if (chars[i] == '\n') {
                        --i;
                    }
                    lineStart = breakAt;
                }
            }
        }
        // Tail example: for "aa bb cc", where "aa bb" fits but all eight chars do not, breakAt
        // ends at 5, so the lines are "aa bb" and "cc".
        if (lineStart < length) {
            if (font.charsWidth(chars, lineStart, chars.length - lineStart) < maxWidth) {
                vector.addElement(new String(chars, lineStart, length - lineStart));
                return vector;
            }
            vector.addElement(new String(chars, lineStart, breakAt - lineStart));
            vector.addElement(new String(chars, breakAt + 1, chars.length - breakAt - 1));
        }
        return vector;
    }
    
    private void paintTable(final Graphics graphics) {
        final int height = font.getHeight();
        final int selectedRow = this.selectedRow;
        final int rowStep = 6 + height;
        int scrollY;
        // Scrolls so the selected row's bottom meets the board's bottom: with rowStep 22,
        // boardHeight 150 and row 7, 8*22 = 176 > 150, so scrollY = -26.
        if ((selectedRow + 1) * rowStep > this.boardHeight) {
            scrollY = this.boardHeight - (this.selectedRow + 1) * rowStep + 0;
        }
        else {
            scrollY = 0;
        }
        graphics.translate(this.boardX, this.boardY + scrollY);
        graphics.setFont(this.font);
        // The translation already includes scrollY, so the clip starts at -scrollY to stay on the
        // board rectangle on screen.
        graphics.setClip(0, -scrollY, this.boardWidth, this.boardHeight);
        boolean gapShown = false;
        for (int i = 0; i < 9; ++i) {
            final int rowY = rowStep * i;
            // Only the first row followed by an unranked row or a rank jump shows "..." in place
            // of its own content; later rows draw normally.
            if (!gapShown && i < 8 && (this.ranks[this.currentTab][i + 1] == -1 || this.ranks[this.currentTab][i + 1] > this.ranks[this.currentTab][i] + 1)) {
                gapShown = true;
                graphics.drawString("...", 10, rowY + 3, Graphics.TOP | Graphics.LEFT);
            }
            else {
                this.screen.paintHighlight(graphics, rowY, i == this.selectedRow);
                if (this.ranks[this.currentTab][i] != -1) {
                    graphics.setColor(7951908);
                    graphics.drawString(String.valueOf(this.ranks[this.currentTab][i]), 7, rowY + 3, Graphics.TOP | Graphics.RIGHT);
                }
                // The score column's right edge is 230 minus twice the width of the top score, so
                // all scores line up with the widest one.
                final int stringWidth = this.font.stringWidth(String.valueOf(this.scoreValues[this.currentTab][0]));
                graphics.setColor(12228170);
                // Name and score are drawn twice: once in one colour, then again one pixel right
                // and down in another, giving a shadowed look.
                graphics.drawString(this.names[this.currentTab][i], 10, rowY + 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(String.valueOf(this.scoreValues[this.currentTab][i]), 230 - (stringWidth << 1), rowY + 3, Graphics.TOP | Graphics.RIGHT);
                graphics.setColor(7951908);
                graphics.drawString(this.names[this.currentTab][i], 10 + 1, rowY + 3 + 1, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(String.valueOf(this.scoreValues[this.currentTab][i]), 230 - (stringWidth << 1) + 1, rowY + 3 + 1, Graphics.TOP | Graphics.RIGHT);
            }
        }
        // Undoes the board translation and restores the full-screen clip before the soft-key row
        // is drawn.
        graphics.translate(-this.boardX, -this.boardY - scrollY);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.paintScreen(graphics, 2);
        if (this.state != 2) {
            this.paintOverlay(graphics, (this.cursorPos == 0) ? 0 : 1);
        }
        if (this.state == 2) {
            this.paintOverlay(graphics, 4);
        }
    }
    
    private void paintScreen(final Graphics graphics, final int row) {
        this.screen.paintRow(graphics, row);
    }
    
    // each character is xored with the one before it, the first with the length
    static char[] xorChars(final char[] chars) {
        // Changes the given array in place and returns it. Each char is xored with the original
        // previous char, not the encoded one: "ab" with length 2 gives 'a'^2 = 'c', then 'b'^'a' =
        // char 3.
        char previous = (char)chars.length;
        for (int i = 0; i < chars.length; ++i) {
            final char current = chars[i];
            chars[i] = (char)(previous ^ current);
            previous = current;
        }
        return chars;
    }
    
    private void paintTextLines(final Graphics graphics) {
        // Centres the block of lines vertically: three lines of height 16 on a 320-pixel screen
        // start at 160-24 = 136; anchor 17 is HCENTER|TOP at mid-screen.
        int height = (this.screenHeight >> 1) - (this.textLines.size() * this.font.getHeight() >> 1);
        graphics.setFont(this.font);
        for (int i = 0; i < this.textLines.size(); ++i) {
            graphics.drawString((String)this.textLines.elementAt(i), this.screenWidth >> 1, height, 17);
            height = this.font.getHeight() + height;
        }
    }
    
    private void paintOverlay(final Graphics graphics, final int softKeySet) {
        this.screen.paintOverlay(graphics, softKeySet);
    }
    
    /**
     * Returns the first row whose score is strictly lower, so a tie goes below the existing score.
     * Against 1300 down to 500, the score 950 gives row 4, and 400 gives -1.
     */
    private int findInsertIndex(final int scoreValue) {
        int row = 0;
        int index;
        while (true) {
            if (row >= 9) {
                index = -1;
                break;
            }
            if (scoreValue > this.scoreValues[this.currentTab][row]) {
                index = row;
                break;
            }
            ++row;
        }
        return index;
    }
    
    private void startScoreUpload() {
        new ValidateThread(this).start();
    }
    
    /**
     * Record layout per row: entry id, rank, name, second name, score, the marked flag and the
     * editable flag, followed by lastName once; this must match saveScores field for field.
     */
    private void loadScores() {
        RecordStore recordStore = null;
        try {
            try {
                // The store name is "HS" plus the tab number, opened without creating it, so a
                // missing store throws and the catch saves defaults.
                recordStore = RecordStore.openRecordStore(new StringBuffer().append("HS").append(this.currentTab).toString(), false);
                // Takes whichever record the enumeration returns first.
                this.recordIds[this.currentTab] = recordStore.enumerateRecords(null, null, false).nextRecordId();
                final byte[] record = recordStore.getRecord(this.recordIds[this.currentTab]);
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                // A read that fails partway leaves the earlier rows loaded and the later ones at
                // their previous values, and the catch then saves that mix.
                for (int n = 0; n < 9; ++n) {
                    this.entryIds[this.currentTab][n] = dataInputStream.readInt();
                    this.ranks[this.currentTab][n] = dataInputStream.readInt();
                    this.names[this.currentTab][n] = dataInputStream.readUTF();
                    this.altNames[this.currentTab][n] = dataInputStream.readUTF();
                    this.scoreValues[this.currentTab][n] = dataInputStream.readInt();
                    this.highlighted[this.currentTab][n] = dataInputStream.readBoolean();
                    this.editable[this.currentTab][n] = dataInputStream.readBoolean();
                }
                this.lastName = dataInputStream.readUTF();
                recordStore.closeRecordStore();
            }
            catch (Exception ex) {
                // missing or unreadable table: store the current values
                this.saveScores();
            }
        }
        finally {
            // Closes again after either path; any Throwable is ignored, including the one raised
            // when the store never opened and is still null.
            try {
                recordStore.closeRecordStore();
            }
            catch (Throwable t) {}
        }
    }
    
    /**
     * Runs only while gameThread is the calling thread; when setState or hideNotify replaces or
     * clears gameThread, this loop ends after its current pass.
     */
    public final void runLoop() {
        while (this.gameThread == Thread.currentThread()) {
            Thread.yield();
            this.render();
            switch (this.state) {
                case 0:
                case 1: {
                    // The entry cursor flips on each pass, about every 50 ms.
                    this.cursorVisible = !this.cursorVisible;
                    try {
                        Thread.sleep(50L);
                        LetterWheel.scroll(this.leftHeld, this.rightHeld);
                    }
                    catch (Exception ex) {}
                    continue;
                }
                case 3:
                case 5:
                case 8: {
                    // With cellSize 20, the offset runs from 0 to 39; one period of the
                    // filled-and-empty pattern is 40 pixels, so resetting to 0 looks seamless.
                    ++this.blinkOffset;
                    if (this.blinkOffset == this.cellSize << 1) {
                        this.blinkOffset = 0;
                    }
                    try {
                        Thread.sleep(100L);
                        continue;
                    }
                    catch (Exception ex2) {
                        continue;
                    }
                }
                // Other states render again with only a yield, no sleep.
                default: {
                }
            }
        }
    }
    
    /**
     * Counts marked rows in the current tab; insertScore and canInsert limit these to three.
     */
    int countHighlighted() {
        int count = 0;
        for (int i = 8; i >= 0; --i) {
            if (this.highlighted[this.currentTab][i]) {
                ++count;
            }
        }
        return count;
    }
    
    int submitScore(final int row) {
        // Sends "add,<name>,<second name>,<store key>,<score>" for the given row, xored and
        // hex-encoded, appended to scoreUrl, and keeps the whole reply.
        final String reply = fetchText(new StringBuffer().append(this.scoreUrl).append(toHexString(xorChars(new StringBuffer().append("add,").append(this.names[this.currentTab][row]).append(",").append(this.altNames[this.currentTab][row]).append(",").append(this.buildStoreKey()).append(",").append(String.valueOf(this.scoreValues[this.currentTab][row])).toString().toCharArray()))).toString(), true);
        int result;
        // Returns -1 for no reply or an error reply, 0 for an OK reply, and 1 for any other reply.
        if (reply == null || reply.startsWith(this.errorPrefix)) {
            result = -1;
        }
        else if (reply.startsWith(this.okPrefix)) {
            try {
                // The id after the OK prefix is written to the selected row; if it does not parse,
                // the row keeps its old id.
                this.entryIds[this.currentTab][this.selectedRow] = Integer.parseInt(reply.substring(this.okPrefix.length()));
            }
            catch (Exception ex) {}
            result = 0;
        }
        else {
            result = 1;
        }
        return result;
    }
    
    String buildStoreKey() {
        // Tab 0 uses gameId alone, and later tabs add their number plus one: tab 3 gives gameId
        // followed by "4".
        return new StringBuffer().append(this.gameId).append((this.currentTab > 0) ? String.valueOf(this.currentTab + 1) : "").toString();
    }
    
    /**
     * Draws the current state into the GameCanvas buffer, and flushGraphics at the end shows it.
     */
    public final void render() {
        this.canvasGraphics = this.getGraphics();
        final Graphics canvasGraphics = this.canvasGraphics;
        switch (this.state) {
            case 0:
            case 1: {
                this.screen.paint(canvasGraphics);
                canvasGraphics.setFont(this.font);
                final boolean nameFocused = this.inputMode == 0;
                canvasGraphics.setColor(this.focusColor);
                canvasGraphics.setColor(0);
                // Anchor 20 is TOP|LEFT; x centres the label within 240 pixels.
                canvasGraphics.drawString(this.screen.labelAt(0), 240 - this.font.stringWidth(this.screen.labelAt(0)) >> 1, this.titleY, 20);
                this.screen.paintRegion(canvasGraphics, this.leftMargin + 20, this.inputY, this.contentWidth - 40, this.lineSpacing);
                Game.drawText(this.inputText.toString(), this.leftMargin + 3 + 20, this.inputY + 3, canvasGraphics);
                // The blinking cursor is a vertical line just after the focused field's text.
                if (nameFocused && this.cursorVisible) {
                    final int cursorX = this.leftMargin + 20 + 3 + this.font.stringWidth(this.inputText.toString());
                    canvasGraphics.drawLine(cursorX, this.inputY + 3, cursorX, this.inputY + 3 + this.font.getHeight());
                }
                if (this.state == 1) {
                    canvasGraphics.setFont(this.font);
                    final boolean altNameFocused = this.inputMode == 1;
                    canvasGraphics.setColor(this.focusColor);
                    canvasGraphics.setColor(0);
                    canvasGraphics.drawString(this.screen.labelAt(1), 240 - this.font.stringWidth(this.screen.labelAt(1)) >> 1, this.secondRowY, 20);
                    this.screen.paintRegion(canvasGraphics, this.secondLeftMargin + 20, this.secondInputY, this.secondContentWidth - 40, this.lineSpacing);
                    Game.drawText(this.secondaryText.toString(), this.secondLeftMargin + 3 + 20, this.secondInputY + 3, canvasGraphics);
                    if (altNameFocused && this.cursorVisible) {
                        final int cursorX = this.secondLeftMargin + 20 + 3 + this.font.stringWidth(this.secondaryText.toString());
                        canvasGraphics.drawLine(cursorX + 1, this.secondInputY + 3, cursorX + 1, this.secondInputY + 3 + this.font.getHeight());
                    }
                }
                this.screen.labelAt(2);
                this.paintScreen(canvasGraphics, 0);
                // Soft-key set 6 is drawn only while the field has characters; when it is empty,
                // the row drawn just before stands alone.
                if (this.cursorPos != 0) {
                    this.paintOverlay(canvasGraphics, (this.cursorPos == 0) ? 0 : 6);
                }
                // The letter wheel sits two line spacings below the second field's text, even in
                // state 0 where that field is hidden.
                LetterWheel.setBaseY(this.secondInputY + 3 + (this.lineSpacing << 1) + 2);
                LetterWheel.paintWheel(canvasGraphics);
                break;
            }
            case 2: {
                this.screen.paint(canvasGraphics);
                // The tab title sprite's frame equals the tab number 0 to 5.
                switch (this.currentTab) {
                    case 0: {
                        Game.tabTitleSprite.setFrame(0);
                        break;
                    }
                    case 1: {
                        Game.tabTitleSprite.setFrame(1);
                        break;
                    }
                    case 2: {
                        Game.tabTitleSprite.setFrame(2);
                        break;
                    }
                    case 3: {
                        Game.tabTitleSprite.setFrame(3);
                        break;
                    }
                    case 4: {
                        Game.tabTitleSprite.setFrame(4);
                        break;
                    }
                    case 5: {
                        Game.tabTitleSprite.setFrame(5);
                        break;
                    }
                }
                // Arrows appear only on sides that have a neighbour tab, flanking the centred
                // title.
                if (this.currentTab > 0) {
                    Game.arrowSprite.setTransform(5);
                    Game.arrowSprite.setFrame(0);
                    Game.arrowSprite.setPosition(this.boardX + (this.boardWidth - Game.tabTitleWidth >> 1) - Game.arrowWidth, this.boardY - Game.tabTitleHeight + 5);
                    Game.arrowSprite.paint(canvasGraphics);
                }
                if (this.currentTab < 5) {
                    Game.arrowSprite.setTransform(4);
                    Game.arrowSprite.setPosition(this.boardX + (this.boardWidth - Game.tabTitleWidth >> 1) + Game.tabTitleWidth + 3, this.boardY - Game.tabTitleHeight + 5);
                    Game.arrowSprite.paint(canvasGraphics);
                }
                Game.tabTitleSprite.setPosition(this.boardX + (this.boardWidth - Game.tabTitleWidth >> 1), this.boardY - Game.tabTitleHeight);
                Game.tabTitleSprite.paint(canvasGraphics);
                this.paintTable(canvasGraphics);
                break;
            }
            case 3:
            case 5:
            case 8: {
                this.screen.paint(canvasGraphics);
                canvasGraphics.setColor(0);
                this.paintTextLines(canvasGraphics);
                // The stripe band is clipped to the box, and every other cell across the screen
                // width is filled, shifted by blinkOffset; 240/20 gives 13 cells, 7 of them
                // filled.
                canvasGraphics.setClip(this.boxX, this.boxY, this.boxWidth, this.cellSize);
                canvasGraphics.setColor(this.highlightColor);
                boolean fillRect = true;
                for (int i = 0; i <= this.screenWidth / this.cellSize; ++i) {
                    if (fillRect) {
                        canvasGraphics.fillRect(this.cellSize * i + this.blinkOffset, this.boxY, this.cellSize, this.cellSize);
                    }
                    fillRect = !fillRect;
                }
                break;
            }
            case 4:
            case 6:
            case 7: {
                this.screen.paint(canvasGraphics);
                canvasGraphics.setColor(0);
                this.paintTextLines(canvasGraphics);
                break;
            }
        }
        this.flushGraphics();
    }
    
    /**
     * The first field starts one font height below its title.
     */
    public final void setTitleY(final int titleY) {
        this.titleY = titleY;
        this.inputY = this.titleY + this.font.getHeight();
    }
    
    /**
     * Adds a score to the current tab. While few rows are marked, the lowest unmarked row is
     * dropped first, so the score always gets a place. Otherwise it enters only if it beats a row,
     * and row 8 falls off.
     */
    void insertScore(final int entryId, final String name, final String altName, final int scoreValue, final boolean isHighlighted, final boolean isEditable) {
        int i = this.findInsertIndex(scoreValue);
        final int countHighlighted = this.countHighlighted();
        // A marked score may free a slot only while fewer than three rows are marked, an unmarked
        // one while three or fewer are; then at least six rows are unmarked, so the search below
        // stops.
        if ((isHighlighted && countHighlighted < 3) || (!isHighlighted && countHighlighted <= 3)) {
            int j;
            // Finds the lowest unmarked row, stepping over marked rows at the bottom.
            for (j = 8; this.highlighted[this.currentTab][j]; --j) {}
            // Moves the rows below it up by one, overwriting it; the moved rows lose their rank
            // until it is recomputed.
            while (j < 8) {
                this.entryIds[this.currentTab][j] = this.entryIds[this.currentTab][j + 1];
                this.ranks[this.currentTab][j] = -1;
                this.names[this.currentTab][j] = this.names[this.currentTab][j + 1];
                this.altNames[this.currentTab][j] = this.altNames[this.currentTab][j + 1];
                this.scoreValues[this.currentTab][j] = this.scoreValues[this.currentTab][j + 1];
                this.highlighted[this.currentTab][j] = this.highlighted[this.currentTab][j + 1];
                this.editable[this.currentTab][j] = this.editable[this.currentTab][j + 1];
                ++j;
            }
            // Frees row 8 with score 0, so any positive score now finds a row.
            this.scoreValues[this.currentTab][8] = 0;
            i = this.findInsertIndex(scoreValue);
        }
        if (i != -1) {
            // Moves rows i to 7 down by one; the old row 8 is lost.
            for (int k = 7; k >= i; --k) {
                this.entryIds[this.currentTab][k + 1] = this.entryIds[this.currentTab][k];
                this.ranks[this.currentTab][k + 1] = this.ranks[this.currentTab][k];
                this.names[this.currentTab][k + 1] = this.names[this.currentTab][k];
                this.altNames[this.currentTab][k + 1] = this.altNames[this.currentTab][k];
                this.scoreValues[this.currentTab][k + 1] = this.scoreValues[this.currentTab][k];
                this.highlighted[this.currentTab][k + 1] = this.highlighted[this.currentTab][k];
                this.editable[this.currentTab][k + 1] = this.editable[this.currentTab][k];
            }
            this.entryIds[this.currentTab][i] = entryId;
            this.ranks[this.currentTab][i] = i + 1;
            this.names[this.currentTab][i] = name;
            this.altNames[this.currentTab][i] = altName;
            this.scoreValues[this.currentTab][i] = scoreValue;
            this.highlighted[this.currentTab][i] = isHighlighted;
            this.editable[this.currentTab][i] = isEditable;
            this.selectedRow = i;
            boolean otherBelow = false;
            // Recomputes ranks from the bottom: a marked row in rows 6 to 8 with no unmarked row
            // below it gets -1. Example: marked 100 inserted into 1300 to 500 lands in row 8,
            // ranked -1, while row 7 keeps rank 8.
            for (int l = 8; l >= 0; --l) {
                if (l < 6 || otherBelow || !this.highlighted[this.currentTab][l]) {
                    this.ranks[this.currentTab][l] = l + 1;
                }
                else {
                    this.ranks[this.currentTab][l] = -1;
                }
                if (!this.highlighted[this.currentTab][l]) {
                    otherBelow = true;
                }
            }
        }
    }
    
    /**
     * Replaces both fields and puts the cursor at the end of the newly focused field.
     */
    void setInput(final String name, final String altName, final int inputMode) {
        this.inputText = new StringBuffer(name);
        this.secondaryText = new StringBuffer(altName);
        this.inputMode = inputMode;
        this.charOffset = 0;
        if (this.inputMode == 0) {
            this.cursorPos = this.inputText.length();
        }
        else {
            this.cursorPos = this.secondaryText.length();
        }
    }
    
    public final boolean canInsert(final int scoreValue) {
        // True only for a positive score that beats row 8 or arrives while fewer than three rows
        // are marked; with row 8 at 500 and three marked rows, 450 is refused.
        return (this.scoreValues[this.currentTab][8] < scoreValue || this.countHighlighted() < 3) && scoreValue > 0;
    }
    
    /**
     * Returns the first row with this id, or -1 if none has it; default rows hold id -1, so asking
     * for -1 finds the first row never uploaded.
     */
    int indexOfEntry(final int entryId) {
        int row = 0;
        int index;
        while (true) {
            if (row >= 9) {
                index = -1;
                break;
            }
            if (this.entryIds[this.currentTab][row] == entryId) {
                index = row;
                break;
            }
            ++row;
        }
        return index;
    }
    
    /**
     * Writes the current tab in the layout that loadScores reads, creating the store if needed.
     */
    public final void saveScores() {
        int i = 0;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(new StringBuffer().append("HS").append(this.currentTab).toString(), true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            while (i < 9) {
                dataOutputStream.writeInt(this.entryIds[this.currentTab][i]);
                dataOutputStream.writeInt(this.ranks[this.currentTab][i]);
                dataOutputStream.writeUTF(this.names[this.currentTab][i]);
                dataOutputStream.writeUTF(this.altNames[this.currentTab][i]);
                dataOutputStream.writeInt(this.scoreValues[this.currentTab][i]);
                dataOutputStream.writeBoolean(this.highlighted[this.currentTab][i]);
                dataOutputStream.writeBoolean(this.editable[this.currentTab][i]);
                ++i;
            }
            dataOutputStream.writeUTF(this.lastName);
            // The first save adds a record and remembers its id; later saves overwrite that
            // record.
            if (this.recordIds[this.currentTab] == -1) {
                this.recordIds[this.currentTab] = recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            else {
                recordStore.setRecord(this.recordIds[this.currentTab], byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
        finally {
            try {
                recordStore.closeRecordStore();
            }
            catch (Throwable t3) {}
        }
    }
    
    public final void setSecondRowY(final int secondRowY) {
        this.secondRowY = secondRowY;
        this.secondInputY = this.secondRowY + this.font.getHeight();
    }
    
    void setState(final int state) {
        this.state = state;
        switch (this.state) {
            // States 0, 1, 3, 5 and 8 start a fresh loop thread; assigning it to gameThread ends
            // any older loop, because that loop no longer matches.
            case 0:
            case 1: {
                (this.gameThread = new Thread(this)).start();
                return;
            }
            case 3: {
                // Message states wrap a label picked by state (3 uses 6, 4 uses 5, 5 uses 9, 6
                // uses 7, 7 uses 8) to the screen width minus 20.
                this.textLines = wrapText(this.screen.labelAt(6).toCharArray(), this.font, this.screenWidth - 20);
                (this.gameThread = new Thread(this)).start();
                return;
            }
            case 4: {
                this.textLines = wrapText(this.screen.labelAt(5).toCharArray(), this.font, this.screenWidth - 20);
                break;
            }
            case 5: {
                this.textLines = wrapText(this.screen.labelAt(9).toCharArray(), this.font, this.screenWidth - 20);
                (this.gameThread = new Thread(this)).start();
                return;
            }
            case 6: {
                this.textLines = wrapText(this.screen.labelAt(7).toCharArray(), this.font, this.screenWidth - 20);
                break;
            }
            case 7: {
                this.textLines = wrapText(this.screen.labelAt(8).toCharArray(), this.font, this.screenWidth - 20);
                break;
            }
            case 8: {
                this.textLines = new Vector();
                this.textLines.addElement(this.screen.labelAt(12));
                (this.gameThread = new Thread(this)).start();
                return;
            }
            default: {
                break;
            }
        }
        // States 2, 4, 6, 7 and unknown states stop the loop; these screens redraw only through
        // explicit render calls.
        this.gameThread = null;
    }
    
    @Override
    protected final void hideNotify() {
        // Hiding stops the loop in every state except 3, which keeps running while hidden.
        if (this.state != 3) {
            this.gameThread = null;
        }
    }
    
    @Override
    protected final void keyPressed(final int keyCode) {
        // Soft keys are matched by absolute value, so either sign of the code counts.
        final int abs = Math.abs(keyCode);
        final boolean isLeftSoft = abs == Math.abs(-6);
        int isRightSoft = 0;
        if (abs == Math.abs(-7)) {
            isRightSoft = 1;
        }
        // 9999 matches no game action, so soft keys never also act as directions.
        int gameAction = 9999;
        if (!isLeftSoft && isRightSoft == 0) {
            gameAction = this.getGameAction(keyCode);
        }
        
        int isLeft;
        // Each direction also answers to its number key: 4 for left, 6 for right, 8 for down and 2
        // for up.
        if (gameAction != Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            isLeft = 0;
        }
        else {
            isLeft = 1;
        }
        int isRight;
        if (gameAction != Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            isRight = 0;
        }
        else {
            isRight = 1;
        }
        int isDown;
        if (gameAction != Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            isDown = 0;
        }
        else {
            isDown = 1;
        }
        int isUp;
        if (gameAction != Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            isUp = 0;
        }
        else {
            isUp = 1;
        }
        
        switch (this.state) {
            case 0:
            case 1: {
                this.rightHeld = false;
                this.leftHeld = false;
                if (isLeft != 0) {
                    this.leftHeld = true;
                }
                if (isRight != 0) {
                    this.rightHeld = true;
                }
                // Fire or 5 takes the wheel's letter, but only when no direction was pressed in
                // the same event.
                if (!this.leftHeld && !this.rightHeld && (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)) {
                    this.pressedKey = LetterWheel.currentLetter();
                    this.charOffset = 0;
                    final int inputMode = this.inputMode;
                    boolean advanced = false;
                    // Fields hold at most eight characters; at the limit, the new letter replaces
                    // the eighth instead of being appended.
                    if (this.cursorPos < 8) {
                        ++this.cursorPos;
                        this.charOffset = 0;
                        advanced = true;
                    }
                    switch (inputMode) {
                        case 0: {
                            if (advanced) {
                                this.inputText.append(this.pressedKey.charAt(0));
                                break;
                            }
                            this.inputText.setCharAt(this.cursorPos - 1, this.pressedKey.charAt(0));
                            break;
                        }
                        case 1: {
                            if (advanced) {
                                this.secondaryText.append(this.pressedKey.charAt(0));
                                break;
                            }
                            this.secondaryText.setCharAt(this.cursorPos - 1, this.pressedKey.charAt(0));
                            break;
                        }
                    }
                }
                // The keys below act only if 500 ms have passed since the last handled key; fire,
                // left and right always run above, and each handled key restarts the timer.
                if (this.lastKeyTime + 500L < System.currentTimeMillis()) {
                    // Right soft on an empty field leaves entry for the table.
                    if (this.cursorPos == 0 && isRightSoft != 0) {
                        this.setState(2);
                        this.render();
                        break;
                    }
                    // Right soft with text acts as backspace and returns at once, skipping the
                    // render and the timer update; the running loop redraws.
                    if (this.cursorPos > 0 && isRightSoft != 0) {
                        switch (this.inputMode) {
                            case 0: {
                                if (this.cursorPos > 0) {
                                    this.inputText.deleteCharAt(--this.cursorPos);
                                    break;
                                }
                                return;
                            }
                            case 1: {
                                if (this.cursorPos > 0) {
                                    this.secondaryText.deleteCharAt(--this.cursorPos);
                                    break;
                                }
                                return;
                            }
                        }
                        return;
                    }
                    // Down and up move focus between the two fields, but only in state 1.
                    if (isDown != 0) {
                        if (this.state == 1 && this.inputMode == 0) {
                            this.setInput(this.inputText.toString(), this.secondaryText.toString(), 1);
                            break;
                        }
                    }
                    else if (isUp != 0) {
                        if (this.state == 1 && this.inputMode == 1) {
                            this.setInput(this.inputText.toString(), this.secondaryText.toString(), 0);
                            break;
                        }
                    }
                    else if (isLeftSoft) {
                        // Left soft in state 0 stores the typed name in the selected row, saves
                        // the tab and returns to the table.
                        if (this.state != 1) {
                            this.state = -1;
                            this.names[this.currentTab][this.selectedRow] = this.inputText.toString();
                            this.lastName = this.names[this.currentTab][this.selectedRow];
                            this.saveScores();
                            this.setState(2);
                            this.render();
                            break;
                        }
                        // In state 1, left soft records the row's stored name as lastName and
                        // starts the upload.
                        this.lastName = this.names[this.currentTab][this.selectedRow];
                        this.startScoreUpload();
                    }
                }
                this.render();
                this.lastKeyTime = System.currentTimeMillis();
                LetterWheel.reset();
                break;
            }
            case 2: {
                // Confirm key: sync an editable row or the last ranked row, otherwise upload it,
                // asking for a second name first if none is known.
                if (keyCode == this.confirmKeyCode) {
                    // True when the selected row is ranked and the next row is not, which makes it
                    // the last ranked row.
                    final boolean lastRanked = this.selectedRow < 8 && this.ranks[this.currentTab][this.selectedRow] != -1 && this.ranks[this.currentTab][this.selectedRow + 1] == -1;
                    if (this.editable[this.currentTab][this.selectedRow] || lastRanked) {
                        this.setState(8);
                        new SyncTask(this).start();
                        break;
                    }
                    if (this.altNames[this.currentTab][this.selectedRow].equals("")) {
                        // take the second name from other own entries under the same name, if they agree
                        final String name = this.names[this.currentTab][this.selectedRow];
                        String altName = null;
                        for (int i = 0; i < 9; ++i) {
                            if (this.highlighted[this.currentTab][i] && this.names[this.currentTab][i].equals(name) && !this.altNames[this.currentTab][i].equals("")) {
                                if (altName != null && !altName.equals(this.altNames[this.currentTab][i])) {
                                    altName = null;
                                    break;
                                }
                                altName = this.altNames[this.currentTab][i];
                            }
                        }
                        // No single agreeing second name was found, so state 4 asks for one.
                        if (altName == null || altName.equals("")) {
                            this.setState(4);
                            this.render();
                            return;
                        }
                        this.altNames[this.currentTab][this.selectedRow] = altName;
                    }
                    // The uploaded name and second name come from these buffers.
                    this.inputText = new StringBuffer(this.names[this.currentTab][this.selectedRow]);
                    this.secondaryText = new StringBuffer(this.altNames[this.currentTab][this.selectedRow]);
                    this.startScoreUpload();
                    break;
                }
                // Left soft in the table hands control back to the screen through its reset.
                if (isLeftSoft) {
                    this.screen.reset();
                    break;
                }
                // Up and down keep the selection within rows 0 to 8, and left and right keep the
                // tab within 0 to tabCount-1.
                if (isDown != 0) {
                    if (this.selectedRow < 8) {
                        ++this.selectedRow;
                        this.render();
                        break;
                    }
                    break;
                }
                else if (isUp != 0) {
                    if (this.selectedRow > 0) {
                        --this.selectedRow;
                        this.render();
                        break;
                    }
                    break;
                }
                else if (isLeft != 0) {
                    if (this.currentTab > 0) {
                        --this.currentTab;
                        this.render();
                        break;
                    }
                    break;
                }
                else {
                    if (isRight != 0 && this.currentTab < this.tabCount - 1) {
                        ++this.currentTab;
                        this.render();
                        break;
                    }
                    break;
                }
            }
            // Any key on the state 4 message opens entry with focus on the second field.
            case 4: {
                this.setState(1);
                this.setInput(this.names[this.currentTab][this.selectedRow], this.altNames[this.currentTab][this.selectedRow], 1);
                this.render();
                break;
            }
            // Any key on messages 6 and 7 returns to the table.
            case 6:
            case 7: {
                this.setState(2);
                this.render();
                break;
            }
        }
    }
    
    @Override
    protected final void keyReleased(final int keyCode) {
        // Releasing any key asks the wheel to stop scrolling.
        LetterWheel.requestStop();
    }
    
    @Override
    protected final void pointerPressed(final int x, final int y) {
        // Soft-key zones span four ninths of the width: on 240 pixels, x up to 104 is left soft
        // and x from 136 is right soft, with nothing in between.
        final int barHeight = Game.softKeyBarHeight + 2;
        final int softKeyWidth = this.screenWidth / 9 << 2;
        if (y > this.screenHeight - (barHeight + 4)) {
            if (x <= softKeyWidth) {
                this.keyPressed(-6);
            }
            else if (x >= this.screenWidth - softKeyWidth) {
                this.keyPressed(-7);
            }
        }
        else {
            switch (this.state) {
                case 4: {
                    // Any tap within 240x320 on the state 4 message opens the second-field entry,
                    // as a key would.
                    if (x > 0 && x < 240 && y > 0 && y < 320) {
                        this.setState(1);
                        this.setInput(this.names[this.currentTab][this.selectedRow], this.altNames[this.currentTab][this.selectedRow], 1);
                        this.render();
                        break;
                    }
                    break;
                }
                case 0:
                case 1: {
                    // A 100-pixel band starting at the wheel's top acts as number keys.
                    int edgeY = this.secondInputY + 3;
                    final int wheelTop = edgeY + (this.lineSpacing << 1) + 2;
                    if (y > wheelTop) {
                        edgeY = wheelTop + 100;
                        if (y < edgeY) {
                            if (x > 0 && x < 70) {
                                // Codes 52, 54 and 53 are Canvas.KEY_NUM4, KEY_NUM6 and KEY_NUM5,
                                // so taps at left, right and centre turn the wheel or take its
                                // letter.
                                this.keyPressed(52);
                            }
                            if (x > 170 && x < 240) {
                                this.keyPressed(54);
                            }
                            if (x > 70 && x < 170) {
                                this.keyPressed(53);
                            }
                        }
                    }
                    // Touch keyboard rows are keyWidth high above the bottom of a 320 screen. With
                    // keyWidth 22, span 132 and left edge 10, a tap at x 50, y 200 is row
                    // (200-188)/22 = 0, index (50-10)/22 = 1, the key W.
                    if (y > 320 - this.keyboardSpan && y < 320 - this.keyWidth) {
                        this.keyboardRow = (y - (320 - this.keyboardSpan)) / this.keyWidth;
                        if (this.keyboardRow == 0 && x > this.keyboardLeft && x < this.keyboardLeft + this.keyWidth * 10) {
                            this.pressedLetterIndex = (x - this.keyboardLeft) / this.keyWidth;
                        }
                        // Each lower row is shifted half a key further right, and its first index
                        // continues from the row above.
                        if (this.keyboardRow == 1 && x > this.keyboardLeft + (this.keyWidth >> 1) && x < this.keyboardLeft + (this.keyWidth >> 1) + this.keyWidth * 9) {
                            this.pressedLetterIndex = (x - (this.keyboardLeft + (this.keyWidth >> 1))) / this.keyWidth + 10;
                        }
                        if (this.keyboardRow == 2 && x > this.keyboardLeft + this.keyWidth + (this.keyWidth >> 1) && x < this.keyboardLeft + this.keyWidth + (this.keyWidth >> 1) + this.keyWidth * 7) {
                            this.pressedLetterIndex = (x - this.keyboardLeft - this.keyWidth - (this.keyWidth >> 1)) / this.keyWidth + 19;
                        }
                        // Row 3 is the space bar, seven keys wide.
                        if (this.keyboardRow == 3 && x > this.keyboardLeft + (this.keyWidth << 1) + (this.keyWidth >> 1) && x < this.keyboardLeft + (this.keyWidth << 1) + (this.keyWidth >> 1) + this.keyWidth * 7) {
                            this.pressedLetterIndex = 26;
                        }
                        break;
                    }
                    break;
                }
                case 2: {
                    // In the table, a tap below the selected row's top moves down one row, and a
                    // tap between the board's top and that row moves up one, so each tap moves at
                    // most one row.
                    final int rowStep = this.font.getHeight() + 6;
                    if (x > 0 && x < 240) {
                        if (y > this.boardY + this.selectedRow * rowStep && y < 320 - Game.bottomBarHeight && this.selectedRow < 8) {
                            ++this.selectedRow;
                            this.render();
                        }
                        if (y > this.boardY && y < this.boardY + rowStep * this.selectedRow && this.selectedRow > 0) {
                            --this.selectedRow;
                            this.render();
                        }
                    }
                    // Taps in the strip above the board switch tabs: the left half goes back one,
                    // the right half goes forward one.
                    if (y > this.boardY - Game.tabTitleHeight && y < this.boardY) {
                        if (x > 0 && x < 120 && this.currentTab > 0) {
                            --this.currentTab;
                            this.render();
                        }
                        if (x > 120 && x < 240 && this.currentTab < this.tabCount - 1) {
                            ++this.currentTab;
                            this.render();
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
            }
            // Asks for a repaint after any tap outside the soft-key bar.
            this.repaint();
        }
    }
    
    @Override
    protected final void pointerReleased(final int x, final int y) {
        // On release, the pending touch key becomes pressedKey, and the pending index is cleared.
        if (this.pressedLetterIndex != -99) {
            this.pressedKey = this.keyboardLetters[this.pressedLetterIndex];
            this.charOffset = 0;
            this.pressedLetterIndex = -99;
        }
        LetterWheel.requestStop();
    }
    
    @Override
    public final void run() {
        // Any Throwable escaping the loop is passed to CrashReporter.crashReport, which also ends
        // this thread.
        try {
            this.runLoop();
        }
        catch (Throwable t) {
            CrashReporter.crashReport(t);
        }
    }
    
    @Override
    protected final void showNotify() {
        // Becoming visible re-enters the current state, starting a loop thread again for animated
        // states; state 3 is left alone because its loop was never stopped.
        if (this.state != 3) {
            this.setState(this.state);
        }
    }
}
