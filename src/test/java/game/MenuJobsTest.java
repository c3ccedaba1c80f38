package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import game.playw.template.Mid;

/** The start and the menu jobs, played through the MIDlet as a player does. */
public class MenuJobsTest {
    private Phone phone;

    @After
    public void quit() throws Exception {
        if (phone != null) {
            phone.quit();
        }
    }

    private Callable<Boolean> appState(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.appState == state;
            }
        };
    }

    @Test
    public void firstStartAsksTheLanguageAndTheNextStartDoesNot() throws Exception {
        phone = Phone.start();
        assertEquals(3, GameCanvas.appState);
        assertEquals(8, GameCanvas.listType);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.until(appState(2));
        assertEquals(1, Mid.languageIndex);
        phone.press('5');
        phone.until(appState(3));
        assertEquals(0, GameCanvas.listType);
        assertEquals("JOUER", GameCanvas.langStrings[5]);
        phone.quit();

        phone = Phone.start(phone.store, "game.jad");
        assertEquals(2, GameCanvas.appState);
        assertEquals(1, Mid.languageIndex);
        assertEquals("JOUER", GameCanvas.langStrings[5]);
    }
}
