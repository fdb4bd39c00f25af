/*
 * Runs the whole game on one Canvas. The constructor loads the sprites, the help pager and the
 * score screen, then starts a thread whose run loop calls update under this object's monitor and
 * repaints. levelState picks what update, keyPressed, pointerPressed and paint do. keyPressed,
 * pointerPressed and process are synchronized on the same monitor, so neither a tap nor a
 * BackgroundTask move runs in the middle of a frame. The board, score and stage counters are
 * static and shared with the helper classes, and pointerPressed turns most taps into key codes for
 * keyPressed.
 */
package unnamed;

import com.lannonia.droidbridge.crashreporter.CrashReporter;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's screen and the hub of its parts: the menu, the map, the board and puzzle stages, the
 * help pages and the way to the high-score screen. One thread updates the current screen about
 * every 50 ms; the board is indexed [x][y] with 19 px cells.
 */
public final class Game extends Canvas implements PageView, Runnable
{
    // Screens (levelState).
    static final int MENU = 0;
    static final int MAP = 1;
    static final int BOARD = 2;
    static final int PUZZLE = 3;
    static final int HELP = 4;
    static final int GAME_OVER = 5;
    static final int SCORES = 6;
    /**
     * The two help demo pages; openDemo stores the page value itself as levelState.
     */
    static final int DEMO_TOP = 8;
    static final int DEMO_BOTTOM = 15;

    // The key that asks BoardSolver.plan for a move; plan waits for it to finish rotation 3.
    static final int HINT_KEY = 80;

    /**
     * openHelp wraps and justifies this text to 216 px each time help opens.
     */
    static final String HELP_TEXT = "Tap a group of two or more blocks of one colour to clear it. The blocks above "
            + "it fall down. A bigger group gives more points, and a group of ten or more also takes every "
            + "block of its colour.\n"
            + "A bomb clears the blocks around it. The flat bar sweeps its row away, the tall bar calls "
            + "lightning down its column and the diamond paints the blocks around it in one colour.\n"
            + "Clear as many blocks as the stage asks for to walk on along the map. Every fifth stage is a "
            + "sliding picture: put its tiles back in order. The game is over when no move is left.\n"
            + "Keys: the arrows move the cursor, fire clears a group and the left soft key asks for a hint.";

    private static final String[] MENU_ITEMS = { "Play", "Auto play", "Help", "High scores", "Quit" };
    /**
     * Left and right soft-key labels. paint picks the row by screen (2 menu, 3 board, 5 map start,
     * 7 help and demos, 9 game over, 8 otherwise), and paintOverlay draws both labels.
     */
    private static final String[][] SOFT_KEYS = {
        { "OK", "Skip" }, { "OK", "Delete" }, { "Select", "Quit" }, { "Hint", "Menu" }, { "Menu", "Online" },
        { "Start", "Menu" }, { "OK", "Delete" }, { "Next", "Menu" }, { "", "Menu" }, { "OK", "" }
    };
    /**
     * Texts handed out by index through labelAt.
     */
    private static final String[] LABELS = {
        "Your name", "E-mail", "", "", "", "Please enter your e-mail for the online table.", "Checking...",
        "No connection.", "The server rejected the entry.", "Sending...", "", "", "Synchronizing..."
    };

    static Image background;
    /**
     * Indexed [x][y]. As process and paintBoard treat them, 0-5 are colours, 6-8 power-up blocks,
     * 9 an empty cell and 10 a bomb.
     */
    static int[][] board = new int[12][12];
    /**
     * Screen y of the board's top row; the 12 cells of 19 px reach boardTop + 228.
     */
    static int boardTop = 44;
    /**
     * Cells of the group findGroup collects, packed as x * 12 + y; 144 slots hold every cell.
     */
    static int[] group = new int[144];
    /**
     * Holds the x of each cleared cell, that is the columns that dropBlocks compacts.
     */
    static int[] groupRows = new int[12];
    static int groupCount;
    static int[][] scratchGrid = new int[12][12];

    static Sprite blockSprite;
    static Sprite bombSprite;
    static Sprite tabTitleSprite;
    static int tabTitleWidth;
    static int tabTitleHeight;
    static Sprite arrowSprite;
    static Sprite leftArrow;
    static int arrowWidth;
    static Sprite rightArrow;
    static int rightArrowWidth;
    static int rowHeight;
    static int softKeyBarHeight;
    static int bottomBarHeight;

    static int posX;
    static int posY;
    static byte crowStage;
    static int crowStep;
    static int scrollY = 0;

    static int currentScore;
    static int rowCellsCleared;
    static int gfxSegPaint;
    static int gfxSegs;
    static int timerCnt;
    static boolean boardChanged;
    static boolean dirty;
    static boolean dirtyFlag;
    static boolean needRedraw;

    static boolean paused;
    static int lastKey;
    static boolean showHint;
    static boolean showResult;
    static boolean ready;
    static boolean noMoves;
    static int clearTarget;
    static int clearedCount;
    static int nextDelay;

