/*
 * Keeps a board of coloured cells in one static int array, where a row whose last cell is -1 is
 * offset by half a cell, and moves a shot piece across it until the piece sticks. initBoard deals
 * the first rows and builds the neighbour link bits with updateNeighbors; reset loads the next
 * piece at the launch point; step is called repeatedly to advance, bounce and place it. After a
 * placement, removeCluster and clearUnsupported mark matching groups and pieces no longer hanging
 * from the top, and clearCell empties a cell while unlinking it. All methods share the same static
 * fields, so the constructor must run before initBoard, and col and row must name the last placed
 * cell when removeCluster runs.
 */
package game;

import java.util.Random;

/*
 * Cell layout in grid: the low 4 bits hold the colour, 0x10 marks a cell for removal,
 * 0x40 marks a cell already found to be connected to the top. Bits 0x100..0x2000 link
 * to same-coloured neighbours and bits 0x10000..0x200000 to occupied neighbours, in the
 * order up-left, up-right, right, down-right, down-left, left. A row whose last cell
 * is -1 is shifted by half a cell.
 */
public final class Board
{
    /**
     * Cells in row-major order, index x + cols * y; 0 is empty and -1 is the sentinel that marks a
     * shifted row.
     */
    public static int[] grid;
    /**
     * Direction of the last step in the findNext walk, 0 to 5 in the class comment's neighbour
     * order, 0 up-left through 5 left.
     */
    private static int phase;
    /**
     * Created in initBoard; pickPiece, reset and addRow draw from it, so initBoard must run first.
     */
    private static Random random;
    public static int rows;
    public static int cols;
    /**
     * Cell width and height in pixels, used to turn the piece's pixel position into a cell.
     */
    private static int cellSize;
    public static int left;
    /**
     * Cell of the flying piece; after step returns 0, col and row name the cell that got the
     * piece, which is where removeCluster starts.
     */
    private static int col;
    public static int top;
    private static int row;
    public static int startY;
    /**
     * Colour set built by findNext: colour c sets bit c - 1, so meeting colours 1 and 3 gives
     * 0b101.
     */
    private static int mask;
    public static int piece;
    public static int nextPiece;
    /**
     * Goes up by one for each piece put on the board and down by the counts removeCluster and
     * clearUnsupported keep.
     */
    public static int moves;
    /**
     * Piece position in thousandths of a pixel, so the per-step offsets can move it by fractions
     * of a pixel; left and top are these divided by 1000.
     */
    private static int fixedX;
    private static int fixedY;
    /**
     * Per-angle steps in thousandths of a pixel for angle 0 to 42; index 21 holds x 0 and y -1000,
     * one pixel straight up, and the x table is mirrored around it, which the wall bounce in step
     * relies on.
     */
    public static final int[] xOffsets;
    /**
     * Index into xOffsets and yOffsets; below 21 the x offset is negative so the piece drifts
     * left, above 21 it drifts right.
     */
    public static int angle;
    private static int[] yOffsets;
    private static int restartCount;
    
    static {
        Board.restartCount = 0;
        xOffsets = new int[] { -994, -984, -970, -951, -927, -898, -866, -829, -788, -743, -694, -642, -587, -529, -469, -406, -342, -275, -207, -139, -69, 0, 69, 139, 207, 275, 342, 406, 469, 529, 587, 642, 694, 743, 788, 829, 866, 898, 927, 951, 970, 984, 994 };
        Board.yOffsets = new int[] { -104, -173, -241, -309, -374, -438, -499, -559, -615, -669, -719, -766, -809, -848, -882, -913, -939, -961, -978, -990, -997, -1000, -997, -990, -978, -961, -939, -913, -882, -848, -809, -766, -719, -669, -615, -559, -499, -438, -374, -309, -241, -173, -104 };
    }
    
    /**
     * Stores the dimensions in static fields, so every Board shares them and the last one
     * constructed wins; initBoard sizes grid from them.
     */
    public Board(final int cols, final int rows, final int cellSize) {
        Board.rows = rows;
        Board.cols = cols;
        Board.cellSize = cellSize;
    }
    
