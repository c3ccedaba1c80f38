/*
 * Runs one level of a hex-grid colour-flooding game. startLevel loads sprites, sizes the grid by
 * level band, colours every cell, places special cells and resets all flags. On each tick, update
 * handles keys or the computer's move, and paintScene draws the HUD and board while also advancing
 * captures and deciding the outcome. A move picks a colour lane: the mover's cells flood outwards
 * through matching neighbours via the shared pathQueue, and captured cells animate in paintCells
 * before converting. Only after no cell is still animating does checkWin run and the turn pass, so
 * startLevel must run before update or paint.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.playw.template.Mid;

/**
 * Cells are addressed as row * cols + col over rows + 1 rows. Each row is drawn as a vertical
 * strip three quarters of a cell from the last, with odd rows shifted half a cell down, so every
 * cell has six neighbours: col - 1 and col in the adjacent rows for even rows, col and col + 1 for
 * odd rows. Kinds in cells[i][2] are 1 plain, 2 to 6 special, 7 and 8 the player's and computer's
 * start cells, 9 player-owned, 10 computer-owned and 11 the target.
 */
public final class BacteriumBoard {
	// --- static config / flags ---------------------------------------------
	static int mode;        // 1, 2 = turns against the computer (2 adds a target cell), 3 = solo against the clock
	private static int timeLimit;      // time limit in seconds
	private static int remainingTime;

	private static int savedTime = 0;       // remaining time when the extra-time power-up started
	static int moveCount;           // moves left
	private static boolean playerReachedTarget = false; // player reached the target cell
	private static boolean computerReachedTarget = false; // computer reached the target cell
	private static boolean markStartCell = true; // highlight the player's start cell until the first move
	// per cell: 0 x, 1 y, 2 kind, 3 colour type, 4 visited, 5 face, 6 face timer,
	// 7..12 computer marks per lane, 13 capture animation step
	private static int[][] cells = new int[156][14];
	/**
	 * Set to 4, 5 or 6 by level, always six minus the number of excluded colours, so every lane
	 * has a colour.
	 */
	static int laneCount = 0;      // number of available type lanes
	/**
	 * Stored 1-based (1 to 6) with -1 for none; code compares skipType - 1 with 0-based colours,
	 * so -1 becomes -2 and matches nothing.
	 */
	private int skipTypeA = -1, skipTypeB = -1;   // types excluded from the board
	/**
	 * Total cells minus kind-6 cells, which no flood branch captures; modes 1 and 3 treat the
	 * board as decided once owned cells reach it.
	 */
	private int expectedCount = 0;        // expected bacterium count for win check
	/**
	 * Recounted by checkWin from kinds 9 and 10 and shown in the HUD in modes 1 and 2.
	 */
	int countA = 0, countB = 0;     // bacterium counts per side
	private int pendingCount = 0;        // cells of kind 6, left out of the win total

	private int initialCount = 0;        // number of special cells to place
	/**
	 * True after startLevel, so the first paintCells call draws the intro frame through
	 * paintInitial instead of the normal pass.
	 */
	private boolean needsFullRedraw = false;

	// Animated highlights over the type row
	private static int frameCount = 0;
	/**
	 * Up to three distinct colours picked at frame 30 of each 40-frame cycle in paintScene; -1
	 * means none.
	 */
	private int highlight1 = -1, highlight2 = -1, highlight3 = -1;
	private int highlightStyle = -1;

	/**
	 * Work list of cell indices shared by the player flood, computer scoring and refreshPathQueue,
	 * which clears and reseeds it; every cell pushed is expanded until the queue is empty.
	 */
	private NodeQueue pathQueue = new NodeQueue();

	// power-up state
	private static boolean pendingAlert = false;   // extra-turn / extra-time power-up in effect
	/**
	 * showWarning and showBonus are one-shot flags: paintScene clears each right after drawing its
	 * icon once.
	 */
	private static boolean showWarning = false;
	private static boolean showBonus = false;
	private static boolean rageActive = false;

	private static boolean blinking = false;
	private static boolean flashOn = false;      // power-up flash overlay
	private static boolean bonusReady = false;   // bonus available this turn
	private static boolean extraFlag = false;
	private static boolean comboActive = false;
	private static int stage = 0;             // set when an extra-turn power-up was hit this move

	/**
	 * Ring of the last six converted kind-2 cells, drawn with an explosion while hasRecent holds.
	 */
	private static int[] recentCells = new int[6];
	private static boolean hasRecent = false;
	private static int recentIndex = 0;

	/**
	 * Stays 0 when idle; a kind-2 conversion sets it to 1 and update counts it up to 10, then
	 * empties the ring.
	 */
	private static int recentTimer = 0;
	public static int level;
	public boolean gameOver = false;
	public static boolean levelWon = false;

	// --- current selection state -------------------------------------------
	static int selected = 1;   // selected index 1..laneCount
	static boolean playerTurn = true; // true while it is the player's turn
	static int blockedType = -1;  // type the player used last
	static int fixedType = -1;  // type the computer used last
	private static int bestIndex = -1;  // lane chosen by the computer

	// Resolution / animation state
	static int pendingAnim = 0;
	private static boolean animating = false;
	static boolean scorePending = false;  // win check awaits settle
	/**
	 * Counts ticks of the computer's turn while nothing animates; the computer moves once it
	 * passes 30, which gives a visible pause.
	 */
	private static int pressCount = 0;

	// --- board geometry / assets -------------------------------------------
	private int cols = 0;
	private int rows = 0;
	private int indicatorOffset = 0;   // arrow frame width used to place the left indicator
	/**
	 * Size of the current cell set; the board frame also uses cellWidth as tile height.
	 */
	private static int cellWidth = 0;
	private static int cellHeight = 0;
	private static int spriteWidth = 0;
	// Types offered in the lanes; unused trailing slots stay -1
	int[] laneTypes = new int[6];
	/**
	 * Board frame: centred horizontally within 176 pixels, bottom edge fixed at 197, height cols *
	 * cellWidth.
	 */
	private static int boardLeft = 0, boardRight = 0;
	private static int boardTop = 0, boardBottom = 0;
	private static int typeCount = 6;
	/**
	 * One sprite and one AnimTimer per colour; every cell of a colour shares that timer, so a
	 * timer reset made for one cell affects them all.
	 */
	private static Sprite[] cellSprites = new Sprite[6];
	private static AnimTimer[] cellAnims = new AnimTimer[6];
	private static Sprite[] previewSprites = new Sprite[6];
	private static AnimTimer[] previewAnims = new AnimTimer[6];
	private static Sprite powerupSprite = null;
	private static AnimTimer powerupAnim = null;
	private static Sprite tileset = null;
	private static Sprite arrowSprite = null;
	private static AnimTimer arrowAnim = null;
	private static Sprite bacteriumIcon = null;
	private static Sprite hudIcons = null;
	private static Sprite statBar1 = null;
	private static Sprite statBar2 = null;
	private static Image borderImage = null;
	private static Image backgroundImage = null;
	private static Sprite[] expressionSprites = new Sprite[6];
	private static AnimTimer[] expressionAnims = new AnimTimer[6];
	private static AnimTimer circleAnim = null;
	private static Sprite defaultSprite = null;
	private static AnimTimer explosionAnim = null;
	private static AnimTimer targetAnim = null;
	private static Random random = new Random();

	// Non-negative random roll in [0, n).
	private static int randomBelow(int n) {
		// The unsigned shift clears the sign bit so the modulo is never negative; n must be
		// positive, and randomBelow(6), for example, yields 0 to 5.
		return (random.nextInt() >>> 1) % n;
	}

	/**
	 * Empties the explosion ring and rewinds its index; used at level start and when recentTimer
	 * runs out.
	 */
	private static void clearRecent() {
		recentIndex = 0;
		for(int i = 0; i < 6; i++) {
			recentCells[i] = -1;
		}

	}

