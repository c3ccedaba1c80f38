package game;

import java.util.TimerTask;

/**
 * Timer callback that raises GameState.interval5 to 1.
 */
public final class StartTask extends TimerTask
{
    public final void run() {
        new GameState();
        GameState.interval5 = 1;
    }
}
