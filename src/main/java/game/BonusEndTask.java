package game;

import java.util.TimerTask;

/**
 * Timer callback that ends the clock bonus: zeroes SnakeLogic.bonusAvailable.
 */
public final class BonusEndTask extends TimerTask {
    /**
     * Runs on the timer's thread. It only clears the flag and changes nothing else in SnakeLogic.
     */
    public final void run() {
        SnakeLogic.bonusAvailable = 0;
    }
}
