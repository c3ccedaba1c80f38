package game;

import java.util.TimerTask;

/**
 * Timer callback that raises SnakeLogic.blockDue to 1.
 */
public final class BlockTask extends TimerTask
{
    /**
     * Runs on the timer's thread. Setting the flag is its only effect, and SnakeLogic acts on it
     * later.
     */
    public final void run() {
        SnakeLogic.blockDue = 1;
    }
}
