/*
 * Runs the snake mini-game on top of MiniGame, passing play and drawing to a SnakeLogic whose
 * level and result flags are static. The constructor registers this object as instance and loads
 * the game. update feeds buffered keys to the logic on each tick, decides whether the game is won
 * or lost, and after a win keeps reporting level data to the base class.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class SnakeGame extends MiniGame {
	public static SnakeGame instance;
	private SnakeLogic logic;
	/**
	 * handleKey writes the latest key into slots 2 and 3. Each tick copies them into slots 0 and 1
	 * and clears slot 2, so a key is passed on only once.
	 */
	private int[] inputBuffer = new int[4];
	/**
	 * Milliseconds between input ticks.
	 */
	public int tickInterval = 1;
	public byte levelNumber;
	private boolean winToCount;

	private long lastTick = 0L;

	public SnakeGame(byte level) {
		instance = this;
		if (this.logic == null) {
			this.logic = new SnakeLogic();
		}

		SnakeLogic.level = level;
		this.levelNumber = level;
		this.logic.loadGame();
		System.out.println("mLevel===" + level);
	}

	public final void drawOverlay(Graphics g) {
		this.logic.paint(g);
		super.drawOverlay(g);
	}
	
	public final void drawBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		this.logic.paintSplash(g);
	}

	public final void update(long time) {
		if (!won && !lost) {
			if (System.currentTimeMillis() - this.lastTick >= this.tickInterval) {
				this.inputBuffer[0] = this.inputBuffer[2];
				this.inputBuffer[1] = this.inputBuffer[3];
				this.inputBuffer[2] = 0;
				// Input reaches the logic only when GameCanvas key handling is off or in versus
				// mode. On a tick with no new key, 0 is passed.
				if (!GameCanvas.keyHandlingEnabled || GameCanvas.versusMode) {
					this.logic.handleKey(this.inputBuffer[0]);
				}

				this.lastTick = System.currentTimeMillis();
			}

			// Loss is checked before the goal, so a board that is both defeated and at its goal
			// counts as lost. Either result needs clearRowY above borderTop and cancels all three
			// timers.
			if (this.logic.gameOver && SnakeLogic.clearRowY < SnakeLogic.borderTop) {
				this.logic.powerupTimer.cancel();
				this.logic.blockTimer.cancel();
				this.logic.foodRespawnTimer.cancel();
				SnakeLogic.bonusAvailable = 0;
				lost = true;
				GameCanvas.miniGameLost = true;
				GameCanvas.miniGameWon = false;
				System.out.println("here in snake game Losse");
			} else if (true == SnakeLogic.isVictory && SnakeLogic.clearRowY < SnakeLogic.borderTop) {
				this.logic.powerupTimer.cancel();
				this.logic.blockTimer.cancel();
				this.logic.foodRespawnTimer.cancel();
				SnakeLogic.bonusAvailable = 0;
				this.winToCount = true;
				won = true;
				GameCanvas.miniGameWon = true;
				GameCanvas.miniGameLost = false;
				System.out.println("here in snake game win");
			}
		}

		// winToCount makes the cell count be added only once per win, while setLevelData runs on
		// every update after the win.
		if (won) {
			if (this.winToCount) {
				// While the saved-cell total is below 100, a win adds scoredFoods to it. Once the
				// total is 100 or more, a win unlocks achievement 15 instead.
				if (GameCanvas.statCellsSaved < 100) {
					GameCanvas.statCellsSaved += this.logic.scoredFoods;
				} else {
					GameCanvas.unlockAchievement(15);
				}

				System.out.println("MainCanvas.CellCount_cellFusion==" + GameCanvas.statCellsSaved);
				this.winToCount = false;
			}

			super.setLevelData(SnakeLogic.length, time, SnakeLogic.level);
		}

	}

	public final void reset() {
		super.reset();
		this.logic.resetGame();
	}

	public final void handleKey(char key) {
		if (GameCanvas.stage == 2) {
			super.handleKey(key);
		} else {
			this.inputBuffer[2] = GameCanvas.lastKey;
			this.inputBuffer[3] = GameCanvas.lastKey;
		}
	}

	public final void leave(boolean unload) {
		System.out.println("here in unload resources in snake");
		// Frees SnakeLogic's static resources and marks effects as unloaded before the base class
		// leaves.
		SnakeLogic.freeResources();
		this.effectLoaded = false;
		super.leave(unload);
	}
}