    static int levelState;
    static int moveLimit;
    static boolean advanceTick;
    /**
     * Help scroll arrows: index 0 is non-zero while the page can scroll up, index 1 while more
     * lines follow.
     */
    static int[] arrowStates = new int[3];

    private static final Random rnd = new Random();
    /**
     * run loops only while this is the running thread; release sets it to null to end the loop.
     */
    private static Thread thread;
    private static Font font;
    // Rising "+points" texts.
    private static int[] effectX = new int[8];
    private static int[] effectY = new int[8];
    /**
     * Updates left for each text; 0 marks a free slot for spawnEffect.
     */
    private static int[] effectLife = new int[8];
    private static String[] effectText = new String[8];

    HighScoreCanvas scores;
    Vector helpLines;
    private TextPager pager;
    /**
     * First help line shown; the up and down keys move it in HELP.
     */
    private int firstLine;
    private LightningBolt bolt;
    private int menuItem;
    private int cursorX;
    private int cursorY;
    /**
     * Colours on the current stage, 3 to 6; a value-8 cell places a block in one of them.
     */
    private int colours;
    private int frame;
    /**
     * Counts down a pause before a screen change (30 after a stage ends, 50 on game over); on the
     * map it counts up.
     */
    private int stateTimer;
    /**
     * Updates since the last auto-play move; on a puzzle it also counts up to the auto-play
     * give-up.
     */
    private int autoTimer;
    // Updates left of a row sweep (MineField.updateRowSweep clears a cell per update).
    private int sweepFrames;

    Game()
    {
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        rowHeight = font.getHeight();
        // The soft-key bar is one text row plus 4 px.
        softKeyBarHeight = rowHeight + 4;
        bottomBarHeight = softKeyBarHeight;

        MapPointer.loadImages();
        Particles.loadSprites();
        PuzzleBoard.loadImage();
        // The puzzle's tile size in pixels, a third of the picture width; pointerPressed divides
        // taps by it.
        moveLimit = PuzzleBoard.imageWidth / 3;
        PngBuilder builder = new PngBuilder();
        Image[] blocks = builder.loadImages("/blocks.bin", builder.readPalette("blocks.pal", 0));
        // Nine frames in one row, so frames 0-8 match board values 0-8 in paintBoard.
        blockSprite = createSprite(blocks[0], 9, 1);
        bombSprite = createSprite(blocks[1], 1, 1);
        tabTitleSprite = createSprite(loadImage("/tab_titles.png"), 6, 1);
        tabTitleWidth = tabTitleSprite.getWidth();
        tabTitleHeight = tabTitleSprite.getHeight();
        Image arrows = loadImage("/arrows.png");
        leftArrow = createSprite(arrows, 9, 1);
        // Two sprites over one image, so each keeps its own frame and position.
        arrowSprite = createSprite(arrows, 9, 1);
        arrowWidth = leftArrow.getWidth();
        rightArrow = createSprite(loadImage("/arrows_up.png"), 3, 1);
        rightArrowWidth = rightArrow.getWidth();

        MineField.initPositions();
        new MineField().setOffsetY(boardTop);
        Particles.clearParticles();
        pager = new TextPager();
        pager.setFont(font);
        scores = new HighScoreCanvas("game", this, font, 0, 0, 0, 0, boardTop, 240, 320 - boardTop - bottomBarHeight - 4, 240, 320);

        levelState = MENU;
        paused = false;
        Options.solverEnabled = false;
        // The thread starts last, after every field it reads is set.
        thread = new Thread(this);
        thread.start();
    }

    static void release()
    {
        thread = null;
    }

    public void run()
    {
        try
        {
            // Ends when release clears thread or a newer thread replaces it.
            while (thread == Thread.currentThread())
            {
                long start = System.currentTimeMillis();
                if (!paused)
                {
                    // Shares the monitor with input and process, so the board does not change
                    // during a frame.
                    synchronized (this)
                    {
                        update();
                    }
                    repaint();
                }
                // Sleeps the rest of a 50 ms frame, but at least 5 ms: a 48 ms update leaves 2 ms,
                // which is raised to 5.
                long rest = 50 - (System.currentTimeMillis() - start);
                Thread.sleep(rest > 5 ? rest : 5);
            }
        }
        catch (Throwable t)
        {
            // Any throwable is reported and ends the loop.
            CrashReporter.crashReport(t);
        }
    }

