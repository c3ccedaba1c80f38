/*
 * Drives LevelData and BacteriumBoard directly to check the virus board rules: which lanes the
 * cursor skips, how a move floods connected cells, that a second move is refused while a capture
 * runs, how wins and losses are decided, and how a won level is scored. level() builds a story
 * level through LevelData.selectIndex, recolours it with Player.paintBoard and paints once.
 * settle() then paints until pendingAnim is 0 and scorePending is false, so checks read the board
 * only after captures finish. Cells are int arrays whose index 2 holds the owner kind and index 3
 * the colour.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the virus board and of LevelData's scores, on a board the test sets up. */
public class BoardRulesTest extends RunningPhone {
    /**
     * Paints go to a Graphics that only records images, so paintScene runs without a display; one
     * instance serves every test.
     */
    private static final MenuJobsTest.Frame FRAME = new MenuJobsTest.Frame();

    static int[][] cells() throws Exception {
        return Player.cells();
    }

    /**
     * Counts cells of one kind; with kind 9 (the player's) it gives the expected level points.
     */
    static int count(int kind) throws Exception {
        int n = 0;
        for (int[] cell : cells()) {
            n += cell[2] == kind ? 1 : 0;
        }
        return n;
    }

    /** Paints until the captures have settled. */
    static void settle(BacteriumBoard board) throws Exception {
        // Capped at 200 paints, so a capture that never settles ends the loop and the following
        // assertions fail instead of hanging.
        for (int i = 0; i < 200 && (BacteriumBoard.pendingAnim != 0 || BacteriumBoard.scorePending); i++) {
            board.paintScene(FRAME);
        }
    }

    /** A story level of the given index, every colour cell in lane 2's colour. */
    static BacteriumBoard level(int index) throws Exception {
        // Index 0 is levelTable {0, 0}, variant 0 against the computer (mode 1); index 8 is {2,
        // 0}, variant 2, which startBoard turns into mode 3, the solo mode that paint updates each
        // frame.
        LevelData.selectIndex(index);
        BacteriumBoard board = Player.board();
        Player.paintBoard(2);
        board.paintScene(FRAME);
        return board;
    }

    @Test
    public void theCursorSkipsTheColoursBothSidesUsedLast() throws Exception {
        // Level 0 has 4 lanes and no blocked colour yet, so laneOf finds no match and blockedA is
        // 0; after lane 3 is played its colour is blocked, and a repeat leaves moveCount unchanged
        // so applyCell returns false. level(8) runs startBoard again, which sets fixedType to -1.
        BacteriumBoard board = level(0);
        assertEquals(4, LevelData.cursorLimit());
        assertEquals(0, LevelData.blockedA());
        assertTrue(LevelData.applyCell(3));
        assertEquals(3, LevelData.blockedA());
        assertFalse(LevelData.applyCell(3));    // the colour just used is refused
        BacteriumBoard.fixedType = board.laneTypes[1];
        assertEquals(2, LevelData.blockedB());
        level(8);
        assertEquals(0, LevelData.blockedB());  // a solo level keeps no colour the computer used
    }

    @Test
    public void aMoveFloodsTheConnectedCellsOfItsColour() throws Exception {
        // Cells 32 to 39 are column 4 (cell / 8), painted kind 1 in lane 1's colour so the lane 2
        // flood cannot cross them; afterwards cell 31 (column 3) must be kind 9 and cell 40
        // (column 5) must not.
        BacteriumBoard board = level(8);         // solo on an 8-cell board: 9 columns of 8
        int[][] cells = cells();
        for (int cell = 4 * 8; cell < 5 * 8; cell++) {
            cells[cell][2] = 1;                  // a wall of another colour across column 4
            cells[cell][3] = board.laneTypes[0];
        }
        assertTrue(LevelData.applyCell(2));
        settle(board);
        for (int cell = 0; cell < 9 * 8; cell++) {
            int column = cell / 8;
            if (cells[cell][2] != 6) {
                assertEquals("cell " + cell, column < 4, cells[cell][2] == 9);
            }
        }
    }

    @Test
    public void aSecondFireWhileACaptureRunsChangesNoColour() throws Exception {
        // One paint starts the capture, so pendingAnim is non-zero and the lane 3 move is refused;
        // the solo move count drops by exactly one and player cells keep lane 2's colour.
        BacteriumBoard board = level(8);
        int moves = BacteriumBoard.moveCount;
        assertTrue(LevelData.applyCell(2));
        board.paintScene(FRAME);
        assertTrue(BacteriumBoard.pendingAnim != 0);
        assertFalse(LevelData.applyCell(3));
        settle(board);
        assertEquals(moves - 1, BacteriumBoard.moveCount);
        for (int[] cell : cells()) {
            if (cell[2] == 9) {
                assertEquals(board.laneTypes[1], cell[3]);
            }
        }
    }

