/*
 * Board effects on the 12x12 Game.board[x][y], where 9 marks an empty cell and 20 a cell also
 * counted in Game.gfxSegs. placeBlock repaints a random rectangle of occupied cells; clearArea
 * empties a 3x3 square and loads its frames into ten ring segments that paintRing spins outward;
 * startRowSweep with updateRowSweep clears one row column by column; setTarget with updateScan
 * clears one column outward from a target row while paintMarker draws stars at the scan's ends;
 * clearValue empties every cell of one value. Most clearing paths lower Options.cellsToClear once
 * per emptied cell, clamped at 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MineField
{
    /**
     * Row of the last cell updateScan emptied in either direction, reset to 0 each frame.
     */
    private static int tmpPosY;
    /**
     * Next column the row sweep clears, 0 to 11.
     */
    private static int sweepColumn = 0;

    /**
     * Pixel offset added to star y positions in both sweeps and compared with the column scan's
     * upper end.
     */
    private static int offsetY = 0;
    /**
     * Sprite frame per ring segment, 9 meaning not drawn; clearArea fills indices 0 to 8, so index
     * 9 keeps what initPositions gave it.
     */
    private static int[] gfxSegId = new int[10];

    /**
     * Per segment: [0] and [1] the x and y where paintRing last placed it, [2] its angle in
     * degrees.
     */
    static int[][] position = new int[4][10];
    static boolean isActive = false;
    static boolean isOpen = false;
    /**
     * Ring radius in pixels; clearArea sets it to 28 and paintRing grows it.
     */
    private static int radius = 30;
    /**
     * Degrees each segment turns per frame; clearArea sets 20 and paintRing raises it to 50.
     */
    private static int angleStep = 20;
    static int posX = 0;
    static int posY = 0;
    private static int sweepTick = 0;
    static byte value = 0;

    private static int x = 0;
    private static int y = 0;
    /**
     * One entry per board column for the swept row; entries below 9 count toward
     * Game.rowCellsCleared when swept, then become 9.
     */
    static int[] gridStateGfx = new int[12];

    static boolean drawBolt = false;
    static boolean isFading = false;
    private static boolean sweeping = false;
    private static int targetX;
    private static int targetY;
    /**
     * Pixels the column scan has travelled up and down from the target row; paintMarker draws its
     * stars at these two ends.
     */
    private static int tmpY = 0;
    private static int delayCnt = 11;
    static boolean drawBlitz = false;
    static boolean assembled = false;
    static boolean fadingStars = false;

    static void initPositions()
    {
        // Spreads the ten segments 36 degrees apart, 0 to 324, and hides them all.
        for (int angle = 0; angle < 10; angle++)
        {
            position[2][angle] = angle * 36;
            gfxSegId[angle] = 9;
        }
    }

    static void placeBlock(int px, int py, int paintId)
    {
        // The rectangle is 3 + Game.nextInt(3) columns by 3 + Game.nextInt(3) rows, with its
        // top-left corner one cell up and left of (px, py).
        int coreSize = Game.nextInt(3) + 3;
        int rectSize = Game.nextInt(3) + 3;

        for (int bx = 0; bx < coreSize; bx++)
        {
            for (int by = 0; by < rectSize; by++)
            {
                // Off-board cells are skipped, so near an edge the rectangle is cut; at px 0,
                // column -1 is dropped.
                int actx = px - 1 + bx;
                if (actx < 0)
                {
                    continue;
                }

                if (actx >= 12)
                {
                    continue;
                }

                int acty = py - 1 + by;

                if (acty < 0)
                {
                    continue;
                }

                if (acty >= 12)
                {
                    continue;
                }

                // Empty cells stay empty, so only occupied cells take paintId.
                if (Game.board[actx][acty] != 9)
                {
                    Game.board[actx][acty] = paintId;
                }
            }
        }

        isActive = false;
        Game.limitMines();
        Game.timerCnt = 5;
    }

    static void clearArea(int count, int px, int py, int boardX, int boardY)
    {
        radius = 28;
        angleStep = 20;
        posX = px;
        posY = py;
        x = boardX;
        y = boardY;

        int centerX = x;
        int centerY = y;
        int size = 3;
        int cellX = centerX;
        int cellY = centerY;

        // First pass records what the square held: frames below 9 go to segment dy + dx * 3, any
        // other value hides that segment. Cells off the board leave their segment as it was.
        for (int dx = 0; dx < size; dx++)
        {
            for (int dy = 0; dy < size; dy++)
            {
                cellX = centerX - (size >> 1) + dx;
                cellY = centerY - (size >> 1) + dy;

                if (cellX < 0)
                {
                    continue;
                }
                if (cellX >= 12)
                {
                    continue;
                }

                if (cellY < 0)
                {
                    continue;
                }
                if (cellY >= 12)
                {
                    continue;
                }

                if (Game.board[cellX][cellY] < 9)
                {
                    gfxSegId[dy + dx * size] = Game.board[cellX][cellY];
                }
                else
                {
                    gfxSegId[dy + dx * size] = 9;
                }

                position[0][dy + dx * size] = cellX;
                position[1][dy + dx * size] = cellY;
            }
        }


        centerX = x;
        centerY = y;
        size = 3;
        cellX = centerX;
        cellY = centerY;

        // Second pass empties the square. At (0, 0) only dx and dy of 1 and 2 fall on the board,
        // so four cells are cleared and gfxSegPaint rises by 4.
        for (int dx = 0; dx < size; dx++)
        {
            for (int dy = 0; dy < size; dy++)
            {
                cellX = centerX - (size >> 1) + dx;
                cellY = centerY - (size >> 1) + dy;

                if (cellX < 0)
                {
                    continue;
                }
                if (cellX >= 12)
                {
                    continue;
                }

                if (cellY < 0)
                {
                    continue;
                }
                if (cellY >= 12)
                {
                    continue;
                }

                // cellsToClear drops once per cell that was not already empty and is clamped at 0.
                // gfxSegPaint counts every on-board cell, empty or not.
                if (Game.board[cellX][cellY] != 9)
                {
                    Options.cellsToClear--;
                }
                // A cell holding 20 is also dropped from Game.gfxSegs.
                if (Game.board[cellX][cellY] == 20)
                {
                    Game.gfxSegs--;
                }
                Game.board[cellX][cellY] = 9;
                Game.gfxSegPaint++;

                if (Options.cellsToClear < 0)
                {
                    Options.cellsToClear = 0;
                }
            }
        }

        isFading = false;
        Game.limitMines();
        isFading = false;
        // Starts paintRing, which turns drawBolt off again once the ring has grown past 240.
        drawBolt = true;
    }


    public static void paintRing(int startX, int startY, Graphics g)
    {
        // Spin speeds up by 1 degree a frame until 50, then the ring grows 20 pixels a frame. From
        // clearArea's 20 that is 30 frames of spin-up, and radius 28 passes 240 after 11 growth
        // frames (28 + 11 * 20 = 248).
        if (angleStep < 50)
        {
            angleStep++;
        }
        if (angleStep >= 50)
        {
            radius += 20;
        }
        if (radius > 240)
        {
            drawBolt = false;
        }

        for (int angle = 0; angle < 10; angle++)
        {
            position[2][angle] -= angleStep;

            if (position[2][angle] > 360)
            {
                position[2][angle] = 0;
            }
            position[0][angle] = startX + ((Game.cosFixed(position[2][angle]) * (radius << 1)) >> 9);
            position[1][angle] = startY + ((Game.sinFixed(position[2][angle]) * (radius << 1)) >> 9);

            // Hidden segments still have the sprite moved to them but are not painted.
            if (gfxSegId[angle] < 9)
            {
                Game.blockSprite.setFrame(gfxSegId[angle]);
            }
            Game.blockSprite.setPosition(position[0][angle], position[1][angle]);

            if (gfxSegId[angle] < 9)
            {
                Game.blockSprite.paint(g);
            }
        }
    }

    static void paintMarker(Graphics g)
    {
        delayCnt++;
        if (delayCnt > 150)
        {
            delayCnt = 0;
        }

        // Two stars in column targetX, tmpY below and above the target row, follow the two ends of
        // updateScan's moving scan.
        Particles.starSprite.setFrame(Game.nextInt(2));
        Particles.starSprite.setPosition(targetX * 19 + 9, targetY * 19 + Game.boardTop + tmpY);
        Particles.starSprite.paint(g);

        Particles.starSprite.setFrame(Game.nextInt(2));
        Particles.starSprite.setPosition(targetX * 19 + 9, targetY * 19 + Game.boardTop - tmpY);
        Particles.starSprite.paint(g);
    }

    /**
     * value is the row the next updateRowSweep sweep clears.
     */
    static boolean startRowSweep(int row)
    {
        value = (byte) row;
        sweeping = true;
        isOpen = false;
        return true;
    }

    static boolean setTarget(int boardX, int boardY)
    {
        targetX = boardX;
        targetY = boardY;
        // fadingStars starts updateScan's column scan; drawBlitz stays true until updateScan
        // finishes the column.
        drawBlitz = true;
        fadingStars = true;
        assembled = false;
        return true;
    }

    /**
     * Clears row value one column per step, from column 0 to 11. After column 11, sweepColumn wraps to 0,
     * the sweep stops and 12 points are awarded.
     */
    static void updateRowSweep()
    {
        if (sweeping)
        {
            // Stars are spawned on every call; y / 19 * 19 keeps them on the swept row's grid
            // line.
            Particles.spawnStars(sweepColumn * 19 + 9,
                    (value * 19 + tmpY) / 19 * 19 +
                            offsetY);

            // Cells clear only when sweepTick is 1. After each clear it is set to 0 and raised
            // back to 1 in the same call, so each following call with Particles.spawning set
            // clears the next column.
            if (Particles.spawning && sweepTick == 1)
            {
                Game.boardChanged = true;

                if (Game.board[sweepColumn][value] == 20)
                {
                    Game.gfxSegs--;
                }

                // Only occupied cells lower cellsToClear.
                if (Game.board[sweepColumn][value] != 9)
                {
                    Options.cellsToClear--;
                    Game.board[sweepColumn][value] = 9;
                }
                if (Options.cellsToClear < 0)
                {
                    Options.cellsToClear = 0;
                }

                // The entry becomes 9 whether or not it counted, so this column is counted at most
                // once while it stays 9.
                if (gridStateGfx[sweepColumn] < 9)
                {
                    if (gridStateGfx[sweepColumn] < 9)
                    {
                        Game.rowCellsCleared++;
                    }
                }
                gridStateGfx[sweepColumn] = 9;

                sweepColumn++;
                if (sweepColumn > 11)
                {
                    sweepColumn = 0;
                    sweeping = false;


                    // Score effect drawn at x 120 on the swept row's y.
                    Game.spawnEffect(120, value * 19, 12, 0);
                    Game.currentScore += 12;
                }
                Game.limitMines();
                sweepTick = 0;
            }
            sweepTick++;
        }
    }

    final static void clearValue(int value)
    {
        // Scans every cell from (11, 11) back to (0, 0); each match is marked through
        // Game.markCell, counted in gfxSegPaint and emptied. Unlike the other clearers it leaves
        // Options.cellsToClear and Game.gfxSegs unchanged.
        int i = 11;

        while (i >= 0)
        {
            int px = 11;

            while (px >= 0)
            {
                if (Game.board[i][px] == value)
                {
                    Game.gfxSegPaint++;
                    Game.markCell(i, px);
                    Game.board[i][px] = 9;
                }
                px--;
            }
            i--;
        }

        Game.dirtyFlag = false;
        Game.limitMines();
    }

    static void updateScan()
    {
        if (fadingStars)
        {
            // The scan moves 10 pixels a frame, less than a 19-pixel row, so every row is reached,
            // and at most one cell per direction is emptied per frame. Example: targetY 5 and tmpY
            // 30 give rows (95 + 30) / 19 = 6 and (95 - 30) / 19 = 3.
            tmpY += 10;

            if (tmpY > 320)
            {
                tmpY = 0;
                fadingStars = false;
            }

            Game.boardChanged = true;

            tmpPosY = 0;

            // sweep downwards from the target row
            if ((targetY * 19 + tmpY) / 19 < 12)
            {
                if (Game.board[targetX][(targetY * 19 + tmpY) / 19] != 9)
                {
                    tmpPosY = (targetY * 19 + tmpY) / 19;
                    Particles.spawnStars(targetX * 19 + 9,
                            (targetY * 19 + tmpY) / 19 *
                                    19 + offsetY);

                    if (Game.board[targetX][tmpPosY] == 20)
                    {
                        Game.gfxSegs--;
                    }
                    Game.board[targetX][tmpPosY] = 9;

                    Options.cellsToClear--;
                    if (Options.cellsToClear < 0)
                    {
                        Options.cellsToClear = 0;
                    }
                }
            }

            // sweep upwards from the target row
            if ((targetY * 19 - tmpY) / 19 >= 0)
            {
                // Java division truncates toward zero, so while targetY * 19 - tmpY is between -18
                // and -1 the upward end still reads row 0.
                if (Game.board[targetX][(targetY * 19 - tmpY) / 19] != 9)
                {
                    tmpPosY = (targetY * 19 - tmpY) / 19;
                    Particles.spawnStars(targetX * 19 + 9,
                            (targetY * 19 - tmpY) / 19 *
                                    19 + offsetY);

                    if (Game.board[targetX][tmpPosY] == 20)
                    {
                        Game.gfxSegs--;
                    }
                    Game.board[targetX][tmpPosY] = 9;

                    Options.cellsToClear--;
                    if (Options.cellsToClear < 0)
                    {
                        Options.cellsToClear = 0;
                    }
                }
            }

            // Runs once the upward end is above offsetY and the downward end has reached 320 (a
            // strike from row 0 gets there just before the reset above). It clears every cell in
            // the column except 9s and 20s, then awards 12 points.
            if (targetY * 19 - tmpY < offsetY && targetY *
                    19 + tmpY >= 320)
            {
                int tmpPy = 0;

                while (tmpPy < 12)
                {
                    if (Game.board[targetX][tmpPy] != 20)
                    {
                        if (Game.board[targetX][tmpPy] != 9)
                        {
                            Particles.spawnStars(targetX * 19 + 9,
                                    tmpPy * 19 / 19 * 19 + offsetY);

                            Game.board[targetX][tmpPy] = 9;

                            Options.cellsToClear--;
                            if (Options.cellsToClear < 0)
                            {
                                Options.cellsToClear = 0;
                            }
                        }
                    }
                    tmpPy++;

                }

                tmpY = 0;
                fadingStars = false;
                drawBlitz = false;
                Game.spawnEffect(120, targetX * 19, 12, 0);
                Game.currentScore += 12;
                Game.limitMines();
            }
        }
    }

    /**
     * An instance method, yet it sets the static offsetY used for every star position in the row
     * sweep and column scan.
     */
    final void setOffsetY(int offsetVal)
    {
        offsetY = offsetVal;
    }
}
