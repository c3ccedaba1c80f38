package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The virus levels: story progress and level choice, and the board play, which runs a
 * BacteriumBoard (variants 0 and 1 against the computer, variant 2 and Single solo).
 */
public final class LevelData {
    // Story progress, saved in "SG": a level's best score and a chapter's best total; non-zero
    // means done.
    public static int[] chapterBest = new int[7];
    /**
     * The chapter sizes are 3, 5, 7, 9, 10, 11 and 1, which add up to levelCount 46. Each row of
     * levelTable matches a chapter.
     */
    public static int[][] levelBest = {new int[3], new int[5], new int[7], new int[9], new int[10], new int[11], new int[1]};
    public static int currentScore = 0;

    /**
     * Equal to levelTable.length and to the total number of levelBest entries.
     */
    public static final int levelCount = 46;
    // Per story level: type (0-2 virus variants, 3-5 mini-games) and the board or mini-game
    // level 0-8. Chapters 1 to 4 and 6 (counted from 0) bring in a new type at their first
    // level; chapter 5 opens with a virus level.
    public static int[][] levelTable = {
            {0, 0}, {0, 1}, {0, 2},
            {1, 0}, {0, 3}, {1, 1}, {0, 4}, {1, 2},
            {2, 0}, {0, 5}, {1, 3}, {2, 1}, {0, 6}, {1, 4}, {2, 2},
            {3, 0}, {0, 6}, {3, 1}, {1, 5}, {2, 3}, {3, 2}, {0, 7}, {1, 6}, {3, 3},
            {4, 0}, {2, 4}, {4, 1}, {0, 7}, {3, 4}, {4, 2}, {1, 7}, {2, 5}, {3, 5}, {4, 3},
            {0, 8}, {3, 6}, {1, 8}, {4, 4}, {2, 6}, {3, 7}, {4, 5}, {2, 7}, {4, 6}, {3, 8}, {2, 8},
            {5, 4}};

    // The level being played: its story index (or Single count), its variant (6 in Single) and
    // its board level.
    public static int currentLevel = 0;
    public static int levelMode = 0;
    public static int levelVariant = 0;
    public static int savedVariant = 0;

    // Turn state read by GameCanvas: keys are taken while active and cellCount is 0; a move sets
    // cellCount to cellTarget, and GameCanvas then calls start* until the opponent has moved.
    public static boolean active = false;
    public static boolean inGame = false;
    public static int cellCount = 0;
    public static int cellTarget = 1;

    // The tutorial popup: shown once a level choice while transitionBusy is false. cursorState 1
    // opens it; TextScreen sets 3 when it closes, the canvas then restarts the clock and paint
    // starts play.
    public static boolean transitionBusy = false;
    public static int cursorState = 1;
    public static int menuState = 0;
    public static AnimatedSprite avatarSprite;
    public static Image[] avatarImages;
    public static int avatarFrame = 6;

    // Scores of the level that ended.
    public static int[] bonusTable = {200, 400, 800};
    public static int levelPoints = 0;
    public static long elapsedMs = 1000L;
    public static int hitCount = 0;
    public static int hitValue = 10;
    public static int rankIndex = 0;
    public static int stars = 0;
    public static int comboCount = 0;
    public static int totalLevelPoints = 0;
    public static int statVirusKills = 0;
    public static int virusTotal = 0;
    public static int prevPoints = 0;
    public static boolean recalcTotal = true;

    // Counters and flags the canvas and popups keep up to date.
    public static int anim1, anim2, anim3, anim4;
    public static int levelTimer, moveTimer, effectTimer, spawnTimer;
    public static int timeLevel, seconds;
    public static int leftMoves, rightMoves, totalMoves;
    public static boolean scoreDirty, timerDirty;
    public static Image cachedMap;
    public static Image[] cachedTiles;

    private static BacteriumBoard board = new BacteriumBoard();
    private static MiniGame results = new MiniGame();
    private static long pausedTime = 0L;

