/*
 * Plays bonus modes through the emulated phone as a player: the first mode chains a won round into
 * a second one on a board one level larger, then a lost round ends the session and records the
 * mode's high score. A second test checks that a story begun after a lost bonus session runs as a
 * plain story. Each step waits on stage, appState or popup conditions before asserting.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusModeTest extends Player {
    @Test
    public void bonusModeChainsRoundsAndKeepsItsHighScore() throws Exception {
        phone = mainMenu(Phone.start());
        modesList(phone, 0);
        assertEquals(4, GameCanvas.listType);
        choose(phone, 1);          // mode 2 is still locked
        // Still appState 3: the locked entry did nothing.
        assertEquals(3, GameCanvas.appState);
        choose(phone, 0);
        phone.until(stage(1));
        assertTrue(GameCanvas.versusMode);
        intoPlay(phone, false);
        winAgainstTheComputer(phone);
        nextLevel(phone);
        phone.until(stage(1));
        // The won round put points into modeScores[0]; chapterLevel and board level 1 show
        // setLevelData built round 1.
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
        // The lost round added nothing, so highScores[11] equals the first round's points.
        assertEquals(points, GameCanvas.highScores[11]);
    }

    @Test
    public void storyAfterALostRaceSessionIsAStory() throws Exception {
        phone = mainMenu(Phone.start());
        modesList(phone, 1);
        choose(phone, 1);
        phone.until(stage(1));
        intoPlay(phone, false);
        loseAgainstTheComputer(phone);
        phone.until(popup(true));
        close(phone, Phone.RIGHT_SOFT);
        phone.until(stage(6));
        assertTrue(GameCanvas.showScoreOverlay);    // the game over shows the mode's total
        phone.press(Phone.FIRE);
        phone.until(appState(3));
        newStory(phone);
        // versusMode off and level and chapterLevel 0 show nothing of the bonus session carried
        // into the story.
        assertFalse(GameCanvas.versusMode);
        assertEquals(0, LevelData.currentLevel);
        intoPlay(phone, true);
        assertEquals(0, GameCanvas.chapterLevel);
    }
}
