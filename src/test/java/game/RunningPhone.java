package game;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** One MIDlet for the whole test class, idle at its first screen while the tests use its classes. */
public abstract class RunningPhone {
    protected static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        // Started once before the first test of the class and quit once after the last.
        phone = Phone.start();
    }

    @AfterClass
    public static void quit() throws Exception {
        phone.quit();
    }
}
