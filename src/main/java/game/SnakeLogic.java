/*
 * Runs one snake board on a 176-wide screen. loadGame loads the sprites, lays out an 8 by 8 board,
 * places a two-segment snake and a first set of foods, and starts three repeating timers.
 * handleKey advances the game one movement step per call: it reads the key, turns the head when it
 * is on the grid, tests the next position, moves every segment, updates hurdle overlap, then adds
 * blocks, foods and power-ups, eats, and checks victory. paint draws the same state and clears the
 * one-step effect flags that handleKey leaves set (justHit, foodEffect, eatenFood, powerupEaten).
 * The two sides share the snake and food tables and many static fields, and handleKey consumes and
 * resets the powerupDue, blockDue and foodRespawnDue flags.
 */
package game;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.playw.template.Mid;

/**
 * The snake table is per instance, but length, the food and hurdle tables and most flags are
 * static, so every instance reads and writes the same copies of them.
 */
public final class SnakeLogic {

	/**
	 * Counts segments including the head. Rows 0 to length-1 of snake are live, and the tail is
	 * row length-1. A hit that brings it down to 1 ends the game, and the HUD shows length - 1.
	 */
	public static byte length = 2; // length of snake

	//per segment: x, y, frame, direction (1:up, 2:down, 3:left, 4:right), hurdle overlap
	private int[][] snake = new int[50][5];	

	//pixels moved per step
	private static int movement = 0;	

	/**
	 * Divides segmentSize to give movement. loadGame sets it to 2.
	 */
	private static int speedLevel = 0;

	//-1:nothing, 5:up, 10:down, 2:left, 35:right
	private static int heading = -1;	

	//0: turned by key, 1..3: steps after placing a hurdle
	private static int turn = -1;	

	//head is still over a freshly placed hurdle
	private static boolean isHarmHurdle = false;	

	//hurdle the tail is passing over
	private static int harmSnakeIndex = -1;	

	//hurdle information: x, y, state (-1 free)
	private static int[][] harmHurdle = new int[10][3];

	//snake eat food effect
	private static int foodEffect = 0;

	//snake hit effect
	private static int harmEffect = 0;

	//snake has just hit an obstacle
	private static boolean justHit = false;

	//control snake could move up
	private static boolean moveup = true;

	//control snake could move down
	private static boolean movedown = true;

	//control snake could move right
	private static boolean moveright = true;

	//control snake could move left
	private static boolean moveleft = true;

	//a hurdle may be placed
	private static boolean canControl = true;

	//food information: 0..4 foods, 5 power-up, 6.. blocks
	private static int[][] food = new int[100][3];

	//count of foods on the board
	private int foodcount = 0;

	//count of blocks on the board
	private int blockCount = 0;

	//count of blocks added over time
	private int blocksAdded = 0;

	//eat food count
	private int foodScore = 0;

	//food types that do not count
	private int excludedType = -1;
	/**
	 * Together with excludedType, -1 means no type. Food types run from 1 to 6, so -1 never
	 * matches a food.
	 */
	private int secondExcludedType = -1;

	/**
	 * checkVictory compares foodScore with this value for equality.
	 */
	public static int levelGoal = 0;

	//index of the food just eaten, -1 if none
	private int eatenFood = -1;

	//power-up has just been eaten
	private boolean powerupEaten = false;

	//foods were just placed again
	private boolean foodRespawned = false;

	//a power-up has been placed
	private boolean powerupSpawned = false;

	//newest block
	private int foodIndex = 0;

	/**
	 * Set to a random cell whenever the clock power-up is eaten. Both values are whole segmentSize
	 * steps from the top-left border.
	 */
	private int clockX = -1;
	private int clockY = -1;

	//bonus state seen by the last paint
	private boolean bonusShown = false;

	//blinking of the cells in the top bar
	private static int hudBlinkTick = 0;
	/**
	 * Indexes 0..5 of top-bar types that blink while hudBlinkTick runs from 30 to 39. -1 means not
	 * blinking.
	 */
	private int blinkCell1 = -1;
	private int blinkCell2 = -1;
	private int blinkCell3 = -1;
	/**
	 * Picked from 0..3: values below 3 play cell animation 2, and 3 plays animation 0.
	 */
	private int blinkAnim = -1;

	//blinking of the foods
	private static int foodBlinkTick = 0;
	/**
	 * Food slots that blink while foodBlinkTick runs from 30 to 39. They are chosen from
	 * 0..foodcount-1, and -1 means none.
	 */
	private int blinkFood1 = -1;
	private int blinkFood2 = -1;
	/**
	 * Uses the same rule as blinkAnim: below 3 plays animation 2, otherwise animation 0.
	 */
	private int blinkFoodAnim = -1;

	//level
	public static int level;

	//game over
	public boolean gameOver = false;

	//condition match to victory
	public static boolean isVictory = false;

	//head is aligned to the grid, so a queued turn is applied
	private static boolean onGrid = true;

	//direction chosen by the keys
	private static int keyDirection = -1;

	//bonus rule
	public static int bonusAvailable = 0;
	/**
	 * Replaced by a new Timer each time a clock is eaten.
	 */
	private Timer bonusTimer = new Timer();

	//1 when a power-up may appear
	public static int powerupDue = 0;
	/**
	 * loadGame replaces it with a Timer running PowerupTask every 6 s, after a first delay of 6 s.
	 */
	public Timer powerupTimer = new Timer();

	//1 when the foods have to be placed again
	public static int foodRespawnDue = 0;
	/**
	 * Replaced in loadGame and whenever respawnFoods lays out foods. Each layout therefore
	 * restarts the 10 s period.
	 */
	public Timer foodRespawnTimer = new Timer();

	//1 when a block may be added
	public static int blockDue = 0;
	/**
	 * loadGame replaces it with a Timer running BlockTask every 10 s.
	 */
	public Timer blockTimer = new Timer();

	//grid unit for placing items
	private static int cellWidth = 0;
	//snake segment size
	private static int segmentSize = 0;
	//tile size of the board graphics
	private static int tileSize = 0;
	/**
	 * Both defaults are replaced by 8 in loadGame before any board geometry is computed.
	 */
	private int rowCount = 12;
	private int cellCount = 12;

	//board borders
	private static int borderLeft = 0;
	/**
	 * borderLeft is derived from tileSize but borderRight adds cellCount * cellWidth. The right
	 * edge therefore depends on the cell group height, not the tile height.
	 */
	private static int borderRight = 0;
	/**
	 * Public; the board's top pixel row. paintTypeBar and the victory row clearing measure from
	 * it.
	 */
	public static int borderTop = 0;
	private static int borderBottom = 0;

	//snake sprite
	private static Sprite snakeSprite = null;
	/**
	 * Wraps snakeSprite. It plays the hit head groups 2, 3, 5 and 7 and the hurdle effect group
	 * 12.
	 */
	private static AnimTimer snakeAnim = null;
	//cell sprites
	private static Sprite[] cellSprites = new Sprite[6];
	/**
	 * Indexed like cellSprites: type minus one.
	 */
	private static AnimTimer[] cellAnims = new AnimTimer[6];

	//cell variety categories
	private static int TYPE_NUM = 6;

	//power-up sprite
	private static AnimTimer powerupAnim = null;
	//board tiles
	private static Sprite tileSprite = null;
	//explosion
	private static AnimTimer explosionAnim = null;
	//soft key arrow
	private static Sprite arrowSprite = null;

	//frames of the hit explosion
	private static int hitFrames = 10;
	//frames of the death animation
	private static int deathFrames = 10;
	//frames per cleared row after victory
	private static int clearFrames = 5;

	//cell explosion
	private static AnimTimer cellExplosionAnim = null;

	//row being cleared after victory
	public static int clearRowY = 0;

	//hud icons
	private static Sprite bacteriumIcon = null;
	private static Sprite hudIcons = null;
	/**
	 * Taken from bacteriumIcon group 1 and used to right-align hudIcons 8 pixels from the right
	 * edge.
	 */
	private static int hudIconWidth = 0;
	//statistic bar
	private static Sprite statisticBar = null;

	private static Image borderImage = null;	
	private static Image backgroundImage = null;
	/**
	 * Shared by every random choice in the game: food, block and power-up cells, types and blink
	 * picks.
	 */
	private static Random random = new Random();

	/**
	 * Copied from foodScore only when GameCanvas.listType is 1 and levelVariant is 3. Otherwise it
	 * keeps its last value.
	 */
	public int scoredFoods = 0;
    
	/**
	 * Returns a value from 0 to num-1. num must be positive, because a zero divisor throws
	 * ArithmeticException.
	 */
	private static int getRandom(int num)
	{
		// The unsigned shift clears the sign bit, so the remainder can never be negative. Example:
		// nextInt() of -6 becomes 2147483645 before % num.
		int retRandom = (random.nextInt()>>>1)% num;
		return retRandom;
	}

	//release images and sprites
	public static void freeResources() {

		// Dropping these references makes each null-guarded load in loadGame run again on its next
		// call.
		if (borderImage != null) {
			borderImage = null;
		}
		if (backgroundImage != null) {
			backgroundImage = null;
		}
		// loadGame only tests cellSprites[0] before reloading all six, so every slot is cleared
		// together.
		for (int k = 0; k < cellSprites.length; k++) {
			cellSprites[k] = null;
		}
		for (int k = 0; k < cellAnims.length; k++) {
			cellAnims[k] = null;
		}
		snakeSprite = null;
		powerupAnim = null;
		tileSprite = null;
		snakeAnim = null;
		explosionAnim = null;
		arrowSprite = null;
		cellExplosionAnim = null;
		bacteriumIcon = null;
		hudIcons = null;
		statisticBar = null;
	}

