package unnamed;

/**
 * Board analysis: finds clearable groups of equal blocks, searches the four
 * board rotations for a move, and applies the chosen move to the board.
 */
public final class BoardSolver
{
    // Up to 15 candidate cells [row, col] recorded while scanning for groups.
    private static byte[][] slots = new byte[15][2];
    // Cell of the largest group found by scanCandidates().
    private static int cursorRow;
    private static int cursorCol;
    // Cell chosen by the rotation search in plan(), or -1 if none.
    private static int bestRow;
    private static int bestCol;
    // Working copy of the board; groups are removed from it while searching.
    private static int[][] buffer = new int[12][12];
    // Second copy of the board; rotated and then copied back into buffer.
    private static int[][] savedBuffer = new int[12][12];
    // Rotation currently being searched (0..3).
    private static byte rotation = 0;
    // Rotation that produced the chosen move.
    private static byte bestRotation = 0;
    // Last colour seen in column 11 while searching a rotation.
    private static int lastEdgeColor = -1;
    // Counts key code 80 presses while rotation 3 is being shown.
    private static int stepCount = 0;
    // When set, candidate cells are recorded and one of them is picked at random.
    static boolean collecting = true;
    static boolean flag = true;
    /**
     * Cleared at the end of refresh(), and at the end of plan() once searching is false.
     */
    static boolean busy = false;
    // Set once the rotation search has run, so it is not repeated.
    private static boolean searching = false;
    // True while plan() is still choosing a move.
    static boolean planning = true;
    // When set, every cleared cell is added to Game.clearedCount.
    static boolean scoring = false;
    static boolean pendingHint = false;

    /**
     * Clears the largest group on the board, then detects the end of a manual
     * game or sets the delay of the next automatic move.
     */
    final static void refresh()
    {
        // Both working copies start equal to the board; scanCandidates reads colours from buffer
        // while markMatches changes Game.board itself.
        copyGrid(Game.board);
        scanCandidates(buffer);
        markMatches(cursorRow, cursorCol);

        if (!Options.solverEnabled)
        {
            // Manual mode: flag the end of the game when nothing more can be cleared.
            if (!Game.isAnimating() && Game.crowStage > 30 && !Game.ready)
                Game.noMoves = true;
        }
        else if (Options.solverEnabled && !Game.isAnimating())
        {
            // Automatic mode: choose the delay before the next move.
            if (Game.clearTarget < Game.clearedCount)
                Game.nextDelay = 15;
            else
                Game.nextDelay = 67;
        }

        busy = false;
    }

    /**
     * Removes the group at (row, col) from the board: collects its cells,
     * spawns rock pieces for each, marks them empty, records their rows and
     * increments the cleared count when scoring is active.
     *
     * @param boardRow  row (0..11) of cursor cell
     * @param boardCol  column (0..11) of cursor cell
     */
    private final static void markMatches(int boardRow, int boardCol)
    {
        // Both lists are emptied first; otherwise entries left from the previous group would be
        // cleared again.
        IntArrays.fill(Game.group);
        IntArrays.fill(Game.groupRows);
        Game.findGroup(Game.group, boardRow, boardCol);

        int len = Game.group.length;

        for (int i = 0; i < len; i++)
        {
            if (Game.group[i] != -1979)
            {
                // Entries encode row * 12 + col, and rows map to x and columns to y in 19-pixel
                // steps. Entry 27 is row 2, col 3, so x = 2 * 19 + 14 = 52 and y = 3 * 19 +
                // boardTop + 9. The colour is read here, before the next line overwrites the cell
                // with 9.
                Particles.spawnPieces(Game.group[i] / 12 * 19 + 5 + 9, Game.group[i] % 12 * 19 + Game.boardTop + 9, Game.board[Game.group[i] / 12][Game.group[i] % 12]);
                Game.board[Game.group[i] / 12][Game.group[i] % 12] = 9;
                IntArrays.add(Game.groupRows, Game.group[i] / 12);

                if (scoring)
                    Game.clearedCount++;
            }
        }

        Game.dirty = false;
        Game.dropBlocks();
    }

    /**
     * Collects into chosenCells all cells of buffer connected to (row, col)
     * that have the same colour.
     */
    private final static void collectGroup(int[] chosenCells, int row, int col)
    {
        // Up, down and left neighbours recurse, but a matching right neighbour is handled by
        // looping with col + 1. A cell holding -1979 ends the walk, and Game.isCollected keeps a
        // cell from being added twice.
        boolean main = true;

        while (main)
        {
            int color = buffer[row][col];

            if (color == -1979)
            {
                break;
            }

            IntArrays.add(chosenCells, row * 12 + col);

            if (row > 0)
            {
                if (buffer[row - 1][col] == color)
                    if (!Game.isCollected(chosenCells, row - 1, col))
                        collectGroup(chosenCells, row - 1, col);

            }

            if (row < 11)
            {
                if (buffer[row + 1][col] == color)
                    if (!Game.isCollected(chosenCells, row + 1, col))
                        collectGroup(chosenCells, row + 1, col);

            }

            if (col > 0)
            {
                if (buffer[row][col - 1] == color)
                    if (!Game.isCollected(chosenCells, row, col - 1))
                        collectGroup(chosenCells, row, col - 1);

            }

            if (col < 11)
            {
                if (buffer[row][col + 1] == color)
                {
                    if (!Game.isCollected(chosenCells, row, col + 1))
                    {
                        col++;
                        continue;
                    }
                }
            }

            main = false;
        }
    }

