package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusModeTest extends Player {
    @Test
    public void bonusModeChainsRoundsAndKeepsItsHighScore() throws Exception {
        phone = mainMenu(Phone.start());
        modesList(phone, 0);
        assertEquals(4, GameCanvas.listType);
        choose(phone, 1);          // mode 2 is still locked
        assertEquals(3, GameCanvas.appState);
        choose(phone, 0);
        phone.until(stage(1));
        assertTrue(GameCanvas.versusMode);
        intoPlay(phone, false);
        winAgainstTheComputer(phone);
        nextLevel(phone);
        phone.until(stage(1));
        int points = ((int[]) Phone.getStatic(GameCanvas.class, "modeScores"))[0];
        assertTrue(points > 0);
        assertEquals(1, GameCanvas.chapterLevel);
        assertEquals(1, BacteriumBoard.level);
        intoPlay(phone, false);
        loseAgainstTheComputer(phone);
        phone.until(popup(true));
        phone.press(Phone.RIGHT_SOFT);          // the first back after a results screen is ignored
        close(phone, Phone.RIGHT_SOFT);
        phone.until(stage(6));
        assertEquals(points, GameCanvas.highScores[11]);
    }
}
