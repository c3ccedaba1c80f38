/*
 * Plays the start and the main-menu jobs through the MIDlet as a player would: language choice on
 * first start, menu moves, options with a progress reset, help, ranking, achievements, about,
 * exit, the more-games entry and the play count. Private GameCanvas members are reached by
 * reflection, saves are read back with Mid.openStoreInput, and a restart reuses phone.store so
 * record stores carry over. Frame records the images a paint draws, which lets a test see which
 * icons a frame used.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.util.MemoryRecordStoreManager;

import game.playw.template.Mid;

/** The start and the menu jobs, played through the MIDlet as a player does. */
public class MenuJobsTest extends Player {
    @Test
    public void firstStartAsksTheLanguageAndTheNextStartDoesNot() throws Exception {
        // An empty store opens list type 8, the language list; DOWN then FIRE picks language 1,
        // and French strings load once the splash closes on 5.
        phone = Phone.start();
        assertEquals(3, GameCanvas.appState);
        assertEquals(8, GameCanvas.listType);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.until(appState(2));
        assertEquals(1, Mid.languageIndex);
        phone.press('4');                       // only 5 or fire leaves the splash
        assertEquals(2, GameCanvas.appState);
        phone.press('5');
        phone.until(appState(3));
        assertEquals(0, GameCanvas.listType);
        assertEquals("JOUER", GameCanvas.langStrings[5]);
        phone.quit();

        // Same store: the saved language skips the list and starts at the splash.
        phone = Phone.start(phone.store, "game.jad");
        assertEquals(2, GameCanvas.appState);
        assertEquals(1, Mid.languageIndex);
        assertEquals("JOUER", GameCanvas.langStrings[5]);
        phone.quit();

        // A fresh store and a jad with an added "zedid: 7" line.
        phone = Phone.start(new MemoryRecordStoreManager(), jad("short-id", "zedid: 7\n"));
        assertEquals(8, GameCanvas.listType);   // an id too short to tell a language asks for one
    }

    /** game.jad with one line changed or added, written under target/. */
    static String jad(String name, String addition) throws Exception {
        // Reads game.jad as UTF-8, drops its "gmg_mode: off" line if present, appends the addition
        // and returns the new path for Phone.start.
        String jad = "target/" + name + ".jad";
        FileOutputStream out = new FileOutputStream(jad);
        out.write((new String(Files.readAllBytes(Paths.get("game.jad")), "UTF-8").replace("gmg_mode: off\n", "")
                + addition).getBytes("UTF-8"));
        out.close();
        return jad;
    }

