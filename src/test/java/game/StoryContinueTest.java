/*
 * Wins the first level of a new story, quits, then starts again on the same record store and
 * checks that Story goes on from the saved progress. In the chapter list chapter 2 cannot be
 * entered. In the level list level 3 does not open, and level 1 can be played.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryContinueTest extends Player {
    @Test
    public void storyContinuesAfterARestart() throws Exception {
        phone = mainMenu(Phone.start());
        newStory(phone);
        intoPlay(phone, true);
        winAgainstTheComputer(phone);
        nextLevel(phone);
        phone.until(stage(1));
        phone.quit();

        // Passing the first run's store is what carries the saved progress into the second start.
        phone = mainMenu(Phone.start(phone.store, "game.jad"));
        choose(phone, PLAY);
        choose(phone, 0);          // Story goes on where it stopped
        phone.until(appState(4));
        assertEquals(0, GameCanvas.phase);
        phone.press(Phone.DOWN, Phone.FIRE);    // chapter 2 is locked
        phone.until(appState(5));
        assertEquals(0, GameCanvas.selectedChapter);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(5, GameCanvas.appState);   // level 3 is not open yet
        phone.press(Phone.UP, Phone.FIRE);
        phone.until(stage(1));
        assertEquals(1, LevelData.currentLevel);
    }
}
