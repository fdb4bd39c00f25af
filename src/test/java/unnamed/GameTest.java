/*
 * Runs the game MIDlet inside MIDletLauncher and checks its rules, screens and text layout. launch
 * starts the activity and waits until the game's screen is current. startBoard then presses
 * through to the first stage and calls stop; after that, tests set Game's static board and
 * counters directly and advance play with frames, which calls update under the game's lock. Keys
 * reach the game as Android key events dispatched to the activity, while waitFor pumps the main
 * looper and sleeps until a condition holds. Board, level and score are static, so stopThreads
 * releases the game and clears GameMidlet.screen after every test.
 */
package unnamed;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.lannonia.droidbridge.MIDPTestRunner;
import com.lannonia.droidbridge.launcher.MIDletLauncher;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game as GameMidlet starts it. Rule tests stop the game's thread and run its frames
 * themselves, so nothing moves between a test's steps.
 */
@RunWith(MIDPTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    private Activity activity;

    @After
    public void stopThreads() {
        // The game is released first so that no game thread carries on into the next test. The
        // high score screen, if any, is set to state 2 before the shared reference is dropped.
        Game.release();
        if (GameMidlet.screen != null) {
            GameMidlet.screen.scores.setState(2);
        }
        GameMidlet.screen = null;
    }

    @Test
    public void clearingTheStagesCellsWinsItAndTheMapMovesOn() throws Exception {
        Game game = startBoard();
        // Every cell is colour 1 except the two 0 cells at (5,5) and (5,6), which form the only
        // group of that colour. With exactly 2 cells to clear, selecting that group wins the
        // stage.
        fill((x, y) -> 1);
        Game.board[5][5] = 0;
        Game.board[5][6] = 0;
        Options.cellsToClear = 2;
        key(KEYCODE_DPAD_CENTER); // the cursor starts on (5, 5)
        waitFor(() -> Options.cellsToClear == 0);
        // A hundred frames give the win sequence time to finish. The level must then be the map,
        // with crowStage moved from 1 to 2.
        frames(game, 100);
        assertEquals(Game.MAP, Game.levelState);
        assertEquals(2, Game.crowStage);
    }

    @Test
    public void aRowSweepPastTheCountWinsTheStage() throws Exception {
        Game game = startBoard();
        // The 6 placed at (3,11) is the row sweep checked in the bomb test. Its row has 12 cells,
        // more than the 3 still needed, so processing it ends the stage.
        fill((x, y) -> x % 3);
        Game.board[3][11] = 6;
        Options.cellsToClear = 3;
        game.process(3, 11);
        frames(game, 100);
        assertEquals(Game.MAP, Game.levelState);
        assertEquals(2, Game.crowStage);
    }

    @Test
    public void theHintNeverClearsALoneBlock() throws Exception {
        Game game = startBoard();
        int found = 0;
        // The check is repeated 40 times because the outcome can come from the solver's hint or
        // from a random pick. The board is rebuilt on each pass.
        for (int i = 0; i < 40; i++) {
            // no two neighbours share a colour but the pair (11,6)-(11,7); the bomb beside it makes
            // the turned-board search find the pair
            fill((x, y) -> (x + 2 * y) % 3);
            Game.board[11][6] = 4;
            Game.board[11][7] = 4;
            Game.board[10][7] = 10;
            Options.cellsToClear = 50;
            frames(game, 50); // the last pair's pieces settle
            // The left soft key starts the search. The test then steps one frame at a time while
            // BoardSolver.busy holds, and presses the key again once a hint or result is shown.
            key(KEYCODE_SOFT_LEFT);
            boolean hinted = false;
            for (int f = 0; f < 20 && BoardSolver.busy; f++) {
                frames(game, 1);
                if (Game.showHint || Game.showResult) {
                    hinted = true;
                    key(KEYCODE_SOFT_LEFT);
                }
            }
            int gone = 0;
            // This counts cells holding 9, the value of an empty cell here, over all 144 cells,
            // reading index c as column c/12 and row c%12.
            for (int c = 0; c < 144; c++) {
                gone += Game.board[c / 12][c % 12] == 9 ? 1 : 0;
            }
            // the found move is the pair; the random pick clears the pair or nothing
            assertTrue(gone == 2 || gone == 0 && !hinted);
            found += hinted ? 1 : 0;
        }
        // At least one of the 40 passes must have shown a hint, so the solver's path is covered
        // and not only the random one.
        assertTrue(found > 0);
    }

    @Test
    public void aGroupIsClearedAndTheBlocksAboveFallButASingleOrOtherCellIsNot() throws Exception {
        Game game = startBoard();
        // The board is empty (9) except at the bottom of columns 2 to 5. There is a colour-0 group
        // of three at (2,10), (2,11) and (3,11), a 4 above it at (2,9), a lone 1 at (4,11) and a
        // 10 at (5,11).
        fill((x, y) -> 9);
        Game.board[2][9] = 4;
        Game.board[2][10] = 0;
        Game.board[2][11] = 0;
        Game.board[3][11] = 0;
        Game.board[4][11] = 1;
        Game.board[5][11] = 10;
        Options.cellsToClear = 50;
        // Processing the lone 1, and then the empty cell above it, must change nothing: the count
        // stays 50 and the 1 stays in place.
        game.process(4, 11);
        game.process(4, 10);
        int[] cells = new int[144];
        IntArrays.fill(cells);
        Game.findGroup(cells, 5, 11);
        assertEquals(-1979, cells[0]);
        assertEquals(50, Options.cellsToClear);
        assertEquals(1, Game.board[4][11]);

        // Clearing the three 0 cells drops the count from 50 to 47 and scores 9. The 4 falls two
        // rows to (2,11), which leaves (2,9), (2,10) and (3,11) empty.
        game.process(2, 10);
        assertEquals(4, Game.board[2][11]);
        assertEquals(9, Game.board[2][10]);
        assertEquals(9, Game.board[2][9]);
        assertEquals(9, Game.board[3][11]);
        assertEquals(47, Options.cellsToClear);
        assertEquals(9, Game.currentScore);
    }

    @Test
    public void aBombClearsItsAreaAndEachPowerUpDoesItsEffect() throws Exception {
        Game game = startBoard();
        // Each column holds one colour (x % 3). The 10 sits at (5,5), and a 20 sits at (4,4)
        // inside the 10's 3x3 area.
        fill((x, y) -> x % 3);
        Game.board[5][5] = 10;
        Game.board[4][4] = 20;
        Game.gfxSegs = 1;
        Options.cellsToClear = 100;
        // The bomb clears the nine cells in columns 4 to 6 and rows 4 to 6, so the count goes from
        // 100 to 91. The cells above fall three rows, so rows 0 to 2 of those columns end up
        // empty, and gfxSegs drops to 0.
        game.process(5, 5);
        assertEquals(0, Game.gfxSegs);
        for (int x = 4; x <= 6; x++) {
            for (int y = 0; y < 12; y++) {
                assertEquals(y < 3, Game.board[x][y] == 9);
            }
        }
        assertEquals(91, Options.cellsToClear);

        // 6 sweeps its row away; the columns fall one cell
        fill((x, y) -> x % 3);
        Game.board[3][11] = 6;
        game.process(3, 11);
        // Thirty frames let the columns finish falling before the check.
        frames(game, 30);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 12; y++) {
                assertEquals(y == 0, Game.board[x][y] == 9);
            }
        }

        // 7 strikes its column, from the top row too
        fill((x, y) -> x % 3);
        Game.board[4][0] = 7;
        game.process(4, 0);
        // Sixty frames let the strike's animation end. After that drawBlitz is off, column 4 is
        // empty and column 7 still holds its colour 1.
        frames(game, 60);
        assertFalse(MineField.drawBlitz);
        for (int y = 0; y < 12; y++) {
            assertEquals(9, Game.board[4][y]);
            assertEquals(1, Game.board[7][y]);
        }

        // 8 paints the area around it in one colour
        fill((x, y) -> x % 3);
        Game.board[6][6] = 8;
        game.process(6, 6);
        // The colour is read from a corner of the 3x3 area and must be one of the three colours in
        // play.
        int colour = Game.board[5][5];
        assertTrue(colour >= 0 && colour < 3);
        for (int x = 5; x <= 7; x++) {
            for (int y = 5; y <= 7; y++) {
                assertEquals(colour, Game.board[x][y]);
            }
        }
    }

    @Test
    public void autoPlayClearsTheBoardByItself() throws Exception {
        Game game = launch();
        // Down and then select picks the second menu entry, which must reach the board. With the
        // thread stopped, the loop below runs up to 3000 frames until the stage changes.
        key(KEYCODE_DPAD_DOWN);
        key(KEYCODE_DPAD_CENTER);
        waitFor(() -> Game.levelState == Game.BOARD);
        stop();
        // Columns alternate between two colours, and 72 is half of the 144 cells.
        fill((x, y) -> x % 2);
        Options.cellsToClear = 72;
        for (int i = 0; i < 3000 && Game.crowStage == 1; i++) {
            frames(game, 1);
        }
        assertEquals(2, Game.crowStage);
        assertEquals(0, Options.cellsToClear);
        assertEquals(Game.MAP, Game.levelState);
    }

    @Test
    public void thePuzzleIsAlwaysSolvableAndSolvingItEndsTheStage() throws Exception {
        // every layout the moves reach from the solved one
        Set<String> reachable = new HashSet<>();
        // A breadth-first search over the 3x3 sliding puzzle, starting from the solved layout. The
        // gap swaps with the tile above, below, left or right of it.
        ArrayDeque<String> todo = new ArrayDeque<>();
        todo.add("03614725-"); // rows of the solved board; - is the empty cell
        reachable.add(todo.peek());
        while (!todo.isEmpty()) {
            String current = todo.poll();
            int gap = current.indexOf('-');
            for (int step : new int[] { -3, 3, -1, 1 }) {
                int tile = gap + step;
                // A sideways step must stay in the gap's row. From index 2, a step of +1 gives 3,
                // which is in row 1, so it is skipped.
                if (tile < 0 || tile > 8 || (step == 1 || step == -1) && tile / 3 != gap / 3) {
                    continue;
                }
                char[] next = current.toCharArray();
                next[gap] = next[tile];
                next[tile] = '-';
                if (reachable.add(new String(next))) {
                    todo.add(new String(next));
                }
            }
        }
        // 181440 is 9!/2, the half of all layouts that sliding moves can reach.
        assertEquals(181440, reachable.size());

        Game game = launch();
        for (int i = 0; i < 300; i++) {
            // Every shuffled layout must lie in that reachable set, so every shuffled puzzle can
            // be solved.
            PuzzleBoard.shuffle();
            assertTrue(reachable.contains(layout()));
        }

        key(KEYCODE_DPAD_CENTER);
        waitFor(() -> Game.levelState == Game.MAP && Game.crowStep > 0);
        // crowStage is set to 5 before selecting, so that selecting on the map opens the puzzle.
        Game.crowStage = 5;
        key(KEYCODE_DPAD_CENTER);
        waitFor(() -> Game.levelState == Game.PUZZLE);
        stop();
        // This is the solved layout with the 7 and the gap swapped, so one move finishes it.
        byte[][] solved = { { 0, 3, 6 }, { 1, 4, -1 }, { 2, 5, 7 } };
        for (int r = 0; r < 3; r++) {
            PuzzleBoard.board[r] = solved[r].clone();
        }
        key(KEYCODE_DPAD_DOWN); // the tile below the empty cell moves up
        frames(game, 60);
        assertTrue(PuzzleBoard.isSolved());
        // Solving the puzzle raises crowStage from 5 to 6 and returns to the map.
        assertEquals(6, Game.crowStage);
        assertEquals(Game.MAP, Game.levelState);
    }

    @Test
    public void aBoardWithNoMoveEndsTheGameAndTheNameEnteredIsKeptAfterARestart() throws Exception {
        Game game = startBoard();
        // A checkerboard of two colours has no two neighbours of the same colour, so the board has
        // no move.
        fill((x, y) -> (x + y) % 2);
        Game.currentScore = 1234;
        frames(game, 100);
        HighScoreCanvas scores = game.scores;
        waitFor(() -> Display.getInstance().getCurrent() == scores);
        assertEquals(1, scores.selectedRow); // between 1300 and 1200
        assertEquals("", scores.names[0][1]);

        // The name cell starts empty. After selecting and then pressing the left soft key, it must
        // hold the letter that the wheel showed.
        String letter = LetterWheel.currentLetter();
        key(KEYCODE_DPAD_CENTER);
        Thread.sleep(600); // the screen takes soft keys 500 ms after the last key
        key(KEYCODE_SOFT_LEFT);
        assertEquals(letter, scores.names[0][1]);

        Thread.sleep(600);
        key(KEYCODE_SOFT_LEFT); // the table's left soft key: back to the menu
        waitFor(() -> Display.getInstance().getCurrent() == game && Game.levelState == Game.MENU);
        key(KEYCODE_DPAD_UP); // Quit
        key(KEYCODE_DPAD_CENTER);
        // Up and then select chooses Quit. The wait ends only once the activity is finishing and
        // GameMidlet.screen has been cleared.
        waitFor(() -> activity.isFinishing() && GameMidlet.screen == null);


        // A fresh launch builds a new Game, yet the entered name is still in row 1 and in
        // lastName, so it survived the restart.
        Game again = launch();

        assertNotSame(game, again);
        assertEquals(letter, again.scores.names[0][1]);
        assertEquals(letter, again.scores.lastName);
    }

    @Test
    public void theHelpTextWrapsWithin216PxAndKeepsItsOrder() throws Exception {
        Game game = launch();
        key(KEYCODE_DPAD_DOWN);
        key(KEYCODE_DPAD_DOWN);
        key(KEYCODE_DPAD_CENTER);
        waitFor(() -> Game.levelState == Game.HELP);
        // Every line but the last two must fit in 216 pixels of the small bold system font. Joined
        // together, those lines must give HELP_TEXT word for word once whitespace is normalised.
        Vector lines = game.helpLines;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.size() - 2; i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= 216);
            text.append(' ').append(line);
        }
        // More than 12 lines shows that the text was actually wrapped.
        assertTrue(lines.size() > 12);
        assertEquals(String.join(" ", Game.HELP_TEXT.split("\\s+")), String.join(" ", text.toString().trim().split("\\s+")));
    }

    @Test
    public void aLongWordAndALineEndWrapWithoutFaultAndTheLastPageDrawsOnlyItsLines() throws Exception {
        TextPager pager = new TextPager();
        pager.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        String word = "W".repeat(40);
        // A 40-character word is wrapped and then justified at spaces and newlines. The expected
        // lines show that a line ending in that word keeps its trailing space or newline. As in
        // the help test, the last two lines are left out of the comparison.
        Vector lines = pager.justifyLines(pager.wrapText("a b c d e f\n" + word + " next\n" + word + "\nend\n", 216), 216);
        assertEquals(Arrays.asList("a b c d e f", word + " ", "next", word + "\n", "end"), lines.subList(0, lines.size() - 2));

        // scrolled to the last two lines: only they are revealed
        Graphics g = Image.createImage(240, 320).getGraphics();
        // There are eight drawing calls, made with all arrow states cleared and advanceTick set.
        // Afterwards visibleCount must be 2.
        Arrays.fill(Game.arrowStates, 0);
        Game.advanceTick = true;
        for (int i = 0; i < 8; i++) {
            pager.drawLines(lines, 3, 12, 30, 216, 200, g);
        }
        assertEquals(2, pager.visibleCount);
    }

    @Test
    public void theDemoHandStopsOnATargetInItsOwnRow() {
        Game.posX = 100;
        Game.posY = 50;
        for (int i = 0; i < 4; i++) {
            // Four steps toward (112, 50), starting from (100, 50) with argument 3, must end
            // exactly on the target without overshooting and must leave y unchanged.
            LightningBolt.moveToward(112, 50, 3);
        }
        assertEquals(112, Game.posX);
        assertEquals(50, Game.posY);
    }

    private Game launch() throws Exception {
        // setup() runs create, start and resume. waitFor then polls until GameMidlet.screen is set
        // and is the Display's current screen.
        activity = Robolectric.buildActivity(MIDletLauncher.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        waitFor(() -> GameMidlet.screen != null && Display.getInstance().getCurrent() == GameMidlet.screen);
        return GameMidlet.screen;
    }

    /** Play, then the first stage once the crow has arrived; the game's thread is stopped. */
    private Game startBoard() throws Exception {
        Game game = launch();
        key(KEYCODE_DPAD_CENTER);
        waitFor(() -> Game.levelState == Game.MAP && Game.crowStep > 0);
        key(KEYCODE_DPAD_CENTER);
        waitFor(() -> Game.levelState == Game.BOARD);
        stop();
        return game;
    }

    private static void stop() throws InterruptedException {
        // The 150 ms pause after release lets the game's thread stop before the test changes the
        // board.
        Game.release();
        Thread.sleep(150);
    }

    private static void frames(Game game, int n) {
        for (int i = 0; i < n; i++) {
            // Holding the game's monitor keeps each frame from overlapping any other code that
            // synchronizes on the game.
            synchronized (game) {
                game.update();
            }
        }
    }

    private interface Cell {
        int value(int x, int y);
    }

    /**
     * The board is indexed [x][y] over 12 by 12 cells, and the lambda receives the column first
     * and the row second.
     */
    private static void fill(Cell cell) {
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 12; y++) {
                Game.board[x][y] = cell.value(x, y);
            }
        }
    }

    /**
     * The puzzle is read row by row into the nine-character form used by the search, with -
     * standing for the negative empty cell.
     */
    private static String layout() {
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                s.append(PuzzleBoard.board[r][c] < 0 ? "-" : String.valueOf(PuzzleBoard.board[r][c]));
            }
        }
        return s.toString();
    }

    private void key(int code) throws Exception {
        // A down and up pair makes one full press. waitFor(() -> true) skips its loop and only
        // drains the main looper once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        waitFor(() -> true);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // This allows up to 500 rounds of 10 ms looper time plus 10 ms of real sleep, about 5
        // seconds, because the game's own thread runs in real time. A final idle runs anything
        // still queued, and the last check fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
