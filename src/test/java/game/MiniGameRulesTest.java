/*
 * Checks the rules of the snake, bubble-board and reversi mini-games, and the score of the results
 * screen, by setting their private state by hand through Phone's reflection helpers and calling
 * the game methods directly rather than pressing keys. The snake test lays out one food ahead of
 * the head, then runs into the wall. The bubble tests fill Board's static grid cell by cell,
 * relink neighbours and check what bursts, drops and sticks. The reversi test checks countFlips
 * and that the computer's move and its hint agree with it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** The rules of the three mini-games, on boards the test sets up. */
public class MiniGameRulesTest extends RunningPhone {

    /**
     * Each call builds a new SnakeGame and pulls its private logic out, so the two halves of the
     * snake test start from separate instances; length, though, is read as a static of SnakeLogic.
     */
    static SnakeLogic snake() throws Exception {
        return (SnakeLogic) Phone.field(SnakeGame.class, "logic").get(new SnakeGame((byte) 0));
    }

    @Test
    public void theSnakeGrowsOnFoodAndDiesAtTheWall() throws Exception {
        SnakeLogic logic = snake();
        int[][] body = (int[][]) Phone.field(SnakeLogic.class, "snake").get(logic);
        int[][] food = (int[][]) Phone.getStatic(SnakeLogic.class, "food");
        int bad = Phone.field(SnakeLogic.class, "excludedType").getInt(logic);
        // Clears the third value of the first five food entries, so entry 0, set below, is the
        // only one the test fills in.
        for (int i = 0; i < 5; i++) {
            food[i][2] = 0;
        }
        // Puts the food 20 pixels right of the head on the same row, where key -4 (Phone.RIGHT)
        // steers the snake.
        food[0][0] = body[0][0] + 20;
        food[0][1] = body[0][1];
        // Picks a food type other than excludedType: 2 if 1 is excluded, otherwise 1.
        food[0][2] = bad == 1 ? 2 : 1;
        Phone.field(SnakeLogic.class, "foodcount").setInt(logic, 1);  // no new foods are laid out
        // Stops as soon as the length leaves 2, so a single meal is counted and ten steps are
        // ample for 20 pixels.
        for (int step = 0; step < 10 && SnakeLogic.length == 2; step++) {
            logic.handleKey(-4);
        }
        assertEquals(3, SnakeLogic.length);
        assertEquals(1, Phone.field(SnakeLogic.class, "foodScore").getInt(logic));

        logic = snake();
        // Keeps heading right on a new board until the game ends, with 40 steps as the bound
        // before the assertion fails.
        for (int step = 0; step < 40 && !logic.gameOver; step++) {
            logic.handleKey(-4);
        }
        assertTrue(logic.gameOver);
        assertEquals(1, SnakeLogic.length);
        SnakeLogic.freeResources();
    }

    /** An empty board of the given size, its shifted rows marked. */
    static void emptyBoard(int cols, int rows, int cellSize) {
        new Board(cols, rows, cellSize);
        Board.initBoard();
        for (int i = 0; i < Board.grid.length; i++) {
            // Cells marked -1 stay as markers; every other cell becomes 0, an empty slot.
            Board.grid[i] = Board.grid[i] == -1 ? -1 : 0;
        }
    }

    static void link() throws Exception {
        // updateNeighbors is private and static; the tests rerun it after every hand edit of the
        // grid, since removeCluster and clearUnsupported walk the links it builds rather than the
        // raw cells.
        Method links = Board.class.getDeclaredMethod("updateNeighbors");
        links.setAccessible(true);
        links.invoke(null);
    }

    @Test
    public void bubblesBurstInThreesAndWhatHangsFromThemDrops() throws Exception {
        emptyBoard(8, 10, 13);
        // Top row: cells 0 to 2 in colour 1, cell 3 in colour 2, cells 5 and 6 in colour 4.
        Board.grid[0] = Board.grid[1] = Board.grid[2] = 1;
        Board.grid[3] = 2;
        Board.grid[5] = Board.grid[6] = 4;
        Board.grid[9] = 3;                               // below cells 1 and 2 of the top row
        link();
        // row and col choose the cell removeCluster starts from; (0, 5) is the colour-4 pair.
        Phone.setStatic(Board.class, "row", 0);
        Phone.setStatic(Board.class, "col", 5);
        int[] before = Board.grid.clone();
        assertEquals(0, Board.removeCluster());         // a pair stays
        assertTrue(Arrays.equals(before, Board.grid));
        Phone.setStatic(Board.class, "col", 0);
        assertEquals(3, Board.removeCluster());
        // removeCluster only flags burst cells with bit 0x10, so the test empties them itself
        // before asking what still hangs.
        for (int i = 0; i < Board.grid.length; i++) {
            if (Board.grid[i] > 0 && (Board.grid[i] & 0x10) != 0) {
                Board.clearCell(i);
            }
        }
        // With cells 1 and 2 gone, cell 9 hangs from nothing and is the one cell flagged; cell 3
        // in the top row keeps no flag.
        assertEquals(1, Board.clearUnsupported());
        assertTrue((Board.grid[9] & 0x10) != 0);
        assertFalse((Board.grid[3] & 0x10) != 0);

        emptyBoard(6, 6, 16);                            // a bubble that rests on two held ones
        for (int i : new int[]{0, 1, 2, 3, 4, 5, 6, 10, 12, 17, 18, 22, 20, 24, 25, 26, 27, 28, 29}) {
            Board.grid[i] = 1;
        }
        link();
        // A board where nothing falls must leave the move counter as it was.
        int moves = Board.moves;
        assertEquals(0, Board.clearUnsupported());
        assertEquals(0, Board.grid[20] & 0x10);
        assertEquals(moves, Board.moves);

        emptyBoard(6, 6, 16);                            // a slot emptied, then filled in another colour
        Board.grid[1] = Board.grid[2] = Board.grid[3] = Board.grid[4] = 1;
        link();
        // Cell 1 is emptied, then refilled in colour 2 and relinked, so the cluster from (0, 2) is
        // cells 2 to 4 only: three removed, and cell 1 unflagged.
        Board.clearCell(1);
        Board.grid[0] = Board.grid[1] = 2;
        link();
        Phone.setStatic(Board.class, "col", 2);
        assertEquals(3, Board.removeCluster());
        assertEquals(0, Board.grid[1] & 0x10);
    }