    /**
     * Fills buffer and savedBuffer with the same 12x12 board. Every rotation step starts from this
     * state.
     */
    private final static void copyGrid(int[][] board)
    {
        for (int i = 0; i < 12; i++)
        {
            for (int j = 0; j < 12; j++)
            {
                buffer[i][j] = board[i][j];
                savedBuffer[i][j] = board[i][j];
            }
        }
    }

    /**
     * Runs the rotation search at most once per move, because searching stays set until a rotation
     * branch clears it. Once nothing blocks, the move is applied: either the found group or the
     * largest group.
     */
    static final void plan()
    {
        if (planning)
        {
            if (!searching)
            {
                stepCount = 0;
                planning = true;
                bestRow = -1;
                bestCol = -1;

                // Try each of the four board rotations.
                for (int rot = 0; rot < 4; rot++)
                {
                    copyGrid(Game.board);
                    rotation = 0;

                    switch (rot)
                    {
                    case 0:
                        rotation = 0;
                        restoreGrid();
                        break;

                    case 1:
                        rotation = 1;
                        rotateGrid();
                        restoreGrid();
                        break;

                    case 2:
                        rotation = 2;

                        // Copies [a][b] to [b][11 - a], which turns the board the opposite way
                        // from rotateGrid. The four cases therefore cover no turn, both quarter
                        // turns and the half turn (case 3).
                        for (int a = 0; a < 12; a++)
                            for (int b = 0; b < 12; b++)
                                Game.scratchGrid[b][11 - a] = savedBuffer[a][b];

                        for (int a = 0; a < 12; a++)
                            for (int b = 0; b < 12; b++)
                                savedBuffer[a][b] = Game.scratchGrid[a][b];

                        restoreGrid();
                        break;

                    case 3:
                        rotation = 3;
                        rotateGrid();
                        rotateGrid();
                        restoreGrid();
                        break;
                    }

                    // Column 11 is scanned from top to bottom. A group is only tried where the
                    // colour differs from the row above, so a run of one colour is tested once.
                    lastEdgeColor = -1;

                    for (int row = 0; row < 12; row++)
                    {
                        if (lastEdgeColor != buffer[row][11])
                        {
                            lastEdgeColor = buffer[row][11];

                            IntArrays.fill(Game.group);
                            IntArrays.fill(Game.groupRows);
                            collectGroup(Game.group, row, 11);

                            int visibleCells = 0;

                            // The group is tried only when at least two of its first four entries
                            // are filled.
                            for (int k = 0; k <= 3; k++)
                                if (Game.group[k] != -1979)
                                    visibleCells++;

                            if (visibleCells > 1)
                            {
                                for (int k = 0; k < 50; k++)
                                {
                                    if (Game.group[k] != -1979)
                                    {
                                        buffer[Game.group[k] / 12][Game.group[k] % 12] = 9;
                                        IntArrays.add(Game.groupRows, Game.group[k] / 12);
                                    }
                                }

                                // Shift the cells above each removed cell down by one.
                                for (int a = 0; a < 12; a++)
                                {
                                    for (int b = 0; b < 12; b++)
                                    {
                                        // After this pass, every 9 in a row has moved to the
                                        // low-column end of that row.
                                        if (buffer[a][b] == 9)
                                        {
                                            int c = b;

                                            while (c > 0)
                                            {
                                                buffer[a][c] = buffer[a][c - 1];
                                                c--;
                                            }

                                            buffer[a][0] = 9;
                                        }
                                    }
                                }

                                for (int a = 0; a < 12; a++)
                                {
                                    // A move is recorded when any cell of column 11 holds a value
                                    // above 9 after the drop. Later rows and later rotations
                                    // overwrite earlier finds.
                                    if (buffer[a][11] > 9)
                                    {
                                        bestRotation = rotation;
                                        bestCol = 11;
                                        bestRow = row;
                                    }
                                }

                                // Restores the unmodified rotated board before the next start row
                                // in column 11 is tested.
                                restoreGrid();
                            }
                        }
                    }
                }
            }

            searching = true;

            // When Game.nextInt(4) returns 0 or 1, the found move is discarded and the largest
            // group is cleared instead.
            if (Game.nextInt(4) < 2)
            {
                bestRow = -1;
                bestCol = -1;
            }

            // Without a move, rotation 0 is used, and that ends planning at once.
            if (bestRow == -1 && bestCol == -1)
                bestRotation = 0;

            if (bestRotation == 0)
            {
                searching = false;
                planning = false;
            }

            if (bestRotation == 1)
            {
                Game.showHint = true;
                searching = false;
                planning = false;
            }

            if (bestRotation == 2)
            {
                Game.showResult = true;
                searching = false;
                planning = false;
            }

            // Rotation 3 keeps planning set until key code 80 has been counted twice. stepCount
            // was reset when the search began.
            if (bestRotation == 3)
            {
                Game.showResult = true;

                if (Game.lastKey == Game.HINT_KEY)
                    stepCount++;

                if (stepCount == 2)
                {
                    searching = false;
                    planning = false;
                }
            }
        }

        Game.needRedraw = false;

        // The move is applied only when no hint or result is shown, the game is not paused and
        // planning has finished.
        if (!Game.showResult && !Game.showHint && !Game.paused && !planning)
        {
            if (bestRow == -1 && bestCol == -1)
            {
                copyGrid(Game.board);
                scanCandidates(buffer);
                markMatches(cursorRow, cursorCol);
            }
            else
            {
                // Unlike markMatches, this path spawns no rock pieces and adds nothing to
                // Game.clearedCount.
                IntArrays.fill(Game.group);
                IntArrays.fill(Game.groupRows);
                // The find is a cell of the turned board; it is turned back to the board's own cell.
                int row = bestRotation == 1 ? bestCol : bestRotation == 2 ? 11 - bestCol : bestRotation == 3 ? 11 - bestRow : bestRow;
                int col = bestRotation == 1 ? 11 - bestRow : bestRotation == 2 ? bestRow : bestRotation == 3 ? 11 - bestCol : bestCol;
                Game.findGroup(Game.group, row, col);

                for (int k = 0; k < 50; k++)
                {
                    if (Game.group[k] != -1979)
                    {
                        Game.board[Game.group[k] / 12][Game.group[k] % 12] = 9;
                        IntArrays.add(Game.groupRows, Game.group[k] / 12);
                    }
                }

                Game.dropBlocks();
            }

            if (!searching)
                busy = false;
        }
    }

