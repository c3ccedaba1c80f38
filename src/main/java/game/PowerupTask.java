package game;

import java.util.TimerTask;

/**
 * Timer callback that raises SnakeLogic.powerupDue to 1.
 */
public final class PowerupTask extends TimerTask
{
    /**
     * Runs on the Timer's own thread and only raises the flag, leaving the work to SnakeLogic.
     */
    public final void run() {
        SnakeLogic.powerupDue = 1;
    }
}