    // Records the colour of cell i in mask and returns the next occupied neighbour
    // of cell i in walking order, or -1. Assumes a board 6 cells wide.
    private static int findNext(int i) {
        int d = i;
        // Starts three directions back, facing the cell the walk came from; each pass then turns
        // one more step, so the six passes try every direction once. Example: after a step right
        // (phase 2) phase becomes 5, and the first pass tests 4, down-left.
        Board.phase -= 3;
        if (Board.phase < 0) {
            Board.phase += 6;
        }
        // Only cells the walk stands on add to mask, so a colour never reached by the walk is
        // never offered by pickPiece.
        if (Board.grid[i] > 0) {
            Board.mask |= 1 << (Board.grid[i] & 0xF) - 1;
        }
        int k = 5;
        // k-- >= 0 holds for k from 5 down to 0, six passes in all.
        while (k-- >= 0) {
            --Board.phase;
            if (Board.phase < 0) {
                Board.phase += 6;
            }
            int shifted = 0;
            // Last index of i's row; a -1 there means the row is shifted, which moves the up and
            // down neighbours one index right.
            final int n = i / 6 * 6 + 6 - 1;
            if (Board.grid[n] == -1) {
                shifted = 1;
            }
            if (Board.phase == 0) {
                d = i - 7 + shifted;
            }
            else if (Board.phase == 1) {
                d = i - 6 + shifted;
            }
            else if (Board.phase == 2) {
                d = i + 1;
            }
            else if (Board.phase == 3) {
                d = i + 6 + shifted;
            }
            else if (Board.phase == 4) {
                d = i + 5 + shifted;
            }
            else if (Board.phase == 5) {
                d = i - 1;
            }
            // In a shifted row this stops the walk once i sits on the sentinel cell itself.
            if ((shifted == 1) ? (i > i / 6 * 6 + 6 - 2) : (i > i / 6 * 6 + 6 - 1)) {
                break;
            }
            // A neighbour inside the grid is taken if its colour bits are set (the -1 sentinel
            // also passes, since -1 & 0xF is 15); an index of 60 or more ends the walk.
            if (d >= 0) {
                if (d >= 60) {
                    return -1;
                }
                if ((Board.grid[d] & 0xF) > 0) {
                    return d;
                }
                continue;
            }
            // A negative index means the walk left through the top; it resumes at the next
            // occupied cell to the right in the top row, with phase 2 as if it had just moved
            // right, or ends if none remains.
            int l = i;
            l++;
            for (; l <= 5; ++l) {
                if ((Board.grid[l] & 0xF) > 0) {
                    Board.phase = 2;
                    return l;
                }
            }
            break;
        }
        return -1;
    }
    
    // Picks a random colour among the colours collected while walking the board.
    private static int pickPiece() {
        Board.mask = 0;
        // total caps each walk at cols * rows steps, so a walk that keeps circling is cut off.
        final int total = Board.cols * Board.rows;
        scan: {
            // Rows are tried from the second-to-last upward; a row whose leftmost cell is occupied
            // starts a walk, with phase 1 instead of 0 in a shifted row, and the labelled break
            // leaves both scans as soon as any walk ends.
            for (int y = Board.rows - 2; y >= 0; --y) {
                int k = y * Board.cols;
                if ((Board.grid[k] & 0xF) > 0) {
                    Board.phase = 0;
                    if (Board.grid[k + Board.cols - 1] == -1) {
                        Board.phase = 1;
                    }
                    for (int step = 0; step < total; ++step) {
                        if ((k = findNext(k)) < 0) {
                            break scan;
                        }
                    }
                }
            }
            // Reached only when no walk ended above: the top row is scanned up to its sentinel for
            // an occupied start, walked as if just moved right.
            for (int k = 0; k < Board.cols && Board.grid[k] != -1; ++k) {
                if ((Board.grid[k] & 0xF) > 0) {
                    Board.phase = 2;
                    for (int step = 0; step < total; ++step) {
                        if ((k = findNext(k)) < 0) {
                            break scan;
                        }
                    }
                }
            }
            // Still reached only without an ended walk; unless colour 5 (bit 0x10) was collected,
            // the choice falls back to colour 1 alone.
            if ((Board.mask & 0x10) == 0) {
                Board.mask = 1;
            }
        }
        // A mask holding only colour 6 (bit 0x20) is also replaced by colour 1.
        if (Board.mask == 32) {
            Board.mask = 1;
        }
        int l;
        do {
            // Rejection sampling: >>> 1 makes the int non-negative, so % 6 + 1 lands in 1 to 6,
            // and draws repeat until that colour's bit is in mask; with mask 0b101 only 1 or 3 can
            // come out.
            l = (Board.random.nextInt() >>> 1) % 6 + 1;
        } while ((Board.mask & 1 << l - 1) == 0x0);
        return l;
    }
    