    public static void markLevelDone() {
        MiniGame.commitScore();
    }

    public static void markChapterDone() {
        MiniGame.addPointsLevel();
    }

    /**
     * Picking a level also re-arms the tutorial, because transitionBusy is cleared.
     */
    public static void selectIndex(int index) {
        transitionBusy = false;
        currentLevel = index;
        clearProgress();
    }

    /** Builds story level currentLevel again. */
    public static void clearProgress() {
        levelMode = levelTable[currentLevel][0];
        // Board mode is the level type plus 1, so types 0 to 2 give modes 1 to 3.
        startBoard(levelTable[currentLevel][1], levelMode + 1);
    }

    /** A bonus-mode round: the board grows with the round number. */
    public static void setLevelData(int round, int variant) {
        // Round 0 starts a new bonus run, so the running total is cleared.
        if (round == 0) {
            totalLevelPoints = 0;
        }
        levelMode = variant;
        // Board level is capped at 8. Example: round 12 plays board level 8.
        startBoard(Math.min(round, 8), variant + 1);
    }

    public static void reset() {
        setLevelData(GameCanvas.chapterLevel, GameCanvas.levelVariant);
    }

    public static void initSingle() {
        transitionBusy = false;
        currentLevel = 0;
        // -1 makes the first nextSingleLevel start at board level 0.
        levelVariant = -1;
    }

    /** The next Single level, one board level larger up to 8; savedVariant lets it be replayed. */
    public static void nextSingleLevel() {
        savedVariant = levelVariant;
        currentLevel++;
        // Mode 3 is the mode in which paint moves the board itself every frame.
        startBoard(Math.min(levelVariant + 1, 8), 3);
    }

    private static void startBoard(int boardLevel, int mode) {
        // levelVariant holds the board level 0..8, which getKind divides into three groups.
        levelVariant = boardLevel;
        BacteriumBoard.level = boardLevel;
        BacteriumBoard.mode = mode;
        BacteriumBoard.fixedType = -1;
        board.startLevel();
        comboCount = BacteriumBoard.moveCount;
        cellCount = 0;
        inGame = false;
        active = false;
        // Loaded on the first board only and then kept.
        if (GameCanvas.sparkSprite == null) {
            GameCanvas.sparkSprite = new Sprite(ResourceLoader.getInstance().loadBytes("effect_activation.ajo"), 0, true);
        }
    }

    public static int getKind() {
        // Board levels 0-2 give kind 0, 3-5 give 1, and 6-8 give 2.
        return levelVariant / 3;
    }

    public static int getVariant() {
        return levelMode;
    }

    public static int currentIndex() {
        return currentLevel;
    }

    public static void clearScores() {
        levelPoints = 0;
        hitCount = 0;
        elapsedMs = 1000L;
        recalcTotal = true;
    }

    public static int cursorLimit() {
        return BacteriumBoard.laneCount;
    }

    public static int blockedA() {
        return laneOf(BacteriumBoard.blockedType);
    }

    public static int blockedB() {
        return laneOf(BacteriumBoard.fixedType);
    }

    private static int laneOf(int type) {
        // Lanes are 1-based. The result is 0 when no lane holds the type, for example fixedType
        // -1.
        for (int lane = 1; lane <= BacteriumBoard.laneCount; lane++) {
            if (board.laneTypes[lane - 1] == type) {
                return lane;
            }
        }
        return 0;
    }

    /** A move against the computer; the computer answers through start*. */
    public static void selectCell(int lane) {
        if (applyCell(lane)) {
            cellCount = cellTarget;
        }
    }

    public static void placeCell(int lane) {
        selectCell(lane);
    }

    /** A solo move; false when the board did not take it. */
    public static boolean applyCell(int lane) {
        // A move counts as taken only if moveCount changes. When it does not, the previous
        // selection is put back.
        int moves = BacteriumBoard.moveCount;
        int selected = BacteriumBoard.selected;
        BacteriumBoard.selected = lane;
        board.update(-5);
        if (moves == BacteriumBoard.moveCount) {
            BacteriumBoard.selected = selected;
        }
        return moves != BacteriumBoard.moveCount;
    }