	/**
	 * Sprites are reloaded on every call, while the two Images are loaded only once because their
	 * static fields keep them across levels. The level bands below 3, below 6 and the rest pick
	 * the asset set, an 8, 10 or 12 grid, the move budget and the special count.
	 */
	public final void startLevel() {
		playerReachedTarget = false;
		computerReachedTarget = false;
		remainingTime = 0;
		savedTime = 0;
		// A failed load is printed and the field stays null.
		if(null == borderImage) {
			try {
				borderImage = Image.createImage("/x/border.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(null == backgroundImage) {
			try {
				backgroundImage = Image.createImage("/x/chapter6_background1.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for(int i = 0; i < typeCount; ++i) {
			previewSprites[i] = new Sprite(ResourceLoader.getInstance().loadBytes("cells_18.zif"), i, true);
			previewAnims[i] = new AnimTimer(previewSprites[i]);
		}

		// Width of a lane preview, used to space the lane row in paintScene.
		spriteWidth = previewSprites[0].groupWidth(0);

		if(level < 3) {
			for(int i = 0; i < typeCount; ++i) {
				cellSprites[i] = new Sprite(ResourceLoader.getInstance().loadBytes("cells_28.zif"), i, true);
				cellAnims[i] = new AnimTimer(cellSprites[i]);
			}
		} else if(level < 6) {
			for(int i = 0; i < typeCount; ++i) {
				cellSprites[i] = new Sprite(ResourceLoader.getInstance().loadBytes("cells_22.zif"), i, true);
				cellAnims[i] = new AnimTimer(cellSprites[i]);
			}
		} else {
			for(int i = 0; i < typeCount; ++i) {
				cellSprites[i] = new Sprite(ResourceLoader.getInstance().loadBytes("cells_18.zif"), i, true);
				cellAnims[i] = new AnimTimer(cellSprites[i]);
			}
		}

		// Only colour 0's first group is measured; the layout uses that size for every colour.
		cellWidth = cellSprites[0].groupWidth(0);
		cellHeight = cellSprites[0].groupHeight(0);
		if(level < 3) {
			powerupSprite = new Sprite(ResourceLoader.getInstance().loadBytes("powerup_28.ajo"), 0, true);
			powerupAnim = new AnimTimer(powerupSprite);
		} else if(level < 6) {
			powerupSprite = new Sprite(ResourceLoader.getInstance().loadBytes("powerup_22.ajo"), 0, true);
			powerupAnim = new AnimTimer(powerupSprite);
		} else {
			powerupSprite = new Sprite(ResourceLoader.getInstance().loadBytes("powerup_18.ajo"), 0, true);
			powerupAnim = new AnimTimer(powerupSprite);
		}

		if(level < 3) {
			tileset = new Sprite(ResourceLoader.getInstance().loadBytes("game4_tileset_28.ajo"), 0, true);
		} else if(level < 6) {
			tileset = new Sprite(ResourceLoader.getInstance().loadBytes("game4_tileset_22.ajo"), 0, true);
		} else {
			tileset = new Sprite(ResourceLoader.getInstance().loadBytes("game4_tileset_18.ajo"), 0, true);
		}

		bacteriumIcon = new Sprite(ResourceLoader.getInstance().loadBytes("bacterium_icon.ajo"), 0, true);
		hudIcons = new Sprite(ResourceLoader.getInstance().loadBytes("hud_icons.ajo"), 0, true);
		statBar1 = new Sprite(ResourceLoader.getInstance().loadBytes("statistic_bar1.ajo"), 0, true);
		statBar2 = new Sprite(ResourceLoader.getInstance().loadBytes("statistic_bar3.ajo"), 0, true);
		arrowSprite = new Sprite(ResourceLoader.getInstance().loadBytes("indicator_sarrow.ajo"), 0, true);
		arrowAnim = new AnimTimer(arrowSprite);
		indicatorOffset = arrowSprite.groupWidth(6);
		Sprite effectSprite = new Sprite(ResourceLoader.getInstance().loadBytes("effect_cell_explosion.ajo"), 0, true);
		new AnimTimer(effectSprite);
		if(level < 3) {
			for(int i = 0; i < typeCount; ++i) {
				expressionSprites[i] = new Sprite(ResourceLoader.getInstance().loadBytes("expression_28.zif"), i, true);
				expressionAnims[i] = new AnimTimer(expressionSprites[i]);
			}
		} else if(level < 6) {
			for(int i = 0; i < typeCount; ++i) {
				expressionSprites[i] = new Sprite(ResourceLoader.getInstance().loadBytes("expression_22.zif"), i, true);
				expressionAnims[i] = new AnimTimer(expressionSprites[i]);
			}
		} else {
			for(int i = 0; i < typeCount; ++i) {
				expressionSprites[i] = new Sprite(ResourceLoader.getInstance().loadBytes("expression_18.zif"), i, true);
				expressionAnims[i] = new AnimTimer(expressionSprites[i]);
			}
		}

		effectSprite = new Sprite(ResourceLoader.getInstance().loadBytes("effect_ccircle.ajo"), 0, true);
		circleAnim = new AnimTimer(effectSprite);

		if(level < 3) {
			defaultSprite = new Sprite(ResourceLoader.getInstance().loadBytes("default28.ajo"), 0, true);
		} else if(level < 6) {
			defaultSprite = new Sprite(ResourceLoader.getInstance().loadBytes("default22.ajo"), 0, true);
		} else {
			defaultSprite = new Sprite(ResourceLoader.getInstance().loadBytes("default18.ajo"), 0, true);
		}

		effectSprite = new Sprite(ResourceLoader.getInstance().loadBytes("effect_explosion.ajo"), 0, true);
		explosionAnim = new AnimTimer(effectSprite);
		effectSprite = new Sprite(ResourceLoader.getInstance().loadBytes("target.ajo"), 0, true);
		targetAnim = new AnimTimer(effectSprite);
		// Move budget, with a mode 3 clock scaled from it. For example, 16 moves give 64 s in the
		// first band, 21 moves give 21 * 7 / 2 = 73 s in the second (integer division), and 25
		// moves give 75 s in the last.
		if(level < 3) {
			moveCount = 15 + randomBelow(4);
			timeLimit = moveCount * 4;
		} else if(level < 6) {
			moveCount = 19 + randomBelow(4);
			timeLimit = moveCount * 7 / 2;
		} else {
			moveCount = 23 + randomBelow(4);
			timeLimit = moveCount * 3;
		}

		gameOver = false;
		levelWon = false;
		selected = 1;
		playerTurn = true;
		pendingCount = 0;
		countB = 0;
		countA = 0;
		needsFullRedraw = true;
		pendingAlert = false;
		stage = 0;
		showWarning = false;
		showBonus = false;
		rageActive = false;
		blinking = false;
		flashOn = false;
		bonusReady = false;
		extraFlag = false;
		comboActive = false;
		hasRecent = false;
		recentTimer = 0;
		frameCount = 0;
		highlight1 = -1;
		highlight2 = -1;
		highlight3 = -1;
		highlightStyle = -1;
		bestIndex = -1;
		pendingAnim = 0;
		animating = false;
		scorePending = false;
		pressCount = 0;
		// Keeps the ring on the player's start cell until the first fire clears it.
		markStartCell = true;
		if(level < 3) {
			cols = 8;
			rows = 8;
		} else if(level < 6) {
			cols = 10;
			rows = 10;
		} else {
			cols = 12;
			rows = 12;
		}

		// Levels 0, 3 and 6 get four lanes, 1, 4 and 7 get five, and any other level gets six. The
		// exclusion below tests the same level lists and removes two, one or no colours, so lanes
		// and allowed colours always match.
		if(0 != level && 3 != level && 6 != level) {
			if(1 != level && 4 != level && 7 != level) {
				laneCount = 6;
			} else {
				laneCount = 5;
			}
		} else {
			laneCount = 4;
		}

		if(0 == level || 3 == level || 6 == level) {
			skipTypeA = randomBelow(6) + 1;
			// Rerolls until the second excluded colour differs from the first.
			do {
				skipTypeB = randomBelow(6) + 1;
			} while(skipTypeA == skipTypeB);
		} else if(1 == level || 4 == level || 7 == level) {
			skipTypeA = randomBelow(6) + 1;
			skipTypeB = -1;
		} else {
			skipTypeB = -1;
			skipTypeA = -1;
		}

		// Centres the frame, for example: if cellWidth were 20 with 8 rows, boardLeft = (176 -
		// 160) / 2 + 1 = 9 and boardRight = 169.
		boardLeft = (176 - rows * cellWidth) / 2 + 1;
		boardRight = boardLeft + rows * cellWidth;
		boardBottom = 197;
		boardTop = boardBottom - cols * cellWidth;

		// Every one of the 156 rows is reset so entries past the current board hold -1.
		for(int i = 0; i < 156; ++i) {
			cells[i][0] = -1;
			cells[i][1] = -1;
			cells[i][2] = -1;
			cells[i][3] = -1;
			cells[i][4] = -1;
			cells[i][5] = -1;
			cells[i][6] = -1;
			cells[i][7] = -1;
			cells[i][8] = -1;
			cells[i][9] = -1;
			cells[i][10] = -1;
			cells[i][11] = -1;
			cells[i][12] = -1;
			cells[i][13] = -1;
		}

		// fillGrid sets kinds 7, 8 and 11 before specials are placed. Specials only replace plain
		// cells, so they never overwrite those cells, and the touch test treats them as occupied.
		fillGrid();
		if(level < 3) {
			// Specials: 2 or 3 in the first band, 3 or 4 in the second, 4 to 6 in the last.
			initialCount = randomBelow(2) + 2;
		} else if(level < 6) {
			initialCount = randomBelow(2) + 3;
		} else {
			initialCount = randomBelow(3) + 4;
		}

		placeSpecialCells();

		for(int i = 0; i < typeCount; ++i) {
			laneTypes[i] = -1;
		}

		// Packs the allowed colours into laneTypes in ascending order. paintScene draws previews
		// in the same order, so lane k (1-based) shows laneTypes[k - 1].
		int slot = 0;

		for(int type = 0; type < typeCount; ++type) {
			if(type + 1 != skipTypeA && type + 1 != skipTypeB) {
				laneTypes[slot++] = type;
			}
		}

		clearRecent();
		pathQueue.clear();
		// For example, the first band has 8 * 9 = 72 cells; with one kind-6 cell the target is 71.
		expectedCount = cols * (rows + 1) - pendingCount;
	}

	/**
	 * Strips are cellWidth * 3 / 4 apart, so rows + 1 strips span rows * cellWidth * 3 / 4 +
	 * cellWidth, and marginX centres that span in the frame. With 8 rows the span is 7 cells in an
	 * 8-cell frame, leaving half a cell on each side; 10 rows leave three quarters and 12 leave
	 * one cell.
	 */
	private void fillGrid() {
		int marginX = boardLeft + (boardRight - boardLeft - rows * cellWidth * 3 / 4 - cellWidth) / 2;
		// Odd strips sit half a cell lower, hence the extra cellHeight / 2 in the vertical span.
		int marginY = boardTop + (boardBottom - boardTop - cols * cellHeight - cellHeight / 2) / 2;
		// Shared across the whole fill, so each reroll steps further than the one before.
		int offset = 1;

		for(int row = 0; row < rows + 1; ++row) {
			for(int col = 0; col < cols; ++col) {
				int idx = row * cols + col;
				cells[idx][0] = marginX + row * cellWidth * 3 / 4;
				cells[idx][1] = marginY + col * cellHeight + row % 2 * cellHeight / 2;
				cells[idx][2] = 1;
				int type;
				// An excluded colour is replaced by stepping forward with the growing offset,
				// modulo 6.
				for(type = randomBelow(6); type == skipTypeA - 1 || type == skipTypeB - 1; type = (type + offset++) % 6) {
					;
				}

				cells[idx][3] = type;
				cells[idx][4] = -1;
				// Face 0 and timer 0 start the idle animation fresh; -1 in the visited flag, lane
				// marks and capture step means untouched.
				cells[idx][5] = 0;
				cells[idx][6] = 0;
				cells[idx][7] = -1;
				cells[idx][8] = -1;
				cells[idx][9] = -1;
				cells[idx][10] = -1;
				cells[idx][11] = -1;
				cells[idx][12] = -1;
				cells[idx][13] = -1;
			}
		}

		// Index cols - 1 is the last cell of row 0, the player's start; it has no colour until the
		// first move recolours it.
		cells[cols - 1][2] = 7;
		cells[cols - 1][3] = -1;
		// Clears the player's last colour so every lane is open on the first move.
		blockedType = -1;
		if(mode == 1) {
			// In mode 1 the computer starts at col 0 of the last row (index cols * rows). In mode
			// 2 it starts at the very last cell, and the target sits at cols * rows / 2, col 0 of
			// the middle row (row 4 of 0 to 8 on the smallest board).
			cells[cols * rows][2] = 8;
			cells[cols * rows][3] = -1;
			fixedType = -1;
		} else if(mode == 2) {
			cells[cols * (rows + 1) - 1][2] = 8;
			cells[cols * (rows + 1) - 1][3] = -1;
			fixedType = -1;
			cells[cols * rows / 2][2] = 11;
		}

	}

	/**
	 * Turns initialCount plain cells into kinds 2 to 6, retrying any placement that would touch
	 * another non-plain cell. Kinds 2, 4 and 5 get a fresh colour because their capture needs a
	 * match. Kinds 3 and 6 keep the plain cell's colour, which nothing reads for them.
	 */
	private void placeSpecialCells() {
		int previousKind = 0;
		int offset = 1;

		for(int i = 0; i < initialCount; ++i) {
			int index;
			for(index = randomBelow(cols * (rows + 1)); cells[index][2] != 1; index = (randomBelow(10) + 3) % (cols * (rows + 1))) {
				;
			}

			// Always lands in 2 to 6; for example, a roll of 4 after kind 5 gives 9 % 5 + 2 = 6.
			cells[index][2] = (randomBelow(5) + previousKind) % 5 + 2;
			previousKind = cells[index][2];
			if(2 == cells[index][2] || 4 == cells[index][2] || 5 == cells[index][2]) {
				int type;
				for(type = randomBelow(6); type == skipTypeA - 1 || type == skipTypeB - 1; type = (type + offset++) % 6) {
					;
				}

				cells[index][3] = type;
			}

			// special cells must not touch each other
			boolean crowded = false;
			// Uses the same even/odd neighbour offsets as the flood code; any kind above 1 counts,
			// so start and target cells also keep specials away.
			int row;
			if((row = index / cols) % 2 == 0) {
				if(index % cols != 0 && index - 1 >= 0 && cells[index - 1][2] > 1) {
					crowded = true;
				} else if(index % cols != 0 && index + cols - 1 < cols * (rows + 1) && cells[index + cols - 1][2] > 1) {
					crowded = true;
				} else if(index + cols < cols * (rows + 1) && cells[index + cols][2] > 1) {
					crowded = true;
				} else if((index + 1) % cols != 0 && index + 1 < cols * (rows + 1) && cells[index + 1][2] > 1) {
					crowded = true;
				} else if(index - cols >= 0 && cells[index - cols][2] > 1) {
					crowded = true;
				} else if(index % cols != 0 && index - cols - 1 >= 0 && cells[index - cols - 1][2] > 1) {
					crowded = true;
				}
			} else if(row % 2 == 1) {
				if(index % cols != 0 && index - 1 >= 0 && cells[index - 1][2] > 1) {
					crowded = true;
				} else if(index + cols < cols * (rows + 1) && cells[index + cols][2] > 1) {
					crowded = true;
				} else if((index + 1) % cols != 0 && index + cols + 1 < cols * (rows + 1) && cells[index + cols + 1][2] > 1) {
					crowded = true;
				} else if((index + 1) % cols != 0 && index + 1 < cols * (rows + 1) && cells[index + 1][2] > 1) {
					crowded = true;
				} else if((index + 1) % cols != 0 && index - cols + 1 >= 0 && cells[index - cols + 1][2] > 1) {
					crowded = true;
				} else if(index - cols >= 0 && cells[index - cols][2] > 1) {
					crowded = true;
				}
			}

			// A rejected cell goes back to plain and the loop index steps back, so exactly
			// initialCount specials are placed; previousKind still holds the rejected kind.
			if(crowded) {
				--i;
				cells[index][2] = 1;
			}

			// Tested after the rollback, so only kind-6 cells that stay count toward the cells
			// left out of expectedCount.
			if(6 == cells[index][2]) {
				++pendingCount;
			}
		}

	}

	/**
	 * Same as starting the level afresh, including new random layout and move budget.
	 */
	public final void restart() {
		startLevel();
	}

	/**
	 * Clears every visited flag and reseeds pathQueue with the moving side's own cells. On the
	 * player's turn, and always in mode 3, the seeds are kinds 7 and 9: they are marked visited so
	 * the flood cannot re-enter them, and their capture step is reset to -1 so handleKey recolours
	 * them. Computer seeds (8 and 10) stay unmarked because absorbCells has no branch for those
	 * kinds. Other modes change nothing.
	 */
	private void refreshPathQueue() {
		if(mode != 1 && mode != 2) {
			if(mode == 3) {
				pathQueue.clear();

				for(int i = 0; i < cols * (rows + 1); ++i) {
					cells[i][4] = -1;
					if(9 == cells[i][2] || 7 == cells[i][2]) {
						pathQueue.push(i);
						cells[i][4] = 1;
						cells[i][13] = -1;
					}
				}
			}

		} else {
			pathQueue.clear();

			for(int i = 0; i < cols * (rows + 1); ++i) {
				cells[i][4] = -1;
				if(true == playerTurn && (9 == cells[i][2] || 7 == cells[i][2])) {
					pathQueue.push(i);
					cells[i][4] = 1;
					cells[i][13] = -1;
				} else if(!playerTurn && (10 == cells[i][2] || 8 == cells[i][2])) {
					pathQueue.push(i);
				}
			}

		}
	}

	/**
	 * Order per tick: mode 3 clock and extra time, then keys or the computer's move, then the
	 * explosion timer. Moves happen only while pendingAnim is 0, that is, when no capture is
	 * animating, and not after the level is decided.
	 */
	public final void update(int keyCode) {
		if(mode == 3) {
			// The remaining time is derived from total game time each frame. Raising timeLimit is the
			// only way to add time; remainingTime itself is recomputed every frame.
			remainingTime = timeLimit - (int)(GameCanvas.gameTime / 1000L);
			// A frame that skips past zero ends the game on time too. The last move ends it only
			// once its capture has settled and was not the win.
			if(!levelWon && (remainingTime <= 0 || 0 == moveCount && !scorePending)) {
				gameOver = true;
			}

			// Captures the shown time when extra time begins; paintScene displays savedTime
			// meanwhile, so the clock looks frozen.
			if(true == pendingAlert && 0 == savedTime) {
				savedTime = remainingTime;
			}

			// After five real seconds the limit rises by five, restoring remainingTime to
			// savedTime. For example, with 40 saved, at 35 the limit grows and the clock reads 40
			// again.
			if(true == pendingAlert && savedTime - remainingTime == 5) {
				timeLimit += 5;
				remainingTime = timeLimit - (int)(GameCanvas.gameTime / 1000L);
				pendingAlert = false;
				showBonus = true;
				savedTime = 0;
				if(true == rageActive) {
					bonusReady = true;
				}
			}
		}

		// Key code -7 leaves the board whatever the game state, by setting GameCanvas.stage to 7
		// and a screen sub-state.
		if(keyCode == -7) {
			GameCanvas.stage = 7;
			Mid.screen.setSubState((byte)0, (byte)5);
		} else if(true != gameOver && true != levelWon && GameCanvas.stage != 7) {
			if(mode == 1 || mode == 2) {
				if(0 == pendingAnim && true == playerTurn) {
					handleKey(keyCode);
				}

				// pressCount only advances while the computer is due and nothing animates, so the
				// move comes on the 31st such tick.
				if(0 == pendingAnim && !playerTurn && 30 == pressCount++) {
					// computer picks the lane that would capture the most cells
					int bestScore = -1;
					bestIndex = -1;

					// Lanes holding either side's last colour are skipped. With at least four
					// lanes and at most two blocked colours, some lane is always open, and any
					// score of 0 beats -1, so bestIndex always gets set.
					for(int lane = 1; lane <= laneCount; ++lane) {
						int score = 0;
						if(laneTypes[lane - 1] == blockedType || laneTypes[lane - 1] == fixedType) {
							continue;
						}

						// Each lane starts from a fresh queue of computer cells. Its marks go to
						// column lane + 7, so lanes never see each other's captures.
						refreshPathQueue();

						while(!pathQueue.isEmpty()) {
							int index = pathQueue.pop();
							int laneIndex = lane - 1;
							int row = index / cols;
							int gained = 0;
							if(row % 2 == 0) {
								// Player cells (kind 9) are never taken, and a set lane mark stops
								// a cell being counted twice. The neighbour offsets match
								// handleKey's.
								if(index % cols != 0 && index - 1 >= 0 && -1 == cells[index - 1][laneIndex + 7] && 9 != cells[index - 1][2]) {
									gained = 0 + absorbCells(index - 1, laneIndex);
								}

								if(index % cols != 0 && index + cols - 1 < cols * (rows + 1) && -1 == cells[index + cols - 1][laneIndex + 7] && 9 != cells[index + cols - 1][2]) {
									gained += absorbCells(index + cols - 1, laneIndex);
								}

								if(index + cols < cols * (rows + 1) && -1 == cells[index + cols][laneIndex + 7] && 9 != cells[index + cols][2]) {
									gained += absorbCells(index + cols, laneIndex);
								}

								if((index + 1) % cols != 0 && index + 1 < cols * (rows + 1) && -1 == cells[index + 1][laneIndex + 7] && 9 != cells[index + 1][2]) {
									gained += absorbCells(index + 1, laneIndex);
								}

								if(index - cols >= 0 && -1 == cells[index - cols][laneIndex + 7] && 9 != cells[index - cols][2]) {
									gained += absorbCells(index - cols, laneIndex);
								}

								if(index % cols != 0 && index - cols - 1 >= 0 && -1 == cells[index - cols - 1][laneIndex + 7] && 9 != cells[index - cols - 1][2]) {
									gained += absorbCells(index - cols - 1, laneIndex);
								}
							} else if(row % 2 == 1) {
								if(index % cols != 0 && index - 1 >= 0 && -1 == cells[index - 1][laneIndex + 7] && 9 != cells[index - 1][2]) {
									gained = 0 + absorbCells(index - 1, laneIndex);
								}

								if(index + cols < cols * (rows + 1) && -1 == cells[index + cols][laneIndex + 7] && 9 != cells[index + cols][2]) {
									gained += absorbCells(index + cols, laneIndex);
								}

								if((index + 1) % cols != 0 && index + cols + 1 < cols * (rows + 1) && -1 == cells[index + cols + 1][laneIndex + 7] && 9 != cells[index + cols + 1][2]) {
									gained += absorbCells(index + cols + 1, laneIndex);
								}

								if((index + 1) % cols != 0 && index + 1 < cols * (rows + 1) && -1 == cells[index + 1][laneIndex + 7] && 9 != cells[index + 1][2]) {
									gained += absorbCells(index + 1, laneIndex);
								}

								if((index + 1) % cols != 0 && index - cols + 1 >= 0 && -1 == cells[index - cols + 1][laneIndex + 7] && 9 != cells[index - cols + 1][2]) {
									gained += absorbCells(index - cols + 1, laneIndex);
								}

								if(index - cols >= 0 && -1 == cells[index - cols][laneIndex + 7] && 9 != cells[index - cols][2]) {
									gained += absorbCells(index - cols, laneIndex);
								}
							}

							score += gained;
						}

						// Strictly greater, so on a tie the lowest-numbered lane wins.
						if(score > bestScore) {
							bestScore = score;
							bestIndex = lane - 1;
						}
					}

					// Applies the chosen lane. Marked cells get capture step 1, raised to 100, 200
					// or 300 for kinds 2, 4 or 5 so paintCells can trigger their effects. Computer
					// seeds still at -1 take the new colour at once. Every lane column is then
					// cleared for the next scoring.
					for(int i = 0; i < cols * (rows + 1); ++i) {
						if(10 == cells[i][2] || 8 == cells[i][2] || 1 == cells[i][bestIndex + 7]) {
							if(1 == cells[i][bestIndex + 7]) {
								cells[i][13] = 1;
							}

							if(2 == cells[i][2]) {
								cells[i][13] = 100;
							} else if(4 == cells[i][2]) {
								cells[i][13] = 200;
							} else if(5 == cells[i][2]) {
								cells[i][13] = 300;
							}

							if(-1 == cells[i][13]) {
								cells[i][3] = laneTypes[bestIndex];
								cells[i][5] = 8;
								cells[i][2] = 10;
							}
						}

						cells[i][7] = -1;
						cells[i][8] = -1;
						cells[i][9] = -1;
						cells[i][10] = -1;
						cells[i][11] = -1;
						cells[i][12] = -1;
					}

					// The recorded colour bars that lane for both sides next turn. scorePending
					// lets paintCells run checkWin and pass the turn once the animations finish.
					fixedType = laneTypes[bestIndex];
					scorePending = true;
					if(true == rageActive) {
						bonusReady = true;
					}

					pressCount = 0;
				}
			} else if(mode == 3 && 0 == pendingAnim) {
				handleKey(keyCode);
			}

		}

		// Counting from 1, the ring clears at 10, so explosions last nine ticks after the latest
		// kind-2 conversion.
		if(0 != recentTimer && ++recentTimer == 10) {
			recentTimer = 0;
			hasRecent = false;
			clearRecent();
		}
	}

	/**
	 * Left (key code -3 or 52, the '4' key) and right (-4 or 54, '6') move the lane cursor,
	 * skipping lanes whose colour equals blockedType or fixedType and wrapping at the ends. Fire
	 * (-5 or 53, '5') on an open lane plays that colour.
	 */
	private void handleKey(int keyCode) {
		if(keyCode != -3 && keyCode != 52) {
			if(keyCode == -4 || keyCode == 54) {
				++selected;

				// Searches right from the next lane; if none is open up to laneCount, it restarts
				// at lane 1. For example, with 5 lanes, selected 4 and lanes 5 and 1 blocked, lane
				// 2 is chosen.
				for(boolean searching = laneCount + 1 != selected; searching; searching = laneCount + 1 != selected) {
					if(laneTypes[selected - 1] != blockedType && laneTypes[selected - 1] != fixedType) {
						return;
					}

					++selected;
				}

				selected = 1;

				for(boolean searching = true; searching; searching = laneCount + 1 != selected) {
					if(laneTypes[selected - 1] != blockedType && laneTypes[selected - 1] != fixedType) {
						return;
					}

					++selected;
				}
			} else if((keyCode == 53 || keyCode == -5) && laneTypes[selected - 1] != blockedType && laneTypes[selected - 1] != fixedType) {
				// Floods from the player's cells. A popped cell still at step -1 is already owned
				// and takes the new colour now, while newly taken cells keep their step and
				// convert later in paintCells. Neighbours are tried only if unvisited and not
				// computer-owned.
				refreshPathQueue();

				while(!pathQueue.isEmpty()) {
					int index = pathQueue.pop();
					if(-1 == cells[index][13]) {
						cells[index][3] = laneTypes[selected - 1];
						cells[index][5] = 3;
						cells[index][2] = 9;
					}

					int type = laneTypes[selected - 1];
					int row = index / cols;
					// The % cols tests stop the flood wrapping across the left and right edges
					// between rows.
					if(row % 2 == 0) {
						if(index % cols != 0 && index - 1 >= 0 && 1 != cells[index - 1][4] && 10 != cells[index - 1][2]) {
							spreadColor(index - 1, type);
						}

						if(index % cols != 0 && index + cols - 1 < cols * (rows + 1) && 1 != cells[index + cols - 1][4] && 10 != cells[index + cols - 1][2]) {
							spreadColor(index + cols - 1, type);
						}

						if(index + cols < cols * (rows + 1) && 1 != cells[index + cols][4] && 10 != cells[index + cols][2]) {
							spreadColor(index + cols, type);
						}

						if((index + 1) % cols != 0 && index + 1 < cols * (rows + 1) && 1 != cells[index + 1][4] && 10 != cells[index + 1][2]) {
							spreadColor(index + 1, type);
						}

						if(index - cols >= 0 && 1 != cells[index - cols][4] && 10 != cells[index - cols][2]) {
							spreadColor(index - cols, type);
						}

						if(index % cols != 0 && index - cols - 1 >= 0 && 1 != cells[index - cols - 1][4] && 10 != cells[index - cols - 1][2]) {
							spreadColor(index - cols - 1, type);
						}
					} else if(row % 2 == 1) {
						if(index % cols != 0 && index - 1 >= 0 && 1 != cells[index - 1][4] && 10 != cells[index - 1][2]) {
							spreadColor(index - 1, type);
						}

						if(index + cols < cols * (rows + 1) && 1 != cells[index + cols][4] && 10 != cells[index + cols][2]) {
							spreadColor(index + cols, type);
						}

						if((index + 1) % cols != 0 && index + cols + 1 < cols * (rows + 1) && 1 != cells[index + cols + 1][4] && 10 != cells[index + cols + 1][2]) {
							spreadColor(index + cols + 1, type);
						}

						if((index + 1) % cols != 0 && index + 1 < cols * (rows + 1) && 1 != cells[index + 1][4] && 10 != cells[index + 1][2]) {
							spreadColor(index + 1, type);
						}

						if((index + 1) % cols != 0 && index - cols + 1 >= 0 && 1 != cells[index - cols + 1][4] && 10 != cells[index - cols + 1][2]) {
							spreadColor(index - cols + 1, type);
						}

						if(index - cols >= 0 && 1 != cells[index - cols][4] && 10 != cells[index - cols][2]) {
							spreadColor(index - cols, type);
						}
					}
				}

				// blockedType bars this colour for both sides next turn; moveCount also counts
				// down in modes 1 and 2.
				blockedType = laneTypes[selected - 1];
				scorePending = true;
				markStartCell = false;
				--moveCount;

				// In mode 3, firing while rageActive is set and no flash shows raises bonusReady;
				// in modes 1 and 2, a pending extra turn cancels rageActive.
				if(mode != 1 && mode != 2) {
					if(mode == 3 && true == rageActive && !flashOn) {
						bonusReady = true;
					}
				} else if(true == pendingAlert && true == rageActive) {
					rageActive = false;
				}

			}
		} else {
			--selected;

			// Same search leftwards, wrapping to the last lane when lane 1 is passed.
			for(boolean searching = 0 != selected; searching; searching = selected != 0) {
				if(laneTypes[selected - 1] != blockedType && laneTypes[selected - 1] != fixedType) {
					return;
				}

				--selected;
			}

			selected = laneCount;

			for(boolean searching = true; searching; searching = selected != 0) {
				if(laneTypes[selected - 1] != blockedType && laneTypes[selected - 1] != fixedType) {
					return;
				}

				--selected;
			}
		}

	}

	/**
	 * Decides whether the player's flood takes one neighbour; if so, it marks the cell visited,
	 * queues it and sets its capture step. Plain cells and kinds 2, 4 and 5 need a colour match.
	 * Kind 3 and the target (11) are taken whatever their colour, the target also setting
	 * playerReachedTarget. Kinds 6 to 10 have no branch and are left alone.
	 */
	private void spreadColor(int index, int type) {
		if(1 == cells[index][2]) {
			if(cells[index][3] == type) {
				cells[index][4] = 1;
				cells[index][13] = 1;
				pathQueue.push(index);
			}
		} else if(2 == cells[index][2]) {
			if(cells[index][3] == type) {
				cells[index][4] = 1;
				cells[index][13] = 100;
				pathQueue.push(index);
				// recolour the plain neighbours to the captured type
				int color = type;
				// This runs before the kind-2 cell is popped, so its plain neighbours now match
				// and the flood takes them from it. Computer cells only change colour, since the
				// flood skips kind 10.
				int center = index;
				int row = index / cols;
				if(row % 2 == 0) {
					if(center % cols != 0 && center - 1 >= 0 && (1 == cells[center - 1][2] || 10 == cells[center - 1][2])) {
						cells[center - 1][3] = color;
					}

					if(center % cols != 0 && center + cols - 1 < cols * (rows + 1) && (1 == cells[center + cols - 1][2] || 10 == cells[center + cols - 1][2])) {
						cells[center + cols - 1][3] = color;
					}

					if(center + cols < cols * (rows + 1) && (1 == cells[center + cols][2] || 10 == cells[center + cols][2])) {
						cells[center + cols][3] = color;
					}

					if((center + 1) % cols != 0 && center + 1 < cols * (rows + 1) && (1 == cells[center + 1][2] || 10 == cells[center + 1][2])) {
						cells[center + 1][3] = color;
					}

					if(center - cols >= 0 && (1 == cells[center - cols][2] || 10 == cells[center - cols][2])) {
						cells[center - cols][3] = color;
					}

					if(center % cols != 0 && center - cols - 1 >= 0 && (1 == cells[center - cols - 1][2] || 10 == cells[center - cols - 1][2])) {
						cells[center - cols - 1][3] = color;
					}
				} else if(row % 2 == 1) {
					if(center % cols != 0 && center - 1 >= 0 && (1 == cells[center - 1][2] || 10 == cells[center - 1][2])) {
						cells[center - 1][3] = color;
					}

					if(center + cols < cols * (rows + 1) && (1 == cells[center + cols][2] || 10 == cells[center + cols][2])) {
						cells[center + cols][3] = color;
					}

					if((center + 1) % cols != 0 && center + cols + 1 < cols * (rows + 1) && (1 == cells[center + cols + 1][2] || 10 == cells[center + cols + 1][2])) {
						cells[center + cols + 1][3] = color;
					}

					if((center + 1) % cols != 0 && center + 1 < cols * (rows + 1) && (1 == cells[center + 1][2] || 10 == cells[center + 1][2])) {
						cells[center + 1][3] = color;
					}

					if((center + 1) % cols != 0 && center - cols + 1 >= 0 && (1 == cells[center - cols + 1][2] || 10 == cells[center - cols + 1][2])) {
						cells[center - cols + 1][3] = color;
					}

					if(center - cols >= 0 && (1 == cells[center - cols][2] || 10 == cells[center - cols][2])) {
						cells[center - cols][3] = color;
					}
				}
			}
		} else if(3 == cells[index][2]) {
			cells[index][4] = 1;
			cells[index][13] = 1;
			pathQueue.push(index);
		} else if(4 == cells[index][2]) {
			if(cells[index][3] == type) {
				cells[index][4] = 1;
				cells[index][13] = 200;
				pathQueue.push(index);
			}
		} else if(5 == cells[index][2]) {
			if(cells[index][3] == type) {
				cells[index][4] = 1;
				cells[index][13] = 300;
				pathQueue.push(index);
			}
		} else if(11 == cells[index][2]) {
			cells[index][4] = 1;
			cells[index][13] = 1;
			pathQueue.push(index);
			playerReachedTarget = true;
		}

	}

	/**
	 * Computer counterpart of spreadColor, used for scoring: same kind and colour rules, but a
	 * taken cell is marked in the lane's column rather than the visited flag, queued, and counted
	 * as 1. Nothing converts here; update turns marks into capture steps for the chosen lane only.
	 */
	private int absorbCells(int index, int lane) {
		int count = 0;
		if(1 == cells[index][2]) {
			if(cells[index][3] == laneTypes[lane]) {
				count = 0 + 1;
				pathQueue.push(index);
				cells[index][lane + 7] = 1;
			}
		} else if(2 == cells[index][2]) {
			if(cells[index][3] == laneTypes[lane]) {
				count = 0 + 1;
				pathQueue.push(index);
				cells[index][lane + 7] = 1;
				int row = index / cols;
				if(row % 2 == 0) {
					if(index % cols != 0 && index - 1 >= 0 && 1 == cells[index - 1][2] && 9 == cells[index - 1][2]) {
						cells[index - 1][3] = laneTypes[lane];
					}

					if(index % cols != 0 && index + cols - 1 < cols * (rows + 1) && 1 == cells[index + cols - 1][2] && 9 == cells[index + cols - 1][2]) {
						cells[index + cols - 1][3] = laneTypes[lane];
					}

					if(index + cols < cols * (rows + 1) && 1 == cells[index + cols][2] && 9 == cells[index + cols][2]) {
						cells[index + cols][3] = laneTypes[lane];
					}

					if((index + 1) % cols != 0 && index + 1 < cols * (rows + 1) && 1 == cells[index + 1][2] && 9 == cells[index + 1][2]) {
						cells[index + 1][3] = laneTypes[lane];
					}

					if(index - cols >= 0 && 1 == cells[index - cols][2] && 9 == cells[index - cols][2]) {
						cells[index - cols][3] = laneTypes[lane];
					}

					if(index % cols != 0 && index - cols - 1 >= 0 && 1 == cells[index - cols - 1][2] && 9 == cells[index - cols - 1][2]) {
						cells[index - cols - 1][3] = laneTypes[lane];
					}
				} else if(row % 2 == 1) {
					if(index % cols != 0 && index - 1 >= 0 && 1 == cells[index - 1][2] && 9 == cells[index - 1][2]) {
						cells[index - 1][3] = laneTypes[lane];
					}

					if(index + cols < cols * (rows + 1) && 1 == cells[index + cols][2] && 9 == cells[index + cols][2]) {
						cells[index + cols][3] = laneTypes[lane];
					}

					if((index + 1) % cols != 0 && index + cols + 1 < cols * (rows + 1) && 1 == cells[index + cols + 1][2] && 9 == cells[index + cols + 1][2]) {
						cells[index + cols + 1][3] = laneTypes[lane];
					}

					if((index + 1) % cols != 0 && index + 1 < cols * (rows + 1) && 1 == cells[index + 1][2] && 9 == cells[index + 1][2]) {
						cells[index + 1][3] = laneTypes[lane];
					}

					if((index + 1) % cols != 0 && index - cols + 1 >= 0 && 1 == cells[index - cols + 1][2] && 9 == cells[index - cols + 1][2]) {
						cells[index - cols + 1][3] = laneTypes[lane];
					}

					if(index - cols >= 0 && 1 == cells[index - cols][2] && 9 == cells[index - cols][2]) {
						cells[index - cols][3] = laneTypes[lane];
					}
				}
			}
		} else if(3 == cells[index][2]) {
			++count;
			pathQueue.push(index);
			cells[index][lane + 7] = 1;
		} else if(4 == cells[index][2]) {
			if(cells[index][3] == laneTypes[lane]) {
				++count;
				pathQueue.push(index);
				cells[index][lane + 7] = 1;
			}
		} else if(5 == cells[index][2]) {
			if(cells[index][3] == laneTypes[lane]) {
				++count;
				pathQueue.push(index);
				cells[index][lane + 7] = 1;
			}
		} else if(11 == cells[index][2]) {
			++count;
			pathQueue.push(index);
			cells[index][lane + 7] = 1;
			// Setting computerReachedTarget only while scoring means the computer counts as having
			// reached the target even for a lane it did not choose.
			computerReachedTarget = true;
		}

		return count;
	}

	/**
	 * Called from paintCells once a move's animations settle. Mode 1 waits until both sides' cells
	 * reach expectedCount, then a strict majority wins and a tie such as 35 to 35 of 70 loses.
	 * Mode 2 decides by the target alone: the player reaching it wins even if the computer did
	 * too, and the computer reaching it alone loses. Mode 3 wins once every capturable cell is the
	 * player's.
	 */
	private void checkWin() {
		if(mode == 1) {
			countB = 0;
			countA = 0;

			for(int i = 0; i < cols * (rows + 1); ++i) {
				if(9 == cells[i][2]) {
					++countA;
				} else if(10 == cells[i][2]) {
					++countB;
				}
			}

			if(countA + countB != expectedCount) {
				return;
			}

			if(countA > countB) {
				levelWon = true;
				return;
			}

			gameOver = true;
		} else if(mode == 2) {
			countB = 0;
			countA = 0;

			for(int i = 0; i < cols * (rows + 1); ++i) {
				if(9 == cells[i][2]) {
					++countA;
				} else if(10 == cells[i][2]) {
					++countB;
				}
			}

			if(true != playerReachedTarget) {
				if(true == computerReachedTarget) {
					gameOver = true;
				}

				return;
			}

			levelWon = true;
			return;
		} else {
			if(mode != 3) {
				return;
			}

			countA = 0;

			for(int i = 0; i < cols * (rows + 1); ++i) {
				if(9 == cells[i][2]) {
					++countA;
				}
			}

			if(countA != expectedCount) {
				return;
			}

			levelWon = true;
			return;
		}

	}

	/**
	 * Draws only background, border and board frame, with no cells or HUD. Anchor 20 is TOP|LEFT
	 * and 40 is BOTTOM|RIGHT, so the border's corner sits at (176, 208).
	 */
	public final void paint(Graphics gfx) {
		gfx.drawImage(backgroundImage, 0, 0, 20);
		gfx.drawImage(borderImage, 176, 208, 40);
		paintGrid(gfx);
	}

	/**
	 * Draws HUD bars, power-up icons, counters, lane row, board frame, selection arrows, cells and
	 * explosions, in that order so later layers cover earlier ones. It also drives play, because
	 * paintCells settles captures and runs checkWin.
	 */
	public final void paintScene(Graphics gfx) {
		gfx.drawImage(backgroundImage, 0, 0, 20);
		// The bars swap sides to show whose turn it is; in mode 3 they switch while a capture
		// animates.
		if(mode == 1 || mode == 2) {
			if(true == playerTurn) {
				statBar1.drawGroup(gfx, 0, 0, 0, 0);
				statBar2.drawGroup(gfx, 1, 176, 0, 0);
			} else if(!playerTurn) {
				statBar2.drawGroup(gfx, 0, 0, 0, 0);
				statBar1.drawGroup(gfx, 1, 176, 0, 0);
			}
		} else if(mode == 3) {
			if(0 == pendingAnim) {
				statBar1.drawGroup(gfx, 0, 0, 0, 0);
				statBar1.drawGroup(gfx, 1, 176, 0, 0);
			} else if(0 != pendingAnim) {
				statBar2.drawGroup(gfx, 0, 0, 0, 0);
				statBar2.drawGroup(gfx, 1, 176, 0, 0);
			}
		}

		gfx.drawImage(borderImage, 176, 208, 40);
		bacteriumIcon.drawGroup(gfx, 0, 8, 0, 0);
		if(mode != 1 && mode != 2) {
			if(mode == 3) {
				hudIcons.drawGroup(gfx, 0, 146, 2, 0);
			}
		} else {
			int iconFrame;
			if(level < 3) {
				iconFrame = 5;
			} else if(level < 6) {
				iconFrame = 2;
			} else {
				iconFrame = 4;
			}

			bacteriumIcon.drawGroup(gfx, iconFrame, 146, 0, 0);
		}

		int offset = 0;
		int frame;
		// At most one of flash, bonus or rage shows at x 151, with combo at x 3. Any of them
		// shifts both alert positions below inward by cellWidth + 2 so the icons do not overlap.
		if(true == flashOn) {
			frame = 10;
			// Every animated draw here and below follows one pattern: draw the frame, then set
			// startTime to -1 once isReady reports it done.
			powerupAnim.draw(gfx, frame, GameCanvas.gameTime, 151, 0, 0, false);
			if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
				powerupAnim.startTime = -1L;
			}

			offset = cellWidth + 2;
		} else if(true == bonusReady) {
			frame = 9;
			powerupAnim.draw(gfx, frame, GameCanvas.gameTime, 151, 0, 0, false);
			if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
				powerupAnim.startTime = -1L;
			}

			offset = cellWidth + 2;
		} else if(true == rageActive) {
			frame = 8;
			powerupAnim.draw(gfx, frame, GameCanvas.gameTime, 151, 0, 0, false);
			if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
				powerupAnim.startTime = -1L;
			}

			offset = cellWidth + 2;
		}

		if(true == comboActive) {
			frame = 9;
			powerupAnim.draw(gfx, frame, GameCanvas.gameTime, 3, 0, 0, false);
			if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
				powerupAnim.startTime = -1L;
			}

			offset = cellWidth + 2;
		}

		// Alert icons go left (offset + 3) on the computer's turn and right (151 - offset) on the
		// player's. The bonus icon is mirrored to the other side.
		if(true == showWarning && !playerTurn) {
			frame = 7;
			powerupAnim.draw(gfx, frame, GameCanvas.gameTime, offset + 3, 0, 0, false);
			if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
				powerupAnim.startTime = -1L;
			}

			showWarning = false;
		} else if(true == pendingAlert && !playerTurn) {
			frame = 13;
			powerupSprite.drawGroup(gfx, frame, offset + 3, 0, 0);
		} else if(true == showBonus && true == playerTurn) {
			frame = 6;
			powerupAnim.draw(gfx, frame, GameCanvas.gameTime, offset + 3, 0, 0, false);
			if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
				powerupAnim.startTime = -1L;
			}

