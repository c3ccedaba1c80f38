/*
 * Wins the three levels of chapter 0 in a new story and checks what the chapter end does: the
 * popup shows langStrings[81], chapter 0 gets a best total, modeUnlocked[0] becomes 2, chapter 1
 * is unlocked and selected, and achievement flag 1 is set. Private arrays of GameCanvas are read
 * through Phone.getStatic.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChapterEndTest extends Player {
    @Test
    public void lastLevelOfAChapterOpensTheNextChapterAndItsMode() throws Exception {
        phone = mainMenu(Phone.start());
        newStory(phone);
        intoPlay(phone, true);
        for (int level = 0; level < 3; level++) {
            winAgainstTheComputer(phone);
            nextLevel(phone);
            // After the third win no level follows, so the loop waits for the popup instead of
            // stage 1.
            if (level < 2) {
                phone.until(stage(1));
                intoPlay(phone, false);
            }
        }
        phone.until(popup(true));
        assertEquals(GameCanvas.langStrings[81], popupText());
        assertTrue(LevelData.chapterBest[0] > 0);
        assertEquals(2, ((byte[]) Phone.getStatic(GameCanvas.class, "modeUnlocked"))[0]);
        assertEquals(1, ((byte[]) Phone.getStatic(GameCanvas.class, "chapterUnlocked"))[1]);
        assertEquals(1, GameCanvas.selectedChapter);
        assertTrue(((int[]) Phone.getStatic(GameCanvas.class, "achievementFlags"))[1] == 1);
    }
}
