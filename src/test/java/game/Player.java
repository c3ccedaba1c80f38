package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;

import game.playw.template.Mid;

/** What a player does, step by step, on the MIDlet that a Phone runs; each test gets a new JVM. */
public abstract class Player {
    /**
     * These are the positions of the main menu items, as choose() takes them.
     */
    static final int PLAY = 0, OPTIONS = 1, HELP = 2, RANKING = 3, ACHIEVEMENTS = 4, ABOUT = 5, EXIT = 6;
    protected Phone phone;

    @After
    public void quit() throws Exception {
        if (phone != null) {
            phone.quit();
        }
    }

    static Callable<Boolean> appState(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.appState == state;
            }
        };
    }

    static Callable<Boolean> popup(final boolean open) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return (GameCanvas.popup != null) == open;
            }
        };
    }

    /**
     * highlightIndex is an instance field, read from the canvas that Mid.screen holds.
     */
    static int highlight() throws Exception {
        return Phone.field(GameCanvas.class, "highlightIndex").getInt(Mid.screen);
    }

    static String popupText() throws Exception {
        return new String((char[]) Phone.field(TextScreen.class, "text").get(GameCanvas.popup));
    }

    /** A first start in English, through the splash to the main menu. */
    static Phone mainMenu(Phone phone) throws Exception {
        // A start that stands at state 3 is pressed on with FIRE before waiting for state 2.
        if (GameCanvas.appState == 3) {
            phone.press(Phone.FIRE);
        }
        phone.until(appState(2));
        phone.press('5');
        phone.until(appState(3));
        return phone;
    }

    /** Moves the highlight to item and chooses it. */
    static void choose(Phone phone, int item) throws Exception {
        // There is no wrap-around. The highlight is stepped one press at a time until it equals
        // the item.
        while (highlight() > item) {
            phone.press(Phone.UP);
        }
        while (highlight() < item) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    static int[] store(Phone phone, String name, int count) throws Exception {
        DataInputStream in = Mid.openStoreInput(name);
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
        return values;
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
        // Lanes are numbered from 1, and laneTypes from 0.
        int type = board().laneTypes[lane - 1];
        for (int[] cell : cells()) {
            if (cell[2] == 1 || cell[2] == 2 || cell[2] == 4 || cell[2] == 5) {
                cell[3] = type;
            }
        }
    }

    /** A lane the cursor may stop on, other than the given one. */
    static int freeLane(int not) {
        // Lanes run from 1 to cursorLimit and the two blocked lanes are skipped. With no lane
        // left, the test fails.
        for (int lane = 1; lane <= LevelData.cursorLimit(); lane++) {
            if (lane != not && lane != LevelData.blockedA() && lane != LevelData.blockedB()) {
                return lane;
            }
        }
        throw new AssertionError();
    }

    /**
     * Moves the cursor to the lane as the player does, fires, and waits until the game's thread
     * has taken the move, which a busy machine can delay past the press.
     */
    static void play(Phone phone, int lane) throws Exception {
        // After eight presses of RIGHT without reaching the lane, the test fails with the game's
        // state.
        for (int presses = 0; GameCanvas.cursorIndex != lane; presses++) {
            assertTrue("the cursor does not move: stage " + GameCanvas.stage + ", active " + LevelData.active
                    + ", cellCount " + LevelData.cellCount, presses < 8);
            phone.press(Phone.RIGHT);
        }
        // The count is taken before FIRE. A changed count, or play having ended, shows the move
        // was handled.
        final int moves = BacteriumBoard.moveCount;
        phone.press(Phone.FIRE);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return BacteriumBoard.moveCount != moves || GameCanvas.stage != 2;
            }
        });
    }

    /** Waits until the player may move again. */
    static void playersTurn(Phone phone) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                // && binds before ||, so the wait ends when play has ended or when all four turn
                // conditions hold together.
                return GameCanvas.stage != 2 || LevelData.cellCount == 0 && BacteriumBoard.pendingAnim == 0
                        && !BacteriumBoard.scorePending && BacteriumBoard.playerTurn;
            }
        });
    }

    /** Past the round title: into play, or to the tutorial where the level has one. */
    static void pastTheTitle(Phone phone) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.gameWon;
            }
        });
        phone.press('5');
    }

    /** From the round title into play, through the tutorial popup where the level has one. */
    static void intoPlay(Phone phone, boolean tutorial) throws Exception {
        pastTheTitle(phone);
        if (tutorial) {
            phone.until(popup(true));
            // Screen 10 is the tutorial popup.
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
        // The popup is compared by identity, so a new popup that replaces this one also ends the
        // wait.
        final TextScreen open = GameCanvas.popup;
        phone.press(key);
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.popup != open;
            }
        });
    }

    /** Through the popups of a story's start or a chapter's end to the list of chapters. */
    static void chapterList(Phone phone) throws Exception {
        // Each popup is closed with '5' until the chapter list shows at appState 4, phase 0.
        while (!(GameCanvas.appState == 4 && GameCanvas.phase == 0)) {
            phone.until(popup(true));
            close(phone, '5');
        }
    }

    /** Main menu to the first story level. */
    static void newStory(Phone phone) throws Exception {
        choose(phone, PLAY);
        choose(phone, 0);
        chapterList(phone);
        phone.press(Phone.FIRE);
        phone.until(appState(5));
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
        playOut(phone, false);
        // A won level leaves inGame set, and a lost one clears it.
        assertTrue(LevelData.inGame);
    }

    /** Loses against the computer: every free cell in the colour the computer takes next. */
    static void loseAgainstTheComputer(Phone phone) throws Exception {
        int computers = freeLane(0);
        paintBoard(computers);
        play(phone, freeLane(computers));
        playOut(phone, true);
        assertFalse(LevelData.inGame);
    }

    /**
     * Plays on until the level ends. Free cells left are walled in by one side's cells, so only
     * that side can take them: each turn they are painted in the player's lane or in one the
     * computer may take next.
     */
    static void playOut(Phone phone, boolean playersCells) throws Exception {
        // The loop stops when play ends, the level is won or the board reports game over. Stage 3
        // follows.
        for (playersTurn(phone); GameCanvas.stage == 2 && !BacteriumBoard.levelWon && !board().gameOver;
                playersTurn(phone)) {
            int lane = freeLane(0);
            // Painting in a lane other than the player's leaves the walled-in cells to the
            // computer.
            paintBoard(playersCells ? lane : freeLane(lane));
            play(phone, lane);
        }
        phone.until(stage(3));
    }

    /** Past the sparks and the results to the next level's title. */
    static void nextLevel(Phone phone) throws Exception {
        phone.until(stage(10));
        phone.press(Phone.FIRE);
    }

    static Method method(String name) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m;
    }

    /** The story as saved with the chapters before the given one done, at the list of chapters. */
    static void savedStory(Phone phone, int chapter) throws Exception {
        // Each earlier chapter gets a best of 1000 and each of its levels 100. This is saved
        // before the story is opened.
        for (int c = 0; c < chapter; c++) {
            LevelData.chapterBest[c] = 1000;
            java.util.Arrays.fill(LevelData.levelBest[c], 100);
        }
        method("saveProgress").invoke(null);
        choose(phone, PLAY);
        choose(phone, 0);
        phone.until(appState(4));
    }

    /** The saved story into the first level of the given chapter, a mini-game. */
    static void storyMiniGame(Phone phone, int chapter) throws Exception {
        savedStory(phone, chapter);
        // DOWN moves the selection one chapter at a time until it reaches the given one.
        while (GameCanvas.selectedChapter < chapter) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.until(appState(5));
        phone.press(Phone.FIRE);
        intoMiniGame(phone);
    }

    /** Past a mini-game's round title into play. */
    static void intoMiniGame(Phone phone) throws Exception {
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.appState == 8 && GameCanvas.gameWon;
            }
        });
        phone.press('5');
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                // The wait is for stage 3 with no transition running.
                return GameCanvas.stage == 3 && !GameCanvas.transitioning;
            }
        });
        Thread.sleep(100);
    }

    static Callable<Boolean> result() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.currentMode.won || GameCanvas.currentMode.lost;
            }
        };
    }

    /** The bonus mode of the given number unlocked, from the main menu to the list of modes. */
    static void modesList(Phone phone, int mode) throws Exception {
        ((byte[]) Phone.getStatic(GameCanvas.class, "modeUnlocked"))[mode] = 2;
        method("saveProgress").invoke(null);
        Phone.setStatic(GameCanvas.class, "bonusUnlocked", Boolean.TRUE);
        choose(phone, PLAY);
        choose(phone, 2);
    }
}
