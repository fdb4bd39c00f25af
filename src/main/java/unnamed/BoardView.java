/*
 * Animates a 4x4 demo board held in gfxGrid2[row][column], where values below 9 are block frames,
 * 10 is a bomb and any other value is not drawn. Each frame one timer advances the state and the
 * matching paint method draws it: timerTop with paintTop, timerBot with paintBottom. A per-second
 * tick empties two cells at tick 3, and the cells above them then slide down 2 pixels a frame up
 * to 38. Once isTimerRunning is false a second slide of up to 19 pixels follows, and from tick 6
 * resetState refills cells for Game.levelState and zeroes the counters. Both timers share tick,
 * lastSecond and the offsets, so only one should run per frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class BoardView
{
    private static int lastSecond;
    private static int currentSecond;
    private static int tick;
    /**
     * Vertical pixel origin of the board; the paint methods add it to every cell's y, and the
     * timers add it to targetY.
     */
    static int offsetY = 0;
    static int[][] gfxGrid2 = new int[4][4];
    static int[][] gridStateTop = new int[][]
            {
                    {
                            2, 0, 1, 3
                    },
                    {
                            1, 10, 0, 1
                    },
                    {
                            0, 3, 2, 2
                    },
                    {
                            2, 3, 1, 1
                    }
            };

    static int[][] gridStateBot = new int[][]
            {
                    {
                            10, 0, 1, 3
                    },
                    {
                            1, 2, 0, 0
                    },
                    {
                            1, 10, 3, 1
                    },
                    {
                            2, 3, 1, 1
                    }
            };

    /**
     * Distance the falling cells have moved, grown 2 per frame from tick 3 and capped at 38, which
     * is two 19-pixel cells.
     */
    private static int vertOffset = 0;
    /**
     * Second slide distance, grown 2 per frame and capped at 19, one cell; resetState runs only
     * once it sits exactly at 19.
     */
    private static int horOffset = 0;

    /**
     * The second slide in each timer needs this to be false; resetState sets it back to true.
     */
    static boolean isTimerRunning = true;
    /**
     * While true, both paint methods draw Game.paintOverlay over the board.
     */
    static boolean isActivated = false;
    static int targetX = 120;
    static int targetY = 160;

    /**
     * Called every frame. tick rises once per change of the wall-clock second, so the very first
     * call already counts, because lastSecond starts at 0.
     */
    static void timerTop()
    {
        currentSecond = (int) (System.currentTimeMillis() / 1000);
        if (currentSecond != lastSecond)
        {
            lastSecond = currentSecond;

            tick++;
            // At tick 3 column 1 rows 2 and 3 are emptied; these are the cells paintTop has been
            // shaking.
            if (tick == 3)
            {
                gfxGrid2[2][1] = 9;
                gfxGrid2[3][1] = 9;
            }
        }

        if (tick >= 3)
        {
            vertOffset += 2;
            // The cap keeps this branch true on every later frame, so LightningBolt.moveToward is
            // called each frame from then on, not once.
            if (vertOffset >= 38)
            {
                vertOffset = 38;
                isActivated = true;

                // 101 is column 1's x (1 * 19 + 82) and 57 is row 3's y (3 * 19), the bottom of
                // the column the cells fell into.
                targetX = 101;
                targetY = offsetY + 57;
                LightningBolt.moveToward(targetX, targetY, 3);
            }
        }
        if (tick >= 4 && !isTimerRunning)
        {
            isActivated = false;

            // Empties column 1 row 1, the cell paintTop draws as a bomb, while the cells above
            // take the extra horOffset slide.
            gfxGrid2[1][1] = 9;
            horOffset += 2;
            // Steps of 2 go 0, 2, ... 18, then 20 is clamped to 19, so the equality test below can
            // be met.
            if (horOffset >= 19)
            {
                horOffset = 19;
            }
        }
        if (horOffset == 19 && tick >= 6)
        {
            resetState(Game.levelState);
        }
    }

    private static void resetState(int levelState)
    {
        // DEMO_TOP refills all of column 1 and DEMO_BOTTOM refills exactly the four cells timerBot
        // emptied; any other state changes no cells but still resets the counters.
        if (levelState == Game.DEMO_TOP)
        {
            gfxGrid2[0][1] = 0;
            gfxGrid2[1][1] = 10;
            gfxGrid2[2][1] = 3;
            gfxGrid2[3][1] = 3;
        }

        if (levelState == Game.DEMO_BOTTOM)
        {
            gfxGrid2[0][0] = 10;
            gfxGrid2[1][0] = 1;
            gfxGrid2[2][0] = 1;
            gfxGrid2[2][1] = 10;
        }

        tick = 0;
        vertOffset = 0;
        horOffset = 0;
        isActivated = false;
        isTimerRunning = true;
    }

    static void paintTop(Graphics g)
    {
        // Cells sit 19 pixels apart from x 82, so the columns land at 82, 101, 120 and 139.
        for (int c = 0; c < 4; c++)
        {
            for (int r = 0; r < 4; r++)
            {
                if (gfxGrid2[r][c] < 9)
                {
                    Game.blockSprite.setFrame(gfxGrid2[r][c]);

                    // Rows 2 and 3 of column 1 jitter by Game.nextSmall(2), a shake before
                    // timerTop empties them at tick 3.
                    if (c == 1 && r == 2 || c == 1 && r == 3)
                    {
                        Game.blockSprite.setPosition(c * 19 + 82 + Game.nextSmall(2), offsetY + r * 19 + Game.nextSmall(2));
                    }
                    else if (c == 1 && r == 0 || c == 1 && r == 1)
                    {
                        // Rows 0 and 1 of column 1 move by both slides; the bomb case below uses
                        // vertOffset alone.
                        Game.blockSprite.setPosition(c * 19 + 82, offsetY + r * 19 + vertOffset + horOffset);
                    }
                    else
                    {
                        Game.blockSprite.setPosition(c * 19 + 82, offsetY + r * 19);
                    }

                    Game.blockSprite.paint(g);
                }
                else if (gfxGrid2[r][c] == 10)
                {
                    Game.bombSprite.setFrame(0);

                    if (c == 1 && r == 1)
                    {
                        Game.bombSprite.setPosition(c * 19 + 82, offsetY + r * 19 + vertOffset);
                    }
                    else
                    {
                        Game.bombSprite.setPosition(c * 19 + 82, offsetY + r * 19);
                    }

                    Game.bombSprite.paint(g);
                }

            }
        }

        if (isActivated)
        {
            Game.paintOverlay(g);
        }
    }

    static void timerBot()
    {
        currentSecond = (int) (System.currentTimeMillis() / 1000);
        if (currentSecond != lastSecond)
        {
            lastSecond = currentSecond;

            tick++;
            // timerBot empties column 0 rows 1 and 2 beneath the bomb at row 0, which then falls
            // 38 pixels into row 2.
            if (tick == 3)
            {
                gfxGrid2[1][0] = 9;
                gfxGrid2[2][0] = 9;
            }
        }

        if (tick >= 3)
        {
            vertOffset += 2;
            if (vertOffset >= 38)
            {
                vertOffset = 38;
                isActivated = true;

                // 101 is column 1's x and 38 is row 2's 19-pixel step below offsetY.
                targetX = 101;
                targetY = offsetY + 38;
                LightningBolt.moveToward(targetX, targetY, 3);
            }
        }
        if (tick >= 4 && !isTimerRunning)
        {
            isActivated = false;

            // Removes the fallen bomb at column 0 row 0 and the cell at column 1 row 2.
            gfxGrid2[0][0] = 9;
            gfxGrid2[2][1] = 9;

            horOffset += 2;
            if (horOffset >= 19)
            {
                horOffset = 19;
            }
        }
        if (horOffset == 19 && tick >= 6)
        {
            resetState(Game.levelState);
        }
    }

    static void paintBottom(Graphics g)
    {
        // Cells are drawn 9 pixels (5 + 4) lower than in paintTop, at x 82 plus 19 per column.
        for (int c = 0; c < 4; c++)
        {
            for (int r = 0; r < 4; r++)
            {
                if (gfxGrid2[r][c] < 9)
                {
                    Game.blockSprite.setFrame(gfxGrid2[r][c]);

                    if (c == 0 && r == 1 || c == 0 && r == 2)
                    {
                        Game.blockSprite.setPosition(c * 19 + 82, offsetY + 5 + r * 19 + 4);
                    }
                    if (c == 1 && r == 0 || c == 1 && r == 1)
                    {
                        // Column 1 rows 0 and 1 move by horOffset only, during the second slide.
                        Game.blockSprite.setPosition(c * 19 + 82, offsetY + 5 + r * 19 + 4 + horOffset);
                    }
                    else
                    {
                        Game.blockSprite.setPosition(c * 19 + 82, offsetY + 5 + r * 19 + 4);
                    }

                    Game.blockSprite.paint(g);
                }
                else if (gfxGrid2[r][c] == 10)
                {
                    Game.bombSprite.setFrame(0);

                    // Only the bomb at column 0 row 0 falls, by vertOffset.
                    if (c == 0 && r == 0)
                    {
                        Game.bombSprite.setPosition(c * 19 + 82, offsetY + 5 + r * 19 + 4 + vertOffset);
                    }
                    else
                    {
                        Game.bombSprite.setPosition(c * 19 + 82, offsetY + 5 + r * 19 + 4);
                    }

                    Game.bombSprite.paint(g);
                }

            }
        }

        if (isActivated)
        {
            Game.paintOverlay(g);
        }
    }
}