    /** Gives a majority, or at most half, of the claimable cells to the player and the rest to the computer. */
    static void share(BacteriumBoard board, boolean majority) throws Exception {
        // Only cells of kind 1 or more other than 6 are claimable; with 41 of them a majority
        // gives the player 21 and a half gives 20, the rest going to the computer as kind 10.
        int claimable = 0;
        for (int[] cell : cells()) {
            claimable += cell[2] >= 1 && cell[2] != 6 ? 1 : 0;
        }
        int mine = majority ? claimable / 2 + 1 : claimable / 2;
        for (int[] cell : cells()) {
            if (cell[2] >= 1 && cell[2] != 6) {
                cell[2] = mine-- > 0 ? 9 : 10;
            }
        }
        // Raising scorePending asks the board for a win check, which settle lets run.
        BacteriumBoard.scorePending = true;
        settle(board);
    }

    @Test
    public void againstTheComputerTheMajorityWinsAndHalfLoses() throws Exception {
        // Level 0 plays against the computer, so the split of owned cells alone decides the
        // result; half or fewer ends in gameOver without levelWon.
        BacteriumBoard board = level(0);
        share(board, true);
        assertTrue(BacteriumBoard.levelWon);
        board = level(0);
        share(board, false);
        assertFalse(BacteriumBoard.levelWon);
        assertTrue(board.gameOver);
    }

    @Test
    public void soloEndsWhenTheMovesOrTheTimeRunOut() throws Exception {
        BacteriumBoard board = level(8);
        // One move left: update right after the move must not end the game while its capture
        // animates, only after settle.
        BacteriumBoard.moveCount = 1;
        assertTrue(LevelData.applyCell(1));
        board.update(0);
        assertFalse(board.gameOver);            // not before the last move's capture has settled
        settle(board);
        board.update(0);
        assertTrue(board.gameOver);

        // paintBoard(2) gave every colour cell lane 2's colour, so playing lane 2 takes all cells
        // and counts as a win, not a game over.
        board = level(8);                       // a last move that takes every cell wins
        BacteriumBoard.moveCount = 1;
        assertTrue(LevelData.applyCell(2));
        board.update(0);
        settle(board);
        board.update(0);
        assertTrue(BacteriumBoard.levelWon);
        assertFalse(board.gameOver);

        board = level(8);
        // The solo time limit is comboCount * 4 seconds, comboCount holding moveCount from
        // startBoard; with 20 moves, 79000 ms still plays and 80000 ms ends.
        GameCanvas.gameTime = (LevelData.comboCount * 4 - 1) * 1000L;
        board.update(0);
        assertFalse(board.gameOver);
        GameCanvas.gameTime = LevelData.comboCount * 4000L;
        board.update(0);
        assertTrue(board.gameOver);
        // gameTime is static, so it is reset for later tests.
        GameCanvas.gameTime = 0;
    }

    @Test
    public void aWinIsScoredFromTheCellsAndTheTime() throws Exception {
        // Making every claimable cell kind 9 and settling wins the level.
        BacteriumBoard board = level(8);
        for (int[] cell : cells()) {
            if (cell[2] != 6 && cell[2] >= 1) {
                cell[2] = 9;
            }
        }
        BacteriumBoard.scorePending = true;
        settle(board);
        assertTrue(BacteriumBoard.levelWon);
        LevelData.showResults();
        GameCanvas.stage = 2;
        GameCanvas.gameTime = 25000;
        // paint with active true and stage 2 calls endLevel: stage 3, levelPoints = count(9) *
        // hitValue 10, elapsedMs = max(25000, 1000) = 25000.
        GameCanvas.level.paint(FRAME);
        assertEquals(3, GameCanvas.stage);
        assertTrue(LevelData.inGame);
        assertEquals(count(9) * 10, LevelData.levelPoints);
        assertEquals(25000, LevelData.elapsedMs);
        LevelData.drawHud(FRAME);
        LevelData.currentLevel = 0;
        // With currentLevel 0 the result lands in levelBest[0][0]; for 50 cells that is 200 + 500
        // + 200 + 400 = 1300.
        LevelData.markLevelDone();
        // results: 200 + level points, the bonus of the smallest board, and 10000 / seconds
        assertEquals(200 + LevelData.levelPoints + 200 + 10000 / 25, LevelData.levelBest[0][0]);
        // Restores the shared statics so later tests start at time 0 and stage 0.
        GameCanvas.gameTime = 0;
        GameCanvas.stage = 0;
    }
}