    /**
     * Finds the largest group on the board and stores its cell in
     * cursorRow/cursorCol; flags Game.noMoves when no group has two or more cells.
     */
    private final static void scanCandidates(int[][] grid)
    {
        for (int i = 0; i < 15; i++)
        {
            slots[i][0] = 0;
            slots[i][1] = 0;
        }

        int candidates = 0;
        int lastColor = -1;
        int bestSize = 0;

        // The scan runs from the bottom-right to the top-left. Because the test is <=, ties go to
        // the cell scanned last.
        for (int row = 11; row >= 0; row--)
        {
            for (int col = 11; col >= 0; col--)
            {
                // Cells holding 9 are cleared cells and are never starting points.
                if (Game.board[row][col] == 9)
                    continue;

                IntArrays.fill(Game.group);
                IntArrays.fill(Game.groupRows);
                Game.groupCount = 0;

                if (lastColor != grid[row][col])
                    Game.findGroup(Game.group, row, col);
                else
                    lastColor = grid[row][col];

                int size = 0;

                for (int k = 0; k <= 50; k++)
                {
                    if (Game.group[k] != -1979)
                        size++;
                }

                if (bestSize <= size)
                {
                    if (collecting)
                    {
                        // Only the first 15 equal-or-better cells are stored, but candidates keeps
                        // counting past that.
                        if (candidates < 15)
                        {
                            slots[candidates][0] = (byte) row;
                            slots[candidates][1] = (byte) col;
                        }

                        candidates++;
                    }

                    cursorRow = row;
                    cursorCol = col;
                    bestSize = size;
                }
            }
        }

        // The largest group has fewer than two cells, so nothing can be cleared.
        if (bestSize < 2)
            Game.noMoves = true;

        if (collecting)
        {
            int pick = Game.nextInt(14);
            if (slots[pick][0] != 0 && slots[pick][1] != 0)
            {
                cursorRow = slots[pick][0];
                cursorCol = slots[pick][1];
            }
        }
    }

    /**
     * Resets buffer to the rotation currently held in savedBuffer.
     */
    private final static void restoreGrid()
    {
        for (int i = 0; i < 12; i++)
            for (int j = 0; j < 12; j++)
                buffer[i][j] = savedBuffer[i][j];
    }

    /**
     * Turns savedBuffer a quarter turn: [i][j] moves to [11 - j][i], so [0][0] goes to [11][0].
     * Game.scratchGrid is overwritten.
     */
    private final static void rotateGrid()
    {
        for (int i = 0; i < 12; i++)
            for (int j = 0; j < 12; j++)
                Game.scratchGrid[11 - j][i] = savedBuffer[i][j];

        for (int i = 0; i < 12; i++)
            for (int j = 0; j < 12; j++)
                savedBuffer[i][j] = Game.scratchGrid[i][j];
    }
}