    /**
     * One frame of the current screen.
     */
    void update()
    {
        frame++;
        // True on every third frame: 3, 6, 9 and so on.
        advanceTick = frame % 3 == 0;
        Particles.updateParticles();
        for (int i = 0; i < 8; i++)
        {
            if (effectLife[i] > 0)
            {
                effectLife[i]--;
                // Each live text rises 1 px per update for its 20 updates.
                effectY[i]--;
            }
        }
        if (timerCnt > 0)
            timerCnt--;

        switch (levelState)
        {
        case MAP:
            MapPointer.updatePointer();
            // In auto play the map starts the stage by itself on the 21st update after crowStep
            // becomes positive.
            if (crowStep > 0 && Options.solverEnabled && ++stateTimer > 20)
                startStage();
            break;
        case BOARD:
            updateBoard();
            break;
        case PUZZLE:
            PuzzleBoard.update();
            // Never while a tile moves. The puzzle is done when it is solved or, in auto play,
            // after 61 updates; ready then holds for 30 updates before nextStage.
            if (!ready && !PuzzleBoard.moving && (PuzzleBoard.isSolved() || Options.solverEnabled && ++autoTimer > 60))
            {
                ready = true;
                stateTimer = 30;
            }
            if (ready && --stateTimer <= 0)
                nextStage();
            break;
        case HELP:
            // Frames cycle 10-12 for the up arrow and 1-8 for the down arrow, each step lasting
            // two updates.
            arrowStates[0] = firstLine > 0 ? 10 + frame / 2 % 3 : 0;
            arrowStates[1] = TextPager.hasMoreLines ? 1 + frame / 2 % 8 : 0;
            break;
        case DEMO_TOP:
        case DEMO_BOTTOM:
            if (levelState == DEMO_TOP)
                BoardView.timerTop();
            else
                BoardView.timerBot();
            if (!BoardView.isActivated && BoardView.isTimerRunning)
            {
                // Before activation the demo pointer waits at (200, 280).
                posX = 200;
                posY = 280;
            }
            // "reached" is within one step of the target.
            if (BoardView.isActivated && Math.abs(posX - BoardView.targetX) < 8 && Math.abs(posY - BoardView.targetY) < 8)
                BoardView.isTimerRunning = false;
            break;
        case GAME_OVER:
            if (--stateTimer <= 0)
                finishGame();
            break;
        }
    }

    private void updateBoard()
    {
        MineField.updateRowSweep();
        if (sweepFrames > 0)
            sweepFrames--;
        MineField.updateScan();
        // While a hint is being planned, the cells that plan empties are found by counting cells
        // before and after, then scored.
        if (BoardSolver.busy)
        {
            int before = cellsLeft();
            BoardSolver.plan();
            cleared(before - cellsLeft());
            // The solver's noMoves counts colour groups only; hasMove below decides.
            noMoves = false;
        }

        // Idle means no particles, bolt or lightning, no row sweep and no hint in progress.
        boolean idle = !isAnimating() && sweepFrames == 0 && !BoardSolver.busy;
        if (ready || noMoves)
        {
            // The end message waits for animations and then for stateTimer; a key sets stateTimer
            // to 0 to cut the wait short.
            if (idle && --stateTimer <= 0)
            {
                if (ready)
                    nextStage();
                else
                    gameOver();
            }
            return;
        }

        // Auto play moves every nextDelay (15) updates while idle and while cells remain to clear.
        if (Options.solverEnabled && idle && Options.cellsToClear > 0 && ++autoTimer >= nextDelay)
        {
            autoTimer = 0;
            int before = cellsLeft();
            BoardSolver.refresh();
            cleared(before - cellsLeft());
            // The solver plays colour groups only; without one it uses a bomb or power-up block.
            for (int i = 0; i < 144 && noMoves; i++)
            {
                // i / 12 is x and i % 12 is y, the same packing that group uses.
                if (isSpecial(board[i / 12][i % 12]))
                {
                    noMoves = false;
                    process(i / 12, i % 12);
                }
            }
            // Reset so that hasMove below decides from the board alone.
            noMoves = false;
            idle = !isAnimating();
        }

        // cellsToClear at 0 wins the stage; otherwise a board with no move ends the game after the
        // 30-update wait.
        if (idle && Options.cellsToClear == 0)
        {
            ready = true;
            stateTimer = 30;
        }
        else if (idle && !hasMove())
        {
            noMoves = true;
            stateTimer = 30;
        }
        // Centre of the cursor cell: cursorX 5 gives 5 + 95 + 9 = 109.
        posX = 5 + cursorX * 19 + 9;
        posY = boardTop + cursorY * 19 + 9;
    }

    /**
     * Points and cellsToClear for cells a solver move took.
     */
    private static void cleared(int cells)
    {
        if (cells > 0)
        {
            // Never below 0, and the score is the square of the cells taken: 4 cells give 16
            // points.
            Options.cellsToClear = Math.max(0, Options.cellsToClear - cells);
            currentScore += cells * cells;
        }
    }