    @Test
    public void mainMenuMovesOpensAndGoesBack() throws Exception {
        // Highlight stops at the top; DOWN, DOWN, UP lands on item 1, which opens the options list
        // (type 7).
        phone = mainMenu(Phone.start());
        assertEquals(0, highlight());
        phone.press(Phone.UP);                  // already at the top
        assertEquals(0, highlight());
        phone.press(Phone.DOWN, Phone.DOWN, Phone.UP);
        assertEquals(1, highlight());
        phone.press(Phone.FIRE);
        assertEquals(7, GameCanvas.listType);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.listType);
        choose(phone, PLAY);
        assertEquals(1, GameCanvas.listType);
    }

    @Test
    public void optionsChangeTheLanguageAndResetProgressAsksFirst() throws Exception {
        phone = mainMenu(Phone.start());
        choose(phone, OPTIONS);
        // Item 0 opens the language list; choosing entry 2 returns to options, now in German.
        choose(phone, 0);
        assertEquals(8, GameCanvas.listType);
        choose(phone, 2);
        assertEquals(7, GameCanvas.listType);
        assertEquals("OPTIONEN", GameCanvas.langStrings[7]);

        // saveProgress is private, so it is invoked by reflection to write 900 into "SG"; refusing
        // keeps it, accepting zeroes chapterBest and removes the store, so openStoreInput returns
        // null.
        LevelData.chapterBest[0] = 900;
        java.lang.reflect.Method save = GameCanvas.class.getDeclaredMethod("saveProgress");
        save.setAccessible(true);
        save.invoke(null);
        choose(phone, 1);
        phone.until(popup(true));
        phone.press(Phone.RIGHT_SOFT);          // no
        phone.until(popup(false));
        assertEquals(900, store(phone, "SG", 1)[0]);
        choose(phone, 1);
        phone.until(popup(true));
        phone.press(Phone.FIRE);                // yes
        phone.until(popup(false));
        assertEquals(0, LevelData.chapterBest[0]);
        assertNull(Mid.openStoreInput("SG"));
    }

    @Test
    public void helpScreensScrollAndClose() throws Exception {
        phone = mainMenu(Phone.start());
        choose(phone, HELP);
        assertEquals(11, GameCanvas.listType);
        // Help items 0 to 2 show langStrings[40] to [42]; only the right soft key closes them.
        for (int item = 0; item < 3; item++) {
            choose(phone, item);
            phone.until(popup(true));
            assertEquals(GameCanvas.langStrings[40 + item], popupText());
            phone.press(Phone.FIRE);                // fire does not close a help text
            assertNotNull(GameCanvas.popup);
            phone.press(Phone.RIGHT_SOFT);
            phone.until(popup(false));
        }
        choose(phone, 0);
        phone.until(popup(true));
        assertTrue((Boolean) Phone.getStatic(TextScreen.class, "scrollable"));
        // '8' moves the offset down and '2' back up.
        phone.press('8', '8');
        int scrolled = Phone.field(TextScreen.class, "scrollOffset").getInt(GameCanvas.popup);
        assertTrue(scrolled > 0);
        phone.press('2');
        assertTrue(Phone.field(TextScreen.class, "scrollOffset").getInt(GameCanvas.popup) < scrolled);
        phone.press(Phone.RIGHT_SOFT);
        phone.until(popup(false));
    }

    @Test
    public void rankingListsTheSavedScores() throws Exception {
        phone = mainMenu(Phone.start());
        // Saved by reflection, then zeroed in memory, so the ranking screen must reload 4321 from
        // the store.
        GameCanvas.highScores[10] = 4321;
        java.lang.reflect.Method save = GameCanvas.class.getDeclaredMethod("saveHighScores");
        save.setAccessible(true);
        save.invoke(null);
        GameCanvas.highScores[10] = 0;
        choose(phone, RANKING);
        phone.until(popup(true));
        assertEquals(4, TextScreen.screenId);
        assertTrue(popupText().startsWith(GameCanvas.langStrings[96] + "\n"));
        assertEquals(4321, GameCanvas.highScores[10]);
        phone.press(Phone.RIGHT_SOFT);
        phone.until(popup(false));
        assertEquals(0, GameCanvas.listType);

        // One save writes rankingScores too; both values survive a restart.
        GameCanvas.rankingScores[7] = 999;     // the best story total, kept over a restart
        save.invoke(null);
        phone.quit();
        phone = Phone.start(phone.store, "game.jad");
        assertEquals(999, GameCanvas.rankingScores[7]);
        assertEquals(4321, GameCanvas.highScores[10]);
    }

    /** Records the images a frame draws. */
    static class Frame extends Graphics {
        /**
         * Every drawn image is collected; the other overrides do nothing, so a paint runs without
         * a display.
         */
        final List<Image> images = new ArrayList<Image>();

        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img);
        }

        public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        }

        public void setColor(int rgb) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }
    }

    @Test
    public void achievementsShowLockedAndUnlocked() throws Exception {
        phone = mainMenu(Phone.start());
        // Achievement 2 is unlocked before the list opens; item 1 must show the lock and item 2
        // the hexagon, never both.
        GameCanvas.unlockAchievement(2);
        choose(phone, ACHIEVEMENTS);
        assertEquals(13, GameCanvas.listType);
        assertEquals(19, ((int[]) Phone.getStatic(GameCanvas.class, "currentItems")).length);
        Image lock = (Image) Phone.getStatic(GameCanvas.class, "lockImage");
        Image unlocked = (Image) Phone.getStatic(GameCanvas.class, "hexagonImage");
        for (int item = 1; item <= 2; item++) {
            phone.press(Phone.DOWN);
            Thread.sleep(500);
            Frame frame = new Frame();
            synchronized (Mid.screen) {
                Mid.screen.paint(frame);
            }
            assertEquals(item, highlight());
            assertTrue(frame.images.contains(item == 2 ? unlocked : lock));
            assertFalse(frame.images.contains(item == 2 ? lock : unlocked));
        }
        assertEquals(1, ((int[]) Phone.getStatic(GameCanvas.class, "achievementFlags"))[2]);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        phone = mainMenu(Phone.start());
        choose(phone, ABOUT);
        phone.until(popup(true));
        // The version appears on its own line of the about text.
        assertTrue(popupText().contains("\nV.1.0.0"));
        phone.press(Phone.RIGHT_SOFT);
        phone.until(popup(false));
    }

    @Test
    public void exitAsksThenSavesAndEnds() throws Exception {
        phone = mainMenu(Phone.start());
        // Declining keeps the game running on the main menu; confirming ends the MIDlet after
        // writing the "SEL_LANG" and "ACHIEVE" stores.
        choose(phone, EXIT);
        phone.until(popup(true));
        phone.press(Phone.RIGHT_SOFT);          // no
        phone.until(popup(false));
        assertTrue(GameCanvas.running);
        assertEquals(0, GameCanvas.listType);
        choose(phone, EXIT);
        phone.until(popup(true));
        phone.press(Phone.FIRE);                // yes
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return Mid.instance == null;
            }
        });
        assertTrue(Mid.openStoreInput("SEL_LANG").readBoolean());
        assertNotNull(Mid.openStoreInput("ACHIEVE"));
    }

    @Test
    public void moreGamesOnlyWithGmgOnAndOpensTheUrl() throws Exception {
        phone = mainMenu(Phone.start());
        // The default jad has no entry with id 19; with gmg_mode on it sits at main menu item 5.
        for (int item : GameCanvas.menuItemTable[0]) {
            assertTrue(item != 19);
        }
        phone.quit();

        String jad = jad("gmg", "gmg_mode: on\n");
        final List<String> requests = new ArrayList<String>();
        // The emulator reports the opened address as a message, which this listener captures.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable error) {
                requests.add(text);
            }
        });
        phone = mainMenu(Phone.start(phone.store, jad));
        assertEquals(19, GameCanvas.menuItemTable[0][5]);
        choose(phone, 5);
        phone.until(popup(true));
        phone.press(Phone.FIRE);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return Mid.instance == null && !requests.isEmpty();
            }
        });
        assertTrue(requests.get(0).endsWith("http://127.0.0.1:8080/more-games"));
    }

    @Test
    public void playsAreCountedInTheStatistics() throws Exception {
        phone = mainMenu(Phone.start());
        choose(phone, PLAY);
        // Starting Single reaches appState 7 and counts a play; the "hmgs" record's int after its
        // first 14 bytes must be 1.
        choose(phone, 1);                       // Single
        phone.until(appState(7));
        DataInputStream in = Mid.openStoreInput("hmgs");
        in.skipBytes(2 + 8 + 4);
        assertEquals(1, in.readInt());
    }
}