			showBonus = false;
		}

		if(true == showWarning && true == playerTurn) {
			frame = 7;
			powerupAnim.draw(gfx, frame, GameCanvas.gameTime, 151 - offset, 0, 0, false);
			if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
				powerupAnim.startTime = -1L;
			}

			showWarning = false;
		} else if(true == pendingAlert && true == playerTurn) {
			frame = 13;
			powerupSprite.drawGroup(gfx, frame, 151 - offset, 0, 0);
		} else if(true == showBonus && !playerTurn) {
			frame = 6;
			powerupAnim.draw(gfx, frame, GameCanvas.gameTime, 151 - offset, 0, 0, false);
			if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
				powerupAnim.startTime = -1L;
			}

			showBonus = false;
		}

		if(mode != 1 && mode != 2) {
			if(mode == 3) {
				GameCanvas.bigFont.drawString(gfx, Integer.toString(moveCount), 56, 0, 17);
				// While extra time runs, the frozen savedTime is shown instead of the live clock.
				if(true == pendingAlert) {
					GameCanvas.bigFont.drawString(gfx, Integer.toString(savedTime), 116, 0, 17);
				} else {
					GameCanvas.bigFont.drawString(gfx, Integer.toString(remainingTime), 116, 0, 17);
				}
			}
		} else {
			GameCanvas.bigFont.drawString(gfx, Integer.toString(countA), 56, 0, 17);
			GameCanvas.bigFont.drawString(gfx, Integer.toString(countB), 116, 0, 17);
		}

		// Cycle of 40 paintScene frames: at 30, one to three distinct colours and a style are
		// picked; at 40 they are cleared, so highlights show for ten frames. A style below 3,
		// three chances in four, plays animation 2, otherwise animation 0.
		++frameCount;
		if(30 == frameCount) {
			highlightStyle = randomBelow(4);
			int count = randomBelow(3) + 1;
			highlight1 = randomBelow(6);
			if(count > 1) {
				highlight2 = randomBelow(6);

				// Steps forward modulo 6 until the pick differs from the earlier ones.
				while(highlight2 == highlight1) {
					highlight2 = (highlight2 + 1) % 6;
				}
			}

			if(count > 2) {
				highlight3 = randomBelow(6);

				while(highlight3 == highlight1 || highlight3 == highlight2) {
					highlight3 = (highlight3 + 1) % 6;
				}
			}
		}

		if(40 == frameCount) {
			frameCount = 0;
			highlight1 = -1;
			highlight2 = -1;
			highlight3 = -1;
		}

		// Equal gaps around the lanes: lane k (0-based) starts at gap + k * (width + gap). For
		// example, if the width were 18 with 5 lanes, gap = (176 - 90) / 6 = 14 and lanes start at
		// 14, 46, 78 and so on.
		int gap = (176 - spriteWidth * laneCount) / (1 + laneCount);
		int laneY = boardTop - (208 - borderImage.getHeight()) / 2;
		int slot = 0;

		// Colours are visited in the order startLevel filled laneTypes, so slot k matches lane k +
		// 1.
		for(int type = 0; type < typeCount; ++type) {
			if(type + 1 != skipTypeA && type + 1 != skipTypeB) {
				int laneFrame;
				if(type == highlight1 || type == highlight2 || type == highlight3) {
					if(highlightStyle < 3) {
						laneFrame = 2;
					} else {
						laneFrame = 0;
					}

					previewAnims[type].draw(gfx, laneFrame, GameCanvas.gameTime, gap + slot * (spriteWidth + gap), laneY, 0, false);
					++slot;
					if(previewAnims[type].isReady(laneFrame, GameCanvas.gameTime)) {
						previewAnims[type].startTime = -1L;
					}
				} else {
					previewSprites[type].drawGroup(gfx, 0, gap + slot * (spriteWidth + gap), laneY, 0);
					++slot;
				}
			}
		}

		paintGrid(gfx);
		arrowSprite.drawGroup(gfx, 0, 176 - arrowSprite.groupWidth(0) - 2, 208 - arrowSprite.groupHeight(0) - 1, 0);
		gap = (176 - spriteWidth * laneCount) / (1 + laneCount);
		// Same spacing as the lane row, two pixels lower for the arrows.
		laneY = boardTop - (208 - borderImage.getHeight()) / 2 + 2;
		arrowAnim.draw(gfx, 3, GameCanvas.gameTime, gap + (selected - 1) * (spriteWidth + gap) - indicatorOffset - 5, laneY, 0, false);
		if(arrowAnim.isReady(3, GameCanvas.gameTime)) {
			arrowAnim.startTime = -1L;
		}

		// Lane s ends at gap + (s - 1) * (width + gap) + width = s * (width + gap), so this arrow
		// sits one pixel past the selected lane's right edge.
		arrowAnim.draw(gfx, 2, GameCanvas.gameTime, selected * (spriteWidth + gap) + 1, laneY, 0, false);
		if(arrowAnim.isReady(2, GameCanvas.gameTime)) {
			arrowAnim.startTime = -1L;
		}

		paintCells(gfx);
		// Explosions are drawn 10 pixels up and left of the cell position; all share
		// explosionAnim, so they play in step.
		if(true == hasRecent) {
			for(int i = 0; i < 6; ++i) {
				if(recentCells[i] != -1) {
					explosionAnim.draw(gfx, 0, GameCanvas.gameTime, cells[recentCells[i]][0] - 10, cells[recentCells[i]][1] - 10, 0, false);
					if(explosionAnim.isReady(0, GameCanvas.gameTime)) {
						explosionAnim.startTime = -1L;
					}
				}
			}
		}

	}

	/**
	 * Tiles the board frame in cellWidth squares: four corner groups, edge groups for tile columns
	 * 1 to rows - 2 and tile rows 1 to cols - 2, and group 17 inside. The positions are tile
	 * centres, (x - 0.5) * cellWidth from the frame's edge.
	 */
	private void paintGrid(Graphics gfx) {
		tileset.drawGroup(gfx, 0, boardLeft + cellWidth / 2, boardTop + cellWidth / 2, 0);

		for(int x = 2; x < rows; ++x) {
			tileset.drawGroup(gfx, 3, boardLeft + x * cellWidth - cellWidth / 2, boardTop + cellWidth / 2, 0);
		}

		tileset.drawGroup(gfx, 1, boardRight - cellWidth / 2, boardTop + cellWidth / 2, 0);

		for(int y = 2; y < cols; ++y) {
			tileset.drawGroup(gfx, 15, boardRight - cellWidth / 2, boardTop + y * cellWidth - cellWidth / 2, 0);
		}

		tileset.drawGroup(gfx, 7, boardRight - cellWidth / 2, boardBottom - cellWidth / 2, 0);

		for(int x = 2; x < rows; ++x) {
			tileset.drawGroup(gfx, 9, boardLeft + x * cellWidth - cellWidth / 2, boardBottom - cellWidth / 2, 0);
		}

		tileset.drawGroup(gfx, 6, boardLeft + cellWidth / 2, boardBottom - cellWidth / 2, 0);

		for(int y = 2; y < cols; ++y) {
			tileset.drawGroup(gfx, 14, boardLeft + cellWidth / 2, boardTop + y * cellWidth - cellWidth / 2, 0);
		}

		for(int x = 2; x < rows; ++x) {
			for(int y = 2; y < cols; ++y) {
				tileset.drawGroup(gfx, 17, boardLeft + x * cellWidth - cellWidth / 2, boardTop + y * cellWidth - cellWidth / 2, 0);
			}
		}

	}

	/**
	 * Draws every cell by kind and advances face and capture animations. Then, once nothing
	 * animates, it settles the move. startAnim snapshots pendingAnim so every cell processed this
	 * frame writes a value relative to the same start.
	 */
	private void paintCells(Graphics gfx) {
		int startAnim = pendingAnim;
		animating = false;
		if(true == needsFullRedraw) {
			paintInitial(gfx);
		} else {
			for(int index = 0; index < cols * (rows + 1); ++index) {
				// Plain cell face: at timer 40 it rolls 3 in 100 for face 2, 5 in 100 for face 1,
				// else still; at 50 it resets.
				if(1 == cells[index][2]) {
					++cells[index][6];
					if(40 == cells[index][6]) {
						int roll;
						if((roll = randomBelow(100)) < 3) {
							cells[index][5] = 2;
						} else if(roll >= 3 && roll <= 7) {
							cells[index][5] = 1;
						} else {
							cells[index][5] = 0;
						}
					}

					if(50 == cells[index][6]) {
						cells[index][6] = 0;
						cells[index][5] = 0;
					}

					if(cells[index][5] == 0) {
						cellSprites[cells[index][3]].drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
					} else if(cells[index][5] == 1) {
						cellAnims[cells[index][3]].draw(gfx, 2, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
						// Until the shared per-colour timer is ready, continue skips only the
						// reset below.
						if(!cellAnims[cells[index][3]].isReady(2, GameCanvas.gameTime)) {
							continue;
						}

						cellAnims[cells[index][3]].startTime = -1L;
					} else if(cells[index][5] == 2) {
						cellAnims[cells[index][3]].draw(gfx, 0, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
						if(!cellAnims[cells[index][3]].isReady(0, GameCanvas.gameTime)) {
							continue;
						}

						cellAnims[cells[index][3]].startTime = -1L;
					}
				} else if(2 == cells[index][2]) {
					cellSprites[cells[index][3]].drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
					powerupAnim.draw(gfx, 14, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
					if(powerupAnim.isReady(14, GameCanvas.gameTime)) {
						powerupAnim.startTime = -1L;
					}
				} else if(3 == cells[index][2]) {
					powerupAnim.draw(gfx, 11, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
					if(powerupAnim.isReady(11, GameCanvas.gameTime)) {
						powerupAnim.startTime = -1L;
					}
				} else if(4 == cells[index][2]) {
					cellSprites[cells[index][3]].drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
					powerupAnim.draw(gfx, 8, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
					if(powerupAnim.isReady(8, GameCanvas.gameTime)) {
						powerupAnim.startTime = -1L;
					}
				} else if(5 == cells[index][2]) {
					cellSprites[cells[index][3]].drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
					powerupAnim.draw(gfx, 6, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
					if(powerupAnim.isReady(6, GameCanvas.gameTime)) {
						powerupAnim.startTime = -1L;
					}
				} else if(6 == cells[index][2]) {
					powerupAnim.draw(gfx, 1, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
					if(powerupAnim.isReady(1, GameCanvas.gameTime)) {
						powerupAnim.startTime = -1L;
					}
				} else if(7 == cells[index][2]) {
					defaultSprite.drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
				} else if(8 == cells[index][2]) {
					defaultSprite.drawGroup(gfx, 1, cells[index][0], cells[index][1], 0);
				} else if(9 == cells[index][2]) {
					paintBacterium(index, gfx);
				} else if(10 == cells[index][2]) {
					paintVariant(index, gfx);
				} else if(11 == cells[index][2]) {
					paintTarget(index, gfx);
				}
			}

			if(true == markStartCell) {
				paintCursor(cols - 1, gfx);
			}

			// advance capture animations; a finished one converts the cell to the mover's side
			for(int index = 0; index < cols * (rows + 1); ++index) {
				// A pending capture (step 1, 100, 200 or 300) may start only while pendingAnim is
				// a multiple of 3 at that point in the scan; once started it advances every frame.
				// Each processed cell rewrites pendingAnim to startAnim + 1, or + 2 when it just
				// started, so later cells may wait and captures start staggered over frames.
				if(pendingAnim % 3 == 0 && (1 == cells[index][13] || 200 == cells[index][13] || 300 == cells[index][13] || 100 == cells[index][13]) || cells[index][13] > 1 && 100 != cells[index][13] && 200 != cells[index][13] && 300 != cells[index][13]) {
					paintCursor(index, gfx);
					// animating holds off the settle below; a nonzero pendingAnim also blocks
					// moves in update.
					animating = true;
					pendingAnim = startAnim + 1;
					if(1 == cells[index][13] || 200 == cells[index][13] || 300 == cells[index][13] || 100 == cells[index][13]) {
						++pendingAnim;
					}

					++cells[index][13];
					// Four frames after starting, a capture converts to the mover's side; starts
					// of 100, 200 and 300 end at 104, 204 and 304 and add their effects.
					if(5 == cells[index][13]) {
						cells[index][13] = -1;
						if(true == playerTurn) {
							cells[index][3] = laneTypes[selected - 1];
							cells[index][5] = 3;
							cells[index][2] = 9;
						} else if(!playerTurn) {
							cells[index][3] = laneTypes[bestIndex];
							cells[index][5] = 8;
							cells[index][2] = 10;
						}
					} else if(204 == cells[index][13]) {
						cells[index][13] = -1;
						if(true == playerTurn) {
							cells[index][3] = laneTypes[selected - 1];
							cells[index][5] = 3;
							cells[index][2] = 9;
						} else if(!playerTurn) {
							cells[index][3] = laneTypes[bestIndex];
							cells[index][5] = 8;
							cells[index][2] = 10;
						}

						rageActive = true;
						flashOn = true;
					} else if(304 == cells[index][13]) {
						cells[index][13] = -1;
						if(true == playerTurn) {
							cells[index][3] = laneTypes[selected - 1];
							cells[index][5] = 3;
							cells[index][2] = 9;
						} else if(!playerTurn) {
							cells[index][3] = laneTypes[bestIndex];
							cells[index][5] = 8;
							cells[index][2] = 10;
						}

						pendingAlert = true;
						showWarning = true;
						stage = 1;
					} else if(cells[index][13] == 104) {
						cells[index][13] = -1;
						if(true == playerTurn) {
							cells[index][3] = laneTypes[selected - 1];
							cells[index][5] = 3;
							cells[index][2] = 9;
						} else if(!playerTurn) {
							cells[index][3] = laneTypes[bestIndex];
							cells[index][5] = 8;
							cells[index][2] = 10;
						}

						recentIndex = (recentIndex + 1) % 6;
						recentCells[recentIndex] = index;
						hasRecent = true;
						recentTimer = 1;
					}
				}
			}

			if(mode == 1 || mode == 2) {
				// If the move took a kind-5 cell (stage 1), pendingAlert survives and the same
				// side moves again. On that side's next move stage is 0, so pendingAlert is
				// cleared, showBonus is set and the turn passes. For example, the player takes a
				// kind-5 cell and moves again; after that move the computer plays.
				if(true == scorePending && !animating) {
					checkWin();
					scorePending = false;
					if(stage == 0) {
						if(pendingAlert) {
							showBonus = true;
						}

						pendingAlert = false;
					}

					if(playerTurn) {
						if(!pendingAlert) {
							playerTurn = false;
						}
					} else if(!playerTurn && !pendingAlert) {
						playerTurn = true;
					}

					stage = 0;
					pendingAnim = 0;
				}
			} else if(mode == 3 && true == scorePending && !animating) {
				checkWin();
				scorePending = false;
				pendingAnim = 0;
			}
		}
	}

	/**
	 * Target animation frame chosen by level band, drawn at the cell's position.
	 */
	private static void paintTarget(int index, Graphics gfx) {
		int frame;
		if(level < 3) {
			frame = 2;
		} else if(level < 6) {
			frame = 1;
		} else {
			frame = 0;
		}

		targetAnim.draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
		if(targetAnim.isReady(frame, GameCanvas.gameTime)) {
			targetAnim.startTime = -1L;
		}

	}

	/**
	 * First frame after startLevel: plain cells play animation 1 and specials use other groups
	 * than the normal pass. Kinds 9 and 10 cannot exist yet, so they have no branch. Clearing
	 * needsFullRedraw sends later frames through the normal path, which is the only one that
	 * settles captures.
	 */
	private void paintInitial(Graphics gfx) {
		for(int index = 0; index < cols * (rows + 1); ++index) {
			int frame;
			if(1 == cells[index][2]) {
				frame = 1;
				cellAnims[cells[index][3]].draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(cellAnims[cells[index][3]].isReady(frame, GameCanvas.gameTime)) {
					cellAnims[cells[index][3]].startTime = -1L;
				}
			} else if(2 == cells[index][2]) {
				cellSprites[cells[index][3]].drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
				frame = 16;
				powerupAnim.draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
					powerupAnim.startTime = -1L;
				}
			} else if(3 == cells[index][2]) {
				frame = 13;
				powerupAnim.draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
					powerupAnim.startTime = -1L;
				}
			} else if(4 == cells[index][2]) {
				cellSprites[cells[index][3]].drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
				frame = 10;
				powerupAnim.draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
					powerupAnim.startTime = -1L;
				}
			} else if(5 == cells[index][2]) {
				cellSprites[cells[index][3]].drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
				frame = 4;
				powerupAnim.draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
					powerupAnim.startTime = -1L;
				}
			} else if(6 == cells[index][2]) {
				frame = 0;
				powerupAnim.draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(powerupAnim.isReady(frame, GameCanvas.gameTime)) {
					powerupAnim.startTime = -1L;
				}
			} else if(7 == cells[index][2]) {
				defaultSprite.drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
			} else if(8 == cells[index][2]) {
				defaultSprite.drawGroup(gfx, 1, cells[index][0], cells[index][1], 0);
			} else if(11 == cells[index][2]) {
				paintTarget(index, gfx);
			}
		}

		if(true == markStartCell) {
			paintCursor(cols - 1, gfx);
		}

		needsFullRedraw = false;
	}

	/**
	 * Ring drawn up and left of the cell by a per-band offset; used both for the start cell and
	 * for every animating capture.
	 */
	private static void paintCursor(int index, Graphics gfx) {
		int frame;
		int offsetX;
		int offsetY;
		if(level < 3) {
			frame = 0;
			offsetX = 18;
			offsetY = 15;
		} else if(level < 6) {
			frame = 1;
			offsetX = 15;
			offsetY = 13;
		} else {
			frame = 2;
			offsetX = 15;
			offsetY = 13;
		}

		circleAnim.draw(gfx, frame, GameCanvas.gameTime, cells[index][0] - offsetX, cells[index][1] - offsetY, 0, false);
		if(circleAnim.isReady(frame, GameCanvas.gameTime)) {
			circleAnim.startTime = -1L;
		}

	}

	/**
	 * Player cell faces: at timer 30 it rolls 3 in 100 each for faces 4 to 7, else face 3, and at
	 * 40 it resets to face 3. Face 3 is the still expression group 0; faces 4 to 7 play expression
	 * animations 0 to 3 on the per-colour timer, reset only once ready.
	 */
	private static void paintBacterium(int index, Graphics gfx) {
		++cells[index][6];
		int frame = 0;
		if(30 == cells[index][6]) {
			int roll;
			if((roll = randomBelow(100)) < 3) {
				cells[index][5] = 4;
			} else if(roll >= 3 && roll < 6) {
				cells[index][5] = 5;
			} else if(roll >= 6 && roll < 9) {
				cells[index][5] = 6;
			} else if(roll >= 9 && roll < 12) {
				cells[index][5] = 7;
			} else {
				cells[index][5] = 3;
			}
		}

		if(40 == cells[index][6]) {
			cells[index][6] = 0;
			cells[index][5] = 3;
		}

		if(3 == cells[index][5]) {
			expressionSprites[cells[index][3]].drawGroup(gfx, 0, cells[index][0], cells[index][1], 0);
		} else {
			if(4 == cells[index][5]) {
				frame = 0;
				expressionAnims[cells[index][3]].draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(!expressionAnims[cells[index][3]].isReady(frame, GameCanvas.gameTime)) {
					return;
				}
			} else if(5 == cells[index][5]) {
				frame = 1;
				expressionAnims[cells[index][3]].draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(!expressionAnims[cells[index][3]].isReady(frame, GameCanvas.gameTime)) {
					return;
				}
			} else if(6 == cells[index][5]) {
				frame = 2;
				expressionAnims[cells[index][3]].draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(!expressionAnims[cells[index][3]].isReady(frame, GameCanvas.gameTime)) {
					return;
				}
			} else if(7 == cells[index][5]) {
				frame = 3;
				expressionAnims[cells[index][3]].draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(!expressionAnims[cells[index][3]].isReady(frame, GameCanvas.gameTime)) {
					return;
				}
			} else {
				return;
			}

			expressionAnims[cells[index][3]].startTime = -1L;
		}
	}

	/**
	 * Computer cell faces, mirroring paintBacterium: 3 in 100 each for faces 9 to 11 (animations 4
	 * to 6), else face 8, the still group 4.
	 */
	private static void paintVariant(int index, Graphics gfx) {
		int frame = 0;
		++cells[index][6];
		if(30 == cells[index][6]) {
			int roll;
			if((roll = randomBelow(100)) < 3) {
				cells[index][5] = 9;
			} else if(roll >= 3 && roll < 6) {
				cells[index][5] = 10;
			} else if(roll >= 6 && roll < 9) {
				cells[index][5] = 11;
			} else {
				cells[index][5] = 8;
			}
		}

		if(40 == cells[index][6]) {
			cells[index][6] = 0;
			cells[index][5] = 8;
		}

		if(8 == cells[index][5]) {
			expressionSprites[cells[index][3]].drawGroup(gfx, 4, cells[index][0], cells[index][1], 0);
		} else {
			if(9 == cells[index][5]) {
				frame = 4;
				expressionAnims[cells[index][3]].draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(!expressionAnims[cells[index][3]].isReady(frame, GameCanvas.gameTime)) {
					return;
				}
			} else if(10 == cells[index][5]) {
				frame = 5;
				expressionAnims[cells[index][3]].draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(!expressionAnims[cells[index][3]].isReady(frame, GameCanvas.gameTime)) {
					return;
				}
			} else if(11 == cells[index][5]) {
				frame = 6;
				expressionAnims[cells[index][3]].draw(gfx, frame, GameCanvas.gameTime, cells[index][0], cells[index][1], 0, false);
				if(!expressionAnims[cells[index][3]].isReady(frame, GameCanvas.gameTime)) {
					return;
				}
			} else {
				return;
			}

			expressionAnims[cells[index][3]].startTime = -1L;
		}
	}
}
