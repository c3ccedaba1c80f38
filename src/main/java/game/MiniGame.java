/*
 * Base class for mini-games. It draws the shared win and loss banner, builds the results screen,
 * and moves the score it computes into the LevelData and GameCanvas totals. drawResults stores the
 * total in the static score. commitScore later adds that same value to the running totals, so
 * drawResults must run first for the current level to count. The canvas field is used by
 * drawOverlay and handleKey, so setCanvas must be called before them.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class MiniGame {

    private GameCanvas canvas;
    public boolean won = false;
    public boolean lost = false;
    public int levelPoints;
    public long timeMs;
    public int bonus;
    /**
     * Static, so it is shared by every mini-game instance. drawResults writes it and commitScore
     * reads it.
     */
    private static int score;
    public static boolean scored = false;
    /**
     * Guards loadEffect so the sprite is loaded once. leave clears it so the next entry reloads.
     */
    public boolean effectLoaded = false;

    public MiniGame() {
    }

    public void update(long elapsedTime) {
    }

    public void drawOverlay(Graphics g) {
        if (GameCanvas.keyHandlingEnabled && !GameCanvas.versusMode) {
            canvas.drawVirusText(g);
        }
        // Both banners draw two 2 px bars at y 76 and y 130 around a black band from y 78 to y
        // 130, with the text at x 88, y 104. A win is tested before a loss.
        if (won) {
            // Draw win message
            g.setColor(149, 63, 80);
            g.fillRoundRect(0, 76, 176, 2, 5, 5);
            g.fillRoundRect(0, 130, 176, 2, 5, 5);
            g.setColor(0, 0, 0);
            g.fillRect(0, 78, 176, 52);
            GameCanvas.bigFont.drawString(g, GameCanvas.langStrings[57], 88, 88 + 16, 3);
            if (GameCanvas.stage == 3) {
                canvas.drawSpark(g);
            }
        } else if (lost) {
            // Draw failure message
            g.setColor(149, 63, 80);
            g.fillRoundRect(0, 76, 176, 2, 5, 5);
            g.fillRoundRect(0, 130, 176, 2, 5, 5);
            g.setColor(0, 0, 0);
            g.fillRect(0, 78, 176, 52);
            GameCanvas.bigFont.drawString(g, GameCanvas.langStrings[58], 88, 88 + 16, 3);
        }
    }

    /*
     *  Sets level info.
     * points - Points of the level, to calculate score.
     * timeMs - Time taken by user to complete level.
     * levelID - Level ID, used to calculate bonus.
     */
    public final void setLevelData(int points, long timeMs, int levelID) {
        levelPoints = points;
        this.timeMs = timeMs;
        // Level IDs 0 to 2, and any negative ID, give 200. IDs 3 to 5 give 400. ID 6 and above
        // give 800.
        if (levelID < 3) {
            bonus = 200;
        } else if (levelID > 2 && levelID < 6) {
            bonus = 400;
        } else {
            bonus = 800;
        }
    }

    public static void commitScore() {
        LevelData.currentScore += score;
        if (GameCanvas.isNormalPlay()) {
            GameCanvas.recordLevelScore(score);
        }
        // Outside versus mode and app state 7, the level best is stored at index currentLevel
        // minus chapterLevelOffset. chapterBest rises by the improvement only when it is already
        // nonzero. For example, with levelBest 1000, score 1500 and chapterBest 5000, chapterBest
        // becomes 5500.
        if (!GameCanvas.versusMode && GameCanvas.appState != 7) {
            if (LevelData.levelBest[GameCanvas.selectedChapter][LevelData.currentLevel - GameCanvas.chapterLevelOffset] < score) {
                if (LevelData.chapterBest[GameCanvas.selectedChapter] != 0) {
                    System.out.println(" Inside MINI Exact: ++ + == :");
                    LevelData.chapterBest[GameCanvas.selectedChapter] = LevelData.chapterBest[GameCanvas.selectedChapter] + (score - LevelData.levelBest[GameCanvas.selectedChapter][LevelData.currentLevel - GameCanvas.chapterLevelOffset]);
                    GameCanvas.rankingScores[GameCanvas.selectedChapter] = LevelData.chapterBest[GameCanvas.selectedChapter];
                    System.out.println(" MainCanvas.highScore[" + GameCanvas.selectedChapter + "]" + GameCanvas.rankingScores[GameCanvas.selectedChapter]);
                }
                LevelData.levelBest[GameCanvas.selectedChapter][LevelData.currentLevel - GameCanvas.chapterLevelOffset] = score;
            }
        }
        // bestScore collects every committed score, not only new bests.
        if ((!GameCanvas.versusMode) && (GameCanvas.appState != 7)) {
            GameCanvas.bestScore += score;
            System.out.println(" IN MINIGAME MainCanvas.historyPoints " + GameCanvas.bestScore);
        }
    }

    public static boolean addPointsLevel() {
        System.out.println("here in minigame addPointsLevel");
        if (GameCanvas.isNormalPlay()) {
            System.out.println("In Therapy MiNIGame to chk add points or not");
            // In normal play the chapter total becomes the high score only once the chapter is
            // complete. The per-chapter scores are cleared whether or not it is complete.
            if (GameCanvas.isChapterComplete(GameCanvas.selectedChapter)) {
                GameCanvas.highScores[GameCanvas.selectedChapter] = GameCanvas.chapterScoreTotal(GameCanvas.selectedChapter);
                for (int i = 0; i < GameCanvas.highScores.length; i++) {
                    System.out.println("highScoreRecords[" + i + "]" + GameCanvas.highScores[i]);
                }
            }
            GameCanvas.clearChapterScores();
        }
        // Returns true only when the running score beats the stored chapter best, and then copies
        // it into both chapterBest and rankingScores.
        if (LevelData.chapterBest[GameCanvas.selectedChapter] < LevelData.currentScore) {
            System.out.println("here in minigame addPointsLevel!!!!!!!");
            LevelData.chapterBest[GameCanvas.selectedChapter] = LevelData.currentScore;
            GameCanvas.rankingScores[GameCanvas.selectedChapter] = LevelData.currentScore;
            return true;
        } else {
            return false;
        }
    }

    /*
     *  Draws level completion screen.
     * g - Canvas to draw to.
     */
    public final void drawResults(Graphics g) {
        TextRenderer font = GameCanvas.smallFont;
        if (!GameCanvas.versusMode) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            GameCanvas.bigFont.layoutText(g, GameCanvas.langStrings[64], 0, 6, 176, 31, 3);

            int basePoints = 200;
            // With levelPoints 300, bonus 400 and timeMs 25000, levelTotal is 500 and the time
            // bonus is 400, so the total is 1300. The cast binds before the division.
            int levelTotal = basePoints + levelPoints;
            int totalPoints = levelTotal + bonus;
            // Time bonus is 10000 divided by whole seconds. For example, 25 s gives 400. A time
            // under 1000 ms counts as one second.
            totalPoints += 1000 * 10 / Math.max((int) timeMs / 1000, 1);
            score = totalPoints;


            int yPos = 69;
            font.drawString(g, GameCanvas.langStrings[68], 8, yPos, 6);
            font.drawString(g, Integer.toString(levelTotal), 159, yPos, 10);
            yPos += font.lineHeight * 2;
            font.drawString(g, GameCanvas.langStrings[65], 8, yPos, 6);
            font.drawString(g, Integer.toString(bonus), 159, yPos, 10);
            yPos += font.lineHeight * 2;
            font.drawString(g, GameCanvas.langStrings[66], 8, yPos, 6);
            // The third row shows the time bonus, found by subtracting the other two parts from
            // the total.
            font.drawString(g, Integer.toString(totalPoints - levelTotal - bonus), 159, yPos, 10);
            yPos = 129;
            font.drawChars(g, " ".toCharArray(), 17, yPos, 6);
            font.drawString(g, GameCanvas.langStrings[69], 8, yPos + font.lineHeight * 3, 6);
            font.drawString(g, "" + Integer.toString(totalPoints) + " " + GameCanvas.langStrings[60], 159, yPos + font.lineHeight * 3, 10);
        } else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            GameCanvas.bigFont.layoutText(g, GameCanvas.langStrings[64], 0, 6, 176, 31, 3);

            int basePoints = 200;
            int levelTotal = basePoints + levelPoints;
            int totalPoints = levelTotal + bonus;
            totalPoints += 1000 * 10 / Math.max((int) timeMs / 1000, 1);
            score = totalPoints;
            // The recalcTotal flag makes virusTotal be computed once: the previous score plus this
            // level's total. The flag is then cleared so later calls do not recompute it.
            // prevPoints then takes this score for the next level.
            if (LevelData.recalcTotal) {
                LevelData.virusTotal = LevelData.prevPoints + basePoints + levelPoints + bonus + (10000 / Math.max((int) timeMs / 1000, 1));
                System.out.println("Virus.totalClassicPoints======" + LevelData.virusTotal);
                LevelData.recalcTotal = false;
            }
            LevelData.prevPoints = score;
            int yPos = 69;
            font.drawString(g, GameCanvas.langStrings[68], 8, yPos, 6);
            font.drawString(g, Integer.toString(levelTotal), 159, yPos, 10);
            yPos += font.lineHeight * 2;
            font.drawString(g, GameCanvas.langStrings[65], 8, yPos, 6);
            font.drawString(g, Integer.toString(bonus), 159, yPos, 10);
            yPos += font.lineHeight * 2;
            font.drawString(g, GameCanvas.langStrings[66], 8, yPos, 6);
            font.drawString(g, Integer.toString(totalPoints - levelTotal - bonus), 159, yPos, 10);
            yPos = 129;
            font.drawChars(g, " ".toCharArray(), 17, 132, 6);
            font.drawString(g, GameCanvas.langStrings[69], 8, yPos + font.lineHeight * 3, 6);
            font.drawString(g, "" + Integer.toString(totalPoints) + " " + GameCanvas.langStrings[60], 159, yPos + font.lineHeight * 3, 10);
        }
        // Marks that a score was computed and shown.
        scored = true;
        GameCanvas.drawSoftKeys(g, 1);
    }

    public void drawBackground(Graphics g) {
        // Default background
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
    }

    public void handleKey(char key) {

        // After a win in stage 2, any key starts the move to stage 3. It resets the fade, zeroes
        // both timers, places the spark at y -100 and clears the letterbox.
        if (GameCanvas.stage == 2 && GameCanvas.gameWon) {
            GameCanvas.resetFade();
            GameCanvas.transitioning = true;
            canvas.sparkY = -100;
            GameCanvas.gameTime = 0L;
            GameCanvas.menuTime = 0L;
            GameCanvas.stage = 3;
            GameCanvas.gameWon = false;
            GameCanvas.letterboxHeight = 0;
        }
    }

    public final void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void reset() {
        GameCanvas.gameTime = 0L;
        won = false;
        lost = false;
    }

    public void leave(boolean paused) {
        GameCanvas.currentMode = null;
        // The score overlay keeps the versus flag's value from before it is cleared on the next
        // line.
        GameCanvas.showScoreOverlay = GameCanvas.versusMode;
        GameCanvas.versusMode = false;
        GameCanvas.chapterLevel = 0;
        GameCanvas.sparkSprite = null;
        effectLoaded = false;

    }

    public void loadEffect() {
        if (effectLoaded) {
            return;
        }

        // The sprite is static and shared, so it is loaded only when this instance has not loaded
        // it and no sprite exists yet.
        if (GameCanvas.sparkSprite == null) {
            int origin = 0;
            GameCanvas.sparkSprite = new Sprite(ResourceLoader.getInstance().loadBytes("effect_activation.ajo"), origin, true);
        }
        effectLoaded = true;
    }
}
