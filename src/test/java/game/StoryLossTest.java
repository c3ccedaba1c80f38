/*
 * Loses the first story level against the computer twice. After the first loss, FIRE on the popup
 * showing langStrings[36] restarts level 0 without its tutorial. After the second, RIGHT_SOFT
 * leads through game over to list type 0, with no best score kept for level 0.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryLossTest extends Player {
    @Test
    public void storyLevelLostThenRetriedOrGivenUp() throws Exception {
        phone = mainMenu(Phone.start());
        newStory(phone);
        intoPlay(phone, true);
        loseAgainstTheComputer(phone);
        phone.until(popup(true));
        assertEquals(GameCanvas.langStrings[36], popupText());
        close(phone, Phone.FIRE);               // yes: the same level again, without its tutorial
        phone.until(stage(1));
        assertEquals(0, LevelData.currentLevel);
        intoPlay(phone, false);
        loseAgainstTheComputer(phone);
        phone.until(popup(true));
        close(phone, Phone.RIGHT_SOFT);         // no: game over
        phone.until(stage(6));
        phone.press(Phone.FIRE);
        phone.until(appState(3));
        assertEquals(0, GameCanvas.listType);
        assertEquals(0, LevelData.levelBest[0][0]);
    }
}
