package game;

import java.util.TimerTask;

/**
 * Timer callback that raises SnakeLogic.foodRespawnDue to 1 on the timer's thread.
 */
public final class FoodRespawnTask extends TimerTask
{
	@Override
	public final void run() {
		// Asks for the foods to be placed again.
		SnakeLogic.foodRespawnDue = 1;
	}
}
