/*
 * Plays into the first story level through the Player helpers, opens the pause menu with the right
 * soft key and checks its items: continue leaves paused time out of the game clock, help shows
 * this level's text, restart returns to the round title, and main menu leaves the game.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest extends Player {
    @Test
    public void pauseMenuContinuesRestartsAndHelps() throws Exception {
        phone = mainMenu(Phone.start());
        newStory(phone);
        intoPlay(phone, true);
        // A second of play makes the start time at least 1000.
        Thread.sleep(1000);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, GameCanvas.stage);
        long paused = LevelData.startTime();
        assertTrue(paused >= 1000);
        // A second spent paused must not show up: after continuing, gameTime stays under the
        // paused value plus 500.
        Thread.sleep(1000);
        choose(phone, 0);          // continue
        assertEquals(2, GameCanvas.stage);
        assertTrue(GameCanvas.gameTime < paused + 500);

        phone.press(Phone.RIGHT_SOFT);
        choose(phone, 2);          // help
        choose(phone, 0);          // this level's help
        phone.until(popup(true));
        assertEquals(GameCanvas.langStrings[88], popupText());
        close(phone, Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);          // back to the pause menu
        choose(phone, 1);          // restart
        phone.until(popup(true));
        // FIRE confirms the restart popup; the replay is entered without the tutorial popup.
        close(phone, Phone.FIRE);
        phone.until(stage(1));
        intoPlay(phone, false);
        phone.press(Phone.RIGHT_SOFT);
        choose(phone, 3);          // main menu
        phone.until(appState(3));
    }
}
