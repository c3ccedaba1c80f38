/*
 * Sets up a 6x6 Reversi-style board from a level number and paints it with animations. The
 * constructor picks tile artwork for each cell, places the four centre pieces and scatters the
 * level's extra pieces, which have value 2. state holds the real pieces and shown holds what is
 * drawn. paint plays reveal or flip animations for cells flagged in cellFlags, copying state into
 * shown as each animation finishes. While ReversiGame.levelActive is set, paint also runs a timed
 * cycle of sparkle and expression effects, driven by the owner's scores and ReversiGame.hintMoves.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReversiBoard {
	public int[][] state, shown;
	/**
	 * Per-level triples indexed [level / 3][level % 3]; element 1 becomes bonusCount and element 2
	 * becomes pieceCount.
	 */
	public int[][][] levelTable = { { { 8, 0, 4 }, { 8, 0, 2 }, { 8, 0, 0 } }, { { 10, 1, 4 }, { 10, 1, 2 }, { 10, 1, 0 } }, { { 12, 2, 4 }, { 12, 2, 2 }, { 12, 2, 0 } } };
	public int turn;
	public int bonusCount;
	public int pieceCount = 0;
	public int[][] tileTypes;
	public int rows = 8;
	public int cols = 8;

	public int tileSize = 28;
	public static Image backgroundImage;
	public static Graphics graphics;
	public static Image chapterBackground;
	public static Image borderImage;
	public static Sprite firstBar;
	public static Sprite secondBar;
	public static Sprite tileSprite;
	public static Sprite cursorSprite;
	public static Sprite blockerSprite;
	public static Sprite expressionSprite;
	public static Sprite bacteriumIcon;
	public static Sprite secondPieceSprite;
	public static Sprite firstPieceSprite;
	public static Sprite flipSprite;
	public static AnimTimer flipAnim;
	public static AnimTimer secondRevealAnim;
	public static AnimTimer firstRevealAnim;
	public int cellSize;
	public int rowCount;
	public int colCount;
	public int originX;
	public int originY;
	public int offsetX;
	public int offsetY;
	/**
	 * Per-cell animation flag indexed [x][y], with x horizontal, which is the reverse of state,
	 * shown and tileTypes, read as [y][x] in paint. 0 draws nothing; 1 and 2 choose the first or
	 * second reveal and flip frame 1 or 0; 3 draws the blocker animation.
	 */
	public int[][] cellFlags;
	public ReversiGame owner;
	public long lastEffectTime = 0L, lastPulseTime = 0L;
	private long frameTime = 0L;
	private int animIndex = 0;
	/**
	 * Random indices into cellPositions for the sparkle effect; there are rows * 2 of them, 12 on
	 * this board.
	 */
	public int sparkles[];
	public int[][] cellPositions;
	private int phase = 0;

	public ReversiBoard(ReversiGame owner, byte level) {
		System.out.println("mLevel" + level);
	
		this.owner = owner;
		// Levels above 8 reuse the last table entry, so both table indices stay within 0..2.
		byte clampedLevel = level;
		if (level > 8)
			clampedLevel = 8;

		System.out.println("in 46 level");

		this.rows = 6;
		this.cols = 6;

		System.out.println("Rows : " + this.rows + " : Cols :" + this.cols);
		// clampedLevel - 3 * (clampedLevel / 3) is clampedLevel % 3. For example, level 5 reads
		// {10, 1, 0}, giving bonusCount 1 and no extra pieces, while level 0 reads {8, 0, 4},
		// giving four extra pieces.
		this.bonusCount = this.levelTable[clampedLevel / 3][clampedLevel - 3 * (clampedLevel / 3)][1];
		this.pieceCount = this.levelTable[clampedLevel / 3][clampedLevel - 3 * (clampedLevel / 3)][2];

		this.tileSize = 28;
		System.out.println("boardWidth : 224 : tileSize : + tileSize");
		this.turn = 1;
		this.state = new int[this.rows][this.cols];
		this.shown = new int[this.rows][this.cols];
		this.tileTypes = new int[this.rows][this.cols];
		this.cellPositions = new int[this.rows * this.cols][2];
		this.sparkles = new int[this.rows << 1];
		for (byte index = 0; index < this.sparkles.length; index++)
			this.sparkles[index] = 0;

		// pick the border / checkerboard tile for every cell
		for (byte col = 0; col < this.cols; col++) {
			for (byte row = 0; row < this.rows; row++) {
				int type;
				// Corners get 0, 4, 11 and 7, and edge cells alternate between two tile numbers.
				// On the left edge, row 1 gets 2 + 2 % 2 = 2 and row 2 gets 3.
				if (col == 0) {
					if (row == 0) {
						this.tileTypes[col][row] = 0;
						continue;
					}
					if (row == this.rows - 1) {
						this.tileTypes[col][row] = 4;
						continue;
					}
					type = 2 + (row + 1) % 2;
					this.tileTypes[col][row] = type;
					continue;
				}
				if (col == this.cols - 1) {
					if (row == 0) {
						this.tileTypes[col][row] = 11;
						continue;
					}
					if (row == this.rows - 1) {
						this.tileTypes[col][row] = 7;
						continue;
					}
					type = 8 + row % 2;
					this.tileTypes[col][row] = type;
					continue;
				}
				if (row == 0) {
					// The top edge alternates 12 and 14: col 1 gives 12 + (0 << 1) = 12 and col 2
					// gives 12 + (1 << 1) = 14.
					type = 12 + ((col + 1) % 2 << 1);
					this.tileTypes[col][row] = type;
					continue;
				}
				if (row == this.rows - 1) {
					type = 13 + (col % 2 << 1);
					this.tileTypes[col][row] = type;
					continue;
				}
				// An interior cell gets 17 when col and row have the same parity and 16 otherwise,
				// so (1, 1) gives 17 and (1, 2) gives 16.
				type = 17 - Math.abs(col % 2 - row % 2);
				this.tileTypes[col][row] = type;
			}
		}

		for (byte col = 0; col < this.cols; col++) {
			for (byte row = 0; row < this.rows; row++)
				this.state[col][row] = 0;
		}

		// On the 6x6 board this puts -1 at [2][2] and [3][3] and 1 at [2][3] and [3][2], a
		// diagonal pair for each side.
		this.state[this.cols / 2 - 1][this.rows / 2 - 1] = -1;
		this.state[this.cols / 2 - 1][this.rows / 2] = 1;
		this.state[this.rows / 2][this.cols / 2 - 1] = 1;
		this.state[this.rows / 2][this.cols / 2] = -1;
		int randomRow;
		int randomCol;
		// scatter the level's extra pieces over empty cells
		while (this.pieceCount > 0) {
			randomRow = RandomUtil.randomInt(0, this.rows - 1);
			randomCol = RandomUtil.randomInt(0, this.cols - 1);
			// Only an empty cell takes a piece, so the loop keeps drawing until pieceCount reaches
			// 0. The table asks for at most four, and 32 cells are still free.
			if (this.state[randomRow][randomCol] == 0) {
				this.state[randomRow][randomCol] = 2;
				--this.pieceCount;
			}
		}

		this.copyState(this.shown);
		this.rowCount = this.rows;
		this.colCount = this.cols;
		this.cellSize = this.tileSize;
		// Centres the board on a 176-pixel-wide screen: (176 - 6 * 28) / 2 + 1 = 5.
		this.originX = (176 - this.cols * this.cellSize) / 2 + 1;
		this.originY = 40;
		// With six rows and columns this gives offsetX = (3 - 2) * 28 = 28 and offsetY = (3 - 1) *
		// 28 = 56.
		this.offsetX = (this.rows / 2 - 2) * this.cellSize;
		this.offsetY = (this.cols / 2 - 1) * this.cellSize;
		this.cellFlags = new int[this.rowCount][this.colCount];
		this.clearCells();
	}

	/**
	 * counts needs at least three slots: [0] counts cells holding 1, [1] cells holding -1, and [2]
	 * both empty cells and value-2 pieces. The result is returned through counts; the return value
	 * is always 0.
	 */
	public final int countCells(int[] counts) {
		counts[0] = 0;
		counts[1] = 0;
		counts[2] = 0;

		for (int row = 0; row < this.rows; ++row) {
			for (int col = 0; col < this.cols; ++col) {
				int index;
				if (this.state[row][col] == 1) {
					index = 0;
				} else if (this.state[row][col] == -1) {
					index = 1;
				} else {
					index = 2;
				}

				++counts[index];
			}
		}

		return 0;
	}

	/**
	 * Copies state into target, or into shown when target is null. Each row copies rows entries,
	 * which equals cols here because the board is square.
	 */
	public final void copyState(int[][] target) {
		for (int row = 0; row < this.rows; ++row) {
			System.arraycopy(this.state[row], 0, target == null ? this.shown[row] : target[row], 0, this.rows);
		}

	}

	void clearCells() {
		for (int row = 0; row < this.rowCount; ++row) {
			for (int col = 0; col < this.colCount; ++col) {
				this.setCell(0, row, col);
			}
		}

	}

	public final void setCell(int value, int row, int col) {
		this.cellFlags[row][col] = value;
	}

	public final void paint(Graphics g) {
		this.frameTime = System.currentTimeMillis();

		// Each cell is drawn centred at originX + x * cellSize + cellSize / 2, so the cell at x =
		// 0 is centred at 5 + 14 = 19.
		for (int x = 0; x < this.rowCount; ++x) {
			for (int y = 0; y < this.colCount; ++y) {
				if (this.cellFlags[x][y] > 0) {
					// A cell still shown as empty plays the first or second reveal, then takes its
					// value from state once that animation reports ready.
					if (this.shown[y][x] == 0) {
						// The reveal timers are static, so one timer is shared by every cell that
						// has the same flag.
						tileSprite.drawGroup(g, this.tileTypes[y][x], this.originX + x * this.cellSize + this.cellSize / 2, this.originY + y * this.cellSize + this.cellSize / 2, 0);
						if (this.cellFlags[x][y] == 1) {
							firstRevealAnim.draw(g, 1, this.frameTime, this.originX + x * this.cellSize + this.cellSize / 2, this.originY + y * this.cellSize + this.cellSize / 2, 0, false);
							if (firstRevealAnim.isReady(1, this.frameTime)) {
								this.shown[y][x] = this.state[y][x];
								firstRevealAnim.startTime = -1L;
								firstPieceSprite.resetFinished();
							}
						} else if (this.cellFlags[x][y] == 2) {
							secondRevealAnim.draw(g, 1, this.frameTime, this.originX + x * this.cellSize + this.cellSize / 2, this.originY + y * this.cellSize + this.cellSize / 2, 0, false);
							if (secondRevealAnim.isReady(1, this.frameTime)) {
								this.shown[y][x] = this.state[y][x];
								secondRevealAnim.startTime = -1L;
							}
						}
					} else {
						// A shown piece that differs from state plays the flip. When flip 1
						// ends the level becomes active and the effect sprites stop; either flip
						// ends by copying all of state into shown.
						if (this.shown[y][x] != 0 && this.shown[y][x] != 2 && this.state[y][x] != this.shown[y][x]) {
							int frame;
							if (this.cellFlags[x][y] == 1) {
								frame = 1;
								flipAnim.draw(g, 1, GameCanvas.gameTime, this.originX + x * this.cellSize + this.cellSize / 2, this.originY + y * this.cellSize + this.cellSize / 2, 0, false);
							} else {
								frame = 0;
								flipAnim.draw(g, 0, GameCanvas.gameTime, this.originX + x * this.cellSize + this.cellSize / 2, this.originY + y * this.cellSize + this.cellSize / 2, 0, false);
							}

							// the flip animation is over: show the real board again
							if (flipAnim.isReady(frame, GameCanvas.gameTime)) {
								if (frame == 1) {
									ReversiGame.levelActive = true;
									this.lastEffectTime = this.frameTime;
									secondPieceSprite.resetFinished();
									firstPieceSprite.resetFinished();
									expressionSprite.resetFinished();
								}

								// Because this copies the whole board, one finished flip removes
								// the state/shown difference on every cell.
								this.copyState((int[][])null);
								flipAnim.startTime = -1L;
							}
							continue;
						}

						if (this.cellFlags[x][y] == 3) {
							blockerSprite.drawAnimation(g, 11, this.frameTime, this.originX + x * this.cellSize, this.originY + y * this.cellSize, 0, true);
						}
					}
				}
			}
		}

		if (!ReversiGame.levelActive) {
			return;
		}

		// Effect cycle, with E = expressionSprite.rowTotals[0] and S =
		// secondPieceSprite.rowTotals[0]. After 120 * E ms since lastPulseTime the effects pause
		// until 140 * E ms, and then the cycle restarts from this frame.
		if (this.frameTime - this.lastPulseTime > 120 * expressionSprite.rowTotals[0]) {
			if (this.frameTime - this.lastPulseTime < 140 * expressionSprite.rowTotals[0]) {
				return;
			}

			this.lastEffectTime = this.frameTime;
			this.lastPulseTime = this.frameTime;
		}

		// The sparkle stage covers the first 60 * S ms of a cycle, and the sparkles are picked
		// again every 20 * S ms.
		if (this.frameTime - this.lastPulseTime < 60 * secondPieceSprite.rowTotals[0]) {
			if (this.frameTime - this.lastEffectTime > 20 * secondPieceSprite.rowTotals[0]) {
				this.lastEffectTime = this.frameTime;

				for (int index = 0; index < this.sparkles.length; ++index) {
					// Indices come from the third of 0..scores total chosen by phase. With a total
					// of 12, phases 0, 1 and 2 draw from 0 to 4, 4 to 8 and 8 to 12.
					this.sparkles[index] = RandomUtil.randomInt(0 + this.phase * (this.owner.scores[0] + this.owner.scores[1]) / 3, (this.owner.scores[0] + this.owner.scores[1]) / 3 + this.phase * (this.owner.scores[0] + this.owner.scores[1]) / 3);
				}

				this.phase = this.phase == 2 ? 0 : this.phase + 1;
			}

			int index = 0;

			// At most a quarter of the score total is drawn, and never more than the 12 slots; a
			// total of 12 gives 3 sparkles.
			while (index < (this.owner.scores[0] + this.owner.scores[1]) / 4 && index < this.sparkles.length) {
				// Each cellPositions entry is an [x, y] pair, used both for cellFlags and for the
				// draw position. Only cells flagged 1 or 2 show a sparkle.
				if (this.cellFlags[this.cellPositions[this.sparkles[index]][0]][this.cellPositions[this.sparkles[index]][1]] == 1) {
					firstPieceSprite.drawAnimation(g, 0, this.frameTime - this.lastEffectTime, this.originX + this.cellPositions[this.sparkles[index]][0] * this.cellSize + this.cellSize / 2, this.originY + this.cellPositions[this.sparkles[index]][1] * this.cellSize + this.cellSize / 2, 0, false);
				} else if (this.cellFlags[this.cellPositions[this.sparkles[index]][0]][this.cellPositions[this.sparkles[index]][1]] == 2) {
					secondPieceSprite.drawAnimation(g, 0, this.frameTime - this.lastEffectTime, this.originX + this.cellPositions[this.sparkles[index]][0] * this.cellSize + this.cellSize / 2, this.originY + this.cellPositions[this.sparkles[index]][1] * this.cellSize + this.cellSize / 2, 0, false);
				}

				++index;
			}

			return;
		}

		// A gap of 20 * E ms separates the sparkle stage from the expression stage.
		if (this.frameTime - this.lastPulseTime < 60 * secondPieceSprite.rowTotals[0] + 20 * expressionSprite.rowTotals[0]) {
			return;
		}

		try {
			// The expression plays for 10 * E ms after lastEffectTime and then pauses. At 20 * E
			// ms it restarts at a new random hint.
			if (this.frameTime - this.lastEffectTime > 10 * expressionSprite.rowTotals[0]) {
				if (this.frameTime - this.lastEffectTime < 20 * expressionSprite.rowTotals[0]) {
					return;
				}

				this.lastEffectTime = this.frameTime;
				expressionSprite.resetFinished();
				if (ReversiGame.hintMoves.length > 1) {
					this.animIndex = RandomUtil.randomInt(0, ReversiGame.hintMoves.length - 1);
				}
			}

			// the third value of a spawn point selects the side the sprite is drawn on
			if (ReversiGame.hintMoves[this.animIndex][2] == 0) {
				// Side 0 anchors below the cell centre and side 2 above it. Sides 1 and 3 anchor
				// at the left and right edges at mid-height and use animation row 1.
				expressionSprite.drawAnimation(g, 0, this.frameTime, this.originX + ReversiGame.hintMoves[this.animIndex][0] * this.cellSize + this.cellSize / 2, this.originY + ReversiGame.hintMoves[this.animIndex][1] * this.cellSize + this.cellSize, 0, true);
				return;
			}

			if (ReversiGame.hintMoves[this.animIndex][2] == 1) {
				expressionSprite.drawAnimation(g, 1, this.frameTime, this.originX + ReversiGame.hintMoves[this.animIndex][0] * this.cellSize, this.originY + ReversiGame.hintMoves[this.animIndex][1] * this.cellSize + this.cellSize / 2, 0, true);
				return;
			}

			if (ReversiGame.hintMoves[this.animIndex][2] == 2) {
				expressionSprite.drawAnimation(g, 0, this.frameTime, this.originX + ReversiGame.hintMoves[this.animIndex][0] * this.cellSize + this.cellSize / 2, this.originY + ReversiGame.hintMoves[this.animIndex][1] * this.cellSize, 0, true);
				return;
			}

			if (ReversiGame.hintMoves[this.animIndex][2] == 3) {
				expressionSprite.drawAnimation(g, 1, this.frameTime, this.originX + ReversiGame.hintMoves[this.animIndex][0] * this.cellSize + this.cellSize, this.originY + ReversiGame.hintMoves[this.animIndex][1] * this.cellSize + this.cellSize / 2, 0, true);
			}
			return;
		} catch (Exception e) {
			this.owner.computeHints(this.cellFlags);
			if (ReversiGame.hintMoves.length > 1) {
				this.animIndex = RandomUtil.randomInt(0, ReversiGame.hintMoves.length - 1);
			}
			return;
		}
	}
}
