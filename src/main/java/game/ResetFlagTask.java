package game;

import java.util.TimerTask;

public final class ResetFlagTask extends TimerTask
{
	@Override
	public final void run() {
		// Sets the shared reset flag to 1 when the timer fires.
		new GameState();
		GameState.interval6 = 1;
	}
}