    private static int cellsLeft()
    {
        // Counts every non-empty cell, bombs and power-ups included.
        int count = 0;
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 12; y++)
                if (board[x][y] != 9)
                    count++;
        return count;
    }

    /**
     * A move is left while two same-coloured cells touch or a bomb or power-up block remains.
     */
    private static boolean hasMove()
    {
        for (int x = 0; x < 12; x++)
        {
            for (int y = 0; y < 12; y++)
            {
                int v = board[x][y];
                if (isSpecial(v))
                    return true;
                // Checking only the right and lower neighbours covers each touching pair once.
                if (v <= 5 && (x < 11 && board[x + 1][y] == v || y < 11 && board[x][y + 1] == v))
                    return true;
            }
        }
        return false;
    }

    private static boolean isSpecial(int value)
    {
        // Bombs (10) and the three power-up values 6-8.
        return value == 10 || value >= 6 && value <= 8;
    }

    /**
     * The player's move on cell (x, y); BackgroundTask runs it.
     */
    synchronized void process(int x, int y)
    {
        // Does nothing once the stage has ended or stalled.
        if (ready || noMoves)
            return;
        int value = board[x][y];
        int cellX = 5 + x * 19;
        int cellY = boardTop + y * 19;

        if (value >= 0 && value <= 5)
        {
            // Cleared before each search so that no cell of the last group remains.
            IntArrays.fill(group);
            IntArrays.fill(groupRows);
            groupCount = 0;
            findGroup(group, x, y);
            // A lone cell leaves the board unchanged.
            if (groupCount < 2)
                return;
            // count is fixed before the loop: a 3-cell group scores 9.
            int count = groupCount;
            for (int i = 0; i < count; i++)
            {
                Particles.spawnPieces(group[i] / 12 * 19 + 5 + 9, group[i] % 12 * 19 + boardTop + 9, value);
                // The cell empties, and its column goes to groupRows for dropBlocks.
                board[group[i] / 12][group[i] % 12] = 9;
                IntArrays.add(groupRows, group[i] / 12);
            }
            dropBlocks();
            // Same-coloured cells are counted before MineField.clearValue: a 10-cell group with 7
            // more of its colour left gives count 17 and 289 points.
            if (count >= 10)
            {
                // A big group also takes every block of its colour.
                for (int i = 0; i < 144; i++)
                    if (board[i / 12][i % 12] == value)
                        count++;
                MineField.clearValue(value);
            }
            Options.cellsToClear = Math.max(0, Options.cellsToClear - count);
            currentScore += count * count;
            spawnEffect(cellX, cellY, count * count, 0);
        }
        else if (value == 10)
        {
            MineField.clearArea(9, cellX, cellY, x, y);
            showEffect(cellX + 9, cellY + 9, 0, 0);
        }
        else if (value == 6)
        {
            MineField.startRowSweep(y);
            // play and idle both wait until these 13 updates have passed.
            sweepFrames = 13;
        }
        else if (value == 7)
        {
            MineField.setTarget(x, y);
            bolt = new LightningBolt();
            bolt.mainPath = bolt.createPath(20, cellX + 9, 1, cellX + 9, cellY + 9, true);
            bolt.buildBranches(bolt.mainPath);
        }
        else if (value == 8)
        {
            MineField.placeBlock(x, y, nextInt(colours));
        }
    }

    static void findGroup(int[] cells, int x, int y)
    {
        // A rejected start cell adds nothing, so groupCount stays 0 and process stops.
        int colour = board[x][y];
        // A lone cell is no group: a cell is collected only beside one of its colour.
        if (colour < 0 || colour > 5 || isCollected(cells, x, y)
                || !(x > 0 && board[x - 1][y] == colour || x < 11 && board[x + 1][y] == colour
                        || y > 0 && board[x][y - 1] == colour || y < 11 && board[x][y + 1] == colour))
            return;
        // Packed as x * 12 + y, so (2, 3) is stored as 27.
        IntArrays.add(cells, x * 12 + y);
        groupCount++;
        // Collected cells are skipped on re-entry, so the recursion depth is at most the group
        // size, 144.
        if (x > 0 && board[x - 1][y] == colour)
            findGroup(cells, x - 1, y);
        if (x < 11 && board[x + 1][y] == colour)
            findGroup(cells, x + 1, y);
        if (y > 0 && board[x][y - 1] == colour)
            findGroup(cells, x, y - 1);
        if (y < 11 && board[x][y + 1] == colour)
            findGroup(cells, x, y + 1);
    }

    static boolean isCollected(int[] cells, int x, int y)
    {
        return IntArrays.contains(cells, x * 12 + y);
    }

    private static void dropColumn(int x)
    {
        // Moves non-empty cells down in their order and fills the top with 9: a top-down column
        // [1, 9, 2] becomes [9, 1, 2].
        int to = 11;
        for (int y = 11; y >= 0; y--)
            if (board[x][y] != 9)
                board[x][to--] = board[x][y];
        while (to >= 0)
            board[x][to--] = 9;
    }

    static void dropBlocks()
    {
        // Entries outside 0-11 are skipped; compacting a column twice leaves it as once.
        for (int i = 0; i < groupRows.length; i++)
            if (groupRows[i] >= 0 && groupRows[i] < 12)
                dropColumn(groupRows[i]);
    }

    static void limitMines()
    {
        for (int x = 0; x < 12; x++)
        {
            dropColumn(x);
            // A bomb that reaches the bottom row leaves the board.
            while (board[x][11] == 10)
            {
                board[x][11] = 9;
                dropColumn(x);
                // Each bomb leaving the board counts as one cleared cell and scores 10.
                Options.cellsToClear = Math.max(0, Options.cellsToClear - 1);
                currentScore += 10;
                showEffect(5 + x * 19 + 9, boardTop + 11 * 19 + 9, 0, 0);
                spawnEffect(5 + x * 19, boardTop + 10 * 19, 10, 0);
            }
        }
    }

    static void markCell(int x, int y)
    {
        Particles.spawnDust(x * 19 + 5 + 9, y * 19 + boardTop + 9);
    }

    static boolean isAnimating()
    {
        return !Particles.allDone || MineField.drawBolt || MineField.drawBlitz;
    }

    static void showEffect(int x, int y, int value, int kind)
    {
        // kind 0 is a burst, 1 dust, and any other value mist.
        if (kind == 0)
            Particles.spawnBurst(x, y);
        else if (kind == 1)
            Particles.spawnDust(x, y);
        else
            Particles.spawnMist(x, y);
    }

    static void spawnEffect(int x, int y, int points, int kind)
    {
        // Takes the first free of the 8 slots; with all slots busy the text is dropped.
        for (int i = 0; i < 8; i++)
        {
            if (effectLife[i] <= 0)
            {
                effectX[i] = x;
                effectY[i] = y;
                effectText[i] = "+" + points;
                effectLife[i] = 20;
                return;
            }
        }
    }

    static int nextInt(int n)
    {
        return rnd.nextInt(n);
    }

    static int randomInt(int n)
    {
        // Gives 0 for n <= 0, where Random.nextInt would throw.
        return n <= 0 ? 0 : rnd.nextInt(n);
    }

    static int nextSmall(int n)
    {
        // Uniform over -n to n: n = 2 draws from the five values -2 to 2.
        return rnd.nextInt(2 * n + 1) - n;
    }

    static int cosFixed(int deg)
    {
        // Eight fraction bits with rounding: 60° gives 0.5 * 256 = 128.
        return (int) Math.floor(Math.cos(Math.toRadians(deg)) * 256 + 0.5);
    }

    static int sinFixed(int deg)
    {
        return (int) Math.floor(Math.sin(Math.toRadians(deg)) * 256 + 0.5);
    }

    static Image loadImage(String name)
    {
        try
        {
            // Any failure gives null, and createSprite then returns null.
            return Image.createImage(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    static Sprite createSprite(Image image, int cols, int rows)
    {
        // Frame sizes are truncated: a 100 px image over 9 columns gives 11 px frames, 100 % 11 !=
        // 0, and Sprite throws.
        return image == null ? null : new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
    }

    static void drawText(String text, int x, int y, Graphics g)
    {
        g.setFont(font);
        g.setColor(0x4E342E);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawCentred(String text, int y, Graphics g)
    {
        // Shift binds after minus, so this is (240 - width) / 2.
        drawText(text, 240 - font.stringWidth(text) >> 1, y, g);
    }

    /**
     * The pointer at posX, posY: the board cursor and the help pages' demo hand.
     */
    static void paintOverlay(Graphics g)
    {
        MapPointer.pointerSprite.setFrame(0);
        MapPointer.pointerSprite.setTransform(Sprite.TRANS_NONE);
        // Placed after setTransform, whose reference-pixel shift would otherwise move the sprite.
        MapPointer.pointerSprite.setPosition(posX, posY);
        MapPointer.pointerSprite.paint(g);
    }

    // ---- screens ----

    private void newGame(boolean auto)
    {
        // A row sweep left running by the last game ends on its own board.
        while (sweepFrames > 0)
        {
            sweepFrames--;
            MineField.updateRowSweep();
        }
        // Auto play also blocks player moves on the board and puzzle.
        Options.solverEnabled = auto;
        currentScore = 0;
        crowStage = 1;
        crowStep = 0;
        stateTimer = 0;
        MapPointer.resetPointer();
        levelState = MAP;
    }

    private void startStage()
    {
        ready = false;
        noMoves = false;
        showHint = false;
        showResult = false;
        stateTimer = 0;
        autoTimer = 0;
        // Every fifth stage is the puzzle, and the shuffle repeats until the tiles are out of
        // order.
        if (crowStage % 5 == 0)
        {
            do
                PuzzleBoard.shuffle();
            while (PuzzleBoard.isSolved());
            PuzzleBoard.moving = false;
            levelState = PUZZLE;
            return;
        }

        // 3 colours at stage 1, up to 6 from stage 21: stage 14 has 3 + 2 = 5.
        colours = Math.min(6, 3 + crowStage / 7);
        for (int x = 0; x < 12; x++)
            for (int y = 0; y < 12; y++)
                board[x][y] = nextInt(colours);
        // Two bombs plus one every 8 stages; two may land on one cell.
        for (int i = 0; i < 2 + crowStage / 8; i++)
            board[nextInt(12)][nextInt(12)] = 10;
        // One of each power-up block.
        for (int v = 6; v <= 8; v++)
        {
            int x, y;
            do
            {
                x = nextInt(12);
                y = nextInt(12);
            }
            while (board[x][y] > 5);
            board[x][y] = v;
        }
        // Stage 3 asks for 76 cells.
        Options.cellsToClear = 70 + crowStage * 2;
        BoardSolver.scoring = Options.solverEnabled;
        BoardSolver.busy = false;
        clearedCount = 0;
        clearTarget = Options.cellsToClear / 4;
        nextDelay = 15;
        MineField.drawBolt = false;
        MineField.drawBlitz = false;
        MineField.fadingStars = false;
        cursorX = 5;
        cursorY = 5;
        levelState = BOARD;
    }

    private void nextStage()
    {
        crowStage++;
        crowStep = 0;
        stateTimer = 0;
        // Stage 30 is the last; passing it shows "All stages cleared!".
        if (crowStage > 30)
            gameOver();
        else
            levelState = MAP;
    }

    private void gameOver()
    {
        stateTimer = 50;
        levelState = GAME_OVER;
    }

    /**
     * After the game-over message: a score that fits goes into the table under the player's last
     * name, ready for the name entry; otherwise back to the menu.
     */
    private void finishGame()
    {
        scores.currentTab = 0;
        // The entry is inserted under lastName first, then opened for name entry.
        if (scores.canInsert(currentScore))
        {
            scores.insertScore(-1, scores.lastName, "", currentScore, true, false);
            scores.setInput(scores.lastName, "", 0);
            showScores(0);
        }
        else
        {
            levelState = MENU;
        }
    }

    /**
     * Shows the high-score screen in the given state (0 name entry, 2 the table).
     */
    private void showScores(int state)
    {
        levelState = SCORES;
        scores.setState(state);
        if (state == 2)
            scores.render();
        // The score screen replaces this canvas; reset brings the game back at the menu.
        Display.getDisplay(GameMidlet.instance).setCurrent(scores);
    }

    private void openHelp()
    {
        pager.reset();
        helpLines = pager.justifyLines(pager.wrapText(HELP_TEXT, 216), 216);
        firstLine = 0;
        levelState = HELP;
    }

    private void openDemo(int page)
    {
        // Copies the page's 4 by 4 start grid, so each visit replays from the same state.
        int[][] from = page == DEMO_TOP ? BoardView.gridStateTop : BoardView.gridStateBot;
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                BoardView.gfxGrid2[r][c] = from[r][c];
        BoardView.offsetY = 150;
        BoardView.isTimerRunning = true;
        levelState = page;
    }

    private void menuSelect()
    {
        switch (menuItem)
        {
        case 0:
        case 1:
            // Item 0 plays and item 1 auto-plays.
            newGame(menuItem == 1);
            break;
        case 2:
            openHelp();
            break;
        case 3:
            showScores(2);
            break;
        case 4:
            GameMidlet.quit();
            break;
        }
    }

    // ---- input ----

    protected synchronized void keyPressed(int keyCode)
    {
        int action = 0;
        // Soft keys (-6 left, -7 right) and HINT_KEY are matched by code alone.
        if (keyCode != -6 && keyCode != -7 && keyCode != HINT_KEY)
            action = getGameAction(keyCode);
        // Number keys 2, 8, 4, 6 and 5 act as up, down, left, right and fire.
        boolean up = action == UP || keyCode == KEY_NUM2;
        boolean down = action == DOWN || keyCode == KEY_NUM8;
        boolean left = action == LEFT || keyCode == KEY_NUM4;
        boolean right = action == RIGHT || keyCode == KEY_NUM6;
        boolean fire = action == FIRE || keyCode == KEY_NUM5;
        // On the board the left soft key becomes the hint key.
        if (levelState == BOARD && keyCode == -6)
            keyCode = HINT_KEY;
        lastKey = keyCode;

        // The right soft key returns to the menu from any screen but the menu and game over; in
        // the menu it quits.
        if (keyCode == -7 && levelState != MENU && levelState != GAME_OVER)
        {
            levelState = MENU;
            return;
        }
        switch (levelState)
        {
        case MENU:
            if (up)
                menuItem = (menuItem + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
            else if (down)
                menuItem = (menuItem + 1) % MENU_ITEMS.length;
            else if (fire || keyCode == -6)
                menuSelect();
            else if (keyCode == -7)
                GameMidlet.quit();
            break;
        case MAP:
            if ((fire || keyCode == -6) && crowStep > 0 && !Options.solverEnabled)
                startStage();
            break;
        case BOARD:
            if (showHint || showResult)
            {
                // A key only clears the message.
                showHint = false;
                showResult = false;
            }
            else if (ready || noMoves)
            {
                // Cuts short the wait before the next stage or game over.
                stateTimer = 0;
            }
            else if (!Options.solverEnabled)
            {
                if (up && cursorY > 0)
                    cursorY--;
                if (down && cursorY < 11)
                    cursorY++;
                if (left && cursorX > 0)
                    cursorX--;
                if (right && cursorX < 11)
                    cursorX++;
                if (fire)
                    play();
                // Starts only when no hint is running and nothing animates; updateBoard then calls
                // BoardSolver.plan each update.
                if (keyCode == HINT_KEY && !BoardSolver.busy && !isAnimating())
                {
                    BoardSolver.planning = true;
                    BoardSolver.busy = true;
                }
            }
            break;
        case PUZZLE:
            // Stored as pending flags for PuzzleBoard.update to act on.
            if (!PuzzleBoard.moving && !Options.solverEnabled && !ready)
            {
                PuzzleBoard.pendingUp = up;
                PuzzleBoard.pendingDown = down;
                PuzzleBoard.pendingLeft = left;
                PuzzleBoard.pendingRight = right;
            }
            break;
        case HELP:
            if (down && TextPager.hasMoreLines)
                firstLine++;
            else if (up && firstLine > 0)
                firstLine--;
            else if (fire || keyCode == -6)
                openDemo(DEMO_TOP);
            break;
        case DEMO_TOP:
            if (fire || keyCode == -6)
                openDemo(DEMO_BOTTOM);
            break;
        case DEMO_BOTTOM:
            if (fire || keyCode == -6)
                levelState = MENU;
            break;
        case GAME_OVER:
            if (fire || keyCode == -6)
                stateTimer = 0;
            break;
        }
    }

    private void play()
    {
        if (timerCnt == 0 && sweepFrames == 0 && !isAnimating() && !BoardSolver.busy)
            new BackgroundTask(this, 0, cursorX, cursorY).start();
    }

    protected synchronized void pointerPressed(int x, int y)
    {
        // The soft-key bar, as HighScoreCanvas reads it.
        if (y > 320 - (softKeyBarHeight + 6))
        {
            // 240 / 9 << 2 is 26 << 2 = 104 px from each edge.
            if (x <= 240 / 9 << 2)
                keyPressed(-6);
            else if (x >= 240 - (240 / 9 << 2))
                keyPressed(-7);
            return;
        }
        switch (levelState)
        {
        case MENU:
            // Rows lie 34 px apart from y = 100: y = 170 picks item 2, and the y >= 100 check
            // stops truncation from mapping taps above to item 0.
            int item = (y - 100) / 34;
            if (y >= 100 && item < MENU_ITEMS.length)
            {
                menuItem = item;
                menuSelect();
            }
            break;
        case BOARD:
            if (x >= 5 && x < 5 + 12 * 19 && y >= boardTop && y < boardTop + 12 * 19 && !Options.solverEnabled)
            {
                cursorX = (x - 5) / 19;
                cursorY = (y - boardTop) / 19;
                // The tap moves the cursor and then acts as fire.
                keyPressed(KEY_NUM5);
            }
            else
            {
                keyPressed(0);
            }
            break;
        case PUZZLE:
            int tile = moveLimit;
            // Columns start where the three tiles are centred (x = 30 with 60 px tiles); taps left
            // of that get -1 and match no column.
            int col = x < (240 - 3 * tile >> 1) ? -1 : (x - (240 - 3 * tile >> 1)) / tile;
            int row = (y - boardTop) / tile;
            for (int r = 0; r < 3; r++)
            {
                for (int c = 0; c < 3; c++)
                {
                    // Next to the empty tile, a tap on a neighbour becomes the matching pending
                    // move.
                    if (PuzzleBoard.board[r][c] < 0 && !PuzzleBoard.moving && y >= boardTop && !Options.solverEnabled && !ready)
                    {
                        PuzzleBoard.pendingUp = col == c && row == r - 1;
                        PuzzleBoard.pendingDown = col == c && row == r + 1;
                        PuzzleBoard.pendingLeft = row == r && col == c - 1;
                        PuzzleBoard.pendingRight = row == r && col == c + 1;
                    }
                }
            }
            break;
        case HELP:
            // The upper half scrolls up; the lower half scrolls down or, at the end, fires.
            keyPressed(y < 160 ? KEY_NUM2 : TextPager.hasMoreLines ? KEY_NUM8 : KEY_NUM5);
            break;
        default:
            keyPressed(KEY_NUM5);
            break;
        }
    }

    protected void hideNotify()
    {
        // run then skips update and repaint but keeps sleeping.
        paused = true;
    }

    protected void showNotify()
    {
        paused = false;
    }

    // ---- painting ----

    public void paint(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        if (background != null)
        {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setColor(0xF4EEDC);
            g.fillRect(0, 0, 240, 320);
        }
        // The score screen draws itself, so only the background is drawn here.
        if (levelState == SCORES)
            return;

        // Row of SOFT_KEYS; 8 when the screen sets none.
        int keys = 8;
        switch (levelState)
        {
        case MENU:
            for (int i = 0; i < MENU_ITEMS.length; i++)
            {
                if (i == menuItem)
                {
                    g.setColor(0xFFFFFF);
                    g.fillRect(50, 100 + i * 34, 140, rowHeight + 8);
                    g.setColor(0x795624);
                    // drawRect covers width + 1, so 139 by rowHeight + 7 outlines the 140 by
                    // rowHeight + 8 fill exactly.
                    g.drawRect(50, 100 + i * 34, 139, rowHeight + 7);
                }
                drawCentred(MENU_ITEMS[i], 104 + i * 34, g);
            }
            keys = 2;
            break;
        case MAP:
            MapPointer.paintMap(g);
            drawCentred("Stage " + crowStage, 4, g);
            if (crowStep > 0 && !Options.solverEnabled)
            {
                drawCentred("Press fire to start", 284 - rowHeight, g);
                keys = 5;
            }
            break;
        case BOARD:
            paintBoard(g);
            keys = Options.solverEnabled ? 8 : 3;
            break;
        case PUZZLE:
            drawCentred("Stage " + crowStage + ": put the picture in order", 4, g);
            PuzzleBoard.paint(g);
            if (ready)
                drawCentred("Solved!", boardTop + 200, g);
            break;
        case HELP:
            g.setFont(font);
            pager.drawLines(helpLines, firstLine, 12, 30, 216, 320 - 30 - softKeyBarHeight - 24, g);
            g.setClip(0, 0, 240, 320);
            keys = 7;
            break;
        case DEMO_TOP:
        case DEMO_BOTTOM:
            drawCentred(levelState == DEMO_TOP ? "Blocks fall into the gap" : "Bombs fall too", 40, g);
            drawCentred("and the hand taps the bomb.", 40 + rowHeight, g);
            if (levelState == DEMO_TOP)
                BoardView.paintTop(g);
            else
                BoardView.paintBottom(g);
            keys = 7;
            break;
        case GAME_OVER:
            drawCentred(crowStage > 30 ? "All stages cleared!" : "Game over", 120, g);
            drawCentred("Score " + currentScore, 124 + rowHeight, g);
            keys = 9;
            break;
        }

        Particles.paintParticles(g);
        // Restores the full clip for the texts and the soft-key bar.
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 8; i++)
        {
            if (effectLife[i] > 0)
            {
                g.setColor(0xC62828);
                g.drawString(effectText[i], effectX[i], effectY[i], Graphics.TOP | Graphics.LEFT);
            }
        }
        paintRow(g, 0);
        paintOverlay(g, keys);
    }

    private void paintBoard(Graphics g)
    {
        drawText("Stage " + crowStage, 5, 4, g);
        drawText("Left " + Options.cellsToClear, 5, 6 + rowHeight, g);
        String score = "Score " + currentScore;
        drawText(score, 235 - font.stringWidth(score), 4, g);

        for (int x = 0; x < 12; x++)
        {
            for (int y = 0; y < 12; y++)
            {
                int v = board[x][y];
                // Values 0-8 are blockSprite frames, 9 draws nothing and 10 draws the bomb.
                if (v <= 8)
                {
                    blockSprite.setFrame(v);
                    blockSprite.setPosition(5 + x * 19, boardTop + y * 19);
                    blockSprite.paint(g);
                }
                else if (v == 10)
                {
                    bombSprite.setPosition(5 + x * 19, boardTop + y * 19);
                    bombSprite.paint(g);
                }
            }
        }
        if (MineField.drawBolt)
            MineField.paintRing(MineField.posX, MineField.posY, g);
        if (MineField.drawBlitz && bolt != null)
        {
            bolt.draw(g);
            MineField.paintMarker(g);
        }
        if (!Options.solverEnabled)
        {
            g.setColor(0x000000);
            // An 18 by 18 outline covers the whole 19 px cell.
            g.drawRect(5 + cursorX * 19, boardTop + cursorY * 19, 18, 18);
            paintOverlay(g);
        }

        String message = null;
        if (showHint)
            message = "A hint is ready: press a key";
        else if (showResult)
            message = "A move was found: press a key";
        else if (ready)
            message = "Stage clear!";
        else if (noMoves)
            message = "No move left";
        if (message != null)
            drawCentred(message, boardTop + 12 * 19 + 4, g);
    }

    // ---- PageView: the high-score screen's parts ----

    public void paintRegion(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setColor(0x795624);
        // Inset by one because drawRect covers w by h pixels when given w - 1 and h - 1.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public void paintRow(Graphics g, int row)
    {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x795624);
        // Draws the soft-key bar's background; paintOverlay writes the labels on it.
        g.fillRect(0, 320 - softKeyBarHeight, 240, softKeyBarHeight);
    }

    public void paintHighlight(Graphics g, int y, boolean on)
    {
        if (on)
        {
            g.setColor(0xFFFFFF);
            g.fillRect(0, y, 240, rowHeight + 6);
        }
    }

    public void paintOverlay(Graphics g, int set)
    {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(SOFT_KEYS[set][0], 4, 322 - softKeyBarHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString(SOFT_KEYS[set][1], 236 - font.stringWidth(SOFT_KEYS[set][1]), 322 - softKeyBarHeight, Graphics.TOP | Graphics.LEFT);
    }

    public void reset()
    {
        levelState = MENU;
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    public String labelAt(int index)
    {
        // An index outside 0-12 throws.
        return LABELS[index];
    }
}