    public static void startClassic() {
        opponentTurn();
    }

    public static void startVersus() {
        opponentTurn();
    }

    public static void startChallenge() {
        opponentTurn();
    }

    // The board counts down and moves for the computer; the player's turn comes back once its
    // captures have settled.
    private static void opponentTurn() {
        board.update(0);
        // Handing the turn back needs both the board's turn flag and a settled board, so the
        // player cannot move mid-capture.
        if (BacteriumBoard.playerTurn && settled()) {
            cellCount = 0;
        }
    }

    /** No capture is animating and no win check is waiting. */
    private static boolean settled() {
        return BacteriumBoard.pendingAnim == 0 && !BacteriumBoard.scorePending;
    }

    /** Level begins or resumes. */
    public static void showResults() {
        active = true;
    }

    /** Pause or fade: the clock is kept for startTime. */
    public static void releaseAll() {
        pausedTime = GameCanvas.gameTime;
        active = false;
    }

    public static long startTime() {
        return pausedTime;
    }

    /** A virus level is left: the avatar goes, and the shared canvas state as a mini-game leaves it. */
    public static void releaseImages() {
        avatarSprite = null;
        avatarImages = null;
        results.leave(false);
    }

    /** One frame of play in appStates 6 and 7: ends the tutorial and the level. */
    public final void paint(Graphics g) {
        // The tutorial has closed and the clock restarted at 0, so play returns to stage 2 and the
        // popup is re-armed.
        if (GameCanvas.stage == 8 && cursorState == 3 && GameCanvas.gameTime == 0) {
            cursorState = 1;
            GameCanvas.stage = 2;
        }
        // The cursor is copied only while nothing is animating, so a capture keeps its lane.
        if (settled()) {
            BacteriumBoard.selected = GameCanvas.cursorIndex;
        }
        if (active && GameCanvas.stage == 2 && BacteriumBoard.mode == 3) {
            board.update(0);
        }
        board.paintScene(g);
        // A loss waits for captures to settle. A win ends the level at once.
        if (active && GameCanvas.stage == 2 && (BacteriumBoard.levelWon || board.gameOver && settled())) {
            endLevel();
        }
    }

    private static void endLevel() {
        active = false;
        inGame = BacteriumBoard.levelWon;
        // The time is at least 1000 ms, the same floor as clearScores.
        elapsedMs = Math.max(GameCanvas.gameTime, 1000L);
        hitCount = board.countA;
        // Example: 7 hits at hitValue 10 give 70 points.
        levelPoints = hitCount * hitValue;
        rankIndex = getKind();
        // Kind 0 gives 2 stars, kind 2 gives 0.
        stars = 2 - getKind();
        comboCount = BacteriumBoard.moveCount;
        // Only a won level adds to the running totals.
        if (inGame) {
            totalLevelPoints += levelPoints;
            statVirusKills += hitCount;
        }
        GameCanvas.stage = 3;
    }

    /** The level behind popups, with the avatar beside a tutorial. */
    public final void draw(Graphics g) {
        board.paintScene(g);
        if (GameCanvas.stage == 8) {
            if (avatarImages == null) {
                avatarSprite = new AnimatedSprite(ResourceLoader.getInstance().loadBytes("avatarAnimation.ajo"), 0);
                avatarImages = avatarSprite.images;
            }
            // The avatar sits 15 pixels off the left edge, 20 pixels above the bottom of the
            // 208-pixel screen.
            g.drawImage(avatarImages[avatarFrame], -15, 208 - avatarImages[avatarFrame].getHeight() - 20, 20);
        }
    }

    /** The results of the level that ended: level points, bonus, time bonus and total. */
    public static void drawHud(Graphics g) {
        // The results are recalculated from the current values on every draw.
        results.setLevelData(levelPoints, elapsedMs, levelVariant);
        results.drawResults(g);
    }
}
