/*
 * Generates and draws a jagged lightning bolt with branches on a MIDP Graphics canvas. createPath
 * walks a straight line in 8.8 fixed-point steps and records a zigzag at random intervals. It
 * stores each segment as two points in parallel x/y arrays and leaves zeros in the slots it skips.
 * With setState it also copies its step state into the shared state array, whose index 2 then
 * serves as the segment count for draw and buildBranches. buildBranches forks shorter down-left or
 * down-right branches from valid segments, and draw renders the branches before the thicker main
 * path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class LightningBolt {

    /**
     * Row 0 holds x and row 1 holds y; segment n runs from index 2n to 2n+1, and draw walks
     * state[2] segments of it.
     */
    public int[][] mainPath;
    /**
     * One path per branch index, in the same layout as mainPath; an entry stays null where
     * branchDirs holds 0.
     */
    public int[][][] branches;
    /**
     * Replaced by createPath when setState is true: 0 and 1 are dx and dy, 2 is the step count, 4
     * the skip countdown, 5 and 6 the 8.8 increments, 7 and 8 the 8.8 position.
     */
    public int[] state = new int[9];
    /**
     * 1 marks a branch heading left, -1 one heading right, and 0 no branch at that index.
     */
    int[] branchDirs;

    // Integer square root of the squared distance between the two points
    static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int remainder = dx * dx + dy * dy;
        int shift = 15;
        int bit = 0x8000;
        int root = 0;
        while (true) {
            int nextShift = shift - 1;
            // Equals bit*(2*root+bit) because bit is 1<<shift, which is what adding bit adds to
            // root squared; for dx=3, dy=4 the remainder 25 takes bit 4 (trial 16) and then bit 1
            // (trial 9), giving 5.
            int trial = (root << 1) + bit << shift;
            if (remainder >= trial) {
                remainder -= trial;
                root += bit;
            }
            bit >>= 1;
            if (bit <= 0) {
                return root;
            }
            shift = nextShift;
        }
    }

    /**
     * Moves Game's position at most 8 pixels along the longer axis per call, since
     * (d<<6)/(steps<<3) is d*8/steps; for dx=20, dy=10 the step is (8,4).
     */
    public static void moveToward(int targetX, int targetY, int speed) {
        int dx = targetX - Game.posX;
        int dy = targetY - Game.posY;
        int steps;
        if (Math.abs(dx) > Math.abs(dy)) {
            steps = Math.abs(dx);
        } else {
            steps = Math.abs(dy);
        }
        int stepX;
        int stepY;
        // Here steps is 0, so taking this branch keeps the division below from dividing by zero.
        if (Game.posX == targetX && Game.posY == targetY) {
            stepX = 0;
            stepY = 0;
        } else {
            stepX = ((dx << 3) << 3) / (steps << 3);
            stepY = ((dy << 3) << 3) / (steps << 3);
        }
        Game.posX += stepX;
        Game.posY += stepY;
        // Uses the distance before this move and snaps when neither axis was farther than its
        // step, so a target in the same row or column (a step of 0) is reached too.
        if (Math.abs(dx) <= Math.abs(stepX) && Math.abs(dy) <= Math.abs(stepY)) {
            Game.posX = targetX;
            Game.posY = targetY;
        }
    }

    /**
     * Branches go first inside a try whose catch ignores any exception, so a failure there still
     * lets the main path draw over them.
     */
    public final void draw(Graphics graphics) {
        try {
            int lastSeg = 0;
            for (int branch = 0; branch < branches.length; branch++) {
                if (branchDirs[branch] != 0) {
                    for (int seg = 0; seg < branches[branch][0].length >> 1; seg++) {
                        if (seg < (branches[branch][0].length >> 1) - 1) {
                            // A zero coordinate marks a slot createPath skipped, so a real point
                            // on x=0 or y=0 is also never drawn.
                            if (branches[branch][0][seg << 1] == 0 || branches[branch][1][seg << 1] == 0 || branches[branch][0][(seg << 1) + 1] == 0 || branches[branch][1][(seg << 1) + 1] == 0) {
                                continue;
                            }
                            graphics.setColor(0xCCCCFF);
                            graphics.drawLine(branches[branch][0][seg << 1], branches[branch][1][seg << 1], branches[branch][0][(seg << 1) + 1], branches[branch][1][(seg << 1) + 1]);
                            graphics.setColor(255);
                            graphics.drawLine(branches[branch][0][seg << 1] + 1, branches[branch][1][seg << 1], branches[branch][0][(seg << 1) + 1] + 1, branches[branch][1][(seg << 1) + 1]);
                            graphics.drawLine(branches[branch][0][seg << 1] - 1, branches[branch][1][seg << 1], branches[branch][0][(seg << 1) + 1] - 1, branches[branch][1][(seg << 1) + 1]);
                            lastSeg = seg;
                            continue;
                        }
                        // The final segment is drawn only when its index is even, as one line from
                        // the start of the last drawn segment to the branch end point.
                        if (seg % 2 != 0) {
                            continue;
                        }
                        graphics.setColor(255);
                        graphics.drawLine(branches[branch][0][lastSeg << 1], branches[branch][1][lastSeg << 1], branches[branch][0][(seg << 1) + 1], branches[branch][1][(seg << 1) + 1]);
                        graphics.setColor(255);
                        graphics.drawLine(branches[branch][0][lastSeg << 1] + 1, branches[branch][1][lastSeg << 1], branches[branch][0][(seg << 1) + 1] + 1, branches[branch][1][(seg << 1) + 1]);
                        graphics.drawLine(branches[branch][0][lastSeg << 1] - 1, branches[branch][1][lastSeg << 1], branches[branch][0][(seg << 1) + 1] - 1, branches[branch][1][(seg << 1) + 1]);
                    }
                }
            }
        } catch (Exception _ex) {
        }
        // The main path is five lines wide: a white core, light blue at plus or minus 1, and blue
        // at plus or minus 2.
        int lastSeg = 0;
        for (int seg = 0; seg < state[2]; seg++) {
            if (seg < state[2] - 1) {
                if (mainPath[0][seg << 1] == 0 || mainPath[1][seg << 1] == 0 || mainPath[0][(seg << 1) + 1] == 0 || mainPath[1][(seg << 1) + 1] == 0) {
                    continue;
                }
                graphics.setColor(0xffffff);
                graphics.drawLine(mainPath[0][seg << 1], mainPath[1][seg << 1], mainPath[0][(seg << 1) + 1], mainPath[1][(seg << 1) + 1]);
                graphics.setColor(0xccccff);
                graphics.drawLine(mainPath[0][seg << 1] + 1, mainPath[1][seg << 1], mainPath[0][(seg << 1) + 1] + 1, mainPath[1][(seg << 1) + 1]);
                graphics.drawLine(mainPath[0][seg << 1] - 1, mainPath[1][seg << 1], mainPath[0][(seg << 1) + 1] - 1, mainPath[1][(seg << 1) + 1]);
                graphics.setColor(0x5555ff);
                graphics.drawLine(mainPath[0][seg << 1] + 2, mainPath[1][seg << 1], mainPath[0][(seg << 1) + 1] + 2, mainPath[1][(seg << 1) + 1]);
                graphics.drawLine(mainPath[0][seg << 1] - 2, mainPath[1][seg << 1], mainPath[0][(seg << 1) + 1] - 2, mainPath[1][(seg << 1) + 1]);
                lastSeg = seg;
                continue;
            }
            // The closing stroke joins the end of the last drawn segment to the stored end point,
            // so the bolt always reaches its target.
            graphics.setColor(0xffffff);
            graphics.drawLine(mainPath[0][(lastSeg << 1) + 1], mainPath[1][(lastSeg << 1) + 1], mainPath[0][(seg << 1) + 1], mainPath[1][(seg << 1) + 1]);
            graphics.setColor(0x5555ff);
            graphics.drawLine(mainPath[0][(lastSeg << 1) + 1] + 1, mainPath[1][(lastSeg << 1) + 1], mainPath[0][(seg << 1) + 1] + 1, mainPath[1][(seg << 1) + 1]);
            graphics.drawLine(mainPath[0][(lastSeg << 1) + 1] - 1, mainPath[1][(lastSeg << 1) + 1], mainPath[0][(seg << 1) + 1] - 1, mainPath[1][(seg << 1) + 1]);
        }

    }

    /**
     * Reads this.state[2] as the segment count of source, so source needs at least that many
     * segments.
     */
    public final void buildBranches(int[][] source) {
        int validCount = 0;
        for (int seg = 0; seg < state[2]; seg++) {
            if (source[0][seg << 1] != 0 && source[1][seg << 1] != 0 && source[0][(seg << 1) + 1] != 0 && source[1][(seg << 1) + 1] != 0) {
                validCount++;
            }
        }

        // Holds the x/y index of each valid segment's start point, in path order.
        int validStarts[] = new int[validCount];
        int found = 0;
        for (int seg = 0; seg < state[2]; seg++) {
            if (source[0][seg << 1] != 0 && source[1][seg << 1] != 0 && source[0][(seg << 1) + 1] != 0 && source[1][(seg << 1) + 1] != 0) {
                validStarts[found] = seg << 1;
                found++;
            }
        }

        // For 12 valid segments this is 6 plus randomInt(4).
        int branchCount = validCount / 2 + Game.randomInt(validCount / 3);
        branchDirs = new int[branchCount];
        for (int idx = 0; idx < branchDirs.length; idx++) {
            branchDirs[idx] = 0;
        }

        // Directions alternate -1, 1, -1 and so on, but each goes to a random index, so one index
        // can be overwritten and others can keep 0.
        int dir = 1;
        for (int count = 0; count < branchCount; count++) {
            if (dir == 1) {
                dir = -1;
            } else {
                dir = 1;
            }
            branchDirs[Game.randomInt(branchCount)] = dir;
        }

        branches = new int[branchCount][][];
        // Branch idx starts at the idx-th valid segment, so only the first branchCount valid
        // segments can fork.
        for (int idx = 0; idx < branchDirs.length; idx++) {
            if (branchDirs[idx] == 1) {
                int startX = source[0][validStarts[idx]];
                int startY = source[1][validStarts[idx]];
                int endX = source[0][validStarts[idx]] - (Game.randomInt(30) + 60);
                int endY = source[1][validStarts[idx]] + Game.randomInt(40) + 50 + Game.randomInt(40);
                branches[idx] = createPath(20, startX, startY, endX, endY, false);
            }

            if (branchDirs[idx] == -1) {
                int startX = source[0][validStarts[idx]];
                int startY = source[1][validStarts[idx]];
                int endX = source[0][validStarts[idx]] + (Game.randomInt(30) + 70);
                int endY = source[1][validStarts[idx]] + Game.randomInt(40) + 50;
                branches[idx] = createPath(20, startX, startY, endX, endY, false);
            }
        }

    }

    /**
     * Returns a zigzag path from start to end in the mainPath layout; maxRun bounds how many steps
     * pass between vertices.
     */
    final int[][] createPath(int maxRun, int startX, int startY, int endX, int endY, boolean setState) {
        int[] state = new int[9];
        int[][] path = null;
        try {
            state[0] = endX - startX;
            state[1] = endY - startY;
            if (Math.abs(state[0]) > Math.abs(state[1])) {
                state[2] = Math.abs(state[0]);
            } else {
                state[2] = Math.abs(state[1]);
            }
            state[4] = Game.randomInt(maxRun);
            // Per-step increments in 8.8 fixed point, d*256/steps; for dx=100, dy=-40 they are 256
            // (one pixel) and -102.
            state[5] = ((state[0] << 8) << 8) / (state[2] << 8);
            state[6] = ((state[1] << 8) << 8) / (state[2] << 8);
            state[7] = startX << 8;
            state[8] = startY << 8;

            System.gc();

            // The end point goes in the last slot up front, because the loop runs only steps-1
            // times and never writes it.
            path = new int[2][state[2] << 1];
            path[0][(state[2] << 1) - 1] = endX;
            path[1][(state[2] << 1) - 1] = endY;
            for (int seg = 0; seg < state[2] - 1; seg++) {
                state[7] += state[5];
                state[8] += state[6];
                // While the countdown runs, the position advances but no segment is written, which
                // leaves those slots zero.
                if (state[4] > 0) {
                    state[4]--;
                    continue;
                } else {
                    state[4] = Game.randomInt(maxRun);
                }
                // Only x gets random jitter; the new vertex ends a segment that starts at the
                // previous vertex, or at the start point for the first segment.
                int nx = (state[7] >> 8) + Game.nextSmall(10);
                int ny = state[8] >> 8;
                path[0][(seg << 1) + 1] = nx;
                path[1][(seg << 1) + 1] = ny;
                path[0][seg << 1] = startX;
                path[1][seg << 1] = startY;
                startX = nx;
                startY = ny;
            }
            if (setState) {
                this.state = state;
            }
        } catch (Exception e) {
        }
        // Null when anything in the try threw; equal start and end points, for example, give 0
        // steps and a division by zero.
        return path;
    }
}
