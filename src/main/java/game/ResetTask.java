package game;

import java.util.TimerTask;

/**
 * Timer callback that raises GameState.interval8 to 1.
 */
public final class ResetTask extends TimerTask
{
    public final void run() {
        new GameState();
        GameState.interval8 = 1;
    }
}