	//load snake game
	public final void loadGame() {
		// Progress counters for the loading screen. They are set before the first resource is
		// requested.
		GameCanvas.loading = true;
		GameCanvas.loadTotal= 17;
		GameCanvas.loadProgress = 0;
		System.out.println("Here in load snake game");
		try {

			// A failed image load is printed and the reference stays null. Loading then continues
			// with the next resource.
			if (borderImage == null) {		
				try {
					borderImage = Image.createImage("/x/border.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (backgroundImage == null) {		
				try {
					backgroundImage = Image.createImage("/x/chapter6_background1.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			Mid.screen.pumpRepaint();			
			// The cell grid unit comes from group 5 of the snake sprite, and the segment and tile
			// sizes from group 19. Board layout, overlap tests and movement all depend on these
			// heights.
			if (snakeSprite == null) {
				snakeSprite = new Sprite(ResourceLoader.getInstance().loadBytes("game4_snake_18.ajo"), 0, true);
				cellWidth = snakeSprite.groupHeight(5);
				tileSize = segmentSize = snakeSprite.groupHeight(19);
				snakeAnim = new AnimTimer(snakeSprite);
			}			
			Mid.screen.pumpRepaint();			
			speedLevel = 2;
			// speedLevel 2 makes each step half a segmentSize, so a segment needs two steps per
			// cell.
			movement = segmentSize / speedLevel; 				
			Mid.screen.pumpRepaint();				
			// One sprite per cell type is cut from the same file, using group k for type k+1.
			if (cellSprites[0] == null) {		
				for (int k = 0; k < TYPE_NUM; k++) {
					cellSprites[k] = new Sprite(ResourceLoader.getInstance().loadBytes("cells_18.zif"), k, true);
					cellAnims[k] = new AnimTimer(cellSprites[k]);					
				}
			}
			Mid.screen.pumpRepaint();			
			Mid.screen.pumpRepaint();							
			if (powerupAnim == null) {
				powerupAnim = new AnimTimer(new Sprite(ResourceLoader.getInstance().loadBytes("powerup_18.ajo"), 0, true));
			}
			Mid.screen.pumpRepaint();			
			if (tileSprite == null) {
				tileSprite = new Sprite(ResourceLoader.getInstance().loadBytes("game4_tileset_22.ajo"), 0, true);
			}
			Mid.screen.pumpRepaint();
			// Unlike the guarded resources above, these three are recreated on every call.
			bacteriumIcon = new Sprite(ResourceLoader.getInstance().loadBytes("bacterium_icon.ajo"), 0, true);
			hudIcons = new Sprite(ResourceLoader.getInstance().loadBytes("hud_icons.ajo"), 0, true);
			hudIconWidth = bacteriumIcon.groupHeight(1);
			Mid.screen.pumpRepaint();
			statisticBar = new Sprite(ResourceLoader.getInstance().loadBytes("statistic_bar1.ajo"), 0, true);
			Mid.screen.pumpRepaint();
			if (arrowSprite == null) {
				arrowSprite = new Sprite(ResourceLoader.getInstance().loadBytes("indicator_sarrow.ajo"), 0, true);
			}
			Mid.screen.pumpRepaint();
			if (explosionAnim == null) {
				explosionAnim = new AnimTimer(new Sprite( ResourceLoader.getInstance().loadBytes("effect_explosion.ajo"), 0, true));
			}
			Mid.screen.pumpRepaint();
			if (cellExplosionAnim == null) {
				cellExplosionAnim = new AnimTimer(new Sprite(ResourceLoader.getInstance().loadBytes("effect_cell_explosion.ajo"), 0, true));
			}
			Mid.screen.pumpRepaint();			
			// Example with tileSize 20: borderLeft = (176 - 160) / 2 + 1 = 9 and borderTop = 197 -
			// 160 = 37.
			cellCount = 8;
			rowCount = 8;
			borderLeft = (176 - cellCount * tileSize) / 2 + 1;
			borderRight = borderLeft + cellCount * cellWidth;
			borderBottom = 197;
			borderTop = 197 - rowCount * tileSize;
			levelGoal = 7;
			Mid.screen.pumpRepaint();
			// Clears the types of food slots 0..7: the five foods, the power-up slot 5, and block
			// slots 6 and 7.
			for (int cc = 0; cc < 8; cc++) {
				food[cc][2] = 0;				          		
			}
			// No food is left, so respawnFoods below lays out a new set.
			foodcount = 0;
			Mid.screen.pumpRepaint();			
			// Resets the rows of the previous snake before length goes back to 2.
			for (int z = 0; z < length; z++) {
				snake[z][2] = -1;
				snake[z][3] = 0;
				snake[z][4] = 0;
			}
			length = 2;
			//snake tail
			snake[1][0] = borderLeft;
			snake[1][1] = borderTop;
			snake[1][2] = 15;
			snake[1][3] = 4;
			snake[1][4] = 0;
			//snake head
			snake[0][0] = snake[1][0] + segmentSize;
			snake[0][1] = borderTop;
			snake[0][2] = 35;
			snake[0][3] = 4;
			snake[0][4] = 0;
			Mid.screen.pumpRepaint();
			// A state of -1 marks a hurdle slot as free. All ten slots start free.
			for (int t = 0; t < harmHurdle.length; t++) {	
				harmHurdle[t][2] = harmHurdle[t][1] = harmHurdle[t][0] = -1;				
			}
			Mid.screen.pumpRepaint();									
			// A cancelled java.util.Timer cannot schedule again, so each timer is cancelled and
			// replaced with a new one.
			if (powerupTimer != null) {
				powerupTimer.cancel();
			}
			if (blockTimer != null) {
				blockTimer.cancel();
			}		
			if (foodRespawnTimer != null) {
				foodRespawnTimer.cancel();
			}
			powerupTimer = new Timer();
			powerupTimer.schedule(new PowerupTask(), 6000, 6000);
			blockTimer = new Timer();
			blockTimer.schedule(new BlockTask(), 10000, 10000);
			foodRespawnTimer = new Timer();
			foodRespawnTimer.schedule(new FoodRespawnTask(), 10000, 10000);
			// The excluded types are chosen before the foods are laid out. respawnFoods still
			// draws types from 1 to 6, so excluded types appear on the board too.
			chooseExcludedTypes();
			respawnFoods();
			Mid.screen.pumpRepaint();			
			System.out.println("mLevel======"+SnakeGame.instance.levelNumber);
			SnakeGame.instance.tickInterval = 1;
			moveup = true;
			movedown = true;
			moveright = true;
			moveleft = true;
			foodEffect = 0;
			harmEffect = 0;
			justHit = false;
			// With heading -1, the next handleKey treats any key as right (-4).
			heading = -1;
			gameOver = false;
			blockCount = 0;
			blocksAdded = 0;
			isVictory = false;
			foodScore = 0;
			moveup = true;
			movedown = true;
			moveright = true;
			moveleft = true;
			canControl = true;			
			isHarmHurdle = false;
			harmSnakeIndex = -1;
			eatenFood = -1;
			powerupEaten = false;
			foodRespawned = false;
			powerupSpawned = false;
			foodIndex = 0;
			hitFrames = 10;
			deathFrames = 10;
			clearFrames = 5;
			bonusShown = false;
			// Victory clearing starts half a segment above the bottom border and climbs half a
			// segment at a time. With segmentSize 20 and borderBottom 197 it visits rows 187, 177,
			// 167 and so on, which match head y values that start at borderTop 37.
			clearRowY = borderBottom - segmentSize / 2;
			onGrid = true;
			keyDirection = -1;
			turn = -1;
			hudBlinkTick = 0;
			blinkCell1 = -1;
			blinkCell2 = -1;
			blinkCell3 = -1;
			blinkAnim = -1;
			foodBlinkTick = 0;
			blinkFood1 = -1;
			blinkFood2 = -1;
			blinkFoodAnim = -1;
			GameCanvas.loading = false;
		} catch (Exception e) {
			System.out.println("Exception--------------"+e);
		}
	}

	//choose the food types that do not count for the level
	private void chooseExcludedTypes() {
		// Levels 0, 3 and 6 exclude no type, and levels 1, 4 and 7 exclude one. Every other level
		// excludes two different types: the do-while draws again until the second type differs
		// from the first.
		if ((level == 1) || (level == 4) || (level == 7)){
			excludedType = getRandom(6) + 1;
			secondExcludedType = -1;
		}
		else if (level == 0 || level == 3 || level == 6){
			secondExcludedType = excludedType = -1;
		}
		else{
			excludedType = getRandom(6) + 1;
			do {
				secondExcludedType = getRandom(6) + 1;
			} while (excludedType == secondExcludedType);
		}
	}

	//reset snake game
	public final void resetGame() {
		// Cancels the timers and clears bonusAvailable, which loadGame leaves alone, before the
		// full reload.
		powerupTimer.cancel();
		blockTimer.cancel();
		foodRespawnTimer.cancel();		
		bonusAvailable = 0;
		loadGame();
		System.out.println("Here in reset snake game");
	}

	/**
	 * Each call is one game step whatever the key. Unmatched key codes still move the snake in its
	 * current heading.
	 */
	public final void handleKey(int nKeyCode) {
		switch(nKeyCode){
		// Soft key -7 sets stage 7, and the stage check below then returns before any movement.
		case -7: {
			GameCanvas.stage = 7;
			Mid.screen.setSubState((byte) 0, (byte) 5);
			break;
		}
		default:
			break;
		}

		// Until a heading exists, every key is treated as right. The first step therefore always
		// heads right.
		if (heading == -1) {
			nKeyCode = -4;
		}
		// After game over or victory, steps stop changing state, but paint keeps running the death
		// and clearing animations.
		if (true == gameOver || true == isVictory || GameCanvas.stage == 7) {
			return;
		}
		int nTempY;		
		int nTempX;
		
		int nTempEx = snake[0][0];
		int nTempEy = snake[0][1];
		
		// Queued turns from keyDirection take effect only when the head sits a multiple of 20
		// pixels from the top-left border on both axes.
		onGrid = ((nTempEx - borderLeft) % 20 == 0 && (nTempEy - borderTop) % 20 == 0);
		
		// isHarmHurdle is cleared only when the head overlaps no active hurdle: the labelled block
		// sets x to false at the first overlap and to true when the loop finds none. While it
		// stays set, keys are ignored, blocks are not tested and food cannot be eaten.
		if (true == isHarmHurdle) {
			nTempX = snake[0][0];
			nTempY = snake[0][1];
			boolean x;
			MAIN: {         		
				for (int i = 0; i < harmHurdle.length; i++) {
					if (-1 == harmHurdle[i][2]) {
						continue;
					}
					if (true == overlaps(nTempX, nTempY, harmHurdle[i][0], harmHurdle[i][1])) {
						x = false;
						break MAIN;
					}
				}
				x = true;
			}			
			if (1 == (x ? 1 : 0)) {
				isHarmHurdle = false;             
			} 			
		}		
		// Keys are read only when the head shares a column or row with segment 1. Just after a
		// turn the two can sit diagonally, and keys are then ignored until they line up again.
		if (false == isHarmHurdle && (snake[0][0] == snake[1][0]  || snake[0][1] == snake[1][1])) {
			switch (nKeyCode) {
			//key 2 / up
			case 50:
			case -1:{
				// headDirection gives the direction from segment 1 to the head, and a key that
				// points back along it is refused. Moving up (5), the down key is ignored, so the
				// snake cannot reverse into itself.
				if (10 != headDirection()) {
					keyDirection = 5;
					turn = 0;
				}
				break;
			}				
			//key 6 / right
			case 54:
			case -4:{
				if (2 != headDirection()) {
					keyDirection = 35;
					turn = 0;
				}
				break;
			}
			//key 8 / down
			case 56:
			case -2:{
				if (5 != headDirection()) {
					keyDirection = 10;
					turn = 0;
				}
				break;
			}
			//key 4 / left
			case 52:
			case -3:{
				if (35 != headDirection()) {
					keyDirection = 2;
					turn = 0;
				}
				break;
			}
			//key 5 / fire: place a hurdle in front of the head
			case 53:
			// Fire puts a hurdle one segmentSize ahead of the head, in the first free slot of
			// harmHurdle, and starts turn at 1. If all ten slots are in use, nothing is stored.
			case -5:{
				// canControl was set by checkHurdleRoom at the end of the previous step, so fire
				// only works when the cell two widths ahead was free.
				if (true == canControl) {    								
					int x = 0, y = 0, nType = -1;
					switch (heading) {
					case 5: {
						keyDirection = 5;
						turn = 1;
						x = snake[0][0];
						y = snake[0][1];
						nType = 5;
						break;
					}
					case 10: {
						keyDirection = 10;
						turn = 1;
						x = snake[0][0];
						y = snake[0][1];
						nType = 10;
						break;
					}
					case 2: {
						keyDirection = 2;
						turn = 1;
						x = snake[0][0];
						y = snake[0][1];
						nType = 2;
						break;
					}
					case 35: {
						keyDirection = 35;
						turn = 1;
						x = snake[0][0];
						y = snake[0][1];
						nType = 35;
						break;
					}
					}
					// The hurdle is offset one segmentSize from the head in the current heading.
					// keyDirection keeps that heading, so placing a hurdle never turns the snake.
					if (-1 != nType) {
						for (int e = 0; e < harmHurdle.length; e++) {
							if ( -1 == harmHurdle[e][2]) {
								if (5 == nType) {
									y -= segmentSize;
								}
								else if (10 == nType) {
									y += segmentSize;
								}
								else if (2 == nType){
									x -= segmentSize;
								}
								else if (35 == nType){
									x += segmentSize;
								}
								harmHurdle[e][0] = x;
								harmHurdle[e][1] = y;
								harmHurdle[e][2] = 1;							
								break;
							}
						}						
					}

					// Set even when all slots were taken, so steering stays locked until the head
					// leaves every active hurdle.
					isHarmHurdle = true;
				}
				break;
			}
			default:				
				break;
			}
		}

		// A queued key direction becomes the heading only on the grid. Off the grid, the snake
		// keeps moving the old way for another half step.
		if (true == onGrid) {
			heading = keyDirection;
			switch (heading) {			
			case 5: {
				// Maps heading codes to direction codes: 5 to 1 (up), 10 to 2 (down), 2 to 3
				// (left) and 35 to 4 (right).
				snake[0][3] = 1;
				break;
			}
			case 10: {
				snake[0][3] = 2;
				break;
			}
			case 2: {
				snake[0][3] = 3;
				break;
			}
			case 35: {
				snake[0][3] = 4;
				break;
			}
			}

			snake[0][2] = heading;
			// On the step a hurdle is placed, the head is marked as entering it before the move.
			// hurdlePosition later recomputes the field from positions.
			if (1 == turn) {
				//turn image
				snake[0][4] = 1;	
			}					
		}

		// checkCollision is more than a test: on a hit it shortens the snake, adds a block and
		// starts the hit effect. It must therefore run once per step, with the next head position.
		// A hit clears only the flag for the current direction; a free way sets all four.
		switch (heading) {
		case 5: {			                	
			if (true == checkCollision(snake[0][0], snake[0][1] - movement)) {
				moveup = false;
			}
			else {
				moveup = true;
				movedown = true;
				moveleft = true;
				moveright = true;
			}
			break;
		}
		case 10: {			                	
			if (true == checkCollision(snake[0][0], snake[0][1] + movement)) {
				movedown = false;
			}
			else {
				moveup = true;
				movedown = true;
				moveleft = true;
				moveright = true;
			}
			break;
		}
		case 2: {			            		
			if (true == checkCollision(snake[0][0] - movement, snake[0][1])) {
				moveleft = false;
			}
			else {
				moveup = true;
				movedown = true;
				moveleft = true;
				moveright = true;
			}
			break;
		}
		case 35: {			            		
			if (true == checkCollision(snake[0][0] + movement, snake[0][1])) {
				moveright = false;
			}
			else {
				moveup = true;
				movedown = true;
				moveleft = true;
				moveright = true;
			}
			break;
		}		   
		default:			
			break;
		}//end switch

		// The snake moves when a hurdle count is running and fire is allowed, or when the flag for
		// the current heading is true. While the way ahead stays blocked the snake stays in place,
		// and each step calls checkCollision again.
		if ((true == canControl && 0 != turn)|| 
				( 5 == heading && true == moveup)
				|| (10 == heading && true == movedown) 
				|| (2 == heading && true == moveleft)
				|| (35 == heading && true == moveright)) {    
			// Body segments move first, from tail to segment 1, each along its own direction
			// field. The head moves afterwards along heading. A segment whose direction is 0 does
			// not move.
			for (int f = length - 1; f > 0; f--) {
				if (1 == snake[f][3]) {
					snake[f][1] -=movement;
				}
				else if (2 == snake[f][3]) {
					snake[f][1] +=movement;
				}
				else if (3 == snake[f][3]) {
					snake[f][0] -= movement;
				}
				else if (4 == snake[f][3]){
					snake[f][0] +=movement;
				}
			}   		

			switch (heading) {
			case 5: {
				snake[0][1] -=movement;
				snake[0][2] = 5;
				snake[0][3] = 1;
				break;
			}
			case 10: {
				snake[0][1] +=movement;
				snake[0][2] = 10;
				snake[0][3] = 2;
				break;
			}
			case 2: {
				snake[0][0] -= movement;
				snake[0][2] = 2;           
				snake[0][3] = 3;
				break;
			}
			case 35: {
				snake[0][0] +=movement;
				snake[0][2] = 35;
				snake[0][3] = 4;
				break;
			}			    	
			default:
				break;
			}
		}

		//turn direction
		if (false == justHit) {       	
			// A segment takes the direction of the one ahead only when the two share a row or
			// column. This is skipped while justHit is set, which lasts from a hit until the next
			// paint clears it.
			for (int i = length - 2; i >= 0; i--) {
				if (snake[i+1][0] == snake[i][0] || snake[i+1][1] == snake[i][1]) {
					snake[i+1][3] = snake[i][3];
				}
			}  
		}		
		// A segment with frame 23 passes that frame back one place per step: it becomes body frame
		// 19 and the segment behind takes 23. When the marker reaches the tail, the tail returns
		// to frame 15. appendSegment starts this marker at segment 1.
		for (int j = length - 1; j >= 0; j--) {
			if (j > 1 && snake[j-1][2] == 23) {
				snake[j][2] = 23;
				snake[j-1][2] = 19;
				if (j == length-1) {
					snake[j][2] = 15; 
				}
			}
		}

		// Every segment's hurdle field is recomputed each step: 0 off a hurdle, 1 to 3 for its
		// progress across one.
		for (int n = 0; n < length; n++) {
			snake[n][4] = hurdlePosition(snake[n][0], snake[n][1], snake[n][3]);
		}

		// Segments that have left a hurdle get their normal body or tail frame back. The one
		// exception is the second-last segment while it carries the 23 marker.
		if (length > 2 && 0 == snake[length - 2][4] && snake[length - 2][2] != 23) {
			snake[length - 2][2] = 19;			            
		}
		if (length > 1 && 0 == snake[length - 1][4]) {
			snake[length - 1][2] = 15;                  
		}
		// When the tail reaches the leaving position 3 of a hurdle, that slot is freed.
		// harmSnakeIndex is valid here because hurdlePosition set it above when it found the tail on
		// that hurdle.
		if (3 == snake[length - 1][4]) {
			harmHurdle[harmSnakeIndex][2] = -1;
			harmSnakeIndex = -1;
		}

		// After a hurdle is placed, turn goes 1, 2, 3 and back to 0 at 4, so the count lasts over
		// three steps. A key turn sets turn to 0 and ends the count at once.
		if (0 != turn) {
			turn += 1;
			if (4 == turn) {
				turn &= 0;
			} 
		}
		// Recomputes canControl for the next step's fire key.
		checkHurdleRoom();

		//add a block, limited by level
		int nextBlock = blockCount + 1;
		// Timer blocks are capped at 6 for levels 0, 3 and 6, 10 for levels 1, 4 and 7, and 14 for
		// the rest. Blocks added by hits raise blockCount but not blocksAdded, so they do not
		// count toward these caps.
		boolean limitReached = ((level == 0 || level == 3 || level == 6) && blocksAdded >= 6)
				|| ((level == 1 || level == 4 || level == 7) && blocksAdded >= 10)
				|| blocksAdded >= 14;
		if (!limitReached && blockDue == 1) {                   
			// The first timer block goes in food[6], because slot numbers are blockCount + 1 + 5.
			// Cells are drawn again until overlapsBody reports the place free.
			for (boolean busy = true; busy; busy = overlapsBody(nextBlock + 5)) {
				food[nextBlock + 5][0] = getRandom(cellCount) * cellWidth + borderLeft;
				food[nextBlock + 5][1] = getRandom(rowCount) * cellWidth + borderTop;
			}
			food[nextBlock + 5][2] = 1;
			blockCount += 1;
			blocksAdded++;
			blockDue = 0;
			foodIndex = nextBlock + 5;
		}
		
		// This order matters. A food eaten now lowers foodcount, and respawnFoods sees the new
		// count only on the next step, after paint has played the eating animation.
		respawnFoods();        	

		placePowerup();

		eatFood();

		eatPowerup();

		checkVictory();
	}
	
	/**
	 * Returns the heading code for the offset from segment 1 to the head, accepting a full or half
	 * segmentSize. With segmentSize 20, a head at y 40 and segment 1 at y 50 give a difference of
	 * 10, so the result is 5 (up).
	 */
	private int headDirection() {
		// movement is half of segmentSize, so the head and the next segment are a full or half
		// width apart. Any other offset returns -1, which matches no key's opposite, so then every
		// key is accepted.
		if (snake[1][1] - snake[0][1] == segmentSize || snake[1][1] - snake[0][1] == segmentSize / 2) {
			return 5;
		}
		else if (snake[1][1] - snake[0][1] == -segmentSize || snake[1][1] - snake[0][1] == -segmentSize / 2) {
			return 10;
		}
		else if (snake[0][0] - snake[1][0] == -segmentSize || snake[0][0] - snake[1][0] == -segmentSize / 2) {
			return 2;
		}
		else if (snake[0][0] - snake[1][0] == segmentSize || snake[0][0] - snake[1][0] == segmentSize / 2) {
			return 35;
		}
		else {
			return -1;
		}
	}
	
	//a hurdle may only be placed when two cells ahead are free
	private void checkHurdleRoom() {
		// Looks two cell widths ahead, at the cell beyond the one a hurdle would occupy. With no
		// heading the method returns early and leaves canControl unchanged.
		if (false == isHarmHurdle) {
			boolean x;
			switch (heading) {
			case 5: {
				if (true != isBlocked(snake[0][0], snake[0][1] - 2 * cellWidth)) {
					x = true;
				}
				else{
					x = false;
				}
				break;
			}	
			case 10: {
				if (true != isBlocked(snake[0][0], snake[0][1] + 2 * cellWidth)) {
					x = true;
				}
				else{
					x = false;
				}
				break;
			}
			case 2: {
				if (true != isBlocked(snake[0][0] - 2 * cellWidth, snake[0][1])) {
					x = true;
				}
				else{
					x = false;
				}
				break;
			}
			case 35: {
				if (true != isBlocked(snake[0][0] + 2 * cellWidth, snake[0][1])) {
					x = true;
				}
				else{
					x = false;
				}
				break;
			}

			default:
				return;
			}
			canControl = x;	
		}
		else if (true == isHarmHurdle) {
			canControl = false;			
		}
		
	}

	//position of a segment over a hurdle: 0 none, 1..3 along its direction
	private int hurdlePosition(int nSrcX, int nSrcY, int nType) {
		// Checks only active hurdles the position overlaps. An overlap at any offset other than
		// -half, 0 or +half a segment moves on to the next hurdle.
		for (int j = 0; j < harmHurdle.length; j++) {
			int x = harmHurdle[j][2];
			if (-1 != x && true == overlaps(nSrcX, nSrcY, harmHurdle[j][0], harmHurdle[j][1])) {
				// Records which hurdle the tail is on, so handleKey can free that slot when the
				// tail reaches position 3.
				if (nSrcX == snake[length - 1][0] && nSrcY == snake[length - 1][1]) {
					harmSnakeIndex = j;
				}
				// The position follows the direction of travel: 1 is half a segment before the
				// hurdle, 2 is on it, and 3 is half a segment past it. Moving right over a hurdle
				// at x 100 with segmentSize 20, x 90 gives 1, x 100 gives 2 and x 110 gives 3.
				if (1 == nType) {
					if (nSrcY - harmHurdle[j][1] == (segmentSize / 2) ) {
						return 1;
					}
					else if (nSrcY - harmHurdle[j][1] == 0) {
						return 2;
					}
					else if (nSrcY - harmHurdle[j][1] == -(segmentSize / 2) ) {
						return 3;
					}
				}
				else if (2 == nType){
					if (nSrcY - harmHurdle[j][1] == -(segmentSize / 2) ) {
						return 1;
					}
					else if (nSrcY - harmHurdle[j][1] == 0) {
						return 2;
					}
					else if (nSrcY - harmHurdle[j][1] == (segmentSize / 2) ) {
						return 3;
					}
				}				
				else if (3 == nType) {
					if (nSrcX - harmHurdle[j][0] == (segmentSize / 2) ) {
						return 1;
					}
					else if (nSrcX - harmHurdle[j][0] == 0) {
						return 2;
					}
					else if (nSrcX - harmHurdle[j][0] == -(segmentSize / 2) ) {
						return 3;
					}
				}
				else if (4 == nType) {
					if (nSrcX - harmHurdle[j][0] == -(segmentSize / 2) ) {
						return 1;
					}
					else if (nSrcX - harmHurdle[j][0] == 0) {
						return 2;
					}
					else if (nSrcX - harmHurdle[j][0] == (segmentSize / 2) ) {
						return 3;
					}
				}				    	          
			}	               
		}
		return 0;
	}

	//true if the position is outside the board, on a block or on the body
	private boolean isBlocked(int nGPosX, int nEPosY) {
		// A legal top-left x runs from borderLeft to borderRight - cellWidth. y follows the same
		// rule between borderTop and borderBottom.
		if (nGPosX < borderLeft || nGPosX > borderRight - cellWidth || nEPosY < borderTop || nEPosY > borderBottom - cellWidth) {
			return true;
		}
		for (int i = 6; i < 6 + blockCount; i++) {
			if (food[i][2] == 1 && true == overlaps(nGPosX, nEPosY, food[i][0], food[i][1])) {
				return true;
			}
		}
		// The head and the next two segments are never tested, and segments with frame 0 are
		// skipped.
		for (int i = 3; i < length; i++) {
			if (0 != snake[i][2] && true == overlaps(nGPosX, nEPosY, snake[i][0], snake[i][1])) {
				return true;
			}
		}
		return false;
	}

	//checks the next head position; a hit shortens the snake and adds a block
	private boolean checkCollision(int nGPosX, int nEPosY) {
		//hit the side
		if (nGPosX < borderLeft || nGPosX > borderRight - cellWidth || nEPosY < borderTop || nEPosY > borderBottom - cellWidth) {
			// A wall hit always shortens the snake. Reaching length 1 also sets deathFrames to 20,
			// so paint shows the snake for three more paints before the explosion. Death from a
			// block or the body leaves deathFrames at 10, and the snake vanishes at once.
			if (--length == 1) {
				gameOver = true;
				deathFrames = 20;
			}
			addBlock(blockCount + 1);
			justHit = true;
			harmEffect = 1;
			return true;
		}
		//hit a block
		if (false == isHarmHurdle) {  
			// Blocks are ignored while the head is over a fresh hurdle, so the snake passes over a
			// block under its own hurdle.
			for (int i = 6; i < 6 + blockCount; i++) {					
				if (food[i][2] == 1 && true == overlaps(nGPosX, nEPosY, food[i][0], food[i][1])) {
					addBlock(blockCount + 1);
					length--;
					justHit = true;
					harmEffect = 1;
					if (length == 1) {
						//dead......
						gameOver = true;
					}
					return true;                   
				}
			} 
		}
		//hit the snake body
		for (int i = 3; i < length; i++) {
			// Each hit, from a wall, a block or the body, adds one block at the next free slot,
			// food[blockCount + 6].
			if (0 != snake[i][2] && true == overlaps(nGPosX, nEPosY, snake[i][0], snake[i][1])) {	            		
				addBlock(blockCount + 1);
				length--;
				justHit = true;
				harmEffect = 1;
				if (length == 1) {
					//dead......
					gameOver = true;
				}				
				return true;
			}                 
		}	        
		return false;
	}

	private void checkVictory() {
		// Victory needs foodScore to equal levelGoal exactly; loadGame sets levelGoal to 7.
		if (levelGoal == foodScore) {
			isVictory = true;
		}
	}

	private void eatFood() {
		// Eating is blocked while the head is still over a fresh hurdle.
		if (false == isHarmHurdle) {
			for (int i = 0; i < 5; i ++) {
				// The eaten slot is not cleared here. paintFoods clears it through eatenFood
				// after the eating animation, so the food stays in the table until the next paint.
				// The return limits eating to one food per step.
				if (0 != food[i][2] && true == overlaps(snake[0][0], snake[0][1], food[i][0], food[i][1])) {
					// Types equal to excludedType or secondExcludedType still grow the snake but do not raise the
					// score.
					if (food[i][2] != excludedType && food[i][2] != secondExcludedType)
						foodScore++;

					// length is raised before appendSegment, which writes the new tail at row
					// length-1.
					length++;
					System.out.println("usefulFood=="+foodScore);
					if( GameCanvas.listType == 1&& GameCanvas.levelVariant == 3){
						scoredFoods = foodScore;
					}							
					// When foodcount reaches 0, the next step's respawnFoods lays out a new set.
					foodcount--;
					foodEffect = 1;
					eatenFood = i;

					//append end
					appendSegment();

					return;
				}
			}  			  			 
		}
	}

	//power-up: 1 bacterium, 2 clock, 3 aid kit
	private void eatPowerup() {
		// The three power-up types are tested in turn, and only the bacterium and clock branches
		// return at once.
		if (false == isHarmHurdle) {
			// food[5] stays set after a pick-up; paintPowerup clears it after drawing the pick-up
			// animation.
			if (1 == food[5][2] && true == overlaps(snake[0][0], snake[0][1], food[5][0], food[5][1])) {		            			
				//bacterium
				if (--length == 1) {
					//dead......
					gameOver = true;
					deathFrames = 20;
				}
				foodEffect = 1;
				harmEffect = 1;
				powerupEaten = true;
				return;
			}
			if (2 == food[5][2] && true == overlaps(snake[0][0], snake[0][1], food[5][0], food[5][1])) {
				//clock
				clockX = getRandom(cellCount) * segmentSize + borderLeft;
				// Like clockX, a random cell in whole segmentSize steps from the top border.
				clockY = getRandom(rowCount) * segmentSize + borderTop;
				//range check, has no effect
				if (clockX - 3 * segmentSize >= borderLeft && clockY - 3 * segmentSize >= borderTop
						|| clockX + 3 * segmentSize <= borderRight && clockY - 3 * segmentSize >= borderTop
						|| clockX + 3 * segmentSize <= borderRight && clockY + 3 * segmentSize <= borderBottom
						|| clockX - 3 * segmentSize < borderLeft || clockY + 3 * segmentSize <= borderBottom) {}
				// BonusEndTask runs once after 8 s, on a new Timer for each clock.
				bonusAvailable = 1;
				bonusTimer = new Timer();
				bonusTimer.schedule(new BonusEndTask(), 8000);
				foodEffect = 1;
				powerupEaten = true;
				return;
			}
			if (3 == food[5][2] && true == overlaps(snake[0][0], snake[0][1], food[5][0], food[5][1])) {
				//aid kit
				length += 1;
				// The aid kit grows the snake and always adds a point, even while types are
				// excluded.
				foodScore += 1;
				foodEffect = 1;
				powerupEaten = true;
				appendSegment();
			}
		}		
	}

	/**
	 * The caller must have raised length already. The new tail goes one segmentSize behind segment
	 * length-2, opposite to its direction. length is limited by the 50 rows of snake.
	 */
	private void appendSegment() {
		//place the new tail behind the previous segment
		if (1 == snake[length - 2][3]) {                			
			// The new tail uses the same direction as segment length-2 and sits one segmentSize
			// behind it. Example: if that segment moves up at y 100 with segmentSize 20, the tail
			// goes to y 120.
			snake[length - 1][0] = snake[length - 2][0];
			snake[length - 1][1] = snake[length - 2][1] + segmentSize;
			snake[length - 1][2] = 15;
			snake[length - 1][3] = 1;
		}
		else if (2 == snake[length - 2][3]) {                			
			snake[length - 1][0] = snake[length - 2][0];
			snake[length - 1][1] = snake[length - 2][1] - segmentSize;
			snake[length - 1][2] = 15;
			snake[length - 1][3] = 2;
		}
		else if (3 == snake[length - 2][3]) {                			
			snake[length - 1][0] = snake[length - 2][0] + segmentSize;
			snake[length - 1][1] = snake[length - 2][1];
			snake[length - 1][2] = 15;
			snake[length - 1][3] = 3;
		}
		else if (4 == snake[length - 2][3]) {                			
			snake[length - 1][0] = snake[length - 2][0] - segmentSize;
			snake[length - 1][1] = snake[length - 2][1];
			snake[length - 1][2] = 15;
			snake[length - 1][3] = 4;
		}        		
		// Segment 1 always gets the 23 marker that handleKey then passes back. If the previous
		// tail had tail frame 15, it becomes body frame 19. With length 3 the previous tail is
		// segment 1 itself, which keeps 23 because the chain below then returns.
		snake[1][2] = 23;
		if (snake[length - 2][2] == 15) {        			
			//body
			snake[length - 2][2] = 19;
		}
		else if (snake[length - 2][2] == 19) {        			
			//body
			snake[length - 2][2] = 19;
		}
		else if (snake[length - 2][2] != 19) {        			
			return;
		}        	
		else {
			snake[length - 2][2] = 23;
		}
	}

	/**
	 * Two positions overlap only when they are aligned on one axis and less than segmentSize apart
	 * on the other, so diagonal offsets never overlap. With segmentSize 20, (0,0) overlaps (0,19)
	 * but not (0,20) or (10,10).
	 */
	private static boolean overlaps(int x1, int y1, int x2, int y2) {
		
		if ((x1 == x2) && (y1 - y2 < segmentSize && y1 - y2 > -segmentSize)) {
			return true;
		}
		else if ((y1 == y2) && (x1 - x2 < segmentSize && x1 - x2 > -segmentSize)) {        		
			return true;
		}
		else {
			return false;
		}
	}

	//put a block at a free random place
	private void addBlock(int n) {
		// The block's cell is drawn again until overlapsBody finds it clear of the snake, foods,
		// power-up and earlier blocks.
		for (boolean busy = true; busy; busy = overlapsBody(n + 5)) {
			food[n + 5][0] = getRandom(cellCount) * cellWidth + borderLeft;
			food[n + 5][1] = getRandom(rowCount) * cellWidth + borderTop;
		}
		food[n + 5][2] = 1;
		blockCount++;
		// Clearing blockDue here means a timer block that fell due in the same step as a hit is
		// not added.
		blockDue = 0;
		foodIndex = n + 5;
	}

	//may place a power-up at a free random place
	private void placePowerup() {
		// When due, a power-up appears only half the time. powerupDue is cleared either way, so a
		// missed chance waits for the next due flag.
		if (1 == powerupDue) {
			if (1 == getRandom(2)) {
				boolean retry = true;
				// Retries until the cell is free of every segment, active food and active block.
				// The labelled continue restarts the search with a new cell.
				MAIN: while (retry) {
					food[5][0] = getRandom(cellCount) * cellWidth + borderLeft;
					food[5][1] = getRandom(rowCount) * cellWidth + borderTop;
					for (int s = 0; s < length; s++) {
						if (true == overlaps(snake[s][0], snake[s][1], food[5][0], food[5][1])) {
							retry = true;
							continue MAIN;
						}
					}
					for (int i = 0; i < 5; i++) {
						if (0 != food[i][2] && true == overlaps(food[i][0], food[i][1], food[5][0], food[5][1])) {
							retry = true;
							continue MAIN;
						}
					}
					for (int k = 6; k < 6 + blockCount; k++) {
						if (food[k][2] == 1 && true == overlaps(food[k][0], food[k][1], food[5][0], food[5][1])) {
							retry = true;
							continue MAIN;
						}
					}
					retry = false;
				}
				// Types 1 to 3 are equally likely. While a clock bonus is running, a clock roll
				// becomes a bacterium, so two clocks never stack.
				food[5][2] = getRandom(3) + 1;
				if (1 == bonusAvailable && 2 == food[5][2]) {
					food[5][2] = 1;
				}            					
				powerupSpawned = true;
			}
			powerupDue = 0;
		}
	}

	/**
	 * Tells whether block slot src is too close to something. It reports true for any overlap with
	 * a segment, an active food, an active power-up or an earlier block, and also for any point
	 * within one cellWidth of food[0] on both axes, a 3 by 3 cell area.
	 */
	private boolean overlapsBody(int src) {
		for (int snakeIndex = 0; snakeIndex < length; snakeIndex++) {
			if (true == overlaps(snake[snakeIndex][0], snake[snakeIndex][1], food[src][0], food[src][1])) {
				return true;
			}
		}
		for (int vs = 0; vs < 5; vs++) {
			if (0 != food[vs][2] && true == overlaps(food[src][0], food[src][1], food[vs][0], food[vs][1])) {
				return true;
			}
		}
		if (0 != food[5][2] && true == overlaps(food[src][0], food[src][1], food[5][0], food[5][1])) {
			return true;
		}
		// Only blocks in slots below src are compared, so each block is checked only against those
		// placed before it.
		for (int fd = 6; fd < src; fd++) {
			if (1 == food[fd][2]) {
				if (true == overlaps(food[fd][0], food[fd][1], food[src][0], food[src][1])) {
					return true;
				}
			}
		}

		//keep away from the first food
		if (food[src][0] >= food[0][0] - cellWidth 
				&& food[src][0] <= food[0][0] + cellWidth 
				&& food[src][1] >= food[0][1] - cellWidth
				&& food[src][1] <= food[0][1] + cellWidth) {
			return true;
		}
		return false;	        
	}

	//place the foods again when none are left or the timer asks for it
	private void respawnFoods() {
		// A due respawn throws away the foods left on the board by treating their count as zero.
		if (1 == foodRespawnDue) {
			foodcount = 0;
			foodRespawnDue=0;        			
		}
		if (foodcount == 0) {
			int randomPart;
			int minFoods;
			// Levels 0-2 lay out 2 or 3 foods, levels 3-5 lay out 3 or 4, and level 6 and above
			// lay out 4 or 5.
			if ( level < 3 ) { 
				randomPart = getRandom(2);
				minFoods = 2;
			} else if (level < 6) {
				randomPart = getRandom(2);
				minFoods = 3;
			} else {
				randomPart = getRandom(2);
				minFoods = 4;
			}
			
			int foodTotal = randomPart + minFoods;
			// Each food gets a random type from 1 to 6 and a random cell.
			for (int n = 0; n < foodTotal; n++) {
				food[n][2] = getRandom(6) + 1;
				food[n][0] = getRandom(cellCount) * cellWidth + borderLeft;
				food[n][1] = getRandom(rowCount) * cellWidth + borderTop;
				boolean free = true;
				CHECK: {
					for (int j = 0; j < length; j++) {
						if (true == overlaps(snake[j][0], snake[j][1], food[n][0], food[n][1])) {
							free = false;
							break CHECK;
						}
					}
					for (int k = 0; k < n; k++) {
						if (true == overlaps(food[k][0], food[k][1], food[n][0], food[n][1])) {
							free = false;
							break CHECK;
						}
					}
					for (int l = 6; l < (6 + blockCount); l++) {
						if (food[l][2] == 1 && true == overlaps(food[l][0], food[l][1], food[n][0], food[n][1])) {
							free = false;
							break CHECK;
						}
					}
					if (food[5][2] != 0 && true == overlaps(food[n][0], food[n][1], food[5][0], food[5][1])) {
						free = false;
					}
				}
				// Decrementing n makes the loop redraw the same slot until it finds a free cell.
				if (!free) {
					--n;
				}
			}
			// Slots past the new count are cleared so that stale foods from a larger earlier set
			// vanish.
			for (int k = foodTotal; k < 5; k++) {
				food[k][2] = 0;
			}

			foodcount = foodTotal;

			// The respawn timer is restarted so the next forced respawn comes a full 10 s after
			// this layout.
			foodRespawnDue=0;
			foodRespawnTimer.cancel();
			foodRespawnTimer = new Timer();
			foodRespawnTimer.schedule(new FoodRespawnTask(), 10000, 10000);
			foodRespawned = true;
		}        	       	
	}
	
	public final void paintSplash(Graphics graphics) {
		graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		// Anchor 40 is Graphics.RIGHT | Graphics.BOTTOM, so the border image's bottom-right corner
		// sits at (176, 208).
		graphics.drawImage(borderImage, 176, 208, 40);
		paintGridline(graphics);
	}
	
	/**
	 * Draws in layers: background and HUD, top type bar, board tiles, soft key arrow, victory or
	 * death effects, foods, blocks, power-up, snake, then the hit explosion. paintMap runs before
	 * paintSnake because it lowers deathFrames, which decides whether the snake is drawn.
	 */
	public final void paint(Graphics graphics) {
		graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);			
		statisticBar.drawGroup(graphics, 0, 0, 0, 0);
		statisticBar.drawGroup(graphics, 1, 176, 0, 0);
		graphics.drawImage(borderImage, 176, 208, 40);
		bacteriumIcon.drawGroup(graphics, 0, 8, 0, 0);
		hudIcons.drawGroup(graphics, 1, 176 - hudIconWidth - 8, 0, 0);

		// The first number is length - 1. The second is foodScore over levelGoal, for example 3/7.
		GameCanvas.bigFont.drawString(graphics, Integer.toString(length - 1), 52, -10, 16);
		GameCanvas.bigFont.drawString(graphics, Integer.toString(foodScore)+"/"+ Integer.toString(levelGoal), 99, -10, 16);

		paintTypeBar(graphics);
		paintGridline(graphics);		
		paintArrow(graphics);
		paintMap(graphics);
		paintFoods(graphics);
		paintBlocks(graphics);
		paintPowerup(graphics);
		// Once the game is over, the snake is drawn only while deathFrames is above 16. Starting
		// from 20, paintMap lowers it to 19, 18 and 17 over three paints, and then the snake
		// disappears.
		if (!gameOver || deathFrames > 16) {
			paintSnake(graphics);
		}        
		if (1 == harmEffect) {
			// After a hit has lowered length, snake[length] is the dropped tail row, so the
			// explosion appears where the lost segment was. It lasts 10 paints, counted by
			// hitFrames.
			explosionAnim.draw(graphics, 0, GameCanvas.gameTime, snake[length][0] - 14, snake[length][1] - 14, 0, false);
			if ( explosionAnim.isReady(0, GameCanvas.gameTime ) ) {
				explosionAnim.startTime = -1L;
			}
			if (0 == --hitFrames) {
				hitFrames = 10;
				harmEffect = 0;	            		
			}
		}  
		//bonus effect
		if (1 == bonusAvailable && false == bonusShown) {
			// bonusShown follows bonusAvailable: it is set on the first paint of a bonus and
			// cleared on the first paint after the bonus ends.
			bonusShown = true;
		}		
		else if (true == bonusShown && 0 == bonusAvailable) {
			bonusShown = false;
		}        
	}

	private void paintMap(Graphics graphics) {
		//clear the board row by row after victory
		if (true == isVictory && clearRowY >= borderTop) {
			// Each paint lowers clearFrames. Snake segments and items whose y equals clearRowY
			// show a cell explosion, and when clearFrames reaches 0 they are removed: segments get
			// frame -1 and items type 0. The row then moves up half a segment and the count
			// restarts at 5. A row with nothing on it moves up on the next paint.
			boolean x = false;
			clearFrames--;
			for (int i = 0; i < length; i++) {

				if (snake[i][1] == clearRowY && snake[i][2] != -1) {
					x = true; 
					drawCellExplosion(graphics, snake[i][0], snake[i][1]);
					if (clearFrames == 0) {
						snake[i][2] = -1;                            	     
					}
				}	        		    			     
			}

			for (int i = 0; i < 6 + blockCount; i++) {

				if (food[i][1] == clearRowY && food[i][2] != 0) {
					x = true; 
					drawCellExplosion(graphics, food[i][0], food[i][1]);
					if (clearFrames == 0) {
						food[i][2] = 0;                            	     
					}
				}	        		    			     
			}	        	
			// Any running bonus is ended during victory clearing.
			bonusAvailable = 0;
			if (false == x || clearFrames == 0) {
				clearFrames = 5;	
				clearRowY -= segmentSize / 2;
			}
			return;
		} 
		// The death explosion is drawn while deathFrames is from 0 to 16 before the decrement and
		// clearRowY is not 0. When deathFrames drops to 7, clearRowY becomes 0 and the explosion
		// stops. From 10, that gives three paints of explosion; from 20, nine paints after the
		// snake has gone.
		if (true == gameOver) {
			if ((deathFrames <= 16 && deathFrames >= 0) && clearRowY != 0) {           		
				explosionAnim.draw(graphics, 0, GameCanvas.gameTime, snake[0][0] - 14, snake[0][1] - 14, 0, false);           		
			}
			if (7 == --deathFrames) {
				System.out.println("here in flag set 0");
				clearRowY = 0;
			}	        	
		}

	}

	/**
	 * Group 12 is drawn offset 10 pixels left and down from the segment. The animation restarts
	 * once it reports ready.
	 */
	private static void drawHurdleEffect(Graphics graphics, int tempLeftX, int tempTopY) {
		snakeAnim.draw(graphics, 12, GameCanvas.gameTime, tempLeftX - 10, tempTopY + 10, 0, false);
		if ( snakeAnim.isReady(12, GameCanvas.gameTime ) ) {											
			snakeAnim.startTime = -1L;
		}
	}

	/**
	 * The explosion is drawn 15 pixels up and left of the cell's top-left corner.
	 */
	private static void drawCellExplosion(Graphics graphics, int tempLeftX, int tempTopY) {          
		cellExplosionAnim.draw(graphics, 0, GameCanvas.gameTime, tempLeftX - 15, tempTopY - 15, 0, false);
		if ( cellExplosionAnim.isReady(0, GameCanvas.gameTime ) ) {
			cellExplosionAnim.startTime = -1L;
		}
	}

	/**
	 * Sets first to 1 when one of the head overlays below has drawn the head, so the body loop
	 * skips row 0. The loop stops at length-2, and the tail is drawn last with its own rules.
	 */
	private void paintSnake(Graphics graphics) {
		//first segment drawn by the body loop
		int first = 0;
		// The hit, eating and hurdle overlays each draw the head themselves and set first to 1, so
		// the loop skips the head. justHit and foodEffect last for this one paint.
		if (true == justHit) {
			first = 1;
			int index = 0;
			if (snake[0][2] == 5) {
				index=5;
				snakeAnim.draw(graphics, 5, GameCanvas.gameTime, snake[0][0], snake[0][1], 0, false);	              	
			}    
			else if (snake[0][2] == 10) {
				index=7;
				snakeAnim.draw(graphics, 7, GameCanvas.gameTime, snake[0][0], snake[0][1], 0, false);	              	
			}    
			else if (snake[0][2] == 2) {
				index=2;
				snakeAnim.draw(graphics, 2, GameCanvas.gameTime, snake[0][0], snake[0][1], 0, false);	              	
			}              
			else if (snake[0][2] == 35) {
				index=3;
				snakeAnim.draw(graphics, 3, GameCanvas.gameTime, snake[0][0], snake[0][1], 0, false);	              	
			}  	        	  
			if ((snakeAnim.isReady(index, GameCanvas.gameTime ) ) ) {
				snakeAnim.reset();
			}	        	 
			justHit = false;
		}
		if (1 == foodEffect) {
			first = 1;
			// eatTime is taken at this paint and passed to drawAnimation with the head's sprite
			// group.
			long eatTime = System.currentTimeMillis();
			if (snake[0][2] == 5) {            		
				snakeSprite.drawAnimation(graphics, 4, eatTime, snake[0][0], snake[0][1], 0, false);	              	
			}    
			else if (snake[0][2] == 10) {
				snakeSprite.drawAnimation(graphics, 6, eatTime, snake[0][0], snake[0][1], 0, false);	              	
			}    
			else if (snake[0][2] == 2) {
				snakeSprite.drawAnimation(graphics, 0, eatTime, snake[0][0], snake[0][1], 0, false);	
			}              
			else if (snake[0][2] == 35) {
				snakeSprite.drawAnimation(graphics, 1, eatTime, snake[0][0], snake[0][1], 0, false);	
			}
			if ((System.currentTimeMillis() - eatTime) >= snakeSprite.rowTotals[0]) {
				snakeSprite.resetFinished();
			}
			foodEffect = 0; 
		}
		//head over a hurdle
		if (0 != snake[0][4] && -1 != snake[0][2]) {
			// Horizontal travel over a hurdle draws the head raised, plus group 28 below it.
			// Vertical travel uses fixed groups: 11 up or 1 down at positions 1 and 3, 12 up or 7
			// down at position 2. Position 3 adds the hurdle effect.
			first = 1;
			if (1 == snake[0][4]) {
				if (1 == snake[0][3]) {
					snakeSprite.drawGroup(graphics, 11, snake[0][0], snake[0][1], 0);
				} 
				else if (2 == snake[0][3]) {
					snakeSprite.drawGroup(graphics, 1, snake[0][0], snake[0][1], 0);
				}             		  
				else if (3 == snake[0][3] || 4 == snake[0][3]) {
					// Moving sideways over a hurdle raises the segment by a third of segmentSize
					// (entering or leaving) or two thirds (centred), with group 28 drawn 9 pixels
					// below.
					snakeSprite.drawGroup(graphics, snake[0][2], snake[0][0], snake[0][1] - segmentSize / 3, 0);
					snakeSprite.drawGroup(graphics, 28, snake[0][0], snake[0][1] + 9, 0);
				} 		            	
			}
			else if (2 == snake[0][4]) {   
				if (1 == snake[0][3]) {
					snakeSprite.drawGroup(graphics, 12, snake[0][0], snake[0][1], 0);
				} 
				else if (2 == snake[0][3]) {
					snakeSprite.drawGroup(graphics, 7, snake[0][0], snake[0][1], 0);
				}             		  
				else if (3 == snake[0][3] || 4 == snake[0][3]) {
					snakeSprite.drawGroup(graphics, snake[0][2], snake[0][0], snake[0][1] - 2 * segmentSize / 3, 0);
					snakeSprite.drawGroup(graphics, 28, snake[0][0], snake[0][1] + 9, 0);
				}        		              	
			}
			else if (3 == snake[0][4]) {
				if (1 == snake[0][3]) {
					snakeSprite.drawGroup(graphics, 11, snake[0][0], snake[0][1], 0);	                 
				} else if (2 == snake[0][3]) {
					snakeSprite.drawGroup(graphics, 1, snake[0][0], snake[0][1], 0);
				} 
				else if (3 == snake[0][3] || 4 == snake[0][3]) {
					snakeSprite.drawGroup(graphics, snake[0][2], snake[0][0], snake[0][1] - segmentSize / 3, 0);
					snakeSprite.drawGroup(graphics, 28, snake[0][0], snake[0][1] + 9, 0);	                 
				} 
				drawHurdleEffect(graphics, snake[0][0], snake[0][1]);	              	
			}   	           
		}       
		// Rows with frame -1 were removed by victory clearing and are not drawn.
		for (int snkSum = first; snkSum < length - 1; snkSum++) {
			if (snake[snkSum][2] == -1) {
				continue;
			}

			// Off a hurdle a segment is drawn with its own frame. Over a hurdle, vertical segments
			// use group 19 at positions 1 and 3 and group 23 at position 2, while horizontal ones
			// are raised as for the head.
			if (0 == snake[snkSum][4]) {
				snakeSprite.drawGroup(graphics, snake[snkSum][2], snake[snkSum][0], snake[snkSum][1], 0);												
			}
			else if (1 == snake[snkSum][4]) {
				if (1 == snake[snkSum][3] || 2 == snake[snkSum][3]) {
					snakeSprite.drawGroup(graphics, 19, snake[snkSum][0], snake[snkSum][1], 0);
				}
				else if ( 3 == snake[snkSum][3] || 4 == snake[snkSum][3]) {
					snakeSprite.drawGroup(graphics, snake[snkSum][2], snake[snkSum][0], snake[snkSum][1] - segmentSize / 3, 0);
					snakeSprite.drawGroup(graphics, 28, snake[snkSum][0], snake[snkSum][1] + 9, 0);
				} 		            
			}
			else if (2 == snake[snkSum][4]) {
				if (1 == snake[snkSum][3] || 2 == snake[snkSum][3]) {
					snakeSprite.drawGroup(graphics, 23, snake[snkSum][0], snake[snkSum][1], 0);
				}
				else if ( 3 == snake[snkSum][3] || 4 == snake[snkSum][3]) {
					snakeSprite.drawGroup(graphics, snake[snkSum][2], snake[snkSum][0], snake[snkSum][1] - 2 *segmentSize / 3, 0);
					snakeSprite.drawGroup(graphics, 28, snake[snkSum][0], snake[snkSum][1] + 9, 0);
				} 
			}
			else if (3 == snake[snkSum][4]) {
				if (1 == snake[snkSum][3] || 2 == snake[snkSum][3]) {
					snakeSprite.drawGroup(graphics, 19, snake[snkSum][0], snake[snkSum][1], 0);
				}
				else if ( 3 == snake[snkSum][3] || 4 == snake[snkSum][3]) {
					snakeSprite.drawGroup(graphics, snake[snkSum][2], snake[snkSum][0], snake[snkSum][1] - segmentSize / 3, 0);
					snakeSprite.drawGroup(graphics, 28, snake[snkSum][0], snake[snkSum][1] + 9, 0);
				} 
				drawHurdleEffect(graphics, snake[snkSum][0], snake[snkSum][1]);	              	
			}
		}	            
		//snake tail
		if (snake[length - 1][2] == -1) {
			return;
		}

		// The tail follows the same hurdle drawing rules as the body, and returns early when it is
		// off a hurdle.
		if (0 == snake[length - 1][4]) {
			snakeSprite.drawGroup(graphics, snake[length - 1][2], snake[length - 1][0], snake[length - 1][1], 0);
			return;
		}
		else if (1 == snake[length - 1][4]) {
			if (1 == snake[length - 1][3] || 2 == snake[length - 1][3]) {
				snakeSprite.drawGroup(graphics, 19, snake[length - 1][0], snake[length - 1][1], 0);                	
			}
			else if ( 3 == snake[length - 1][3] || 4 == snake[length - 1][3]) {
				snakeSprite.drawGroup(graphics, snake[length - 1][2], snake[length - 1][0], snake[length - 1][1] - segmentSize / 3, 0);
				snakeSprite.drawGroup(graphics, 28, snake[length - 1][0], snake[length - 1][1] + 9, 0);
			} 		            
		}
		else if (2 == snake[length - 1][4]) {
			if (1 == snake[length - 1][3] || 2 == snake[length - 1][3]) {
				snakeSprite.drawGroup(graphics, 19, snake[length - 1][0], snake[length - 1][1], 0);                 
			}
			else if ( 3 == snake[length - 1][3] || 4 == snake[length - 1][3]) {
				snakeSprite.drawGroup(graphics, snake[length - 1][2], snake[length - 1][0], snake[length - 1][1] - 2 *segmentSize / 3, 0);
				snakeSprite.drawGroup(graphics, 28, snake[length - 1][0], snake[length - 1][1] + 9, 0);
			}            		
		}
		else if (3 == snake[length - 1][4]) {
			if (1 == snake[length - 1][3] || 2 == snake[length - 1][3]) {
				snakeSprite.drawGroup(graphics, 19, snake[length - 1][0], snake[length - 1][1], 0);
			}
			else if ( 3 == snake[length - 1][3] || 4 == snake[length - 1][3]) {
				snakeSprite.drawGroup(graphics, snake[length - 1][2], snake[length - 1][0], snake[length - 1][1] - segmentSize / 3, 0);
				snakeSprite.drawGroup(graphics, 28, snake[length - 1][0], snake[length - 1][1] + 9, 0);
			} 			            
			drawHurdleEffect(graphics, snake[length - 1][0], snake[length - 1][1]);	              	
		}		
	}

	//cell types in the top bar, some of them blinking
	private void paintTypeBar(Graphics graphics) {
		// The blink cycle lasts 40 paints. At tick 30, one to three distinct types are chosen,
		// each moved forward modulo 6 until it differs from those already chosen. At tick 40 the
		// choice is cleared and the count restarts.
		hudBlinkTick += 1;
		if (30 == hudBlinkTick) {
			blinkAnim = getRandom(4);
			int num = getRandom(3) + 1;
			blinkCell1 = getRandom(6);
			if (num > 1) {
				blinkCell2 = getRandom(6);
				while (blinkCell2 == blinkCell1) {
					blinkCell2 = (blinkCell2 + 1) % 6;
				}	        		            		
			}
			if (num > 2) {
				blinkCell3 = getRandom(6);
				while (blinkCell3 == blinkCell1 || blinkCell3 == blinkCell2) {
					blinkCell3 = (blinkCell3 + 1) % 6;
				}
			}
		}
		if (40 == hudBlinkTick) {
			hudBlinkTick = 0;
			blinkCell1 = -1;
			blinkCell2 = -1;
			blinkCell3 = -1;
		}

		int freeWidth;
		int slots;
		// There is one icon per counted type (6, 5 or 4, matching chooseExcludedTypes) and one more
		// gap than icons. With cellWidth 20 and four icons, the gap is (176 - 80) / 5 = 19 and the icons
		// sit at x 19, 58, 97 and 136.
		if (level == 0 || 3 == level || 6 == level) {
			freeWidth = 176 - cellWidth * 6;
			slots = 7;
		}
		else if (1 == level || 4 == level || 7 == level) {
			freeWidth = 176 - cellWidth * 5;
			slots = 6;
		}
		else {
			freeWidth = 176 - (cellWidth << 2);
			slots = 5;
		}
		int gap = freeWidth / slots;
		// The icons sit 7 pixels above a line that is borderTop less half of the screen height
		// left uncovered by borderImage.
		int top = borderTop - (208 - borderImage.getHeight()) / 2;
		int shown = 0;
		for (int i = 0; i < 6; i++) {
			// Excluded types are skipped without taking a slot, so the remaining icons stay evenly
			// spaced.
			if ( (i +1) == excludedType || (i+1) == secondExcludedType) {
				continue;
			}
			int cx = gap + shown * (cellWidth + gap);
			if (i != blinkCell1 && i != blinkCell2 && i != blinkCell3) {
				cellSprites[i].drawGroup(graphics, 0, cx, top - 7, 0);
				shown++;
			}
			else if ( 3 > blinkAnim ) {
				cellAnims[i].draw(graphics, 2, GameCanvas.gameTime, cx, top - 7, 0, false);
				shown++;
				if (cellAnims[i].isReady(2, GameCanvas.gameTime)) {
					cellAnims[i].startTime = -1L;
				}
			} 
			else {
				cellAnims[i].draw(graphics, 0, GameCanvas.gameTime, cx, top - 7, 0, false);	  
				shown++;
				if (cellAnims[i].isReady(0, GameCanvas.gameTime)) {
					cellAnims[i].startTime = -1L;
				}
			}
		}	 
	}

	/**
	 * Tile centres lie at borderLeft + x * tileSize - tileSize / 2. Groups 0, 4, 7 and 11 fill the
	 * four corners. Each edge loop draws cells 2 to count-1 and alternates between two groups.
	 */
	private void paintGridline(Graphics graphics) {   
		tileSprite.drawGroup(graphics, 0, borderLeft+ tileSize / 2,   borderTop + tileSize / 2, 0);
		int num =0;
		for(int x = 2; x<cellCount; x++)
		{
			if(num==0){
				tileSprite.drawGroup(graphics, 2, borderLeft + x * tileSize - tileSize /2, borderTop + tileSize /2, 0);
				num=1;
			}
			else
			{
				tileSprite.drawGroup(graphics, 3, borderLeft + x * tileSize - tileSize /2, borderTop + tileSize /2, 0);
				num=0;
			}
		}
		
		tileSprite.drawGroup(graphics, 4, (borderRight -  tileSize /2), borderTop + tileSize /2, 0);
		num =0;
		for(int x = 2; x<rowCount; x++)
		{
			if(num==0){
				tileSprite.drawGroup(graphics, 15, (borderRight -  tileSize /2), borderTop + x * tileSize - tileSize /2, 0);
				num=1;
			}
			else
			{
				tileSprite.drawGroup(graphics, 13, (borderRight -  tileSize /2), borderTop + x * tileSize - tileSize /2, 0);
				num=0;
			}
		}
		
		tileSprite.drawGroup(graphics, 7, (borderRight -  tileSize /2), borderBottom  - tileSize /2 , 0);
		num =0;
		for(int x = 2; x<cellCount; x++)
		{
			if(num==0){
				tileSprite.drawGroup(graphics, 9, borderLeft + x * tileSize - tileSize /2, borderBottom - tileSize /2, 0);
				num=1;
			}
			else
			{
				tileSprite.drawGroup(graphics, 8, borderLeft + x * tileSize - tileSize /2, borderBottom - tileSize /2 , 0);
				num=0;
			}
		}
		tileSprite.drawGroup(graphics, 11, borderLeft+ tileSize / 2, borderBottom - tileSize / 2, 0);
		num =0;
		for(int x = 2; x<rowCount; x++)
		{
			if(num==0){
				tileSprite.drawGroup(graphics, 12, borderLeft+ tileSize / 2, borderTop + x * tileSize - tileSize /2, 0);
				num=1;
			}
			else
			{
				tileSprite.drawGroup(graphics, 14, borderLeft+  tileSize / 2, borderTop + x * tileSize - tileSize /2, 0);
				num=0;
			}
		}
		
		// nRow flips once per column and once per tile. With 8 rows each column has 6 tiles, an
		// even number, so every column starts on the opposite group from the last and the interior
		// forms a checkerboard.
		int nRow = 1;
		for(int i =2; i<cellCount; i++)
		{
			nRow = 1 - nRow;

			for	(int j =2; j<rowCount; j++){
				if(nRow==0)
				{
					tileSprite.drawGroup(graphics, 17, borderLeft + i * tileSize - tileSize/2, borderTop + j * tileSize -  tileSize /2, 0);
					nRow=1;
				}
				else
				{
					tileSprite.drawGroup(graphics, 16, borderLeft + i * tileSize - tileSize/2, borderTop + j * tileSize -  tileSize /2, 0);
					nRow=0;
				}
			}
		}            
	}

	//blocks
	private void paintBlocks(Graphics graphics) {
		// Only the newest block, at foodIndex, plays group 0, and only on the first paint after it
		// appears, because foodIndex is reset to 0 right away. Every other active block plays
		// group 1, and an animation restarts only once it reports ready.
		for (int x = 6; x < 6 + blockCount; x++) {
			if (1 == food[x][2]) {
				if (x == foodIndex) {
					powerupAnim.draw(graphics, 0, GameCanvas.gameTime, food[x][0], food[x][1], 0, false);
					foodIndex = 0;
					
					if ( !powerupAnim.isReady(0, GameCanvas.gameTime) ) continue;
				} else {
					powerupAnim.draw(graphics, 1, GameCanvas.gameTime, food[x][0], food[x][1], 0, false);
					if ( !powerupAnim.isReady(1, GameCanvas.gameTime) ) continue;
				}

				powerupAnim.startTime = -1L;
			}              	            
		}		
	}

	//foods, some of them blinking
	private void paintFoods(Graphics graphics) {
		// Works like the type bar's blink cycle but over the live food slots 0..foodcount-1. The
		// second pick happens half the time and steps forward until it differs from the first
		// whenever more than one food exists.
		foodBlinkTick++;
		if (30 == foodBlinkTick) {
			blinkFoodAnim = getRandom(4);
			int z = getRandom(2);
			if (foodcount > 0) {
				blinkFood1 = getRandom(foodcount);            
			}        		
			if (0 < z && foodcount > 0) {
				blinkFood2 = getRandom(foodcount);
				while (foodcount > 1 && blinkFood2 == blinkFood1) {
					blinkFood2 = (blinkFood2 + 1) % foodcount;
				}
			}
		}
		
		if (40 == foodBlinkTick) {
			foodBlinkTick = 0;
			blinkFood1 = -1;
			blinkFood2 = -1;
		}
		int frame = 0;
		// Right after a respawn, foods are drawn with frame 1 for one paint and the blink cycle
		// restarts.
		if (true == foodRespawned) {
			frame = 1;
			foodRespawned = false;
			foodBlinkTick = 0;
			blinkFood1 = -1;
			blinkFood2 = -1;
		}
        
		for (int d = 0; d < 5; d++) {
			if (0 != food[d][2]) {			
				
				// The eaten food plays group 3 once, and its slot is then cleared. The food
				// therefore stays in the table from the eating step until this paint.
				if (d == eatenFood) {
					// cellAnims and cellSprites are indexed by type minus one, for types 1..6.
					cellAnims[food[d][2]-1].draw(graphics, 3, GameCanvas.gameTime, food[eatenFood][0], food[eatenFood][1], 0, false);	              		
					if ((cellAnims[food[d][2]-1].isReady(3, GameCanvas.gameTime ) )) {
						cellAnims[food[d][2]-1].startTime = -1L;
					}        				
					eatenFood = -1;
					food[d][2] = 0;	               		
				} 
				else if (d != blinkFood1 && d != blinkFood2) {
					cellSprites[food[d][2]-1].drawGroup(graphics, frame, food[d][0], food[d][1], 0);
				}
				else if (blinkFoodAnim < 3) {
					cellAnims[food[d][2]-1].draw(graphics, 2, GameCanvas.gameTime, food[d][0], food[d][1], 0, false);	              		
					if ((cellAnims[food[d][2]-1].isReady(2, GameCanvas.gameTime ) )) {
						cellAnims[food[d][2]-1].startTime = -1L;
					}
				}
				else{
					cellAnims[food[d][2]-1].draw(graphics, 0, GameCanvas.gameTime, food[d][0], food[d][1], 0, false);	              		
					if ((cellAnims[food[d][2]-1].isReady(0, GameCanvas.gameTime ) )) {
						cellAnims[food[d][2]-1].startTime = -1L;
					}
				}	              	
			}
		}
	}

	//power-up and its pick-up animation
	private void paintPowerup(Graphics graphics) {
		// Until the first placement after loading, an active power-up shows groups 16, 10 or 13 on
		// its cell sprite. After that, a bacterium plays group 14 while uneaten, and a clock or
		// aid kit shows only its cell sprite. Each type plays one pick-up group (15, 9 or 12) on
		// the paint after it is eaten and then clears slot 5.
		if (false == powerupSpawned) {
			if (1 == food[5][2]) {
				cellSprites[food[5][2] - 1].drawGroup(graphics, 0, food[5][0], food[5][1], 0);
				powerupAnim.draw(graphics, 16, GameCanvas.gameTime, food[5][0], food[5][1], 0, false);
				if ( powerupAnim.isReady(16, GameCanvas.gameTime ) ) {
					powerupAnim.startTime = -1L;
				}
			}
			else if (2 == food[5][2]) {
				cellSprites[food[5][2] - 1].drawGroup(graphics, 0, food[5][0], food[5][1], 0);
				powerupAnim.draw(graphics, 10, GameCanvas.gameTime, food[5][0], food[5][1], 0, false);
				if ( powerupAnim.isReady(10, GameCanvas.gameTime ) ) {
					powerupAnim.startTime = -1L;
				}
			}
			else if (3 == food[5][2]) {
				cellSprites[food[5][2] - 1].drawGroup(graphics, 0, food[5][0], food[5][1], 0);
				powerupAnim.draw(graphics, 13, GameCanvas.gameTime, food[5][0], food[5][1], 0, false);
				if ( powerupAnim.isReady(13, GameCanvas.gameTime ) ) {
					powerupAnim.startTime = -1L;
				}
			}
		}  
		else {
			if (1 == food[5][2]) {
				cellSprites[food[5][2] - 1].drawGroup(graphics, 0, food[5][0], food[5][1], 0);
				if (false == powerupEaten) {
					powerupAnim.draw(graphics, 14, GameCanvas.gameTime, food[5][0], food[5][1], 0, false);
					if ( powerupAnim.isReady(14, GameCanvas.gameTime ) ) {
						powerupAnim.startTime = -1L;
					}
				}
				else {
					powerupAnim.draw(graphics, 15, GameCanvas.gameTime, food[5][0], food[5][1], 0, false);
					powerupEaten = false;
					if ( powerupAnim.isReady(15, GameCanvas.gameTime ) ) {
						powerupAnim.startTime = -1L;
					}
					food[5][2] = 0;
				}
			}
			else if (2 == food[5][2]) {
				cellSprites[food[5][2] - 1].drawGroup(graphics, 0, food[5][0], food[5][1], 0);
				if (true == powerupEaten) {
					powerupAnim.draw(graphics, 9, GameCanvas.gameTime, food[5][0], food[5][1], 0, false);
					powerupEaten = false;
					if ( powerupAnim.isReady(9, GameCanvas.gameTime ) ) {
						powerupAnim.startTime = -1L;
					}
					food[5][2] = 0;
				}
			}
			else if (3 == food[5][2]) {
				cellSprites[food[5][2] - 1].drawGroup(graphics, 0, food[5][0], food[5][1], 0);
				if (true == powerupEaten) {
					powerupAnim.draw(graphics, 12, GameCanvas.gameTime, food[5][0], food[5][1], 0, false);
					powerupEaten = false;
					if ( powerupAnim.isReady(12, GameCanvas.gameTime ) ) {
						powerupAnim.startTime = -1L;
					}
					food[5][2] = 0;
				}
			}
		}
	}


	/**
	 * Drawn only during a minigame that is not lost.
	 */
	private void paintArrow(Graphics graphics) {
		if (!GameCanvas.isInMinigame() || GameCanvas.currentMode.lost)
			return;
		// Places the arrow in the bottom-right corner of the 176 by 208 screen, 2 pixels from the
		// right edge and 1 from the bottom.
		arrowSprite.drawGroup(graphics, 0, 176 - arrowSprite.groupWidth(0) - 2, 208 - arrowSprite.groupHeight(0) - 1, 0);
	}
}
