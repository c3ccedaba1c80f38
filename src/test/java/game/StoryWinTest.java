/*
 * Wins the first story level in mode 1, checks that points are shown on stage 10, then confirms
 * with FIRE. The test expects level 1 to start, a best score to be kept for level 0 and the bonus
 * to be unlocked.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryWinTest extends Player {
    @Test
    public void storyLevelWonAndSaved() throws Exception {
        phone = mainMenu(Phone.start());
        newStory(phone);
        assertEquals(0, LevelData.currentLevel);
        assertEquals(1, BacteriumBoard.mode);
        intoPlay(phone, true);
        winAgainstTheComputer(phone);
        assertTrue(LevelData.inGame);
        phone.until(stage(10));
        assertTrue(LevelData.levelPoints > 0);
        phone.press(Phone.FIRE);
        phone.until(stage(1));
        assertEquals(1, LevelData.currentLevel);
        assertTrue(LevelData.levelBest[0][0] > 0);
        assertTrue((Boolean) Phone.getStatic(GameCanvas.class, "bonusUnlocked"));
    }
}
