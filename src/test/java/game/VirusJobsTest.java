package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/** The virus levels of the story, Single and the bonus modes, played through the MIDlet. */
public class VirusJobsTest {
    private Phone phone;

    @After
    public void quit() throws Exception {
        if (phone != null) {
            phone.quit();
        }
    }

    static Callable<Boolean> stage(final int stage) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.stage == stage;
            }
        };
    }

    static int[][] cells() throws Exception {
        return (int[][]) Phone.getStatic(BacteriumBoard.class, "cells");
    }

    static BacteriumBoard board() throws Exception {
        return (BacteriumBoard) Phone.getStatic(LevelData.class, "board");
    }

    /** Gives every unclaimed cell that carries a colour the colour of the given lane. */
    static void paintBoard(int lane) throws Exception {
        int type = board().laneTypes[lane - 1];
        for (int[] cell : cells()) {
            if (cell[2] == 1 || cell[2] == 2 || cell[2] == 4 || cell[2] == 5) {
                cell[3] = type;
            }
        }
    }

    /** A lane the cursor may stop on, other than the given one. */
    static int freeLane(int not) {
        for (int lane = 1; lane <= LevelData.cursorLimit(); lane++) {
            if (lane != not && lane != LevelData.blockedA() && lane != LevelData.blockedB()) {
                return lane;
            }
        }
        throw new AssertionError();
    }

    /** Moves the cursor to the lane as the player does, and fires. */
    static void play(Phone phone, int lane) throws Exception {
        for (int presses = 0; GameCanvas.cursorIndex != lane; presses++) {
            assertTrue("the cursor does not move: stage " + GameCanvas.stage + ", active " + LevelData.active
                    + ", cellCount " + LevelData.cellCount, presses < 8);
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.FIRE);
    }

    /** Waits until the player may move again. */
    static void playersTurn(Phone phone) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.stage != 2 || LevelData.cellCount == 0 && BacteriumBoard.pendingAnim == 0
                        && !BacteriumBoard.scorePending && BacteriumBoard.playerTurn;
            }
        });
    }

    /** From the round title into play, through the tutorial popup where the level has one. */
    static void intoPlay(Phone phone, boolean tutorial) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.gameWon;
            }
        });
        phone.press('5');
        if (tutorial) {
            phone.until(MenuJobsTest.popup(true));
            assertEquals(10, TextScreen.screenId);
            close(phone, Phone.RIGHT_SOFT);
        }
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.stage == 2 && LevelData.active;
            }
        });
    }

    /** Closes the open popup with the key and waits until it is gone. */
    static void close(Phone phone, int key) throws Exception {
        final TextScreen open = GameCanvas.popup;
        phone.press(key);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.popup != open;
            }
        });
    }

    /** Main menu to the first story level. */
    static void newStory(Phone phone) throws Exception {
        MenuJobsTest.choose(phone, MenuJobsTest.PLAY);
        MenuJobsTest.choose(phone, 0);
        while (!(GameCanvas.appState == 4 && GameCanvas.phase == 0)) {
            phone.until(MenuJobsTest.popup(true));
            close(phone, '5');
        }
        phone.press(Phone.FIRE);
        phone.until(MenuJobsTest.appState(5));
        phone.press(Phone.FIRE);
        phone.until(stage(1));
    }

    /** Wins a level against the computer: one move each, then every free cell in one colour. */
    static void winAgainstTheComputer(Phone phone) throws Exception {
        play(phone, freeLane(0));
        playersTurn(phone);
        int lane = freeLane(0);
        paintBoard(lane);
        play(phone, lane);
        phone.until(stage(3));
    }

    @Test
    public void storyLevelWonAndSaved() throws Exception {
        phone = MenuJobsTest.mainMenu(Phone.start());
        newStory(phone);
        assertEquals(0, LevelData.currentLevel);
        assertEquals(1, BacteriumBoard.mode);
        intoPlay(phone, true);
        winAgainstTheComputer(phone);
        assertTrue(LevelData.inGame);
        phone.until(stage(10));
        assertTrue(LevelData.levelPoints > 0);
        phone.press(Phone.FIRE);
        phone.until(stage(1));
        assertEquals(1, LevelData.currentLevel);
        assertTrue(LevelData.levelDone[0][0] > 0);
        assertTrue((Boolean) Phone.getStatic(GameCanvas.class, "bonusUnlocked"));
    }
}
