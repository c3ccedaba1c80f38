/*
 * Checks that a chapter's best total counts only the levels of the run that reached its end.
 * Chapter 1's first four levels are given 100 points each, a chapter 0 level and then chapter 1's
 * fifth and last level are played from the level list, and chapterBest[1] must equal that last
 * level's points alone, without the 400 filled in beforehand.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ChapterBestTest extends Player {
    /** Chapter 1's last level replayed, then chapter 2's last level: each chapter keeps its own points. */
    @Test
    public void aChaptersBestIsOnlyThePointsOfItsOwnRun() throws Exception {
        phone = mainMenu(Phone.start());
        // Marks chapter 1's levels 0 to 3 done so its last level can be chosen from the list.
        Arrays.fill(LevelData.levelBest[1], 0, 4, 100);
        savedStory(phone, 1);
        phone.press(Phone.UP, Phone.FIRE);
        phone.until(appState(5));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        lastLevel(phone);
        chapterList(phone);
        assertEquals(1, GameCanvas.selectedChapter);
        phone.press(Phone.FIRE);
        phone.until(appState(5));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        lastLevel(phone);
        assertEquals(LevelData.levelBest[1][4], LevelData.chapterBest[1]);
    }

    /**
     * Wins a level against the computer and waits for the chapter-end popup that follows the
     * results.
     */
    private static void lastLevel(Phone phone) throws Exception {
        phone.until(stage(1));
        intoPlay(phone, false);
        winAgainstTheComputer(phone);
        nextLevel(phone);
        phone.until(popup(true));
    }
}
