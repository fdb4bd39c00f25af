/*
 * Runs an eight-tile sliding puzzle on a static 3×3 byte grid indexed [row][col], where -1 marks
 * the empty cell and tile t belongs at row t % 3, column t / 3. Other code sets a pending
 * direction flag, update turns it into a move toward the empty cell and animates it over several
 * calls, and paint draws each tile as a slice of one picture. loadImage must run before paint,
 * which divides the picture size that loadImage reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class PuzzleBoard {
    private static Image backImage;
    static int imageWidth;
    static int imageHeight;
    /**
     * The cell the sliding tile leaves and the empty cell it enters, read by update to commit the
     * move and by paint to offset the tile.
     */
    private static int moveFromRow;
    private static int moveFromCol;
    private static int moveToRow;
    private static int moveToCol;
    static byte[][] board = new byte[3][3];
    private static int moveDirection = 0;
    /**
     * Pixels the moving tile has travelled; it grows by 6 per update call and returns to 0 when
     * the move commits.
     */
    private static int moveTimer = 0;
    static boolean moving = false;
    static boolean pendingUp = false;
    static boolean pendingDown = false;
    static boolean pendingRight = false;
    static boolean pendingLeft = false;
    private static boolean foundEmpty = false;

    static void loadImage() {
        backImage = Game.loadImage("/puzzle_back.png");
        imageWidth = backImage.getWidth();
        imageHeight = backImage.getHeight();
    }

    private static void startMove(int fromRow, int fromCol, int toRow, int toCol, int direction) {
        moveFromRow = fromRow;
        moveFromCol = fromCol;
        moveToRow = toRow;
        moveToCol = toCol;
        moveDirection = direction;
        moving = true;
    }

    static boolean isSolved() {
        return board[0][0] == 0 && board[1][0] == 1 && board[2][0] == 2
            && board[0][1] == 3 && board[1][1] == 4 && board[2][1] == 5
            && board[0][2] == 6 && board[1][2] == 7;
    }

    static void clearBoard() {
        for (int col = 0; col < 3; col++)
            for (int row = 0; row < 3; row++)
                board[row][col] = -1;
    }

    /**
     * Places tiles 0 to 7 in random empty cells until eight are placed, leaving exactly one cell
     * at -1. A layout with an odd number of inversions, read in the solved order, cannot be
     * solved, so two tiles are then swapped.
     */
    static void shuffle() {
        int value = 0;
        for (int col = 0; col < 3; col++)
            for (int row = 0; row < 3; row++)
                board[row][col] = -1;
        // Picks that land on an occupied cell are retried, so the loop ends after eight hits on
        // empty cells and the one cell never hit stays -1.
        while (value != 8) {
            int row = Game.nextInt(3);
            int col = Game.nextInt(3);
            if (board[row][col] == -1) {
                board[row][col] = (byte) value;
                value++;
            }
        }
        int inversions = 0;
        // Cell index i is read at row i % 3, column i / 3; the j >= 0 test and the -1 value keep
        // the empty cell out of every counted pair.
        for (int i = 0; i < 9; i++)
            for (int j = i + 1; j < 9; j++)
                if (board[i % 3][i / 3] > board[j % 3][j / 3] && board[j % 3][j / 3] >= 0)
                    inversions++;
        if (inversions % 2 != 0) {
            // Swapping two tiles flips the parity. Column 0 is used unless one of its top two
            // cells is empty; then column 2 is used, whose top two cells are both tiles.
            int col = board[0][0] < 0 || board[1][0] < 0 ? 2 : 0;
            byte tile = board[0][col];
            board[0][col] = board[1][col];
            board[1][col] = tile;
        }
    }

    static void update() {
        int i, j;

        // Down slides the tile from the row below into the first empty cell above the bottom row;
        // foundEmpty leaves both loops at once.
        if (pendingDown) {
            pendingDown = false;
            foundEmpty = false;
            for (i = 0; i < 3; i++) {
                for (j = 0; j < 3; j++)
                    if (board[i][j] < 0 && i < 2) {
                        startMove(i + 1, j, i, j, 0);
                        foundEmpty = true;
                        break;
                    }
                if (foundEmpty)
                    break;
            }
        }
        // Here the break leaves only the inner loop, so with one empty cell at most one match
        // occurs. If several flags are set in one call, each starts a move and the last one wins.
        if (pendingUp) {
            pendingUp = false;
            for (i = 0; i < 3; i++)
                for (j = 0; j < 3; j++)
                    if (board[i][j] < 0 && i > 0) {
                        startMove(i - 1, j, i, j, 1);
                        break;
                    }
        }
        if (pendingRight) {
            pendingRight = false;
            for (i = 0; i < 3; i++)
                for (j = 0; j < 3; j++)
                    if (board[i][j] < 0 && j < 2) {
                        startMove(i, j + 1, i, j, 2);
                        break;
                    }
        }
        if (pendingLeft) {
            pendingLeft = false;
            for (i = 0; i < 3; i++)
                for (j = 0; j < 3; j++)
                    if (board[i][j] < 0 && j > 0) {
                        startMove(i, j - 1, i, j, 3);
                        break;
                    }
        }
        // Once moveTimer reaches Game.moveLimit, the tile is copied into the empty cell and its
        // old cell becomes -1; a limit of 60 would take ten calls.
        if (moving) {
            moveTimer += 6;
            if (moveTimer >= Game.moveLimit) {
                moveTimer = 0;
                board[moveToRow][moveToCol] = board[moveFromRow][moveFromCol];
                board[moveFromRow][moveFromCol] = -1;
                moving = false;
            }
        }
    }

    /**
     * Draws each tile's part of the picture in its cell, the picture centred at Game.boardTop. The
     * moving tile is drawn moveTimer px on its way to the empty cell.
     */
    static void paint(Graphics g) {
        int tileWidth = imageWidth / 3;
        int tileHeight = imageHeight / 3;
        // Parsed as (240 - imageWidth) >> 1, which centres the picture in 240 px: a 180 px picture
        // starts at x = 30.
        int left = 240 - imageWidth >> 1;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++) {
                int tile = board[row][col];
                if (tile < 0)
                    continue;
                int x = left + col * tileWidth;
                int y = Game.boardTop + row * tileHeight;
                if (moving && row == moveFromRow && col == moveFromCol) {
                    x += (moveToCol - moveFromCol) * moveTimer;
                    y += (moveToRow - moveFromRow) * moveTimer;
                }
                // Tile t lies at row t % 3, column t / 3 of the solved picture.
                g.setClip(x, y, tileWidth, tileHeight);
                g.drawImage(backImage, x - tile / 3 * tileWidth, y - tile % 3 * tileHeight, Graphics.TOP | Graphics.LEFT);
            }
        // Restores the full clip, which the last tile left narrowed.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.drawRect(left - 1, Game.boardTop - 1, imageWidth + 1, imageHeight + 1);
    }
}
