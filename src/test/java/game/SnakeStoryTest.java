package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.playw.template.Mid;

/** The snake as the first level of chapter 4: its tutorial, a loss and a retry, a win. */
public class SnakeStoryTest extends Player {
    @Test
    public void snakeLevelLostRetriedAndWon() throws Exception {
        phone = mainMenu(Phone.start());
        storyMiniGame(phone, 3);
        assertEquals(15, LevelData.currentLevel);
        assertTrue(GameCanvas.currentMode instanceof SnakeGame);
        assertTrue(GameCanvas.keyHandlingEnabled);      // the tutorial text with the avatar
        phone.press(Phone.DOWN, Phone.DOWN);
        // Two presses of DOWN scroll the tutorial text, moving textScroll above 0.
        assertTrue(Phone.field(GameCanvas.class, "textScroll").getInt(Mid.screen) > 0);
        phone.press(Phone.RIGHT_SOFT);

        phone.until(result());                          // the snake runs into the wall
        assertTrue(GameCanvas.currentMode.lost);
        phone.until(popup(true));
        close(phone, Phone.FIRE);                       // retry
        intoMiniGame(phone);
        assertTrue(GameCanvas.keyHandlingEnabled);
        phone.press(Phone.RIGHT_SOFT);
        // Forcing the victory flag makes this attempt end as a win.
        SnakeLogic.isVictory = true;
        phone.until(result());
        assertTrue(GameCanvas.currentMode.won);
        phone.until(stage(10));
        phone.press(Phone.FIRE);
        phone.until(appState(6));
        phone.until(stage(1));                          // the next level: a virus level
        assertEquals(16, LevelData.currentLevel);
        // The win leaves a best score for the chapter's first level.
        assertTrue(LevelData.levelBest[3][0] > 0);
        // After the win a store named SG exists.
        assertNotNull(Mid.openStoreInput("SG"));
    }
}