    @Test
    public void aShotSticksBesideAFilledNeighbourAndNewRowsTakeTheLevelsColours() throws Exception {
        emptyBoard(6, 10, 16);
        Board.grid[27] = 1;                              // right of cell 26, in row 4
        Board.piece = 2;
        Board.angle = 30;                                // up and to the right
        Phone.setStatic(Board.class, "fixedX", 45500);
        Phone.setStatic(Board.class, "fixedY", 73000);
        assertEquals(0, Board.step());                   // 14 pixels into cell 26: it sticks there
        // The low four bits of a cell hold its colour, here the shot's colour 2.
        assertEquals(2, Board.grid[26] & 0xF);

        for (int row = 0; row < 4; row++) {
            Board.addRow(0);                             // the first level has three colours
            // The last column is left out; every other top-row cell must hold colour 1 to 3 and
            // differ from its left neighbour.
            for (int x = 0; x < Board.cols - 1; x++) {
                int colour = Board.grid[x] & 0xF;
                assertTrue(colour >= 1 && colour <= 3);
                assertTrue(x == 0 || colour != (Board.grid[x - 1] & 0xF));
            }
        }
    }

    @Test
    public void reversiFlipsBetweenPiecesAndTheComputerMovesLegally() throws Exception {
        ReversiGame host = new ReversiGame((byte) 0);
        host.loadEffect();
        host.reset();
        ReversiBoard board = host.board;
        for (int[] row : board.state) {
            Arrays.fill(row, 0);
        }
        board.state[2][2] = -1;
        board.state[2][3] = 1;
        board.state[3][2] = 1;
        board.state[3][3] = -1;
        // Arguments are row, column, player and whether to play the move. At (0, 0) nothing is
        // flanked, so 0.
        assertEquals(0, ReversiGame.countFlips(board, 0, 0, 1, false));
        assertEquals(0, ReversiGame.countFlips(board, 2, 2, 1, false));   // taken
        // Playing (2, 1) for player 1 flanks the -1 at (2, 2) against the 1 at (2, 3): one flip,
        // and with true the board changes.
        assertEquals(1, ReversiGame.countFlips(board, 2, 1, 1, true));
        assertEquals(1, board.state[2][1]);
        assertEquals(1, board.state[2][2]);

        // With canMove false, chooseAiMove plays its move for side -1 and returns the flips made.
        Phone.field(ReversiGame.class, "canMove").setBoolean(host, false);
        Method ai = ReversiGame.class.getDeclaredMethod("chooseAiMove", ReversiBoard.class, int.class, int.class);
        ai.setAccessible(true);
        int[] counts = new int[3];
        board.countCells(counts);
        int flipped = (Integer) ai.invoke(host, board, -1, board.turn);
        assertTrue(flipped > 0);
        int[] after = new int[3];
        board.countCells(after);
        // The placed piece and the flipped ones move from counts[0] to counts[1]: flipped plus 1
        // added, flipped taken away.
        assertEquals(counts[1] + flipped + 1, after[1]);
        assertEquals(counts[0] - flipped, after[0]);

        for (int[] row : board.state) {                  // moves that take 3, 2 and 1 pieces
            Arrays.fill(row, 0);
        }
        for (int taken = 3; taken >= 1; taken--) {      // in rows 1, 3 and 5 from column 0
            // taken 3 gives row 1 with -1 in columns 1 to 3 and a 1 in column 4, so playing column
            // 0 there takes 3; rows 3 and 5 take 2 and 1.
            int row = 7 - 2 * taken;
            Arrays.fill(board.state[row], 1, taken + 1, -1);
            board.state[row][taken + 1] = 1;
        }
        board.bonusCount = 0;
        Phone.field(ReversiGame.class, "canMove").setBoolean(host, true);
        for (int hint = 0; hint < 20; hint++) {          // the hint shows the move it scored
            int score = (Integer) ai.invoke(host, board, 1, board.turn);
            // offsetX and offsetY divided by cellSize give the column and row the call left the
            // cursor on.
            assertEquals(score, ReversiGame.countFlips(board, board.offsetY / board.cellSize,
                    board.offsetX / board.cellSize, 1, false));
        }
    }

    @Test
    public void aResultsScreenCountsATimeUnderOneSecondAsOne() throws Exception {
        MiniGame results = new MiniGame();
        results.setLevelData(5, 400, 0);
        // Drawing the results screen is what sets the static score, read back by reflection after
        // a single draw.
        results.drawResults(new MenuJobsTest.Frame());
        assertEquals(200 + 5 + 200 + 10000, Phone.getStatic(MiniGame.class, "score"));
    }
}
