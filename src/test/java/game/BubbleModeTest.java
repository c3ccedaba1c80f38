package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bubble shooter as bonus mode 5: pause, a won round, the next one lost, the high score. */
public class BubbleModeTest extends Player {
    @Test
    public void bubbleRoundsChainUntilALoss() throws Exception {
        phone = mainMenu(Phone.start());
        modesList(phone, 4);
        // The bubble shooter is mode index 4.
        choose(phone, 4);
        intoMiniGame(phone);
        assertTrue(GameCanvas.currentMode instanceof BubbleGame);
        // Right soft pauses (stage 7), and the pause menu's first item resumes play (stage 3).
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, GameCanvas.stage);
        choose(phone, 0);                               // continue
        assertEquals(3, GameCanvas.stage);

        // The score is set by reflection to just short of a win, so one fire finishes the round.
        Phone.field(BubbleGame.class, "score").setInt(GameCanvas.currentMode, 27);
        phone.press(Phone.FIRE);                        // the last bubbles needed
        phone.until(result());
        assertTrue(GameCanvas.currentMode.won);
        phone.until(stage(10));
        phone.press(Phone.FIRE);
        phone.until(stage(2));                          // the next round's title
        int points = ((int[]) Phone.getStatic(GameCanvas.class, "modeScores"))[4];
        assertTrue(points > 0);
        assertEquals(1, GameCanvas.chapterLevel);

        intoMiniGame(phone);
        // 29 shots already fired makes the next fire the thirtieth, which loses the round.
        Phone.field(BubbleGame.class, "shotsFired").setInt(GameCanvas.currentMode, 29);
        phone.press(Phone.FIRE);                        // the thirtieth shot
        phone.until(result());
        assertTrue(GameCanvas.currentMode.lost);
        phone.until(popup(true));
        phone.press(Phone.RIGHT_SOFT);                  // the first back after a results screen is ignored
        close(phone, Phone.RIGHT_SOFT);
        phone.until(stage(6));
        // Slot 15 is 11 + mode index 4.
        assertEquals(points, GameCanvas.highScores[15]);
    }
}
