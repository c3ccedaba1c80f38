/*
 * Three tests on a freshly started phone: a classic run played through two levels that ends in a
 * loss and keeps its score as a high score, a tutorial popup kept open by a key that must not eat
 * into the level's clock, and two TextScreen objects built by reflection. The TextScreen test
 * checks that the static timeout flag counts each screen's paints afresh.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.Test;

import game.playw.template.Mid;

public class SingleRunTest extends Player {
    @Test
    public void singleRunAddsUpUntilALossAndKeepsTheHighScore() throws Exception {
        phone = mainMenu(Phone.start());
        choose(phone, PLAY);
        choose(phone, 1);
        phone.until(stage(1));
        assertEquals(1, LevelData.currentLevel);
        assertEquals(3, BacteriumBoard.mode);
        intoPlay(phone, true);
        int lane = freeLane(0);
        paintBoard(lane);
        play(phone, lane);
        phone.until(stage(3));
        assertTrue(LevelData.inGame);
        nextLevel(phone);
        phone.until(stage(1));
        // Read after the second level has begun, so it holds the first level's points; the final
        // check needs the losing level to leave this value unchanged in highScores[10].
        int score = (Integer) Phone.getStatic(GameCanvas.class, "classicScore");
        assertTrue(score > 0);
        assertEquals(2, LevelData.currentLevel);
        intoPlay(phone, false);
        // With the move count forced to 1, the single play below is expected to end the run:
        // inGame is false once stage 6 is reached.
        BacteriumBoard.moveCount = 1;
        play(phone, freeLane(0));
        phone.until(stage(6));
        assertFalse(LevelData.inGame);
        assertEquals(score, GameCanvas.highScores[10]);
        phone.press(Phone.FIRE);
        phone.until(appState(3));
    }

    @Test
    public void aTutorialClosedByKeyLeavesTheLevelItsWholeTime() throws Exception {
        phone = mainMenu(Phone.start());
        choose(phone, PLAY);
        choose(phone, 1);
        pastTheTitle(phone);
        phone.until(popup(true));
        Thread.sleep(2000);                     // the tutorial is read
        close(phone, Phone.RIGHT_SOFT);
        phone.until(stage(2));
        // The popup stayed open for at least 2000 ms, yet the clock reads under 1000, so time
        // spent on the tutorial is not charged to the level.
        assertTrue(GameCanvas.gameTime < 1000);
        phone.press(Phone.RIGHT_SOFT);
        choose(phone, 3);          // main menu, through the game over
        phone.until(stage(6));
        phone.press(Phone.FIRE);
        phone.until(appState(3));
        newStory(phone);
        intoPlay(phone, true);     // the next tutorial opens too
    }

    @Test
    public void aTimedScreenClosedEarlyLeavesTheNextOneItsWholeTime() throws Exception {
        phone = Phone.start();
        // The constructor is not public, so it is looked up by its exact parameter list and made
        // accessible before newInstance.
        Constructor<TextScreen> screen = TextScreen.class.getDeclaredConstructor(int.class, int.class, char[].class,
                char[].class, TextRenderer.class, GameCanvas.class, int.class);
        screen.setAccessible(true);
        MenuJobsTest.Frame frame = new MenuJobsTest.Frame();
        TextScreen first = screen.newInstance(10, 10, "A".toCharArray(), new char[0], GameCanvas.smallFont, Mid.screen, 32);
        for (int paint = 0; paint < 300; paint++) {
            first.paint(frame);                 // then a key closes it
        }
        // The flag is static and shared by every TextScreen, so it is cleared here so that the
        // checks below see only what the second screen sets.
        TextScreen.timedOut = false;
        TextScreen next = screen.newInstance(10, 10, "B".toCharArray(), new char[0], GameCanvas.smallFont, Mid.screen, 32);
        // The loop makes 499 paints with no timeout, and the paint after it makes the 500th, which
        // must set the flag; the first screen's 300 paints shorten nothing.
        for (int paint = 1; paint < 500; paint++) {
            next.paint(frame);
            assertFalse(TextScreen.timedOut);
        }
        next.paint(frame);
        assertTrue(TextScreen.timedOut);
    }
}