    /**
     * Sets link bits on every occupied cell from its current neighbours: an occupied bit from the
     * 0x10000 family for each filled neighbour and a same-colour bit from the 0x100 family when
     * the colours match. Bits are only ORed in, never cleared here, so removing links is left to
     * clearCell.
     */
    private static void updateNeighbors() {
        for (int i = 0; i < Board.rows; ++i) {
            int k = 0;
            // k is 1 in a shifted row, where the neighbours above and below sit one index further
            // right.
            if (Board.grid[Board.cols - 1 + Board.cols * i] == -1) {
                k = 1;
            }
            for (int x = 0; x < Board.cols; ++x) {
                final int l = x + Board.cols * i;
                // This local mask is the cell's colour and hides the field of the same name.
                final int mask = Board.grid[l] & 0xF;
                // The -1 sentinel fails grid[l] > 0 and gets no links of its own.
                if (Board.grid[l] > 0 && mask > 0) {
                    // Column 0 has no left neighbour; in an unshifted row it also has none
                    // down-left or up-left, which is why those are only checked when k > 0.
                    if (x == 0) {
                        int neighbor;
                        // The neighbour's colour is kept so the same value sets the occupied bit
                        // and, when equal to this cell's colour, the same-colour bit; an empty
                        // neighbour never matches since this cell's colour is above 0.
                        if ((neighbor = (Board.grid[l + 1] & 0xF)) > 0) {
                            Board.grid[l] |= 262144;
                        }
                        if (neighbor == mask) {
                            Board.grid[l] |= 1024;
                        }
                        if (i != Board.rows - 1) {
                            if ((neighbor = (Board.grid[l + Board.cols + k] & 0xF)) > 0) {
                                Board.grid[l] |= 524288;
                            }
                            if (neighbor == mask) {
                                Board.grid[l] |= 2048;
                            }
                            if (k > 0) {
                                if ((neighbor = (Board.grid[l + Board.cols] & 0xF)) > 0) {
                                    Board.grid[l] |= 1048576;
                                }
                                if (neighbor == mask) {
                                    Board.grid[l] |= 4096;
                                }
                            }
                        }
                        if (i > 0) {
                            if ((neighbor = (Board.grid[l - Board.cols + k] & 0xF)) > 0) {
                                Board.grid[l] |= 131072;
                            }
                            if (neighbor == mask) {
                                Board.grid[l] |= 512;
                            }
                            if (k > 0) {
                                if ((neighbor = (Board.grid[l - Board.cols] & 0xF)) > 0) {
                                    Board.grid[l] |= 65536;
                                }
                                if (neighbor == mask) {
                                    Board.grid[l] |= 256;
                                }
                            }
                        }
                    }
                    else if ((k > 0 && x == Board.cols - 2) || (k == 0 && x == Board.cols - 1)) {
                        int neighbor;
                        if ((neighbor = (Board.grid[l - 1] & 0xF)) > 0) {
                            Board.grid[l] |= 2097152;
                        }
                        if (neighbor == mask) {
                            Board.grid[l] |= 8192;
                        }
                        if (i != Board.rows - 1) {
                            if ((neighbor = (Board.grid[l + Board.cols - 1 + k] & 0xF)) > 0) {
                                Board.grid[l] |= 1048576;
                            }
                            if (neighbor == mask) {
                                Board.grid[l] |= 4096;
                            }
                            if (k > 0) {
                                if ((neighbor = (Board.grid[l + Board.cols + k] & 0xF)) > 0) {
                                    Board.grid[l] |= 524288;
                                }
                                if (neighbor == mask) {
                                    Board.grid[l] |= 2048;
                                }
                            }
                        }
                        if (i > 0) {
                            if ((neighbor = (Board.grid[l - (Board.cols + 1) + k] & 0xF)) > 0) {
                                Board.grid[l] |= 65536;
                            }
                            if (neighbor == mask) {
                                Board.grid[l] |= 256;
                            }
                            if (k > 0) {
                                if ((neighbor = (Board.grid[l - Board.cols + k] & 0xF)) > 0) {
                                    Board.grid[l] |= 131072;
                                }
                                if (neighbor == mask) {
                                    Board.grid[l] |= 512;
                                }
                            }
                        }
                    }
                    else {
                        int neighbor;
                        if ((neighbor = (Board.grid[l + 1] & 0xF)) > 0) {
                            Board.grid[l] |= 262144;
                        }
                        if (neighbor == mask) {
                            Board.grid[l] |= 1024;
                        }
                        if ((neighbor = (Board.grid[l - 1] & 0xF)) > 0) {
                            Board.grid[l] |= 2097152;
                        }
                        if (neighbor == mask) {
                            Board.grid[l] |= 8192;
                        }
                        if (i != Board.rows - 1) {
                            // Example with cols 6: in shifted row 1, cell 7 links down-right to 14
                            // and down-left to 13; in unshifted row 2, cell 13 links to 19 and 18.
                            if ((neighbor = (Board.grid[l + Board.cols + k] & 0xF)) > 0) {
                                Board.grid[l] |= 524288;
                            }
                            if (neighbor == mask) {
                                Board.grid[l] |= 2048;
                            }
                            if ((neighbor = (Board.grid[l + Board.cols - 1 + k] & 0xF)) > 0) {
                                Board.grid[l] |= 1048576;
                            }
                            if (neighbor == mask) {
                                Board.grid[l] |= 4096;
                            }
                        }
                        if (i > 0) {
                            if ((neighbor = (Board.grid[l - Board.cols + k] & 0xF)) > 0) {
                                Board.grid[l] |= 131072;
                            }
                            if (neighbor == mask) {
                                Board.grid[l] |= 512;
                            }
                            if ((neighbor = (Board.grid[l - (Board.cols + 1) + k] & 0xF)) > 0) {
                                Board.grid[l] |= 65536;
                            }
                            if (neighbor == mask) {
                                Board.grid[l] |= 256;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Resets the play state and deals a new board; cols and rows must already be set by the
     * constructor.
     */
    public static void initBoard() {
        Board.mask = 0;
        Board.phase = 0;
        Board.random = new Random();
        Board.grid = new int[Board.cols * Board.rows];
        Board.moves = 0;
        // i is the sentinel index of the next shifted row, 2 * cols - 1 and then every 2 * cols
        // further, so rows 1, 3, 5 and so on are shifted; with cols 6 that is 11, 23, 35.
        int i = (Board.cols << 1) - 1;
        for (int j = 0; j < Board.grid.length; ++j) {
            // Only the first three rows get colours 1 to 6, each counted in moves.
            if (j < Board.cols * 3) {
                Board.grid[j] = (Board.random.nextInt() >>> 1) % 6 + 1;
                ++Board.moves;
            }
            else {
                Board.grid[j] = 0;
            }
            // The last cell of every second row marks that row as shifted
            if (j == i) {
                // A colour replaced by the sentinel is taken back out of moves; with cols 6 the
                // three filled rows give 18 draws and 17 pieces.
                if (Board.grid[j] != 0) {
                    --Board.moves;
                }
                Board.grid[j] = -1;
                i += Board.cols << 1;
            }
        }
        // Links are built for the dealt cells, then the first next piece is chosen from the filled
        // grid.
        updateNeighbors();
        Board.nextPiece = pickPiece();
    }
    
    /**
     * Puts a new shot at its start pixel and moves nextPiece into piece; initBoard must have run
     * so pickPiece has a grid and a Random.
     */
    public static void reset() {
        Board.left = 88;
        Board.top = 175;
        Board.startY = Board.top;
        Board.fixedX = Board.left * 1000;
        Board.fixedY = Board.top * 1000;
        Board.piece = Board.nextPiece;
        Board.nextPiece = pickPiece();
    }
    
    // Moves the shot piece one step; returns 0 once it has been placed,
    // 1 if it bounced off a side wall and 2 otherwise.
    public static int step() {
        // Half a cell, the x offset of cells in a shifted row.
        final int cs = Board.cellSize >> 1;
        int flag = 2;
        int xo = Board.xOffsets[Board.angle];
        int yo = Board.yOffsets[Board.angle];
        // Example: at angle 0 the offsets are -994 and -104, so the piece moves just under a pixel
        // left and about a tenth of a pixel up per call; at angle 21 it moves exactly one pixel
        // up.
        Board.fixedX += xo * 1;
        Board.fixedY += yo * 1;
        Board.left = Board.fixedX / 1000;
        Board.top = Board.fixedY / 1000;
        Board.row = Board.top / Board.cellSize;
        int l = 0;
        // In a shifted row cells start half a cell further right, so half a cell is taken off x
        // before dividing; l records that the row has one real cell fewer.
        if (Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1) {
            l = 1;
            Board.col = (Board.left - cs) / Board.cellSize;
        }
        else {
            Board.col = Board.left / Board.cellSize;
        }
        int i = Board.col + Board.cols * Board.row;
        // Unless shooting straight up, the piece stops in its current cell when both side
        // neighbours are filled, or at an edge column of an unshifted row when its one inner
        // neighbour is filled.
        if (Board.angle != 21 && ((Board.col > 0 && Board.col < Board.cols - 1 - l && Board.grid[i - 1] > 0 && Board.grid[i + 1] > 0) || (l == 0 && Board.col == 0 && Board.grid[i + 1] > 0) || (l == 0 && Board.col == Board.cols - 1 && Board.grid[i - 1] > 0))) {
            Board.grid[i] = Board.piece;
            updateNeighbors();
            ++Board.moves;
            return 0;
        }
        // Side walls sit 7 pixels in from each edge; crossing one clamps left, restarts the
        // fixed-point x from it and mirrors the angle.
        final int x1 = Board.left + 1;
        final int x2 = Board.left - 1;
        final int limit = Board.cellSize * Board.cols - 7;
        if (x1 > limit || x2 < 7) {
            if (x1 > limit) {
                Board.left = limit;
            }
            if (x2 < 7) {
                Board.left = 8;
            }
            Board.fixedX = Board.left * 1000;
            // 42 - angle flips only the horizontal part: angle 10 (x -694, y -719) becomes 32 (x
            // 694, y -719). The new offsets also feed the look-ahead below, and flag 1 reports the
            // bounce if the piece keeps flying.
            Board.angle = 42 - Board.angle;
            xo = Board.xOffsets[Board.angle];
            yo = Board.yOffsets[Board.angle];
            flag = 1;
        }
        // top < cellSize means the piece reached the top row; it is snapped to half a cell down,
        // which is row 0, and placed in the column under its x.
        if (Board.top - 1 < Board.cellSize - 1) {
            Board.top = cs;
            Board.row = cs / Board.cellSize;
            Board.col = ((Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1) ? (Board.left - cs) : Board.left) / Board.cellSize;
            Board.grid[Board.col + Board.cols * Board.row] = Board.piece;
            updateNeighbors();
            ++Board.moves;
            return 0;
        }
        i = Board.col + Board.cols * Board.row;
        // Look-ahead: the cell j the piece would enter on its next step, found the same way as the
        // current cell.
        final int y1 = (Board.fixedY + yo * 1) / 1000;
        final int y2 = y1 / Board.cellSize;
        int x3 = (Board.fixedX + xo * 1) / 1000;
        if (Board.grid[Board.cols - 1 + Board.cols * y2] == -1) {
            x3 -= Board.cellSize >> 1;
        }
        final int c = x3 / Board.cellSize;
        final int j = c + Board.cols * y2;
        // Reaching a filled cell stops the piece in its current cell i; if i is a shifted row's
        // sentinel, the piece goes one row down when the cell to its left is filled, else one cell
        // left, and row or col moves to match.
        if (Board.grid[j] > 0) {
            final int n;
            if (Board.grid[i] == -1) {
                if (Board.grid[i - 1] > 0) {
                    ++Board.row;
                    n = i + Board.cols;
                }
                else {
                    --Board.col;
                    n = i - 1;
                }
            }
            else {
                n = i;
            }
            Board.grid[n] = Board.piece;
            updateNeighbors();
            ++Board.moves;
            return 0;
        }
        // The look-ahead must lie inside the grid; a piece still in an edge column keeps flying
        // and returns flag before the finer rules.
        if (j > 0 && j < Board.cols * Board.rows - 1) {
            if ((i + 1) % Board.cols == 0 || i % Board.cols == 0) {
                return flag;
            }
            // Each rule below places the piece only when j is the upper neighbour on the side it
            // travels toward (straight up uses the right side): moving right that is i - cols + 1
            // in a shifted row and i - cols otherwise, moving left i - cols and i - cols - 1.
            // Example with cols 6: at i = 8 in a shifted row moving right, j must be 3.
            if (Board.angle == 21 && (Board.grid[j - 1] > 0 || Board.grid[j] > 0)) {
                if ((Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1 && j == i - Board.cols + 1) || (Board.grid[Board.cols - 1 + Board.cols * Board.row] != -1 && j == i - Board.cols)) {
                    Board.grid[i] = Board.piece;
                    updateNeighbors();
                    ++Board.moves;
                    return 0;
                }
            }
            else if (Board.angle > 21 && Board.grid[j] > 0) {
                if ((Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1 && j == i - Board.cols + 1) || (Board.grid[Board.cols - 1 + Board.cols * Board.row] != -1 && j == i - Board.cols)) {
                    Board.grid[i] = Board.piece;
                    updateNeighbors();
                    ++Board.moves;
                    return 0;
                }
            }
            else if (Board.angle > 21 && Board.grid[j - 1] > 0 && Board.grid[i + 1] > 0) {
                if ((Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1 && j == i - Board.cols + 1) || (Board.grid[Board.cols - 1 + Board.cols * Board.row] != -1 && j == i - Board.cols)) {
                    Board.grid[i] = Board.piece;
                    updateNeighbors();
                    ++Board.moves;
                    return 0;
                }
            }
            else if (Board.angle > 21 && Board.grid[j - 1] > 0 && Board.grid[j + 1] > 0) {
                if ((Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1 && j == i - Board.cols + 1) || (Board.grid[Board.cols - 1 + Board.cols * Board.row] != -1 && j == i - Board.cols)) {
                    Board.grid[j] = Board.piece;
                    Board.row = y2;
                    Board.col = c;
                    updateNeighbors();
                    ++Board.moves;
                    return 0;
                }
            }
            else if (Board.angle < 21 && Board.grid[j] > 0) {
                if ((Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1 && j == i - Board.cols) || (Board.grid[Board.cols - 1 + Board.cols * Board.row] != -1 && j == i - Board.cols - 1)) {
                    Board.grid[i] = Board.piece;
                    updateNeighbors();
                    ++Board.moves;
                    return 0;
                }
            }
            else if (Board.angle < 21 && Board.grid[j + 1] > 0 && Board.grid[i - 1] > 0) {
                if ((Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1 && j == i - Board.cols) || (Board.grid[Board.cols - 1 + Board.cols * Board.row] != -1 && j == i - Board.cols - 1)) {
                    Board.grid[i] = Board.piece;
                    updateNeighbors();
                    ++Board.moves;
                    return 0;
                }
            }
            else if (Board.angle < 21 && Board.grid[j + 1] > 0 && Board.grid[j - 1] > 0 && ((Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1 && j == i - Board.cols) || (Board.grid[Board.cols - 1 + Board.cols * Board.row] != -1 && j == i - Board.cols - 1))) {
                Board.grid[j] = Board.piece;
                Board.row = y2;
                Board.col = c;
                updateNeighbors();
                ++Board.moves;
                return 0;
            }
        }
        // Close-range rules for a piece flying beside a filled neighbour in its own row; l keeps
        // the last real column out, as in the first rule.
        if (Board.col > 0 && Board.col < Board.cols - 1 - l && Board.angle > 21) {
            int rx = (Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1) ? (Board.left - (Board.cellSize >> 1)) : Board.left;
            // rx is the offset inside the cell; the piece sticks only within the last 3 pixels
            // before the filled right neighbour, as the rule below does beside the left one.
            if ((rx %= Board.cellSize) >= Board.cellSize - 3 && rx % Board.cellSize <= Board.cellSize - 1 && Board.grid[i + 1] > 0) {
                Board.grid[i] = Board.piece;
                updateNeighbors();
                ++Board.moves;
                return 0;
            }
        }
        else if (Board.col > 0 && Board.col < Board.cols - 1 - l && Board.angle < 21) {
            int rx = (Board.grid[Board.cols - 1 + Board.cols * Board.row] == -1) ? (Board.left - (Board.cellSize >> 1)) : Board.left;
            if ((rx %= Board.cellSize) >= 0 && rx % Board.cellSize <= 2 && Board.grid[i - 1] > 0) {
                Board.grid[i] = Board.piece;
                updateNeighbors();
                ++Board.moves;
                return 0;
            }
        }
        // No placement: 2 while still flying, 1 if this call bounced.
        return flag;
    }
    
    // Pushes the board down by one row and fills the top row with new pieces.
    public static final void addRow(final int i) {
        ++Board.restartCount;
        final int total = Board.cols * Board.rows;
        // A full copy is needed because rows are moved down in place from the old values.
        final int[] t = new int[total];
        int l = 0;
        while (l < total) {
            t[l] = Board.grid[l];
            ++l;
        }
        l = i / 2 + 3;
        if (l > 7) {
            l = 7;
        }
        int prev = 0;
        for (int x = 0; x < Board.cols; ++x) {
            // The colour is rolled among the first l colours until it differs from the previous one
            int color;
            while ((color = (Board.random.nextInt() >>> 1) % l + 1) == prev) {}
            prev = color;
            // Every new cell is counted in moves; one later replaced by the sentinel is taken off
            // again below.
            Board.grid[x] = color;
            ++Board.moves;
        }
        // Row k receives old row k - 1 with its link bits and sentinel, so the shifted pattern
        // moves down one row and the old last row is dropped.
        int k = 1;
        int n = 0;
        while (k < Board.rows) {
            for (int x = 0; x < Board.cols; x++) {
                Board.grid[x + Board.cols * k] = t[x + Board.cols * n];
            }
            ++k;
            ++n;
        }
        // Index 11 is the last cell of the second row
        if (Board.grid[11] != -1) {
            // If the second row is now unshifted, the top row becomes shifted, keeping shifted and
            // unshifted rows alternating.
            --Board.moves;
            Board.grid[Board.cols - 1] = -1;
        }
        updateNeighbors();
    }
    
    /**
     * Marks the same-coloured group of the cell at col and row and keeps the marks only if the
     * group has 3 or more cells, returning that count; smaller groups leave the grid exactly as
     * before and return 0.
     */
    public static int removeCluster() {
        final int total = Board.cols * Board.rows;
        // clearConnected consumes the same-colour link bits it follows, so this snapshot is what
        // restores them, and the 0x10 marks, when the group is too small.
        final int[] t = new int[total];
        for (int i = 0; i < total; ++i) {
            t[i] = Board.grid[i];
        }
        // Example: a piece touching two same-coloured cells in a line marks 3 and moves drops by
        // 3; touching only one marks 2 and everything is undone.
        int c = clearConnected(Board.col + Board.cols * Board.row);
        if (c >= 3) {
            Board.moves -= c;
        }
        else {
            for (int j = 0; j < total; ++j) {
                Board.grid[j] = t[j];
            }
            c = 0;
        }
        return c;
    }
    
    /**
     * Marks with 0x10 every occupied cell that no longer hangs from the top row and returns how
     * many stay marked, taking that count off moves.
     */
    public static int clearUnsupported() {
        int c = 0;
        final int total = Board.cols * Board.rows;
        for (int i = 0; i < total; ++i) {
            // 0x40 is the success cache from isReachable, so a cell already proven connected in
            // this pass is not searched again.
            if (Board.grid[i] > 0 && (Board.grid[i] & 0x40) != 0x40 && !isReachable(i)) {
                Board.grid[i] |= 16;
                // 0x18FFFF keeps the colour, flags, same-colour links and only the down-right and
                // down-left occupied links, so later searches that reach this cell cannot continue
                // sideways or upward from it.
                Board.grid[i] &= 0x18FFFF;
                ++c;
            }
        }
        // Running from the last index back handles lower rows first, so a marked cell can see
        // whether the cell under it ended up kept.
        for (int i = total - 1; i >= 0; --i) {
            if (Board.grid[i] > 0) {
                if ((Board.grid[i] & 0x40) == 0x40) {
                    // The 0x40 cache is dropped so the next call searches afresh.
                    Board.grid[i] &= 0xFFFFFFBF;
                }
                if ((Board.grid[i] & 0x10) == 0x10) {
                    int k = 0;
                    if (Board.grid[i / Board.cols * Board.cols + Board.cols - 1] == -1) {
                        k = 1;
                    }
                    // A marked cell resting on an occupied, unmarked cell down-right or down-left
                    // is kept after all and leaves the count.
                    if ((Board.grid[i] & 0x80000) > 0 && Board.grid[i + Board.cols + k] > 0 && (Board.grid[i + Board.cols + k] & 0x10) == 0x0) {
                        Board.grid[i] &= 0xFFFFFFEF;
                        --c;
                    }
                    else if ((Board.grid[i] & 0x100000) > 0 && Board.grid[i + Board.cols - 1 + k] > 0 && (Board.grid[i + Board.cols - 1 + k] & 0x10) == 0x0) {
                        Board.grid[i] &= 0xFFFFFFEF;
                        --c;
                    }
                }
            }
        }
        Board.moves -= c;
        return c;
    }
    
    // Marks the same-coloured group around cell i for removal and returns how many cells were marked.
    private static int clearConnected(final int i) {
        int c = 0;
        int l = 0;
        // l is 1 in a shifted row, moving the up and down neighbours one index right as in
        // updateNeighbors.
        if (Board.grid[i / Board.cols * Board.cols + Board.cols - 1] == -1) {
            l = 1;
        }
        // A cell with no same-colour links left is neither marked nor counted, so a lone piece
        // yields 0.
        if ((Board.grid[i] & 0xFF00) >= 256) {
            // The 0x10 test counts each cell once even when several paths reach it.
            if ((Board.grid[i] & 0x10) != 0x10) {
                Board.grid[i] |= 16;
                ++c;
            }
            int j = 256;
            while (j < 16384) {
                int k = Board.grid[i] & 0xFF00 & j;
                // Each link bit is cleared before it is followed, so no link is followed twice and
                // the recursion ends once the group's links are used up.
                Board.grid[i] &= ~k;
                if (k == 256) {
                    k = i - Board.cols - 1 + l;
                    c += clearConnected(k);
                }
                else if (k == 512) {
                    k = i - Board.cols + l;
                    c += clearConnected(k);
                }
                else if (k == 1024) {
                    k = i + 1;
                    c += clearConnected(k);
                }
                else if (k == 2048) {
                    k = i + Board.cols + l;
                    c += clearConnected(k);
                }
                else if (k == 4096) {
                    k = i + Board.cols - 1 + l;
                    c += clearConnected(k);
                }
                else if (k == 8192) {
                    k = i - 1;
                    c += clearConnected(k);
                }
                j <<= 1;
            }
        }
        return c;
    }
    
    // Tells whether cell i is connected to the top row through occupied cells.
    private static boolean isReachable(final int i) {
        // The sentinel and any top-row cell count as reached.
        if (Board.grid[i] == -1) {
            return true;
        }
        boolean reached = false;
        if (i >= 0 && i < Board.cols) {
            return true;
        }
        // 0x40 records an earlier success; clearUnsupported clears these again.
        if ((Board.grid[i] & 0x40) == 0x40) {
            return true;
        }
        int l = 0;
        if (Board.grid[i / Board.cols * Board.cols + Board.cols - 1] == -1) {
            l = 1;
        }
        // Only up-left, up-right, right and left links are followed; the down bits 0x80000 and
        // 0x100000 match no branch, so a search never moves downward.
        int j = 65536;
        while (j < 4194304) {
            final int k;
            if ((k = (Board.grid[i] & 0xFF0000 & j)) == 65536) {
                // The followed bit is cleared during the recursive call and set back after, so a
                // search that comes back to this cell cannot take the same link again, and up
                // links always lead to a smaller row.
                Board.grid[i] &= ~k;
                reached = isReachable(i - Board.cols - 1 + l);
                Board.grid[i] |= k;
            }
            else if (k == 131072) {
                Board.grid[i] &= ~k;
                reached = isReachable(i - Board.cols + l);
                Board.grid[i] |= k;
            }
            else if (k == 262144) {
                Board.grid[i] &= ~k;
                reached = isReachable(i + 1);
                Board.grid[i] |= k;
            }
            else if (k == 2097152) {
                Board.grid[i] &= ~k;
                reached = isReachable(i - 1);
                Board.grid[i] |= k;
            }
            if (reached) {
                // Each frame returning true marks its own cell, caching success along the whole
                // path.
                Board.grid[i] |= 64;
                return reached;
            }
            j <<= 1;
        }
        return reached;
    }
    
    /**
     * Clears the matching back-links, occupied and same-colour, in each occupied neighbour, then
     * empties the cell.
     */
    public static void clearCell(final int i) {
        int l = 0;
        if (Board.grid[i / Board.cols * Board.cols + Board.cols - 1] == -1) {
            l = 1;
        }
        // 0xFFF7F7FF keeps every bit but 0x80000 and 0x800, the up-left neighbour's down-right
        // links back to i; each mask below does the same for its own direction.
        if ((Board.grid[i] & 0x10000) == 0x10000) {
            Board.grid[i - Board.cols - 1 + l] &= 0xFFF7F7FF;
        }
        if ((Board.grid[i] & 0x20000) == 0x20000) {
            Board.grid[i - Board.cols + l] &= 0xFFEFEFFF;
        }
        if ((Board.grid[i] & 0x40000) == 0x40000) {
            Board.grid[i + 1] &= 0xFFDFDFFF;
        }
        if ((Board.grid[i] & 0x80000) == 0x80000) {
            Board.grid[i + Board.cols + l] &= 0xFFFEFEFF;
        }
        if ((Board.grid[i] & 0x100000) == 0x100000) {
            Board.grid[i + Board.cols - 1 + l] &= 0xFFFDFDFF;
        }
        if ((Board.grid[i] & 0x200000) == 0x200000) {
            Board.grid[i - 1] &= 0xFFFBFBFF;
        }
        // Setting 0 also drops the cell's own links and its 0x10 and 0x40 flags.
        Board.grid[i] = 0;
    }
}
