package game;

import java.util.TimerTask;

/**
 * Timer callback that builds a new GameState, then zeroes GameState.bonusAvailable.
 */
public final class ResetTask2 extends TimerTask {
    public final void run() {
        new GameState();
        GameState.bonusAvailable = 0;
    }
}
