package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Reversi as the last level of the story: a loss and a retry, then the win that ends the story. */
public class ReversiStoryTest extends Player {
    /** Fills the board with one side's pieces but for a corner, so that neither side can move. */
    static void fill(int side) {
        // Only valid while the current mode is the Reversi game; the cast fails otherwise.
        ReversiBoard board = ((ReversiGame) GameCanvas.currentMode).board;
        for (int[] row : board.state) {
            java.util.Arrays.fill(row, side);
        }
        // The empty corner keeps the board one square short of full, and with no opposing piece
        // left no move can flip anything.
        board.state[0][0] = 0;
    }

    @Test
    public void lastLevelLostRetriedAndWonEndsTheStory() throws Exception {
        phone = mainMenu(Phone.start());
        storyMiniGame(phone, 6);
        assertEquals(45, LevelData.currentLevel);
        assertTrue(GameCanvas.currentMode instanceof ReversiGame);
        assertTrue(GameCanvas.keyHandlingEnabled);
        phone.press(Phone.RIGHT_SOFT);                  // closes the tutorial text
        // A board of -1 pieces ends this attempt as a loss, as the asserts below show.
        fill(-1);
        phone.until(result());
        assertTrue(GameCanvas.currentMode.lost);
        phone.until(popup(true));
        close(phone, Phone.FIRE);                       // retry
        intoMiniGame(phone);
        phone.press(Phone.RIGHT_SOFT);
        // After the retry, a board of 1 pieces ends it as a win.
        fill(1);
        phone.until(result());
        assertTrue(GameCanvas.currentMode.won);
        phone.until(stage(10));
        phone.press(Phone.FIRE);
        phone.until(popup(true));
        assertEquals(GameCanvas.langStrings[86], popupText());
        assertTrue(LevelData.chapterBest[6] > 0);
        assertEquals(2, ((byte[]) Phone.getStatic(GameCanvas.class, "modeUnlocked"))[5]);
        assertEquals(1, ((int[]) Phone.getStatic(GameCanvas.class, "achievementFlags"))[7]);
    }
}
