package game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

import game.playw.template.Mid;

/**
 * The MIDlet running in MicroEmulator inside the test JVM, keys pressed through its canvas. The
 * record stores live in memory and can be handed to the next start, like a phone's memory.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * This copy is taken when the class loads. Each start puts back a clone of it, so the saved
     * table itself is never handed out.
     */
    private static final int[] MAIN_MENU = GameCanvas.menuItemTable[0].clone();
    final RecordStoreManager store;

    private Phone(RecordStoreManager store) {
        this.store = store;
    }

    static Phone start() throws Exception {
        return start(new MemoryRecordStoreManager(), "game.jad");
    }

    /**
     * Starts the MIDlet with the given stores and descriptor, and waits for the intro to end. The
     * statics that a new process would start with and that startup only sets when a store holds
     * them are put back first.
     */
    static Phone start(RecordStoreManager store, String jad) throws Exception {
        Mid.languageIndex = -1;
        GameCanvas.menuItemTable[0] = MAIN_MENU.clone();
        GameCanvas.appState = 0;
        setStatic(GameCanvas.class, "languageSelected", Boolean.FALSE);
        Headless headless = new Headless();
        Common emulator = (Common) field(Headless.class, "emulator").get(headless);
        // With the system class loader the MIDlet runs on the test's own classes, so the statics
        // the test reads and sets are the game's.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--appclassloader", "system", "--propertiesjad", jad,
                "game.playw.template.Mid")), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // The record stores live in the given manager. A later start handed the same manager sees
        // what this run saved.
        emulator.setRecordStoreManager(store);
        emulator.initMIDlet(true);
        final Phone phone = new Phone(store);
        // The intro has ended once appState is 2 or 3.
        phone.until(new Callable<Boolean>() {
            public Boolean call() {
                return GameCanvas.appState == 2 || GameCanvas.appState == 3;
            }
        });
        return phone;
    }

    /**
     * Presses and releases each key through the display's event queue, as the emulator's window
     * does, so keys and paints take turns; waits until the queue has handled them, then lets the
     * game run a few frames.
     */
    void press(int... keys) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
            // callSerially runs after the events queued before it, so once the latch opens, both
            // key events have been handled.
            final CountDownLatch handled = new CountDownLatch(1);
            display.getDisplay().callSerially(new Runnable() {
                public void run() {
                    handled.countDown();
                }
            });
            // The wait is bounded, and on time-out the press goes on regardless.
            handled.await(20, TimeUnit.SECONDS);
            Thread.sleep(150);
        }
    }

    void until(Callable<Boolean> condition) throws Exception {
        // The wait lasts twenty seconds at most, polled every 20 ms. The error names the state the
        // game stopped in.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there: appState " + GameCanvas.appState + ", stage "
                        + GameCanvas.stage + ", phase " + GameCanvas.phase + ", popup " + TextScreen.screenId + " "
                        + (GameCanvas.popup != null));
            }
            Thread.sleep(20);
        }
    }

    /** Ends the MIDlet the way the host does when the player closes it. */
    void quit() throws Exception {
        // The MIDlet counts as stopped once Mid.instance is null.
        if (GameCanvas.running) {
            GameCanvas.running = false;
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return Mid.instance == null;
                }
            });
        }
        // This runs whether or not the game was still running.
        MIDletBridge.clear();
    }

    /**
     * Private members are reached through setAccessible.
     */
    static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object getStatic(Class<?> owner, String name) throws Exception {
        return field(owner, name).get(null);
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }
}
