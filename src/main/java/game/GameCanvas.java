package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import game.playw.template.Mid;

public final class GameCanvas extends Canvas {
   public static TextScreen popup = null;
   public static byte appState = 0;
   public static byte listType = 0;
   private static byte subState = 0;
   public static byte stage = 0;
   public static byte phase = 0;
   private static int introTextIndex = 70;
   private static Image logoImage;
   private static int logoX;
   private static int logoY;
   private static int logoHeight;
   private static int logoWidth = 126;
   private static long stateStartTime;
   private static int animStep = 0;
   private int[] arcRadii = new int[2];
   private int[] arcRadiiLate = new int[2];
   private static int[][] effectFrames = new int[2][];
   private static int[] logoPixels;
   private static int bgColor = -16777216;
   private static int arcColor = -6951677;
   private static int logoCenterX = 38;
   private static int logoCenterY = 20;
   private static int glowColor = -16711936;
   public static String[] langStrings;
   public static TextInput textInput = new TextInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
   private static TextRenderer mediumFont;
   public static TextRenderer bigFont;
   public static TextRenderer smallFont;
   private static Image splashImage;
   public static Image mainMenuName;
   private static Image highlightImage;
   private static Image[] cellImages;
   private static Image lockImage;
   private static Sprite briefingBox;
   private static Sprite cellSprite;
   private static AnimTimer cellTimer;
   private static Sprite cellFloatSprite;
   public static Sprite arrowSprite = null;
   public static Sprite powerupSprite = null;
   public static boolean miniGameWon = false;
   public static boolean miniGameLost = false;
   public static int loadProgress = 0;
   public static int loadTotal = 0;
   public static boolean loading = false;
   private static byte softKeyFlags = 0;
   public static int[][] menuItemTable = new int[][]{{5, 7, 11, 12, 39, 19, 20, 21}, {2, 3, 4}, new int[0], new int[0], {26, 27, 28, 29, 30, 31}, {33, 32}, new int[0], {8, 10}, Mid.indexes, {37, 38}, new int[0], {14, 15, 16}, {17, 18}, {103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121}};
   private static int[][] menuItemTableAlt = new int[][]{{33, 24, 11, 23}, new int[0], new int[0], {37, 38}, {14, 15, 16}};
   private static int[][] subMenuTable = new int[][]{{25, 25, 25}, {25, 25, 25, 25, 25}, {25, 25, 25, 25, 25, 25, 25}, {25, 25, 25, 25, 25, 25, 25, 25, 25}, {25, 25, 25, 25, 25, 25, 25, 25, 25, 25}, {25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 25}, {25}};
   private static int[] rankingOptions = new int[]{96, 97, 98, 99, 100, 101, 102, 2, 2, 2, 3, 26, 27, 28, 29, 30, 31};
   private static int[] currentItems;
   private byte[] savedStates = new byte[100];
   private int savedStateIndex = -1;
   private int[] listBounds = new int[4];
   private static int levelKind;
   public static MiniGame currentMode;
   public static byte chapterLevel = 0;
   private byte pendingChapter = 0;
   private int saveLoadState = -1;
   public static LevelData level;
   public static int levelVariant;
   private static int achievementSum = 0;
   public static int bestScore = 0;
   private static byte[] chapterUnlocked = new byte[]{1, 0, 0, 0, 0, 0, 0};
   public static byte selectedChapter = 0;
   private static byte[][] levelCleared = new byte[][]{{1, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0}};
   private static byte levelIndex = 0;
   private static byte[] modeUnlocked = new byte[]{0, 0, 0, 0, 0, 0};
   private boolean imagesLoaded = false;
   private static int[][] chapterScores = new int[][]{{0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0}};
   private static int[] modeScores = new int[]{0, 0, 0, 0, 0, 0};
   private static int[] levelsPerChapter = new int[]{3, 5, 7, 9, 10, 11, 1};
   public static int[] highScores = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int classicScore = 0;
   public static int[] rankingScores = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static boolean paused = false;
   public static Graphics currentGraphics;
   public static boolean gameWon = false;
   public static int letterboxHeight = 0;
   private boolean inputReady = false;
   private static int titleY = 5;
   private static Image hexagonImage;
   private static String[] chapterTitles = new String[]{"SELECT CHAPTER", "CHOISIR LE CHAPITRE", "SELEZIONARE IL CAPITOLO", "KAPITEL AUSW\ufffdHLEN", "SELECCIONAR EL CAP\ufffdTULO"};
   public static boolean showScoreOverlay = false;
   private int listMargin = 10;
   private int listGap = 2;
   private int listItemHeight = 12;
   private static int listMode;
   private int listX;
   private int listY;
   private static int listWidth;
   private static int listHeight;
   private static int[] listItemSizes;
   private int listContentSize;
   private static int listSpacing;
   private short[] listIcons;
   private int listScrollType;
   private int scrollDirection = -1;
   private long lastScrollTime;
   private boolean highlightEnabled;
   private int highlightIndex;
   private int firstVisible;
   private int lastVisible;
   private static int listScrollPos = -1;
   private static int titleScrollX = 176;
   private TextRenderer currentFont;
   private int stateTimer = 0;
   private static boolean animatingCell;
   private short[][] wrappedLines;
   public static boolean keyHandlingEnabled;
   private static int arrowUpY = 0;
   private static int arrowDownY = 0;
   private int bottomPad = 0;
   private int arrowCount = 0;
   private int textX = 0;
   private int textRight = 0;
   private int textWidth = 0;
   private int lineHeight = 0;
   private int textScroll = 0;
   private int linesPerPage = 0;
   private static boolean textScrollable = false;
   private char[] textChars;
   public static long gameTime = 0L;
   public static long menuTime = 0L;
   private static boolean introActive = false;
   private static boolean levelStarted;
   private static boolean fadeDone = false;
   private static int fadeX = 0;
   private static int fadeY = 208;
   public static boolean transitioning = false;
   private int sparkX = RandomUtil.randomInt(0, 76);
   public int sparkY = RandomUtil.randomInt(0, 108);
   private int sparkFrames = 6;
   public static Sprite sparkSprite;
   public static Sprite iconSprite = null;
   public static int pressCount = 0;
   public static int lastKey = 0;
   private static int keyLeftSoft = -7;
   private static int keyRightSoft = -6;
   private static int keyFire = 53;
   private static int lastKeyCode = 1000;
   public static long totalTime = 0L;
   public static boolean versusMode = false;
   private static boolean bonusUnlocked;
   public static int chapterLevelOffset = 0;
   private boolean waitingDialog;
   public static int cursorIndex = 1;
   private boolean wrapped;
   private int selectedCount = 0;
   private boolean hintShown = false;
   private char[] cheatSequence = new char[]{'9', '7', '1', '0', '3'};
   public static boolean running = false;
   public static boolean needsRepaint = false;
   private static long frameTimeTotal = 0L;
   public static long lastFrameTime;
   public static int frameAccum;
   private static AchievementEntry[] achievementList;
   private static String[] networkMessages;
   private static int lastListIndex;
   private static UnlockItem[] unlockedItems;
   private static int[] achievementFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static boolean firstLaunch = true;
   public static int challengeCount = 0;
   public static int statVirusKills = 0;
   public static int statLevelsCleared = 0;
   private static int cypharCellCount = 0;
   private static int criticalCellCount = 0;
   public static int statCellsSaved = 0;
   public static int statBonus = 0;
   private static int reversiWinCount = 0;
   private static int achievedCount = 0;
   private static boolean languageSelected = false;

   public GameCanvas() {
      super.setFullScreenMode(true);
      animStep = 0;
      stage = 0;
      appState = 0;
      listType = 0;
      rankingScores = new int[17];
      loadAchievements();
      loadHighScores();
      this.saveLoadState = -1;
      level = new LevelData();
   }

   public final void pumpRepaint() {
      if(loading) {
         this.repaint();
         this.serviceRepaints();
         ++loadProgress;
      }

   }

   private void loadIntroAssets() {
      loading = true;
      loadTotal = 3;
      loadProgress = 0;
      this.pumpRepaint();
      this.pumpRepaint();
      bigFont = new TextRenderer(ResourceLoader.getInstance().loadBytes("b_bigfont240.zif"), 0);
      mediumFont = new TextRenderer(ResourceLoader.getInstance().loadBytes("b_Sbigfont240.ajo"), 0);
      smallFont = new TextRenderer(ResourceLoader.getInstance().loadBytes("b_smallfont240.ajo"), 0);
      this.pumpRepaint();
      if(briefingBox == null) {
         briefingBox = new Sprite(ResourceLoader.getInstance().loadBytes("briefing_box.ajo"), 0, true);
      }

      this.pumpRepaint();
      loadProgress = loadTotal;
      this.pumpRepaint();
      loading = false;
   }

   public static void releaseFonts() {
      bigFont = null;
      System.gc();
   }

   private void loadMenuAssets() {
      if(this.imagesLoaded) {
         return;
      }

      loadTotal = 9;
      loadProgress = 0;
      this.pumpRepaint();
      this.pumpRepaint();
      if(iconSprite == null) {
         iconSprite = new Sprite(ResourceLoader.getInstance().loadBytes("big_icon1.ajo"), 0, true);
      }

      mainMenuName = ResourceLoader.loadImage("mainmenu_name.png");
      highlightImage = ResourceLoader.loadImage("highlight.png");
      hexagonImage = ResourceLoader.loadImage("HexagonoBig1.png");
      this.pumpRepaint();
      this.pumpRepaint();
      loadProgress = loadTotal;
      cellSprite = new Sprite(ResourceLoader.getInstance().loadBytes("cells_28.zif"), 0, true);
      cellTimer = new AnimTimer(cellSprite);
      this.pumpRepaint();
      lockImage = ResourceLoader.loadImage("citymap_lock.png");
      this.pumpRepaint();
      cellFloatSprite = new Sprite(ResourceLoader.getInstance().loadBytes("cell_float.ajo"), 0, true);
      if(arrowSprite == null) {
         arrowSprite = new Sprite(ResourceLoader.getInstance().loadBytes("indicator_sarrow.ajo"), 0, true);
      }

      this.pumpRepaint();
      if(powerupSprite == null) {
         powerupSprite = new Sprite(ResourceLoader.getInstance().loadBytes("powerup_28.ajo"), 0, true);
      }

      this.pumpRepaint();
      this.imagesLoaded = true;
      loading = false;
   }

   private void showLoadingScreen() {
      loadTotal = 4;
      loadProgress = 0;
      this.pumpRepaint();
      if(phase == 1) {
         if(cellImages == null) {
            cellImages = new Image[3];
         }

         System.out.println("//forD600 changes");
      }

      System.out.println("//forD600 changes");
      this.pumpRepaint();
      System.out.println("//forD600 changes");
      this.pumpRepaint();
      loading = false;
   }

   private static void releaseCellImages() {
      if(cellImages != null) {
         for(int i = 0; i < cellImages.length; ++i) {
            cellImages[i] = null;
         }
      }

      System.gc();
   }

   public static void collectGarbage() {
      System.gc();
   }

   public static void resetLevelAndGc() {
      LevelData.releaseImages();
      System.gc();
   }

   private void loadLanguage(int langIndex) {
      loadProgress = 0;
      loadTotal = 3;
      this.pumpRepaint();
      Mid.languageIndex = langIndex;
      Mid.saveSettings();
      this.pumpRepaint();
      langStrings = readLines("lang" + Mid.languageCodes[Mid.languageIndex] + ".dat");
      this.pumpRepaint();
      networkMessages = readLines("highscores" + Mid.languageCodes[Mid.languageIndex] + ".dat");
      this.pumpRepaint();
      loading = false;
      textInput.flush();
   }

   private static String[] readLines(String filename) {
      try {
         byte[] data = ResourceLoader.getInstance().loadBytes(filename);
         Vector lines = new Vector();
         ByteArrayInputStream bais = new ByteArrayInputStream(data);
         ByteArrayOutputStream baos = new ByteArrayOutputStream();

         int read;
         while((read = bais.read()) != -1) {
            baos.write(read);
            if(read == 10) {
               lines.addElement(new String(baos.toByteArray(), "UTF-8"));
               baos.reset();
            }
         }

         String[] result = new String[lines.size()];

         for(int i = 0; i < lines.size(); ++i) {
            result[i] = (String)lines.elementAt(i);
            if(result[i].endsWith("\r\n")) {
               result[i] = result[i].substring(0, result[i].length() - 2);
            }

            result[i] = replaceAll(result[i], "^", "\n");
         }

         return result;
      } catch (Exception e) {
         return null;
      }
   }

   private void loadProgress() {
      DataInputStream in = Mid.openStoreInput("SG");

      try {
         int i;
         for(i = 0; i < LevelData.chapterBest.length; ++i) {
            LevelData.chapterBest[i] = in.readInt();
         }

         for(i = 0; i < LevelData.levelBest.length; ++i) {
            for(int j = 0; j < LevelData.levelBest[i].length; ++j) {
               LevelData.levelBest[i][j] = in.readInt();
            }
         }

         for(i = 0; i < modeUnlocked.length; ++i) {
            modeUnlocked[i] = in.readByte();
         }

         this.saveLoadState = 0;
         bestScore = in.readInt();
      } catch (Exception e) {
         this.saveLoadState = -1;

         int i;
         for(i = 0; i < LevelData.chapterBest.length; ++i) {
            LevelData.chapterBest[i] = 0;
         }

         for(i = 0; i < LevelData.levelBest.length; ++i) {
            for(int k = 0; k < LevelData.levelBest[i].length; ++k) {
               LevelData.levelBest[i][k] = 0;
            }
         }

         for(i = 0; i < modeUnlocked.length; ++i) {
            modeUnlocked[i] = 0;
         }

         bestScore = 0;
      }

      saveProgress();
   }

   private static void saveProgress() {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bos);

         int j;
         for(int i = 0; i < LevelData.chapterBest.length; ++i) {
            out.writeInt(LevelData.chapterBest[i]);
         }

         for(j = 0; j < LevelData.levelBest.length; ++j) {
            for(int k = 0; k < LevelData.levelBest[j].length; ++k) {
               out.writeInt(LevelData.levelBest[j][k]);
            }
         }

         for(j = 0; j < modeUnlocked.length; ++j) {
            out.writeByte(modeUnlocked[j]);
         }

         out.writeInt(bestScore);
         Mid.writeStore("SG", bos);
         out.close();
         bos.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void recordLevelScore(int points) {
      chapterScores[selectedChapter][LevelData.currentLevel - chapterLevelOffset] = points;
      System.out.println("NEW_SCORE_POINTS[" + selectedChapter + "][" + (LevelData.currentLevel - chapterLevelOffset) + "] == " + points);
   }

   public static int chapterScoreTotal(int chapter) {
      int totalScore = 0;

      for(int i = 0; i < levelsPerChapter[chapter]; ++i) {
         totalScore += chapterScores[chapter][i];
         System.out.println("levelsInChapter[chapterSelected] " + levelsPerChapter[chapter]);
      }

      return totalScore;
   }

   public static boolean isChapterComplete(int chapter) {
      for(int i = 0; i < levelsPerChapter[chapter]; ++i) {
         if(chapterScores[chapter][i] == 0) {
            return false;
         }
      }

      return true;
   }

   public static void clearChapterScores() {
      for(int i = 0; i < levelsPerChapter.length; ++i) {
         for(int j = 0; j < levelsPerChapter[i]; ++j) {
            chapterScores[i][j] = 0;
         }
      }

   }

   public static boolean isNormalPlay() {
      if(!versusMode && appState != 7) {
         return true;
      } else {
         return false;
      }
   }

   private static void clearModeScores() {
      for(int i = 0; i < modeScores.length; ++i) {
         modeScores[i] = 0;
      }

   }

   private static void updateTherapyScores() {
      int swap = 0;
      System.out.println("highScoreRecords[HIGHSCORE_CAPITOL]" + highScores[6]);
      if(highScores[6] != 0) {
         int totalScore = totalTherapyScore();
         if(totalScore > highScores[7] || totalScore > highScores[8] || totalScore > highScores[9]) {
            highScores[9] = totalScore;
         }

         if(highScores[9] > highScores[8]) {
            swap = highScores[9];
            highScores[9] = highScores[8];
            highScores[8] = swap;
         }

         if(highScores[8] > highScores[7]) {
            swap = highScores[8];
            highScores[8] = highScores[7];
            highScores[7] = swap;
         }

         if(highScores[9] > highScores[8]) {
            swap = highScores[9];
            highScores[9] = highScores[8];
            highScores[8] = swap;
         }

         saveHighScores();
      }

   }

   private static int totalTherapyScore() {
      int total = 0;

      for(int i = 0; i <= 6; ++i) {
         total += highScores[i];
      }

      System.out.println("totalTherapyScore" + total);
      return total;
   }

   private static void loadHighScores() {
      DataInputStream in = Mid.openStoreInput("SR");

      try {
         for(int i = 0; i < rankingScores.length; ++i) {
            rankingScores[i] = in.readInt();
            highScores[i] = in.readInt();
         }
      } catch (Exception e) {
         System.out.println("");
      }

      saveHighScores();
   }

   private static void saveHighScores() {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bos);
         System.out.println("totalLevelPoints in WRITE: " + LevelData.totalLevelPoints);

         for(int i = 0; i < rankingScores.length; ++i) {
            out.writeInt(rankingScores[i]);
            out.writeInt(highScores[i]);
         }

         Mid.writeStore("SR", bos);
         out.close();
         bos.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void showNotify() {
      paused = false;
      textInput.pressRepeat(lastKeyCode);
   }

   public final void hideNotify() {
      textInput.flush();
      textInput.pressRepeat(lastKeyCode);
      paused = true;
      if((appState == 6 || appState == 7) && stage == 2 || appState == 8 && stage == 3 && !currentMode.won && !currentMode.won) {
         if(transitioning) {
            return;
         }

         if(!keyHandlingEnabled) {
            stage = 7;
            if(currentMode == null) {
               LevelData.releaseAll();
            }

            this.setSubState((byte)0, (byte)5);
         }
      }

   }

   public final void paint(Graphics g) {
      currentGraphics = g;
      if(appState == 0) {
         g.setColor(0);
         g.fillRect(0, 0, 176, 208);

         try {
            Thread.sleep(5L);
            return;
         } catch (Exception e) {
            return;
         }
      }

      if(!running) {
         g.setColor(-16777216);
         return;
      }

      if(loading) {
         if(stage == 1 || stage == 0 && (appState == 7 || appState == 6)) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 157, 176, 41);
         }

         g.setColor(-65475);
         g.fillRect(4, 186, 168, 4);
         g.setColor(-16777216);
         g.fillRect(5, 187, 166, 2);
         g.setColor(-3014142);
         g.fillRect(5, 187, loadProgress * 166 / loadTotal, 2);
         if(stage == 9 || stage == 10 || stage == 1 || stage == 0 && (appState == 7 || appState == 6)) {
            smallFont.drawString(g, langStrings[95], 88, 167, 3);
         }

         return;
      }

      if(popup != null) {
         popup.paint(g);
         return;
      }

      if(!paused) {
         switch(appState) {
         case 1:
            this.inputReady = false;
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            switch(animStep) {
            case 1:
            case 5:
               g.drawImage(logoImage, logoX, logoY, 20);
               g.drawRGB(logoPixels, 0, logoWidth, logoX, logoY, logoWidth, logoHeight, true);
               break;
            case 2:
               g.drawImage(logoImage, logoX, logoY, 20);
               break;
            case 3:
               g.drawImage(logoImage, logoX, logoY, 20);
               this.drawArcs(g, 0, gameTime, 0);
               if(gameTime - stateStartTime < 150L) {
                  g.drawRGB(effectFrames[0], 0, 70, logoX + logoCenterX - 35, logoY + logoCenterY - 35, 70, 70, true);
               }

               if(gameTime - stateStartTime > 150L) {
                  this.drawArcs(g, 1, gameTime - 150L, -10);
                  if(gameTime - 150L - stateStartTime < 100L) {
                     g.drawRGB(effectFrames[1], 0, 70, logoX + logoCenterX - 35, logoY + logoCenterY - 35, 70, 70, true);
                  }
               }
               break;
            case 4:
               g.drawImage(logoImage, logoX, logoY, 20);
               break;
            default:
               break;
            }

            this.inputReady = true;
            return;
         case 2:
            g.drawImage(splashImage, 0, 0, 20);
            smallFont.drawString(g, langStrings[87], 88, 195, 3);
            return;
         case 3:
            this.drawMenuScreen(g);
            return;
         case 4:
            drawChapterSelect(g);
            return;
         case 5:
            this.drawMenuScreen(g);
            smallFont.drawString(g, langStrings[96 + selectedChapter], 88, titleY, 17);
            return;
         case 6:
         case 7:
            if(stage == 0) {
               g.setClip(0, 0, 176, 208);
               drawFade(g, true);
               return;
            }

            if(stage == 9) {
               g.setClip(0, 0, 176, 208);
               level.paint(g);
               drawFade(g, false);
               return;
            }

            if(stage == 1) {
               drawRoundTitle(g);
               return;
            }

            if(stage == 5) {
               g.setClip(0, 0, 176, 208);
               drawFade(g, true);
               return;
            }

            if(stage == 6) {
               g.setClip(0, 0, 176, 208);
               drawGameOver(g);
               if(appState == 7) {
                  LevelData.drawHud(g);
                  return;
               }
               break;
            }

            if(stage == 7) {
               fillBackground(g);
               this.drawGameScreen(g);
               return;
            }

            if(stage == 10) {
               LevelData.drawHud(g);
               return;
            }

            if(transitioning) {
               level.paint(g);
               drawFade(g, false);
               return;
            }

            level.paint(g);
            if(LevelData.inGame) {
               System.out.println("yeha par 11111==" + LevelData.currentLevel);
               if(firstLaunch) {
                  unlockAchievement(0);
               }

               if(appState == 7 && LevelData.levelMode == 6 && challengeCount <= 10) {
                  unlockAchievement(8);
               }

               if(listType == 1 && levelVariant == 1) {
                  if(levelStarted) {
                     ++cypharCellCount;
                     levelStarted = false;
                  }

                  System.out.println("cellCount_Cypharcell==" + cypharCellCount);
                  if(cypharCellCount > 9) {
                     unlockAchievement(13);
                  }
               }

               if(listType == 1 && levelVariant == 2) {
                  if(levelStarted) {
                     ++criticalCellCount;
                     levelStarted = false;
                  }

                  System.out.println("cellCount_criticalLevel==" + criticalCellCount);
                  if(criticalCellCount > 9) {
                     unlockAchievement(14);
                  }
               }

               this.drawSpark(g);
               return;
            }
            break;
         case 8:
            if(stage == 0) {
               g.setClip(0, 0, 176, 208);
               drawFade(g, true);
               return;
            }

            if(stage == 9) {
               g.setClip(0, 0, 176, 208);
               currentMode.drawOverlay(g);
               drawFade(g, false);
               return;
            }

            if(stage == 2) {
               drawRoundTitle(g);
               return;
            }

            if(stage == 3) {
               if(transitioning) {
                  currentMode.drawBackground(g);
                  drawFade(g, false);
                  return;
               }

               currentMode.drawOverlay(g);
               return;
            }

            if(stage == 7) {
               fillBackground(g);
               this.drawGameScreen(g);
               return;
            }

            if(stage != 5 && stage != 9) {
               if(stage == 6) {
                  g.setClip(0, 0, 176, 208);
                  drawGameOver(g);
                  return;
               }

               if(stage == 10) {
                  currentMode.drawResults(g);
               }
               break;
            }

            g.setClip(0, 0, 176, 208);
            drawFade(g, true);
            return;
         case 9:
            this.drawMenuScreen(g);
            return;
         default:
            break;
         }
      }

   }

   public static boolean isInMinigame() {
      if((appState != 6 && appState != 7 || stage != 2) && (appState != 8 || stage != 3 || currentMode.won || currentMode.won)) {
         return false;
      } else {
         return true;
      }
   }

   private void drawArcs(Graphics g, int index, long timeMs, int brightness) {
      int radius = (int)(320L * (timeMs - stateStartTime) / 400L) + 10 + brightness;
      g.setColor(adjustBrightness(arcColor, -radius));

      int i;
      for(i = 0; i <= 0; ++i) {
         g.drawArc(logoX + logoCenterX - (this.arcRadii[index] >> 1) - 1, logoY + logoCenterY - (this.arcRadii[index] >> 1) - 1, this.arcRadii[index] + 2, this.arcRadii[index] + 2, 0, 360);
      }

      if(this.arcRadiiLate[index] > 0) {
         radius = (int)(350L * (timeMs - stateStartTime - 150L) / 200L) + 50 + brightness;
         g.setColor(adjustBrightness(arcColor, -radius));

         for(i = 0; i <= 0; ++i) {
            g.drawArc(logoX + logoCenterX - (this.arcRadiiLate[index] >> 1) - 1, logoY + logoCenterY - (this.arcRadiiLate[index] >> 1) - 1, this.arcRadiiLate[index] + 2, this.arcRadiiLate[index] + 2, 0, 360);
         }
      }

   }

   private static int adjustBrightness(int color, int delta) {
      int blueValue = (255 & color) + delta;
      int greenValue = ((65280 & color) >> 8) + delta;
      int redValue = ((16711680 & color) >> 16) + delta;
      int argbValue = (-16777216 & color) >> 24;
      if(blueValue > 255) {
         blueValue = 255;
      }

      if(blueValue < 0) {
         blueValue = 0;
      }

      if(greenValue > 255) {
         greenValue = 255;
      }

      if(greenValue < 0) {
         greenValue = 0;
      }

      if(redValue > 255) {
         redValue = 255;
      }

      if(redValue < 0) {
         redValue = 0;
      }

      return (255 & argbValue) << 24 | (255 & redValue) << 16 | (255 & greenValue) << 8 | 255 & blueValue;
   }

   private void drawMenuScreen(Graphics g) {
      fillBackground(g);
      g.setClip(0, 0, 176, 208);
      switch(listType) {
      case 1:
         smallFont.drawString(g, langStrings[1], 88, titleY, 17);
         break;
      case 3:
      case 9:
         bigFont.drawString(g, langStrings[9], 88, titleY, 17);
         break;
      case 4:
         bigFont.drawString(g, langStrings[4], 88, titleY, 17);
         break;
      case 7:
         bigFont.drawString(g, langStrings[7], 88, titleY, 17);
         break;
      case 8:
         bigFont.drawString(g, langStrings[8], 88, titleY, 17);
         break;
      case 11:
         bigFont.drawString(g, langStrings[11], 88, titleY, 17);
         break;
      case 13:
         bigFont.drawString(g, langStrings[39], 88, titleY, 17);
         break;
      default:
         break;
      }

      if(listType == 8) {
         mediumFont.layoutText(g, Mid.languageKeys[Mid.languageIndex], 0, 6, 176, 31, 17);
      } else if(listType == 0) {
         g.drawImage(mainMenuName, 0, 0, 20);
         drawFade(g, false);
         if(fadeX > 1056) {
            fadeX = 0;
            fadeY = 208;
         }
      } else if(listMode == 3) {
         mediumFont.layoutText(g, langStrings[39], 0, 6, 176, 31, 17);
      } else {
         mediumFont.layoutText(g, langStrings[listType], 0, 6, 176, 31, 17);
      }

      this.drawList(g);
      drawSoftKeys(g, softKeyFlags);
   }

   private void drawGameScreen(Graphics g) {
      g.setClip(0, 0, 176, 208);
      if(listType == 8) {
         mediumFont.layoutText(g, Mid.languageKeys[Mid.languageIndex], 0, 6, 176, 31, 3);
      } else {
         mediumFont.layoutText(g, langStrings[22], 0, 6, 176, 31, 3);
      }

      this.drawList(g);
      switch(subState) {
      case 0:
         bigFont.drawString(g, langStrings[22], 88, titleY, 17);
         break;
      case 3:
         bigFont.drawString(g, langStrings[9], 88, titleY, 17);
         break;
      case 4:
         bigFont.drawString(g, langStrings[11], 88, titleY, 17);
         break;
      default:
         break;
      }

      drawSoftKeys(g, softKeyFlags);
   }

   public static void fillBackground(Graphics g) {
      g.setColor(12, 111, 181);
      g.fillRect(0, 0, 176, 208);
   }

   public static void drawSoftKeys(Graphics g, int softFlags) {
      bigFont.setMode(0);
      if((softFlags & 1) == 1 && animatingCell) {
         bigFont.drawString(g, langStrings[47], 2, 191, 6);
      }

      if((softFlags & 2) == 2) {
         bigFont.drawString(g, langStrings[48], 174, 191, 10);
      } else if((softFlags & 4) == 4) {
         bigFont.drawString(g, langStrings[49], 174, 191, 10);
      } else if((softFlags & 8) == 8) {
         bigFont.drawString(g, langStrings[50], 174, 191, 10);
      } else if((softFlags & 16) == 16) {
         bigFont.drawString(g, langStrings[21], 174, 191, 10);
      } else if((softFlags & 32) == 32) {
         smallFont.drawString(g, langStrings[51], 174, 196, 10);
      }

   }

   public static void drawChapterSelect(Graphics g) {
      if(!introActive) {
         g.setColor(12, 111, 181);
         g.fillRect(0, 0, 176, 208);
         g.setClip(0, 0, 176, 208);
         smallFont.drawString(g, chapterTitles[Mid.languageIndex], 88, 0, 17);
         int selectY = 25 + 22 * selectedChapter;
         g.drawImage(highlightImage, 0, selectY, 0);
         g.drawImage(hexagonImage, hexagonImage.getWidth() / 2, selectY + hexagonImage.getHeight() / 2, 3);
         g.drawImage(hexagonImage, 176 - hexagonImage.getWidth() / 2, selectY + hexagonImage.getHeight() / 2, 3);

         int y;
         for(y = 0; y < chapterUnlocked.length; ++y) {
            if(chapterUnlocked[y] == 0) {
               g.drawImage(lockImage, lockImage.getWidth() / 2, 34 + y * 22, 3);
               g.drawImage(lockImage, 176 - lockImage.getWidth() / 2, 34 + y * 22, 3);
            }
         }

         for(y = 0; y < 7; ++y) {
            bigFont.drawString(g, langStrings[y + 96], 88, 20 + y * 22, 17);
         }

         drawSoftKeys(g, softKeyFlags);
      }

   }

   private static void drawGameOver(Graphics g) {
      System.out.println("here in game over appState : " + appState);
      g.setColor(12, 111, 181);
      g.fillRect(0, 0, 176, 208);
      bigFont.drawString(g, langStrings[59], 88, 84, 17);
      if(showScoreOverlay && (appState == 6 || appState == 8)) {
         g.setColor(0, 0, 0);
         g.fillRect(0, 174, 176, 13);
         bigFont.drawString(g, langStrings[69] + " " + Integer.toString(modeScores[levelVariant]) + " " + langStrings[60], 88, 173, 3);
      }

      drawSoftKeys(g, 1);
   }

   private void setupSimpleList(int x, int[] bounds, int itemCount, int itemHeight, int spacing, boolean scrollable, int gap, short[] icons) {
      this.setupListLayout(0, bounds, itemCount, itemHeight, spacing, true, 0, 0, -1, (short[])null);
   }

   private void setupListLayout(int x, int[] bounds, int itemCount, int itemHeight, int spacing, boolean scrollable, int scrollType, int highlight, int scrollPos, short[] icons) {
      int[] heights = new int[itemCount];

      for(int i = 0; i < heights.length; ++i) {
         heights[i] = itemHeight;
      }

      listMode = x;
      this.listX = bounds[0];
      this.listY = bounds[1] + this.listMargin;
      listWidth = bounds[2];
      listHeight = bounds[3] - (this.listMargin << 1) - 30;
      this.listIcons = icons;
      if(this.listIcons != null) {
         this.listY += this.listItemHeight;
         listHeight -= this.listItemHeight << 1;
      }

      listItemSizes = heights;
      listSpacing = spacing;
      this.listScrollType = scrollType;
      this.highlightEnabled = true;
      if(this.listScrollType == 1) {
         this.highlightEnabled = false;
      }

      this.highlightIndex = highlight;
      this.firstVisible = 0;
      listScrollPos = scrollPos;
      this.listContentSize = totalListSize(heights.length - 1, true);
      boolean uniform = true;
      int firstHeight = heights[0];

      for(int i = 1; i < heights.length && uniform; ++i) {
         if(firstHeight != heights[i]) {
            uniform = false;
         }
      }

      if(this.listContentSize <= listHeight) {
         listScrollPos = this.listY + (listHeight - this.listContentSize >> 1);
      } else {
         if(scrollable && uniform) {
            int fit = listHeight / (heights[0] + spacing) * (heights[0] + spacing);
            int size = fit + heights[0] <= listHeight ? fit + heights[0] : fit - spacing;
            this.listY += listHeight - size >> 1;
            listHeight = size;
         }

         if(listScrollPos == -1) {
            listScrollPos = this.listY - totalListSize(this.firstVisible - 1, true);
         }
      }

      this.computeVisibleRange();
   }

   private void computeVisibleRange() {
      this.firstVisible = -1;
      this.lastVisible = listItemSizes.length - 1;
      int y = listScrollPos;

      for(int i = 0; i < listItemSizes.length; ++i) {
         if(this.firstVisible == -1 && y + listItemSizes[i] > this.listY) {
            this.firstVisible = i;
         }

         if(y >= this.listY + listHeight) {
            this.lastVisible = i - 1;
            return;
         }

         y += listItemSizes[i] + listSpacing;
      }

   }

   private static int totalListSize(int index, boolean includeFirst) {
      int total = 0;

      for(int i = 0; i <= index && i < listItemSizes.length; ++i) {
         total += listItemSizes[i];
         if(i < listItemSizes.length - 1 && (i < index || includeFirst)) {
            total += listSpacing;
         }
      }

      return total;
   }

   private void scrollList(int direction) {
      this.lastScrollTime = gameTime;
      this.scrollDirection = direction;
      int frameVal = this.highlightIndex;
      if(listMode == 3) {
         titleScrollX = 176;
      }

      int h;
      if(this.listScrollType == 0) {
         if(this.scrollDirection == 0) {
            if(this.highlightIndex < listItemSizes.length - 1) {
               ++this.highlightIndex;
               ++frameVal;
               if(frameVal >= cellSprite.frameCount) {
                  frameVal = this.highlightIndex % cellSprite.frameCount;
               }

               cellSprite.setFrame(frameVal);
            }

            if(this.listContentSize > listHeight && this.highlightIndex >= this.lastVisible) {
               this.lastVisible = this.highlightIndex + 1;
               if(this.lastVisible > listItemSizes.length - 1) {
                  this.lastVisible = listItemSizes.length - 1;
               }
            } else if(this.highlightIndex < this.lastVisible - 1 || listScrollPos + totalListSize(this.lastVisible, false) <= this.listY + listHeight) {
               return;
            }

            listScrollPos = this.listY + listHeight - totalListSize(this.lastVisible, false);
            h = totalListSize(this.highlightIndex - 1, true);
            if(listScrollPos + h < this.listY) {
               listScrollPos = this.listY - h;
            }

            if(listScrollPos > this.listY) {
               listScrollPos = this.listY;
            }
         } else if(this.scrollDirection == 1) {
            if(this.highlightIndex > 0) {
               --this.highlightIndex;
               --frameVal;
               if(frameVal >= cellSprite.frameCount) {
                  frameVal = this.highlightIndex % cellSprite.frameCount;
               }

               cellSprite.setFrame(frameVal);
            }

            if(this.listContentSize > listHeight && this.highlightIndex <= this.firstVisible) {
               this.firstVisible = this.highlightIndex - 1;
               if(this.firstVisible < 0) {
                  this.firstVisible = 0;
               }
            } else if(this.highlightIndex != this.firstVisible + 1 || listScrollPos + totalListSize(this.firstVisible - 1, false) >= this.listY) {
               return;
            }

            listScrollPos = this.listY - totalListSize(this.firstVisible - 1, true);
            h = totalListSize(this.highlightIndex, false);
            if(listScrollPos + h > this.listY + listHeight) {
               listScrollPos = this.listY + listHeight - h;
            }

            if(listScrollPos + this.listContentSize < this.listY + listHeight) {
               listScrollPos = this.listY;
            }
         }
      } else if(this.listScrollType == 1 && this.listContentSize > listHeight) {
         if(this.scrollDirection == 0) {
            listScrollPos -= 2;
            if(listScrollPos + this.listContentSize < this.listY + listHeight) {
               listScrollPos = this.listY + listHeight - this.listContentSize;
            }
         } else if(this.scrollDirection == 1) {
            listScrollPos += 2;
            if(listScrollPos > this.listY) {
               listScrollPos = this.listY;
            }
         }
      }

      this.computeVisibleRange();
   }

   private void drawList(Graphics g) {
      int y = listScrollPos - 7;
      if(listMode == 1) {
         y = 41;
      } else if(listMode == 7) {
         y = 34;
      }

      for(int i = 0; i < this.firstVisible; ++i) {
         y += listItemSizes[i] + listSpacing;
      }

      if(listMode != 1) {
         if(listMode == 2) {
            for(int i = 0; i < ((Object[])null).length; ++i) {
               g.setClip(this.listX, this.listY, listWidth, listHeight);
               this.drawListItem(g, i, y, this.highlightEnabled ? i == this.highlightIndex : false);
               y += listItemSizes[0];
            }
         } else if(listMode == 3) {
            g.setClip(this.listX, this.listY - 4, listWidth, listHeight + 14);

            for(int i = this.firstVisible; i <= this.lastVisible; ++i) {
               this.drawListItem(g, i, y, this.highlightEnabled ? i == this.highlightIndex : false);
               y += listItemSizes[i] + listSpacing;
            }

            this.currentFont = smallFont;
            g.setClip(0, 0, 176, 208);
            g.setColor(-5876814);
            g.fillRect(0, this.listBounds[3] + 52, 176, 201 - this.currentFont.lineHeight - this.listBounds[3] - 52);
            g.setColor(-8437876);
            g.fillRect(0, this.listBounds[3] + 52 + 10, 176, 201 - this.currentFont.lineHeight - this.listBounds[3] - 52 - 20);
            String description = this.highlightIndex == 0 ? langStrings[122] + " " + langStrings[123] : langStrings[123 + this.highlightIndex];
            titleScrollX -= 4;
            if(this.currentFont.measureText(description.toCharArray()) > 176) {
               this.currentFont.drawString(g, description, titleScrollX, this.listBounds[3] + 52 + (204 - 2 * this.currentFont.lineHeight - this.listBounds[3] - 52) / 2, 6);
            } else {
               this.currentFont.drawString(g, description, 88, this.listBounds[3] + 26 + 26 + (201 - 2 * this.currentFont.lineHeight - this.listBounds[3] - 52) / 2, 3);
            }

            if(titleScrollX < -this.currentFont.measureText(description.toCharArray())) {
               titleScrollX = 176;
            }

            try {
               Thread.sleep(20L);
            } catch (Exception e) {
               ;
            }
         } else {
            g.setClip(this.listX, this.listY, listWidth, listHeight + 10);

            for(int i = this.firstVisible; i <= this.lastVisible; ++i) {
               this.drawListItem(g, i, y, this.highlightEnabled ? i == this.highlightIndex : false);
               y += listItemSizes[i] + listSpacing;
            }
         }
      }

      g.setClip(0, 0, 176, 208);
      if(this.firstVisible > 0) {
         arrowSprite.drawAnimation(g, 1, gameTime, this.listX + (listWidth - arrowSprite.groupWidth(1)) / 2, this.listY - this.listMargin + this.listGap - arrowSprite.groupWidth(1) / 2, 0, true);
         if(this.listIcons != null && this.firstVisible > 0) {
            bigFont.drawString(g, langStrings[this.listIcons[this.firstVisible - 1]], this.listX + (listWidth >> 1), this.listY - this.listMargin - (this.listItemHeight >> 1), 3);
         }
      }

      if(this.lastVisible < listItemSizes.length - 1) {
         arrowSprite.drawAnimation(g, 0, gameTime, this.listX + (listWidth - arrowSprite.groupWidth(0)) / 2, this.listY + listHeight + 4 * this.listGap, 0, true);
         if(this.listIcons != null && this.lastVisible < this.listIcons.length - 1) {
            bigFont.drawString(g, langStrings[this.listIcons[this.lastVisible + 1]], this.listX + (listWidth >> 1), this.listY + listHeight + this.listMargin + (this.listItemHeight >> 1), 3);
         }
      }

      g.setColor(-16777216);
   }

   private void drawListItem(Graphics g, int index, int y, boolean isHighlighted) {
      switch(listMode) {
      case 0:
         this.drawChapterItem(g, index, y, isHighlighted);
         return;
      case 1:
         return;
      case 2:
         this.currentFont = smallFont;
         g.setColor(-16777216);
         g.drawRect(this.listX, y, listWidth - 2, listItemSizes[index]);
         g.setColor(-1521393);
         g.drawRect(this.listX + 1, y + 1, listWidth - 3, listItemSizes[index] - 2);
         if(isHighlighted) {
            g.setColor(16750848);
            g.setColor(-8100297);
            g.fillRect(this.listX + 2, y + 2, listWidth - 4, listItemSizes[index] - 3);
            lastListIndex = index;
         } else {
            int startX = this.listX;
            int endX = listWidth;
            int height = listItemSizes[index];
            g.setColor(-16184048);

            // dotted fill for unselected rows
            for(int py = y; py < height + y; py += 2) {
               for(int px = startX; px < endX; px += 2) {
                  g.fillRect(px, py, 1, 1);
               }
            }
         }

         int textY = y + this.currentFont.lineHeight / 6;
         int step = this.currentFont.lineHeight + 3;
         this.currentFont.drawString(g, (String)null, 88, textY + (this.currentFont.lineHeight >> 2), 17);
         this.currentFont.drawString(g, (String)null, 88, textY + step, 17);
         this.currentFont.drawString(g, (String)null, 88, textY + (step << 1), 17);
         return;
      case 3:
         this.drawChapterItem(g, index, y, isHighlighted);
         return;
      case 7:
         this.currentFont = smallFont;
         if(index == -1) {
            g.setColor(-794212);
            g.fillRect(0, y, listWidth, 14);
            g.setColor(-16777216);
            g.drawRect(this.listX, y, listWidth - 2, 14);
            g.setColor(-1521393);
            g.drawRect(this.listX + 1, y + 1, listWidth - 3, 12);
            g.setColor(-794212);
            this.currentFont.drawString(g, "...", 88, y + (this.currentFont.lineHeight >> 1), 3);
         } else if(index == -2) {
            g.setColor(-16777216);
            g.drawRect(this.listX, y, listWidth - 2, listItemSizes[0]);
            g.setColor(-1521393);
            g.drawRect(this.listX + 1, y + 1, listWidth - 3, listItemSizes[0] - 2);
            g.setColor(-8100297);
            g.setColor(16750848);
            g.fillRect(this.listX + 2, y + 2, listWidth - 4, listItemSizes[0] - 3);
            short[][] lines = this.currentFont.wrapLines(networkMessages[26].toCharArray(), listWidth);
            this.currentFont.drawLines(g, networkMessages[26].toCharArray(), lines, 0, y + (this.currentFont.lineHeight >> 1), listWidth, 1, 0, lines.length);
         } else {
            g.setColor(-16777216);
            g.drawRect(this.listX, y, listWidth - 2, listItemSizes[0]);
            g.setColor(-1521393);
            g.drawRect(this.listX + 1, y + 1, listWidth - 3, listItemSizes[0] - listItemSizes[0] / 3 - 2);
            y -= 3;
         }

         if(index == -1) {
            g.setColor(-794212);
            g.fillRect(0, y, listWidth, 14);
            g.setColor(-16777216);
            g.drawRect(this.listX, y, listWidth - 2, 14);
            g.setColor(-1521393);
            g.drawRect(this.listX + 1, y + 1, listWidth - 3, 12);
            g.setColor(-794212);
            this.currentFont.drawString(g, "...", 88, y + (this.currentFont.lineHeight >> 1), 3);
            return;
         }

         if(index == -2) {
            g.setColor(-16777216);
            g.drawRect(this.listX, y, listWidth - 2, listItemSizes[0]);
            g.setColor(-1521393);
            g.drawRect(this.listX + 1, y + 1, listWidth - 3, listItemSizes[0] - 2);
            g.setColor(-8100297);
            g.setColor(16750848);
            g.fillRect(this.listX + 2, y + 2, listWidth - 4, listItemSizes[0] - 3);
            short[][] lines = this.currentFont.wrapLines(networkMessages[26].toCharArray(), listWidth);
            this.currentFont.drawLines(g, networkMessages[26].toCharArray(), lines, 0, y + (this.currentFont.lineHeight >> 1), listWidth, 1, 0, lines.length);
            return;
         }

         g.setColor(-16777216);
         g.drawRect(this.listX, y, listWidth - 2, listItemSizes[index]);
         g.setColor(-1521393);
         g.drawRect(this.listX + 1, y + 1, listWidth - 3, listItemSizes[index] - 2);
         break;
      default:
         break;
      }

   }

   private void drawChapterItem(Graphics g, int index, int y, boolean isHighlighted) {
      if(isHighlighted) {
         int lineH = bigFont.lineHeight;
         int halfLength;
         if((halfLength = (listType == 8 ? Mid.languageNames : langStrings)[currentItems[index]].length() / 2) > 3) {
            halfLength = 3;
         } else if(halfLength == 1) {
            halfLength = 2;
         }

         int rowY = y + 4;
         g.drawImage(highlightImage, 0, rowY, 0);
         int iconOffset = lineH * halfLength + lineH;
         if(listType == 1 && !bonusUnlocked && index == 2 && appState == 3) {
            animatingCell = false;
            g.drawImage(lockImage, iconOffset + 88, rowY + 2, 24);
            g.drawImage(lockImage, 88 - iconOffset, rowY + 2, 20);
         } else if(listType == 13) {
            animatingCell = true;
            if(achievementFlags[index] == 1) {
               System.out.println("in animation in animation in animation in animation in animation in animation");
               g.drawImage(hexagonImage, hexagonImage.getWidth() / 2, rowY + 3 + hexagonImage.getHeight() / 2, 3);
               g.drawImage(hexagonImage, 176 - hexagonImage.getWidth() / 2, rowY + 3 + hexagonImage.getHeight() / 2, 3);
            } else {
               animatingCell = false;
               g.drawImage(lockImage, lockImage.getWidth() / 2, rowY + 3 + lockImage.getHeight() / 2, 3);
               g.drawImage(lockImage, 176 - lockImage.getWidth() / 2, rowY + 3 + lockImage.getHeight() / 2, 3);
            }
         } else if(appState != 5 && listType != 4) {
            animatingCell = true;
            g.drawImage(hexagonImage, hexagonImage.getWidth() / 2, rowY + 3 + hexagonImage.getHeight() / 2, 3);
            g.drawImage(hexagonImage, 176 - hexagonImage.getWidth() / 2, rowY + 3 + hexagonImage.getHeight() / 2, 3);
            if((this.stateTimer - cellTimer.startTime) / 10L >= (long)(6 * cellTimer.sequence.rowTotals[0])) {
               cellTimer.startTime = -1L;
            }
         } else if(appState == 5 && levelCleared[selectedChapter][levelIndex - chapterLevelOffset] != 0 || listType == 4 && modeUnlocked[index] != 0) {
            animatingCell = true;
            g.drawImage(hexagonImage, hexagonImage.getWidth() / 2, rowY + 3 + hexagonImage.getHeight() / 2, 3);
            g.drawImage(hexagonImage, 176 - hexagonImage.getWidth() / 2, rowY + 3 + hexagonImage.getHeight() / 2, 3);
         } else {
            animatingCell = false;
            g.drawImage(lockImage, lockImage.getWidth() / 2, rowY + 3 + lockImage.getHeight() / 2, 3);
            g.drawImage(lockImage, 176 - lockImage.getWidth() / 2, rowY + 3 + lockImage.getHeight() / 2, 3);
         }

         bigFont.setMode(1);
         if(listType == 8) {
            bigFont.drawString(g, Mid.languageNames[currentItems[index]], 88, y, 17);
         } else if(listType == 6) {
            bigFont.drawString(g, langStrings[currentItems[index]] + " " + (chapterLevelOffset + index + 1), 88, y, 17);
         } else if(listType == 13) {
            smallFont.drawString(g, langStrings[currentItems[index]], 88, y, 17);
         } else {
            bigFont.drawString(g, langStrings[currentItems[index]], 88, y, 17);
         }
      } else {
         bigFont.setMode(0);
         if(listType == 8) {
            bigFont.drawString(g, Mid.languageNames[currentItems[index]], 88, y, 17);
         } else if(listType == 6) {
            bigFont.drawString(g, langStrings[currentItems[index]] + " " + (chapterLevelOffset + index + 1), 88, y, 17);
         } else if(listType == 13) {
            smallFont.drawString(g, langStrings[currentItems[index]], 88, y, 17);
         } else {
            bigFont.drawString(g, langStrings[currentItems[index]], 88, y, 17);
         }
      }

   }

   public final void drawVirusText(Graphics g) {
      this.arrowCount = 5;
      this.textX = 47;
      this.textRight = 174;
      this.textWidth = 102;
      this.lineHeight = 20;
      arrowUpY = 169;
      arrowDownY = 204;
      g.setClip(0, 0, 176, 208);
      if(LevelData.currentLevel == 15) {
         this.textChars = langStrings[91].toCharArray();
         System.out.println("virus.level == 15virus.level == 15virus.level == 15virus.level == 15virus.level == 15");
      } else if(LevelData.currentLevel == 24) {
         this.textChars = langStrings[92].toCharArray();
      } else if(LevelData.currentLevel == 45) {
         this.textChars = langStrings[93].toCharArray();
      }

      this.linesPerPage = this.lineHeight / (smallFont.lineHeight + smallFont.lineGap);
      this.wrappedLines = smallFont.wrapLines(this.textChars, this.textWidth);
      if(this.wrappedLines.length * (smallFont.lineHeight + smallFont.lineGap) - smallFont.lineGap > this.lineHeight) {
         textScrollable = true;
      }

      g.setColor(149, 63, 80);
      g.fillRect(0, 156, 176, 52);
      g.setColor(0, 0, 0);
      g.fillRect(0, 160, 176, 48);
      if(textScrollable) {
         smallFont.drawScrollingLines(g, this.textChars, this.wrappedLines, this.textX, this.textRight - this.textScroll % (smallFont.lineHeight + smallFont.lineGap), this.textWidth, 1, this.textScroll / (smallFont.lineHeight + smallFont.lineGap), this.linesPerPage + 1);
      } else {
         smallFont.layoutChars(g, this.textChars, this.textX, this.textRight, this.textWidth, this.lineHeight, 3);
      }

      int i = 0;

      for(i = 0; i < this.arrowCount; ++i) {
         int ox = 0 - i * 2;
         g.setColor(16777215);
         int lx = 176 - ox >> 1;
         System.out.println("basex===" + lx);
         System.out.println("upArrowY===" + arrowUpY);
         System.out.println("downArrowY===" + arrowDownY);
         g.drawLine(lx, arrowDownY + this.arrowCount - i - 1, lx + ox - 1, arrowDownY + this.arrowCount - i - 1);
         g.drawLine(lx, arrowUpY - this.arrowCount + i, lx + ox - 1, arrowUpY - this.arrowCount + i);
      }

      if(LevelData.avatarImages == null) {
         LevelData.avatarSprite = new AnimatedSprite(ResourceLoader.getInstance().loadBytes("avatarAnimation.ajo"), 0);
         LevelData.avatarImages = LevelData.avatarSprite.images;
      }

      g.drawImage(LevelData.avatarImages[6], -15, 208 - LevelData.avatarImages[LevelData.avatarFrame].getHeight() - 20, 20);
      smallFont.drawString(g, langStrings[51], 174, 196, 10);
   }

   private void updateFrame() {
      gameTime += 20L;
      menuTime += 20L;
      this.processKeyQueue();
      if(paused) {
         paused = false;
         if((appState == 6 || appState == 7) && stage == 2 || appState == 8 && stage == 3 && !currentMode.won && !currentMode.won) {
            this.setSubState((byte)0, (byte)5);
         }

         try {
            Thread.sleep(1500L);
         } catch (Exception e) {
            ;
         }
      }

      switch(appState) {
      case 0:
         this.loadIntroAssets();
         this.loadMenuAssets();
         textInput.flush();
         appState = 1;
         return;
      case 1:
         this.updateIntro();
         return;
      case 2:
         return;
      case 3:
         this.updateScroll();
         this.stateTimer += 20;
         return;
      case 4:
         byte nextPhase;
         switch(phase) {
         case 0:
            return;
         case 1:
            introActive = true;
            TextScreen.runScreen(13, 13, langStrings[introTextIndex].toCharArray(), "".toCharArray(), smallFont, this, 1);
            if(++introTextIndex >= 70 + cellImages.length) {
               nextPhase = 3;
               break;
            }

            return;
         case 2:
            nextPhase = 3;
            break;
         case 3:
            introActive = false;
            TextScreen.runScreen(13, 13, langStrings[73 + selectedChapter].toCharArray(), "".toCharArray(), smallFont, this, 1);
            nextPhase = 0;
            break;
         case 4:
            if(80 + selectedChapter != 86) {
               TextScreen.runScreen(13, 13, langStrings[80 + selectedChapter].toCharArray(), "".toCharArray(), smallFont, this, 1);
            }

            nextPhase = 2;
            break;
         default:
            return;
         }

         phase = nextPhase;
         return;
      case 5:
         this.updateScroll();
         this.stateTimer += 20;
         return;
      case 6:
         this.stateTimer += 20;
         switch(stage) {
         case 0:
            if(isFadeDone()) {
               LevelData.clearScores();
               if(versusMode) {
                  LevelData.setLevelData(chapterLevel, levelVariant);
               } else {
                  LevelData.selectIndex(levelIndex);
               }

               levelKind = LevelData.getKind();
               levelVariant = LevelData.getVariant();
               cursorIndex = 1;
               stage = 1;
               resetFade();
               return;
            }

            return;
         case 1:
            if(letterboxHeight >= 17) {
               gameWon = true;
               return;
            }

            letterboxHeight += 2;
            return;
         case 2:
            LevelData.anim1 += 20;
            LevelData.anim2 += 20;
            LevelData.anim3 += 20;
            LevelData.anim4 += 20;
            levelStarted = true;
            LevelData.scoreDirty = true;
            LevelData.timerDirty = true;
            if(transitioning && fadeX == 0) {
               LevelData.releaseAll();
               return;
            }

            if(transitioning && fadeX > 264) {
               transitioning = false;
               gameTime = 0L;
               LevelData.showResults();
               return;
            }

            if(transitioning) {
               return;
            }

            if(!LevelData.transitionBusy && !versusMode && (LevelData.currentLevel == 0 || LevelData.currentLevel == 3 || LevelData.currentLevel == 8 || LevelData.currentLevel == 15 || LevelData.currentLevel == 24 || LevelData.currentLevel == 45)) {
               stage = 8;
               LevelData.avatarFrame = LevelData.menuState == 0 ? 6 : 0;
               gameTime = 0L;
               return;
            }

            if(LevelData.cellCount == LevelData.cellTarget) {
               if(levelVariant == 1) {
                  LevelData.startChallenge();
                  return;
               }

               if(levelVariant == 2) {
                  LevelData.cellCount = 0;
                  return;
               }

               if(levelKind == 0) {
                  LevelData.startClassic();
                  return;
               }

               if(levelKind == 1) {
                  LevelData.startVersus();
                  return;
               }

               if(levelKind == 2) {
                  LevelData.startChallenge();
                  return;
               }
            }

            return;
         case 3:
            if(miniGameWon) {
               miniGameWon = false;
               miniGameLost = false;
            }

            if(miniGameLost) {
               miniGameLost = false;
               miniGameWon = false;
            }

            if(this.inputReady && gameTime - stateStartTime > 1000L) {
               if(LevelData.inGame) {
                  if(LevelData.currentLevel == 0 && !bonusUnlocked) {
                     bonusUnlocked = true;
                  }

                  System.out.println("yeha par 2222222222==" + LevelData.currentLevel);
                  if(this.sparkFrames <= 0) {
                     if(appState == 7 && LevelData.levelMode == 6 && challengeCount <= 10) {
                        unlockAchievement(8);
                     }

                     if(listType == 1 && levelVariant == 1) {
                        if(levelStarted) {
                           ++cypharCellCount;
                           levelStarted = false;
                        }

                        System.out.println("cellCount_Cypharcell==" + cypharCellCount);
                        if(cypharCellCount > 9) {
                           unlockAchievement(13);
                        }
                     }

                     if(listType == 1 && levelVariant == 2) {
                        if(levelStarted) {
                           ++criticalCellCount;
                           levelStarted = false;
                        }

                        System.out.println("cellCount_criticalLevel==" + criticalCellCount);
                        if(criticalCellCount > 9) {
                           unlockAchievement(14);
                        }
                     }

                     this.sparkFrames = 6;
                     stage = 9;
                     resetFade();
                     return;
                  }

                  return;
               }

               this.waitingDialog = true;
               byte nextStage;
               if(TextScreen.runScreen(1, 0, langStrings[36].toCharArray(), langStrings[35].toCharArray(), bigFont, this, 3) == 1) {
                  LevelData.clearScores();
                  firstLaunch = true;
                  if(versusMode) {
                     LevelData.reset();
                  } else {
                     LevelData.clearProgress();
                  }

                  levelKind = LevelData.getKind();
                  levelVariant = LevelData.getVariant();
                  cursorIndex = 1;
                  nextStage = 1;
               } else {
                  nextStage = 5;
               }

               stage = nextStage;
               resetFade();
               return;
            }

            return;
         case 5:
            System.out.println("here in INGAME_GAME_OVER A");
            if(isFadeDone()) {
               stage = 6;
               if(versusMode && modeScores[levelVariant] > highScores[11 + levelVariant]) {
                  rankingScores[11 + levelVariant] = LevelData.totalLevelPoints;
                  highScores[11 + levelVariant] = modeScores[levelVariant];
                  saveHighScores();
               } else if(!versusMode) {
                  updateHighScoreTable();
                  updateTherapyScores();
               }

               LevelData.releaseImages();
               return;
            }

            return;
         case 6:
            return;
         case 8:
            TextRenderer font = smallFont;
            if(LevelData.cursorState == 1) {
               if(LevelData.menuState == 0) {
                  LevelData.transitionBusy = true;
                  if(LevelData.currentLevel == 0) {
                     TextScreen.runScreen(10, 10, langStrings[88].toCharArray(), "".toCharArray(), font, this, 32);
                     return;
                  }

                  if(LevelData.currentLevel == 3) {
                     TextScreen.runScreen(10, 10, langStrings[89].toCharArray(), "".toCharArray(), font, this, 32);
                     return;
                  }

                  if(LevelData.currentLevel == 8) {
                     TextScreen.runScreen(10, 10, langStrings[90].toCharArray(), "".toCharArray(), font, this, 32);
                     return;
                  }

                  return;
               }

               LevelData.transitionBusy = true;
               if(LevelData.currentLevel == 0) {
                  TextScreen.runScreen(9, 9, langStrings[88].toCharArray(), "".toCharArray(), font, this, 32);
                  return;
               }

               if(LevelData.currentLevel == 3) {
                  TextScreen.runScreen(9, 9, langStrings[89].toCharArray(), "".toCharArray(), font, this, 32);
                  return;
               }

               if(LevelData.currentLevel == 8) {
                  TextScreen.runScreen(9, 9, langStrings[90].toCharArray(), "".toCharArray(), font, this, 32);
                  return;
               }

               return;
            }

            if(LevelData.cursorState == 3) {
               gameTime = 0L;
               return;
            }

            return;
         case 9:
            if(isFadeDone()) {
               gameTime = 0L;
               stage = 10;
               return;
            }

            return;
         case 10:
            if(listType == 5) {
               if(LevelData.currentIndex() + 1 > 2) {
                  unlockAchievement(1);
               }

               if(LevelData.currentIndex() + 1 > 7) {
                  unlockAchievement(2);
               }

               if(LevelData.currentIndex() + 1 > 14) {
                  unlockAchievement(3);
               }

               if(LevelData.currentIndex() + 1 > 23) {
                  unlockAchievement(4);
               }

               if(LevelData.currentIndex() + 1 > 33) {
                  unlockAchievement(5);
               }

               if(LevelData.currentIndex() + 1 > 44) {
                  unlockAchievement(6);
               }

               if(LevelData.currentIndex() + 1 > 45) {
                  unlockAchievement(7);
               }
            }

            if(this.inputReady && gameTime - stateStartTime > 20000L) {
               int reachedLevel = LevelData.currentIndex() + 1;
               if(!versusMode) {
                  levelCleared[selectedChapter][levelIndex - chapterLevelOffset] = 2;
               }

               if(versusMode) {
                  System.out.println("typeVersusMode : : " + levelVariant);
                  if(LevelData.levelMode != 0 && LevelData.levelMode != 1) {
                     if(LevelData.levelMode == 2) {
                        int hitScore = LevelData.hitCount * LevelData.hitValue;
                        int rankBonus = LevelData.bonusTable[LevelData.rankIndex];
                        int comboBonus = LevelData.comboCount * 10;
                        int variantBonus = LevelData.levelVariant * 20;
                        modeScores[levelVariant] += hitScore + rankBonus + comboBonus + variantBonus;
                        System.out.println("typeVersusMode: !!: " + levelVariant + " Score : " + modeScores[levelVariant]);
                     }
                  } else {
                     int points = LevelData.levelPoints;
                     int kindBonus = LevelData.bonusTable[levelKind];
                     int timeBonus = 10000 / ((int)LevelData.elapsedMs / 1000);
                     modeScores[levelVariant] += points + kindBonus + timeBonus;
                     System.out.println("typeVersusMode: @@: " + levelVariant + " Score : " + modeScores[levelVariant]);
                  }
               }

               if(!versusMode && reachedLevel == chapterLevelOffset + levelCleared[selectedChapter].length && reachedLevel != 0) {
                  LevelData.markLevelDone();
                  LevelData.markChapterDone();
                  chapterUnlocked[selectedChapter] = 2;
                  if(selectedChapter < chapterUnlocked.length - 2) {
                     modeUnlocked[selectedChapter] = 2;
                  } else if(selectedChapter == chapterUnlocked.length - 1) {
                     modeUnlocked[selectedChapter - 1] = 2;
                  }

                  saveProgress();
                  saveHighScores();
                  if(selectedChapter < chapterUnlocked.length - 1) {
                     chapterUnlocked[selectedChapter + 1] = 1;
                     levelCleared[selectedChapter + 1][0] = 1;
                  }

                  cursorIndex = 1;
                  LevelData.cachedMap = null;
                  LevelData.cachedTiles = null;
                  if(selectedChapter < chapterUnlocked.length - 1 && chapterUnlocked[selectedChapter + 1] != 0) {
                     ++selectedChapter;
                  }

                  if(selectedChapter < chapterUnlocked.length) {
                     LevelData.releaseImages();
                     this.loadMenuAssets();
                     appState = 4;
                     phase = 4;
                     this.showLoadingScreen();
                     return;
                  }

                  stage = 11;
                  updateHighScoreTable();
                  updateTherapyScores();
                  return;
               }

               LevelData.markLevelDone();
               saveProgress();
               saveHighScores();
               ScoreSync.updateCounters(menuTime, 0, 0, 0);
               LevelData.clearScores();
               if(versusMode) {
                  ++chapterLevel;
                  LevelData.reset();
               } else {
                  LevelData.currentLevel = ++levelIndex;
                  if(isSpecialLevel()) {
                     this.pendingChapter = (byte)LevelData.levelTable[levelIndex][1];
                     resetLevelAndGc();
                     setAppState((byte)8);
                     resetStage((byte)0);
                     return;
                  }

                  LevelData.clearProgress();
                  if(levelIndex < LevelData.levelCount - 1) {
                     levelCleared[selectedChapter][levelIndex - chapterLevelOffset] = 1;
                  }
               }

               levelKind = LevelData.getKind();
               levelVariant = LevelData.getVariant();
               cursorIndex = 1;
               stage = 1;
               resetFade();
               return;
            }

            return;
         case 11:
            TextScreen.runScreen(13, 13, langStrings[86].toCharArray(), "".toCharArray(), this.currentFont, this, 32);
            return;
         default:
            return;
         }
      case 7:
         this.stateTimer += 20;
         switch(stage) {
         case 0:
            if(isFadeDone()) {
               ScoreSync.updateCounters(menuTime, 0, 0, 0);
               LevelData.levelMode = 6;
               LevelData.nextSingleLevel();
               this.pumpRepaint();
               System.out.println("virus.nexSingleLevel----------");
               cursorIndex = 1;
               stage = 1;
               resetFade();
               return;
            }

            return;
         case 1:
            if(letterboxHeight >= 17) {
               gameWon = true;
               return;
            }

            letterboxHeight += 2;
            return;
         case 2:
            levelStarted = true;
            LevelData.scoreDirty = true;
            LevelData.timerDirty = true;
            LevelData.anim1 += 20;
            LevelData.anim2 += 20;
            LevelData.anim3 += 20;
            LevelData.anim4 += 20;
            if(transitioning && fadeX == 0) {
               LevelData.releaseAll();
               return;
            }

            if(transitioning && fadeX > 264) {
               transitioning = false;
               gameTime = 0L;
               LevelData.showResults();
               return;
            }

            if(transitioning) {
               return;
            }

            if(!LevelData.transitionBusy && LevelData.currentLevel == 1) {
               stage = 8;
               LevelData.avatarFrame = LevelData.menuState == 0 ? 6 : 0;
               gameTime = 0L;
               return;
            }

            return;
         case 3:
            if(this.inputReady && gameTime - stateStartTime > 1000L) {
               if(LevelData.inGame) {
                  System.out.println("yeha par 33333==" + LevelData.currentLevel);
                  if(appState == 7 && LevelData.levelMode == 6 && challengeCount <= 10) {
                     unlockAchievement(8);
                  }

                  if(listType == 1 && levelVariant == 1) {
                     if(levelStarted) {
                        ++cypharCellCount;
                        levelStarted = false;
                     }

                     System.out.println("cellCount_Cypharcell==" + cypharCellCount);
                     if(cypharCellCount > 9) {
                        unlockAchievement(13);
                     }
                  }

                  if(listType == 1 && levelVariant == 2) {
                     if(levelStarted) {
                        ++criticalCellCount;
                        levelStarted = false;
                     }

                     System.out.println("cellCount_criticalLevel==" + criticalCellCount);
                     if(criticalCellCount > 9) {
                        unlockAchievement(14);
                     }
                  }

                  if(this.sparkFrames <= 0) {
                     this.sparkFrames = 6;
                     stage = 9;
                     resetFade();
                     return;
                  }

                  return;
               }

               stage = 5;
               resetFade();
               return;
            }

            return;
         case 4:
            if(this.inputReady && gameTime - stateStartTime > 1000L) {
               stage = 2;
               return;
            }

            return;
         case 5:
            if(isFadeDone()) {
               stage = 6;
               LevelData.releaseImages();
               if(classicScore > highScores[10]) {
                  rankingScores[10] = LevelData.statVirusKills;
                  highScores[10] = classicScore;
                  saveHighScores();
                  return;
               }
            }

            return;
         case 6:
            return;
         case 8:
            TextRenderer font = smallFont;
            if(LevelData.cursorState == 1) {
               if(LevelData.menuState == 0) {
                  LevelData.transitionBusy = true;
                  TextScreen.runScreen(10, 10, langStrings[94].toCharArray(), "".toCharArray(), font, this, 32);
                  return;
               }

               LevelData.transitionBusy = true;
               TextScreen.runScreen(9, 9, langStrings[94].toCharArray(), "".toCharArray(), font, this, 32);
               return;
            }

            if(LevelData.cursorState == 3) {
               gameTime = 0L;
               return;
            }

            return;
         case 9:
            if(isFadeDone()) {
               gameTime = 0L;
               stage = 10;
               return;
            }

            return;
         case 10:
            if(this.inputReady && gameTime - stateStartTime > 20000L) {
               int gained = LevelData.bonusTable[2 - LevelData.stars] + LevelData.levelVariant;
               classicScore += gained;
               System.out.println("Here in App state single" + (LevelData.bonusTable[2 - LevelData.stars] + LevelData.levelVariant) + ":::::::::" + classicScore);
               ScoreSync.updateCounters(menuTime, 0, 0, 0);
               LevelData.nextSingleLevel();
               cursorIndex = 1;
               stage = 1;
               resetFade();
               return;
            }

            return;
         default:
            return;
         }
      case 8:
         this.stateTimer += 20;
         switch(stage) {
         case 0:
            if(isFadeDone()) {
               System.out.println("here in processCortinilla() in MINIGAME");
               if(!versusMode) {
                  chapterLevel = this.pendingChapter;
               }

               startMiniGameLevel(levelVariant);
               LevelData.currentLevel = levelIndex;
               currentMode.setCanvas(this);
               stage = 1;
               gameTime = 0L;
            }

            System.out.println("virus.level=====" + LevelData.currentLevel);
            if(appState == 8 && !versusMode && !gameWon && (LevelData.currentLevel == 15 || LevelData.currentLevel == 24 || LevelData.currentLevel == 45)) {
               keyHandlingEnabled = true;
               System.out.println("here in condition true");
               return;
            }

            keyHandlingEnabled = false;
            return;
         case 1:
            currentMode.loadEffect();
            stage = 2;
            resetFade();
            return;
         case 2:
            levelStarted = true;
            LevelData.scoreDirty = true;
            LevelData.timerDirty = true;
            if(letterboxHeight >= 17) {
               gameWon = true;
               return;
            }

            letterboxHeight += 2;
            return;
         case 3:
            if(transitioning && fadeX > 264) {
               transitioning = false;
               gameTime = 0L;
               return;
            }

            if(transitioning) {
               return;
            }

            currentMode.update(gameTime);
            if(currentMode.won) {
               if(miniGameWon) {
                  miniGameWon = false;
                  miniGameLost = false;
               }

               if(this.sparkFrames <= 0) {
                  if(appState == 7 && LevelData.levelMode == 6 && challengeCount <= 10) {
                     unlockAchievement(8);
                  }

                  if(listType == 1 && levelVariant == 1) {
                     if(levelStarted) {
                        ++cypharCellCount;
                        levelStarted = false;
                     }

                     System.out.println("cellCount_Cypharcell==" + cypharCellCount);
                     if(cypharCellCount > 9) {
                        unlockAchievement(13);
                     }
                  }

                  if(listType == 1 && levelVariant == 2) {
                     if(levelStarted) {
                        ++criticalCellCount;
                        levelStarted = false;
                     }

                     System.out.println("cellCount_criticalLevel==" + criticalCellCount);
                     if(criticalCellCount > 9) {
                        unlockAchievement(14);
                     }
                  }

                  if(listType == 1 && levelVariant == 5) {
                     if(reversiWinCount < 10) {
                        ++reversiWinCount;
                     } else {
                        unlockAchievement(17);
                     }
                  }

                  this.sparkFrames = 6;
                  stage = 9;
                  resetFade();
                  return;
               }
               break;
            }

            if(currentMode.lost) {
               if(miniGameLost) {
                  miniGameLost = false;
                  miniGameWon = false;
               }

               if(this.inputReady && gameTime - stateStartTime > 1000L) {
                  if(TextScreen.runScreen(1, 0, langStrings[36].toCharArray(), langStrings[35].toCharArray(), bigFont, this, 3) == 1) {
                     if(appState == 8 && !versusMode && !gameWon && (LevelData.currentLevel == 15 || LevelData.currentLevel == 24 || LevelData.currentLevel == 45)) {
                        keyHandlingEnabled = true;
                     }

                     currentMode.reset();
                     stage = 2;
                     return;
                  }

                  System.out.println("here in cancel===================");
                  stage = 5;
                  resetFade();
                  return;
               }
            }
            break;
         case 5:
            if(isFadeDone()) {
               currentMode.won = false;
               currentMode.lost = false;
               stage = 6;
               System.out.println("challengeGame" + versusMode + ": typeVersusMode : " + levelVariant + " :  virus.totalLevelPoints  : " + LevelData.totalLevelPoints);
               if(versusMode && modeScores[levelVariant] > highScores[11 + levelVariant]) {
                  rankingScores[11 + levelVariant] = LevelData.totalLevelPoints;
                  highScores[11 + levelVariant] = modeScores[levelVariant];
                  saveHighScores();
               } else if(!versusMode) {
                  updateHighScoreTable();
                  updateTherapyScores();
               }

               currentMode.leave(false);
            }
            break;
         case 6:
            return;
         case 9:
            if(isFadeDone()) {
               gameTime = 0L;
               currentMode.won = false;
               currentMode.lost = false;
               stage = 10;
               return;
            }
            break;
         case 10:
            if(listType == 5 && LevelData.currentIndex() + 1 > 23) {
               unlockAchievement(4);
               System.out.println("Unlock 4 the achivment");
            }

            if(versusMode && this.inputReady && gameTime - stateStartTime > 20000L) {
               int levelBonus = currentMode.levelPoints + 200;
               int bonus = currentMode.bonus;
               int timeBonus = 10000 / Math.max((int)currentMode.timeMs / 1000, 1);
               modeScores[levelVariant] += levelBonus + bonus + timeBonus;
               System.out.println("typeVersusMode: MINI : " + levelVariant + " Score : " + modeScores[levelVariant]);
            }

            if(!versusMode && this.inputReady && gameTime - stateStartTime > 20000L) {
               int reachedLevel;
               if((reachedLevel = LevelData.currentIndex() + 1) == chapterLevelOffset + levelCleared[selectedChapter].length && reachedLevel != 0) {
                  MiniGame.commitScore();
                  MiniGame.addPointsLevel();
                  chapterUnlocked[selectedChapter] = 2;
                  if(selectedChapter < chapterUnlocked.length - 2) {
                     modeUnlocked[selectedChapter] = 2;
                  } else if(selectedChapter == chapterUnlocked.length - 1) {
                     modeUnlocked[selectedChapter - 1] = 2;
                  }

                  saveProgress();
                  saveHighScores();
                  if(selectedChapter < chapterUnlocked.length - 1) {
                     chapterUnlocked[selectedChapter + 1] = 1;
                     levelCleared[selectedChapter + 1][0] = 1;
                  }

                  cursorIndex = 1;
                  if(selectedChapter < chapterUnlocked.length - 1 && chapterUnlocked[selectedChapter + 1] != 0) {
                     ++selectedChapter;
                  }

                  if(selectedChapter < chapterUnlocked.length - 1) {
                     currentMode.leave(false);
                     this.loadMenuAssets();
                     appState = 4;
                     phase = 4;
                     this.showLoadingScreen();
                     return;
                  }

                  System.out.println("here in unlock level 8th");
                  unlockAchievement(7);
                  stage = 11;
                  updateHighScoreTable();
                  updateTherapyScores();
                  return;
               }

               MiniGame.commitScore();
               saveProgress();
               saveHighScores();
               ScoreSync.updateCounters(menuTime, 0, 0, 0);
               ++levelIndex;
               if(isSpecialLevel()) {
                  this.pendingChapter = (byte)LevelData.levelTable[levelIndex][1];
                  currentMode.leave(false);
                  setAppState((byte)8);
                  resetStage((byte)0);
                  return;
               }

               currentMode.leave(false);
               LevelData.clearScores();
               cursorIndex = 1;
               resetFade();
               setAppState((byte)6);
               resetStage((byte)0);
               return;
            }

            if(this.inputReady && gameTime - stateStartTime > 20000L) {
               ++chapterLevel;
               saveProgress();
               setAppState((byte)8);
               resetStage((byte)0);
               versusMode = true;
               return;
            }
            break;
         case 11:
            this.currentFont = smallFont;
            TextScreen.runScreen(13, 13, langStrings[86].toCharArray(), "".toCharArray(), this.currentFont, this, 32);
            appState = 3;
            System.out.println("here in @@@@@@@@");
            stage = 0;
            currentMode.leave(false);
            this.loadMenuAssets();
            this.setListState((byte)0, (byte)1);
            this.showAbout();
            return;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   private static void startMiniGameLevel(int levelType) {
      System.out.println("levelkind=======" + levelType);
      if(levelType < 3) {
         return;
      }

      MiniGame mode;
      if(levelType == 3) {
         mode = new SnakeGame(chapterLevel);
      } else if(levelType == 4) {
         mode = new BubbleGame(chapterLevel);
      } else if(levelType == 5) {
         mode = new ReversiGame(chapterLevel);
      } else {
         if(levelType != 1) {
            return;
         }

         mode = new HexagonGame(chapterLevel);
      }

      currentMode = mode;
   }

   private static void updateHighScoreTable() {
      int swap = 0;
      if(bestScore > rankingScores[7] || bestScore > rankingScores[8] || bestScore > rankingScores[9]) {
         rankingScores[9] = bestScore;
      }

      if(rankingScores[9] > rankingScores[8]) {
         swap = rankingScores[9];
         rankingScores[9] = rankingScores[8];
         rankingScores[8] = swap;
      }

      if(rankingScores[8] > rankingScores[7]) {
         swap = rankingScores[8];
         rankingScores[8] = rankingScores[7];
         rankingScores[7] = swap;
      }

      if(rankingScores[9] > rankingScores[8]) {
         swap = rankingScores[9];
         rankingScores[9] = rankingScores[8];
         rankingScores[8] = swap;
      }

      saveHighScores();
   }

   public static void resetFade() {
      fadeDone = false;
      fadeX = 0;
      fadeY = 208;
   }

   private static boolean isFadeDone() {
      return fadeDone;
   }

   private static void drawFade(Graphics g, boolean first) {
      g.setClip(0, 0, 176, 208);
      if(first) {
         g.setColor(12, 111, 181);
         g.fillRect(0, 0, 176, 208);
      }

      fadeX += 10;
      fadeY -= 20;
      cellFloatSprite.drawAnimation(g, 3, gameTime, fadeX, fadeY, 0, true);

      for(int i = 0; i < 5; ++i) {
         cellFloatSprite.drawAnimation(g, i % 3, gameTime, fadeX - i * 10 + (i % 2 == 0 ? 0 : -5), fadeY + i * 20 + (i % 2 == 0 ? 20 : 10), 0, true);
      }

      if(fadeX > 264) {
         fadeDone = true;
      }

   }

   private static void drawRoundTitle(Graphics g) {
      fillBackground(g);
      if(appState == 7) {
         smallFont.drawString(g, langStrings[25] + " " + LevelData.currentLevel, 88, 52, 17);
         System.out.println("INDEX_LEVELINDEX_LEVELINDEX_LEVELINDEX_LEVELINDEX_LEVELINDEX_LEVELINDEX_LEVELINDEX_LEVEL");
      } else if(versusMode) {
         smallFont.drawString(g, langStrings[25] + " " + (chapterLevel + 1), 88, 52, 17);
      } else {
         smallFont.drawString(g, langStrings[25] + " " + (LevelData.currentLevel + 1), 88, 52, 17);
      }

      int fitItems;
      int width = (fitItems = 98 / briefingBox.groupWidth(6)) * briefingBox.groupWidth(6) + 45;
      int height = (fitItems - 2) * briefingBox.groupHeight(0) + 50;
      int y = 208 - height / 2 >> 1;
      g.setColor(255, 53, 46);
      g.fillRect((176 - width - briefingBox.groupWidth(6)) / 2, y + briefingBox.groupHeight(6), width + briefingBox.groupWidth(6), height - 2 * briefingBox.groupHeight(6));
      g.setColor(1);
      g.fillRect(0, 0, 176, letterboxHeight);
      g.fillRect(0, 208 - letterboxHeight, 176, letterboxHeight);
      g.setColor(232, 201, 15);
      g.drawLine(0, letterboxHeight, 176, letterboxHeight);
      g.drawLine(0, 208 - letterboxHeight, 176, 208 - letterboxHeight);
      String instruction;
      short[][] wrapped;
      if(appState == 7) {
         instruction = langStrings[150].substring(0, langStrings[150].indexOf("$0")) + LevelData.levelVariant + langStrings[150].substring(langStrings[150].indexOf("$0") + 2, langStrings[150].length());
         wrapped = smallFont.wrapLines(instruction.toCharArray(), width);
         smallFont.drawLinesCentered(g, instruction.toCharArray(), (176 - width - briefingBox.groupWidth(6)) / 2 + 20, y, width - 20, height, 3, wrapped);
      } else {
         switch(levelVariant) {
         case 0:
            wrapped = smallFont.wrapLines(langStrings[144].toCharArray(), width);
            smallFont.drawLinesCentered(g, langStrings[144].toCharArray(), (176 - width - briefingBox.groupWidth(6)) / 2 + 20, y, width - 20, height, 3, wrapped);
            break;
         case 1:
            wrapped = smallFont.wrapLines(langStrings[145].toCharArray(), width);
            smallFont.drawLinesCentered(g, langStrings[145].toCharArray(), (176 - width - briefingBox.groupWidth(6)) / 2 + 20, y, width - 20, height, 3, wrapped);
            break;
         case 2:
            instruction = langStrings[146].substring(0, langStrings[146].indexOf("$0")) + LevelData.levelVariant + langStrings[146].substring(langStrings[146].indexOf("$0") + 2, langStrings[146].indexOf("$1")) + LevelData.comboCount + langStrings[146].substring(langStrings[146].indexOf("$1") + 2, langStrings[146].length());
            wrapped = smallFont.wrapLines(instruction.toCharArray(), width);
            smallFont.drawLinesCentered(g, instruction.toCharArray(), (176 - width - briefingBox.groupWidth(6)) / 2 + 20, y, width - 20, height, 3, wrapped);
            break;
         case 3:
            instruction = langStrings[147].substring(0, langStrings[147].indexOf("$0")) + SnakeLogic.levelGoal + langStrings[147].substring(langStrings[147].indexOf("$0") + 2, langStrings[147].length());
            wrapped = smallFont.wrapLines(instruction.toCharArray(), width);
            smallFont.drawLinesCentered(g, instruction.toCharArray(), (176 - width - briefingBox.groupWidth(6)) / 2 + 20, y, width - 20, height, 3, wrapped);
            break;
         case 4:
            instruction = langStrings[148].substring(0, langStrings[148].indexOf("$0")) + 27 + langStrings[148].substring(langStrings[148].indexOf("$0") + 2, langStrings[148].length());
            wrapped = smallFont.wrapLines(instruction.toCharArray(), width);
            smallFont.drawLinesCentered(g, instruction.toCharArray(), (176 - width - briefingBox.groupWidth(6)) / 2 + 20, y, width - 20, height, 3, wrapped);
            break;
         case 5:
            wrapped = smallFont.wrapLines(langStrings[149].toCharArray(), width);
            smallFont.drawLinesCentered(g, langStrings[149].toCharArray(), (176 - width - briefingBox.groupWidth(6)) / 2 + 20, y, width - 20, height, 3, wrapped);
            break;
         default:
            break;
         }
      }

      if(gameWon) {
         smallFont.drawString(g, langStrings[87], 88, 167, 17);
      }

   }

   public final void drawSpark(Graphics g) {
      if(this.sparkFrames > 0) {
         sparkSprite.drawAnimation(g, 3, menuTime, this.sparkX, this.sparkY, 0, false);
         if(sparkSprite.finished) {
            menuTime = 0L;
            if(--this.sparkFrames <= 2) {
               this.sparkY = RandomUtil.randomInt(69, 108);
            } else {
               this.sparkY = RandomUtil.randomInt(0, 52);
            }

            this.sparkX = RandomUtil.randomInt(0, 76);
         }
      }

   }

   private static void advanceIntro(int step) {
      stateStartTime = gameTime;
      ++animStep;
   }

   private void updateIntro() {
      switch(animStep) {
      case 0:
         loading = true;
         loadTotal = 3;
         loadProgress = 0;
         this.pumpRepaint();
         logoHeight = (logoImage = ResourceLoader.loadImage("zed.png")).getHeight();
         logoX = 88 - (logoWidth >> 1) + 20;
         logoY = 104 - (logoHeight >> 1);
         this.pumpRepaint();
         loading = false;
         logoPixels = new int[logoHeight * logoWidth];
         fillFrame(bgColor);
         effectFrames[0] = new int[4900];
         effectFrames[1] = new int[4900];
         this.arcRadii[0] = 4;
         this.arcRadii[1] = 4;
         advanceIntro(1);
         return;
      case 1:
         if(this.inputReady && gameTime - stateStartTime < 1000L) {
            int alpha;
            if((alpha = (int)(255L * (gameTime - stateStartTime) / 1000L)) > 255) {
               alpha = 255;
            }

            fillFrame(255 - alpha << 24 | bgColor & 16777215);
            return;
         }

         if(this.inputReady && gameTime - stateStartTime > 1000L) {
            advanceIntro(1);
            return;
         }
         break;
      case 2:
         if(this.inputReady && gameTime - stateStartTime > 100L) {
            advanceIntro(1);
            return;
         }
         break;
      case 3:
         if(this.inputReady && gameTime - stateStartTime < 550L) {
            if(this.inputReady && gameTime - stateStartTime < 400L) {
               this.arcRadii[0] = 4 + (int)(166L * (gameTime - stateStartTime) / 400L);
               if(gameTime - stateStartTime > 150L) {
                  this.arcRadiiLate[0] = 4 + (int)(176L * (gameTime - stateStartTime - 150L) / 250L);
               } else {
                  drawBurst(0, gameTime);
               }
            }

            if(this.inputReady && gameTime - stateStartTime > 150L) {
               this.arcRadii[1] = 4 + (int)(166L * (gameTime - stateStartTime - 150L) / 400L);
               if(gameTime - 150L - stateStartTime > 150L) {
                  this.arcRadiiLate[1] = 4 + (int)(176L * (gameTime - stateStartTime - 150L - 150L) / 250L);
                  return;
               }

               drawBurst(1, gameTime - 150L);
               return;
            }
            break;
         }

         if(this.inputReady && gameTime - stateStartTime > 400L) {
            advanceIntro(1);
            return;
         }
         break;
      case 4:
         if(this.inputReady && gameTime - stateStartTime > 1000L) {
            advanceIntro(1);
            return;
         }
         break;
      case 5:
         if(this.inputReady && gameTime - stateStartTime < 100L) {
            int alpha;
            if((alpha = (int)(255L * (gameTime - stateStartTime) / 100L)) > 255) {
               alpha = 255;
            }

            fillFrame(alpha << 24 | bgColor & 16777215);
            return;
         }

         if(this.inputReady && gameTime - stateStartTime > 100L) {
            advanceIntro(1);
            return;
         }
         break;
      case 6:
         advanceIntro(1);
         return;
      case 7:
         logoImage = null;
         System.gc();
         loadProgress = 0;
         loadTotal = 2;
         this.pumpRepaint();
         splashImage = ResourceLoader.loadImage("splash.png");
         this.pumpRepaint();
         bigFont = new TextRenderer(ResourceLoader.getInstance().loadBytes("b_bigfont240.zif"), 0);
         mediumFont = new TextRenderer(ResourceLoader.getInstance().loadBytes("b_Sbigfont240.ajo"), 0);
         smallFont = new TextRenderer(ResourceLoader.getInstance().loadBytes("b_smallfont240.ajo"), 0);
         this.pumpRepaint();
         loading = false;
         textInput.flush();

         try {
            languageSelected = Mid.openStoreInput("SEL_LANG").readBoolean();
         } catch (Exception e) {
            ;
         }

         byte nextState;
         if(Mid.languageIndex != -1 && languageSelected) {
            this.loadLanguage(Mid.languageIndex);
            textInput.flush();
            appState = 3;
            nextState = 2;
         } else {
            Mid.languageIndex = 0;
            this.loadLanguage(Mid.languageIndex);
            this.setListState((byte)8, (byte)1);
            textInput.flush();
            nextState = 3;
         }

         appState = nextState;
         gameTime = 0L;
         break;
      default:
         break;
      }

   }

   private static void drawBurst(int index, long timeMs) {
      int thickness = (int)(150L * (timeMs - stateStartTime) / 150L);
      int radius = (int)(35L * (timeMs - stateStartTime) / 150L);
      if(thickness > 255) {
         thickness = 255;
      }

      int color = adjustBrightness(glowColor, thickness);
      int alpha = 200 - thickness;

      for(int y = 0; y < 70; ++y) {
         for(int x = 0; x < 70; ++x) {
            int distSq;
            if((distSq = (x - 35) * (x - 35) + (y - 35) * (y - 35)) < radius * radius) {
               int a;
               if((a = (255 - distSq * 255 / (radius * radius) + alpha) / 2) > 255) {
                  a = 255;
               }

               effectFrames[index][y * 70 + x] = a << 24 | color & 16777215;
            }
         }
      }

   }

   private static void fillFrame(int color) {
      for(int i = 0; i < logoWidth; ++i) {
         logoPixels[i] = color;
      }

      for(int row = 1; row < logoHeight; ++row) {
         System.arraycopy(logoPixels, 0, logoPixels, row * logoWidth, logoWidth);
      }

   }

   private void updateScroll() {
      if(this.scrollDirection != -1 && (this.listScrollType == 0 && gameTime - this.lastScrollTime > 400L || this.listScrollType == 1)) {
         this.scrollList(this.scrollDirection);
      }

   }

   private static void setAppState(byte state) {
      appState = state;
   }

   private static void resetStage(byte flags) {
      stage = 0;
   }

   private void setListState(byte type, byte flags) {
      if(type == 0) {
         this.savedStateIndex = -1;
      }

      if((flags & 4) == 4) {
         this.pushState();
      }

      listType = type;
      softKeyFlags = flags;
      this.scrollDirection = -1;
      if(cellSprite != null) {
         cellSprite.setFrame(0);
      }

      this.computeListLayout();
      this.setupSimpleList(0, this.listBounds, currentItems.length, bigFont.lineHeight, 8, true, 0, (short[])null);
   }

   public final void setSubState(byte menu, byte flags) {
      if(menu == 0) {
         this.savedStateIndex = -1;
      }

      if(menu != listType) {
         this.pushState();
      }

      subState = menu;
      softKeyFlags = 5;
      if(cellSprite != null) {
         cellSprite.setFrame(0);
      }

      this.computeListLayout();
      this.setupSimpleList(0, this.listBounds, currentItems.length, bigFont.lineHeight, 10, true, 0, (short[])null);
   }

   private void restoreState() {
      int offset = this.savedStateIndex * 10;
      listType = this.savedStates[offset];
      ++offset;
      softKeyFlags = this.savedStates[offset];
      ++offset;
      this.highlightIndex = readInt(this.savedStates, offset);
      offset += 4;
      listScrollPos = readInt(this.savedStates, offset);
      --this.savedStateIndex;
      this.computeListLayout();
      this.setupListLayout(0, this.listBounds, currentItems.length, bigFont.lineHeight, 8, true, 0, this.highlightIndex, listScrollPos, (short[])null);
   }

   private void computeListLayout() {
      int[] items;
      switch(listType) {
      case 8:
         items = Mid.indexes;
         break;
      default:
         int[][] table;
         byte tableIndex;
         if(appState != 6 && appState != 7 && appState != 8) {
            if(appState == 5) {
               table = subMenuTable;
               tableIndex = selectedChapter;
            } else {
               table = menuItemTable;
               tableIndex = listType;
            }
         } else {
            table = menuItemTableAlt;
            tableIndex = subState;
         }

         items = table[tableIndex];
         break;
      }

      currentItems = items;
      switch(listType) {
      case 0:
         this.listBounds[0] = 0;
         this.listBounds[1] = 56;
         this.listBounds[2] = 176;
         this.listBounds[3] = 148;
         fadeX = 0;
         fadeY = 208;
         return;
      case 6:
         this.listBounds[0] = 0;
         this.listBounds[1] = 52;
         this.listBounds[2] = 176;
         this.listBounds[3] = 142;
         break;
      case 13:
         this.listBounds[0] = 0;
         this.listBounds[1] = 44;
         this.listBounds[2] = 176;
         this.listBounds[3] = 118;
         break;
      default:
         this.listBounds[0] = 0;
         this.listBounds[1] = 26;
         this.listBounds[2] = 176;
         this.listBounds[3] = 177;
         break;
      }

   }

   private void pushState() {
      if(this.savedStateIndex < 9) {
         ++this.savedStateIndex;
         int offset = this.savedStateIndex * 10;
         this.savedStates[offset] = listType;
         ++offset;
         this.savedStates[offset] = softKeyFlags;
         ++offset;
         writeInt(this.savedStates, offset, this.highlightIndex);
         offset += 4;
         writeInt(this.savedStates, offset, listScrollPos);
      }

   }

   private static void writeInt(byte[] array, int pos, int value) {
      array[pos] = (byte)(value >> 24);
      array[pos + 1] = (byte)(value >> 16 & 255);
      array[pos + 2] = (byte)(value >> 8 & 255);
      array[pos + 3] = (byte)value;
   }

   private static int readInt(byte[] array, int pos) {
      return (array[pos] & 255) << 24 | (array[pos + 1] & 255) << 16 | (array[pos + 2] & 255) << 8 | array[pos + 3] & 255;
   }

   private static boolean isSpecialLevel() {
      if(LevelData.levelTable[levelIndex][0] != 3 && LevelData.levelTable[levelIndex][0] != 4 && LevelData.levelTable[levelIndex][0] != 5) {
         return false;
      } else {
         levelVariant = LevelData.levelTable[levelIndex][0];
         return true;
      }
   }

   private void startSingle() {
      System.gc();
      LevelData.initSingle();
      resetFade();
      appState = 7;
      stage = 0;
      ScoreSync.updateCounters(0L, 0, 1, 0);
   }

   private void startMiniGame() {
      System.gc();
      resetFade();
      appState = 8;
      stage = 0;
   }

   public final void keyPressed(int keyCode) {
      if(appState == 8 && !versusMode && !gameWon && (LevelData.currentLevel == 15 || LevelData.currentLevel == 24 || LevelData.currentLevel == 45) && keyHandlingEnabled) {
         System.out.println("keycode====" + keyCode);
         switch(keyCode) {
         case -7:
            keyHandlingEnabled = false;
            this.textScroll = 0;
            System.out.println("RIGHTKEY==-7");
            break;
         case -2:
         case 56:
            if(textScrollable) {
               this.textScroll += 8;
               if(this.textScroll >= (this.wrappedLines.length - this.linesPerPage) * (smallFont.lineHeight + smallFont.lineGap)) {
                  this.textScroll = (this.wrappedLines.length - this.linesPerPage) * (smallFont.lineHeight + smallFont.lineGap);
               }

               return;
            }
            break;
         case -1:
         case 50:
            if(textScrollable) {
               this.textScroll -= 8;
               if(this.textScroll < 0) {
                  this.textScroll = 0;
               }

               return;
            }
            break;
         default:
            break;
         }

         return;
      }

      lastKeyCode = keyCode;
      if(MiniGame.scored && keyCode == keyLeftSoft) {
         MiniGame.scored = false;
         return;
      }

      if(keyCode == keyLeftSoft && phase == 3) {
         return;
      }

      if(keyCode == keyLeftSoft && phase == 1) {
         return;
      }

      if(keyCode == keyRightSoft && stage == 2 && (!this.waitingDialog || levelVariant != 5)) {
         return;
      }

      if(stage == 11 && appState == 8 && (keyCode == keyRightSoft || keyCode == keyFire || keyCode == -5)) {
         return;
      }

      if(stage == 8 && (keyCode == keyRightSoft || keyCode == keyFire || keyCode == -5)) {
         return;
      }

      lastKey = keyCode;
      textInput.press(keyCode);
      this.waitingDialog = false;
      this.keyReleased(keyCode);
   }

   public final void keyReleased(int keyCode) {
      textInput.pressRepeat(keyCode);
   }

   private void processKeyQueue() {
      if(textInput == null) {
         return;
      }

      while(textInput.hasPending) {
         char key = textInput.read();
         switch(textInput.pendingMode) {
         case 0:
            if(!transitioning) {
               switch(appState) {
               case 2:
                  if(key != '5' && key != '\u0002') {
                     break;
                  }

                  appState = 3;
                  this.setListState((byte)0, (byte)1);
                  splashImage = null;
                  System.out.println("here in spalsh null");
                  System.gc();
                  splashImage = null;
                  System.out.println("here in spalsh null");
                  System.gc();
                  break;
               case 3:
                  this.scrollDirection = -1;
                  switch(key) {
                  case '\0':
                  case '\u0002':
                  case '5':
                     if(listType != 13) {
                        if(listMode == 1) {
                           if((softKeyFlags & 1) == 1) {
                              this.setListState((byte)0, (byte)5);
                           }
                        } else {
                           int item = currentItems[this.highlightIndex];
                           if(listType == 8) {
                              this.loadLanguage(this.highlightIndex);
                              languageSelected = true;
                              if(this.savedStateIndex < 0) {
                                 textInput.flush();
                                 appState = 3;
                                 appState = 2;
                                 gameTime = 0L;
                              } else {
                                 this.restoreState();
                              }
                           } else {
                              switch(item) {
                              case 2:
                                 this.playStory();
                                 break;
                              case 3:
                                 this.startSingle();
                                 break;
                              case 4:
                                 if(bonusUnlocked) {
                                    this.showModes();
                                 }
                                 break;
                              case 5:
                                 this.setListState((byte)1, (byte)5);
                                 break;
                              case 7:
                                 this.setListState((byte)7, (byte)5);
                                 break;
                              case 8:
                                 this.setListState((byte)8, (byte)5);
                                 break;
                              case 10:
                                 if(TextScreen.runScreen(1, 1, langStrings[34].toCharArray(), langStrings[10].toCharArray(), smallFont, this, 3) == 1) {
                                    resetProgress();
                                    ScoreSync.updateCounters(0L, 0, 1, 0);
                                    selectedChapter = 0;
                                    levelIndex = 0;
                                 }
                                 break;
                              case 11:
                                 this.setListState((byte)11, (byte)5);
                                 break;
                              case 12:
                                 loadHighScores();
                                 String rankingText = "";

                                 for(int i = 0; i < rankingOptions.length; ++i) {
                                    StringBuffer buffer;
                                    String suffix;
                                    if(i == rankingOptions.length - 1) {
                                       buffer = new StringBuffer().append(rankingText);
                                       suffix = langStrings[rankingOptions[i]];
                                    } else {
                                       buffer = new StringBuffer().append(rankingText).append(langStrings[rankingOptions[i]]);
                                       suffix = "\n";
                                    }

                                    rankingText = buffer.append(suffix).toString();
                                    System.out.println("rankingOption==" + rankingText);
                                 }

                                 TextScreen.runScreen(4, 1, rankingText.toCharArray(), langStrings[12].toCharArray(), bigFont, this, 4);
                                 this.setListState((byte)0, (byte)1);
                                 break;
                              case 14:
                                 this.showHelpScreen();
                                 break;
                              case 15:
                                 TextScreen.runScreen(0, 4, langStrings[41].toCharArray(), langStrings[15].toCharArray(), bigFont, this, 4);
                                 break;
                              case 16:
                                 this.showInfoScreen();
                                 break;
                              case 17:
                                 this.showOnlineRanking();
                                 break;
                              case 18:
                                 this.startNewGame();
                                 break;
                              case 19:
                                 this.openMoreGames();
                                 break;
                              case 20:
                                 this.showAbout();
                                 break;
                              case 21:
                                 this.confirmExit();
                                 break;
                              case 23:
                                 this.returnToMenu();
                                 break;
                              case 26:
                                 if(modeUnlocked[0] == 2) {
                                    levelVariant = 0;
                                    versusMode = true;
                                    collectGarbage();
                                    releaseCellImages();
                                    LevelData.clearScores();
                                    cursorIndex = 1;
                                    resetFade();
                                    setAppState((byte)6);
                                    resetStage((byte)0);
                                    listType = 1;
                                 }
                                 break;
                              case 27:
                                 if(modeUnlocked[1] == 2) {
                                    levelVariant = 1;
                                    versusMode = true;
                                    collectGarbage();
                                    releaseCellImages();
                                    LevelData.clearScores();
                                    cursorIndex = 1;
                                    resetFade();
                                    setAppState((byte)6);
                                    resetStage((byte)0);
                                    listType = 1;
                                 }
                                 break;
                              case 28:
                                 if(modeUnlocked[2] == 2) {
                                    levelVariant = 2;
                                    versusMode = true;
                                    collectGarbage();
                                    releaseCellImages();
                                    LevelData.clearScores();
                                    cursorIndex = 1;
                                    resetFade();
                                    setAppState((byte)6);
                                    resetStage((byte)0);
                                    listType = 1;
                                 }
                                 break;
                              case 29:
                                 if(modeUnlocked[3] == 2) {
                                    levelVariant = 3;
                                    LevelData.statVirusKills = 0;
                                    versusMode = true;
                                    this.startMiniGame();
                                    listType = 1;
                                 }
                                 break;
                              case 30:
                                 if(modeUnlocked[4] == 2) {
                                    levelVariant = 4;
                                    versusMode = true;
                                    LevelData.statVirusKills = 0;
                                    this.startMiniGame();
                                    listType = 1;
                                 }
                                 break;
                              case 31:
                                 if(modeUnlocked[5] == 2) {
                                    levelVariant = 5;
                                    versusMode = true;
                                    LevelData.statVirusKills = 0;
                                    this.startMiniGame();
                                    listType = 1;
                                 }
                                 break;
                              case 32:
                                 this.startNewStory();
                                 break;
                              case 33:
                                 this.continueGame();
                                 break;
                              case 39:
                                 this.showAchievements();
                                 break;
                              default:
                                 break;
                              }
                           }
                        }
                     }
                     break;
                  case '\u0001':
                     switch(appState) {
                     case 3:
                        if(this.savedStateIndex >= 0 && ((softKeyFlags & 4) == 4 || (softKeyFlags & 2) == 2)) {
                           if(listMode != 1 && listMode != 3 && this.savedStateIndex != 0 || (softKeyFlags & 4) != 4) {
                              this.restoreState();
                           } else {
                              this.setListState((byte)0, (byte)1);
                           }
                        }
                        break;
                     default:
                        break;
                     }
                     break;
                  case '\u0005':
                  case '2':
                     this.scrollList(1);
                     break;
                  case '\u0006':
                  case '8':
                     this.scrollList(0);
                     break;
                  default:
                     break;
                  }
                  break;
               case 4:
                  if(phase == 0) {
                     this.handleMenuKey(key);
                  }
                  break;
               case 5:
                  this.scrollDirection = -1;
                  this.handleGameKey(key);
                  break;
               case 6:
                  this.handleEmpty(key);
                  if(LevelData.active && LevelData.cellCount == 0 && stage == 2 || stage == 6 || stage == 7 || stage == 11 || stage == 10) {
                     LevelData.scoreDirty = true;
                     LevelData.timerDirty = true;
                     if(levelVariant == 2) {
                        this.handleBottomKey(key);
                        break;
                     }

                     LevelData.scoreDirty = true;
                     LevelData.timerDirty = true;
                     this.handleGameKeyAlt(key);
                     break;
                  }

                  if(stage == 1 && gameWon && (key == '5' || key == '\u0002')) {
                     LevelData.scoreDirty = true;
                     LevelData.timerDirty = true;
                     resetFade();
                     transitioning = true;
                     stage = 2;
                     gameTime = 0L;
                     this.sparkY = -100;
                     menuTime = 0L;
                     gameWon = false;
                     letterboxHeight = 0;
                  }
                  break;
               case 7:
                  this.handleEmpty(key);
                  if(LevelData.active && stage == 2 || stage == 6 || stage == 7 || stage == 10) {
                     this.handleBottomKey(key);
                     break;
                  }

                  if(stage == 1 && gameWon && (key == '5' || key == '\u0002')) {
                     resetFade();
                     LevelData.scoreDirty = true;
                     LevelData.timerDirty = true;
                     transitioning = true;
                     stage = 2;
                     gameTime = 0L;
                     this.sparkY = -100;
                     menuTime = 0L;
                     gameWon = false;
                     letterboxHeight = 0;
                  }
                  break;
               case 8:
                  this.handleEmpty(key);
                  if(stage == 2 && (key == '5' || key == '\u0002') || stage == 3) {
                     LevelData.scoreDirty = true;
                     LevelData.timerDirty = true;
                     currentMode.handleKey(key);
                  } else if(stage == 7) {
                     switch(key) {
                     case '\0':
                     case '\u0002':
                     case '5':
                        this.handleModeKey(currentItems[this.highlightIndex]);
                        break;
                     case '\u0001':
                        if(subState != 4 && subState != 3) {
                           this.handleModeKey(33);
                           break;
                        }

                        stage = 7;
                        this.setSubState((byte)0, (byte)5);
                        break;
                     case '\u0005':
                     case '2':
                        if(stage == 7) {
                           this.scrollList(1);
                        }
                        break;
                     case '\u0006':
                     case '8':
                        if(stage == 7) {
                           this.scrollList(0);
                        }
                        break;
                     default:
                        break;
                     }
                  }

                  if(key != '\u0002' && key != '5' && key != '\0') {
                     break;
                  }

                  if(stage == 6) {
                     clearModeScores();
                     appState = 3;
                     resetLevelAndGc();
                     this.loadMenuAssets();
                     this.setListState((byte)0, (byte)1);
                     showScoreOverlay = false;
                     break;
                  }

                  if(stage == 10) {
                     gameTime = 60000L;
                     break;
                  }

                  if(stage == 11) {
                     if(selectedChapter < chapterUnlocked.length) {
                        currentMode.leave(false);
                        this.loadMenuAssets();
                        appState = 4;
                        this.showLoadingScreen();
                        break;
                     }

                     currentMode.leave(false);
                     this.loadMenuAssets();
                     appState = 9;
                     achievementSum = 0;

                     for(int i = 0; i < LevelData.chapterBest.length; ++i) {
                        achievementSum += LevelData.chapterBest[i];
                     }

                     loadHighScores();
                     appState = 3;
                     this.setListState((byte)0, (byte)1);
                     this.highlightIndex = 0;
                  }
                  break;
               default:
                  break;
               }
            }
            break;
         case 1:
            switch(appState) {
            case 3:
            case 5:
               this.scrollDirection = -1;
               break;
            default:
               break;
            }
            break;
         default:
            continue;
         }

         textInput.pendingMode = -100;
      }

   }

   private void continueGame() {
      boolean chapterFound = false;
      boolean levelFound = false;

      int i;
      for(i = 0; i < LevelData.chapterBest.length; ++i) {
         if(LevelData.chapterBest[i] != 0) {
            chapterUnlocked[i] = 2;
         } else if(!chapterFound) {
            chapterUnlocked[i] = 1;
            selectedChapter = (byte)i;
            chapterFound = true;
         } else {
            chapterUnlocked[i] = 0;
         }
      }

      for(i = 0; i < LevelData.levelBest.length; ++i) {
         for(int j = 0; j < LevelData.levelBest[i].length; ++j) {
            if(LevelData.levelBest[i][j] != 0) {
               levelCleared[i][j] = 2;
            } else if(!levelFound) {
               levelCleared[i][j] = 1;
               levelFound = true;
            } else {
               levelCleared[i][j] = 0;
            }
         }
      }

      appState = 4;
      phase = 0;
      this.showLoadingScreen();
      this.setListState(listType, (byte)5);
      ScoreSync.updateCounters(0L, 0, 1, 0);
   }

   private void playStory() {
      this.loadProgress();
      if(this.saveLoadState == -1) {
         appState = 4;
         phase = 1;
         introTextIndex = 70;
         System.out.println("--6--");
         this.showLoadingScreen();
         return;
      }

      this.continueGame();
   }

   private void showAchievements() {
      loadHighScores();
      this.setListState((byte)13, (byte)4);
      listMode = 3;
   }

   private void confirmExit() {
      System.out.println("here come in innner side");
      if(TextScreen.runScreen(1, 1, langStrings[45].toCharArray(), langStrings[21].toCharArray(), bigFont, this, 3) == 1) {
         running = false;
         return;
      }

      this.setListState((byte)0, (byte)1);
   }

   private void openMoreGames() {
      if(Mid.started) {
         try {
            if(TextScreen.runScreen(1, 1, langStrings[52].toCharArray(), langStrings[19].toCharArray(), bigFont, this, 3) == 1) {
               ((MIDlet)Mid.instance).platformRequest(((MIDlet)Mid.instance).getAppProperty("gmg_url"));
               running = false;
               return;
            }

            this.setListState((byte)0, (byte)1);
            return;
         } catch (Exception e) {
            ;
         }
      } else {
         TextScreen.runScreen(0, 1, langStrings[53].toCharArray(), langStrings[19].toCharArray(), bigFont, this, 4);
      }

      this.setListState((byte)0, (byte)1);
   }

   private void returnToMenu() {
      LevelData.releaseImages();
      System.gc();
      this.loadMenuAssets();
      appState = 3;
      this.setListState((byte)0, (byte)1);
   }

   private void startNewStory() {
      if(TextScreen.runScreen(1, 1, langStrings[34].toCharArray(), langStrings[5].toCharArray(), bigFont, this, 3) == 1) {
         resetProgress();
         ScoreSync.updateCounters(0L, 0, 1, 0);
         selectedChapter = 0;
         levelIndex = 0;
         this.setListState(listType, (byte)5);
         appState = 4;
         phase = 1;
         introTextIndex = 70;
         this.showLoadingScreen();
         return;
      }

      this.setListState((byte)0, (byte)1);
   }

   private void showModes() {
      this.loadProgress();
      this.setListState((byte)4, (byte)5);
   }

   private void showOnlineRanking() {
      if(this.checkConnection(0) && this.uploadData((byte)5, false)) {
         if(unlockedItems.length > 0) {
            for(int i = 0; i < unlockedItems.length; ++i) {
               TextScreen.runScreen(0, 1, unlockedItems[i].name.toCharArray(), " ".toCharArray(), bigFont, this, 1);
            }
         }

         if(this.sendData((byte)2, false)) {
            this.setListState((byte)12, (byte)4);
            listMode = 1;
         }
      }

   }

   private void showHelpScreen() {
      try {
         Thread.sleep(5L);
      } catch (Exception e) {
         ;
      }

      TextScreen.runScreen(0, 4, langStrings[40].toCharArray(), langStrings[14].toCharArray(), bigFont, this, 4);
   }

   private void showInfoScreen() {
      TextScreen.runScreen(5, 4, langStrings[42].toCharArray(), langStrings[16].toCharArray(), bigFont, this, 4);
   }

   private void handleMenuKey(char code) {
      byte nextState;
      byte nextFlags;
      switch(code) {
      case '\0':
      case '\u0002':
      case '5':
         clearChapterScores();
         LevelData.currentScore = 0;
         levelIndex = 0;

         for(int i = 0; i < selectedChapter; ++i) {
            levelIndex = (byte)(levelIndex + levelCleared[i].length);
         }

         chapterLevelOffset = levelIndex;
         releaseCellImages();
         appState = 5;
         nextState = 6;
         nextFlags = 5;
         break;
      case '\u0001':
         releaseCellImages();
         appState = 3;
         System.out.println("to menu (((((((((((((((((");
         nextState = 0;
         nextFlags = 1;
         break;
      case '\u0005':
      case '2':
         if(selectedChapter > 0) {
            --selectedChapter;
            return;
         }

         return;
      case '\u0006':
      case '8':
         if(selectedChapter < chapterUnlocked.length - 1 && chapterUnlocked[selectedChapter + 1] != 0) {
            ++selectedChapter;
            return;
         }

         return;
      default:
         return;
      }

      this.setListState(nextState, nextFlags);
   }

   private void handleGameKey(char code) {
      switch(code) {
      case '\0':
      case '\u0002':
      case '5':
         if(levelCleared[selectedChapter][levelIndex - chapterLevelOffset] != 0) {
            if(isSpecialLevel()) {
               this.startMiniGame();
            } else {
               System.gc();
               releaseCellImages();
               LevelData.clearScores();
               cursorIndex = 1;
               resetFade();
               appState = 6;
               stage = 0;
            }

            listType = 5;
         }
         break;
      case '\u0001':
         appState = 4;
         phase = 0;
         this.showLoadingScreen();
         this.setListState((byte)5, (byte)5);
         return;
      case '\u0005':
      case '2':
         this.scrollList(1);
         if(levelIndex > chapterLevelOffset) {
            --levelIndex;
            return;
         }
         break;
      case '\u0006':
      case '8':
         this.scrollList(0);
         if(levelIndex < chapterLevelOffset + levelCleared[selectedChapter].length - 1) {
            ++levelIndex;
            return;
         }
         break;
      default:
         break;
      }

   }

   private void handleEmpty(char code) {
   }

   private void handleGameKeyAlt(char code) {
      switch(code) {
      case '\0':
         if(stage == 6) {
            System.out.println("Here in $$$$$$$$$ History Exit");
            clearChapterScores();
            clearModeScores();
            stage = 0;
            appState = 3;
            LevelData.releaseImages();
            System.gc();
            this.loadMenuAssets();
            showScoreOverlay = false;
            this.setListState((byte)0, (byte)1);
            return;
         }

         if(stage == 11) {
            if(selectedChapter < chapterUnlocked.length) {
               LevelData.releaseImages();
               this.loadMenuAssets();
               appState = 4;
               phase = 2;
               this.showLoadingScreen();
               this.setListState(listType, (byte)5);
               return;
            }

            LevelData.releaseImages();
            this.loadMenuAssets();
            appState = 9;
            achievementSum = 0;

            for(int i = 0; i < LevelData.chapterBest.length; ++i) {
               achievementSum += LevelData.chapterBest[i];
            }

            loadHighScores();
            appState = 3;
            System.out.println("********(((((((((");
            this.setListState((byte)0, (byte)1);
            this.highlightIndex = 0;
            return;
         }

         if(stage == 7) {
            this.handleActionKey(currentItems[this.highlightIndex]);
            return;
         }

         if(stage == 10) {
            gameTime = 60000L;
            return;
         }

         LevelData.selectCell(cursorIndex);
         return;
      case '\u0001':
         if(stage == 7) {
            if(subState != 4 && subState != 3) {
               this.handleActionKey(33);
               return;
            }

            stage = 7;
         } else {
            if(stage == 6 || stage == 11 || stage == 9 || stage == 10 || keyHandlingEnabled) {
               break;
            }

            stage = 7;
            LevelData.releaseAll();
         }

         this.setSubState((byte)0, (byte)5);
         break;
      case '\u0002':
      case '5':
         if(stage != 7 && stage != 6 && stage != 11 && stage != 10) {
            LevelData.selectCell(cursorIndex);
            return;
         }

         if(stage == 6) {
            System.out.println("Here in ********** History Exit");
            clearChapterScores();
            clearModeScores();
            appState = 3;
            LevelData.releaseImages();
            System.gc();
            this.loadMenuAssets();
            this.setListState((byte)0, (byte)1);
            showScoreOverlay = false;
            return;
         }

         if(stage == 11) {
            if(selectedChapter < chapterUnlocked.length) {
               LevelData.releaseImages();
               this.loadMenuAssets();
               appState = 4;
               phase = 2;
               this.showLoadingScreen();
               return;
            }

            LevelData.releaseImages();
            this.loadMenuAssets();
            appState = 9;
            achievementSum = 0;

            for(int i = 0; i < LevelData.chapterBest.length; ++i) {
               achievementSum += LevelData.chapterBest[i];
            }

            loadHighScores();
            appState = 3;
            System.out.println("%%%%%%%%%@@@@@@@@@@");
            this.setListState((byte)0, (byte)1);
            this.highlightIndex = 0;
            return;
         }

         if(stage == 10) {
            gameTime = 60000L;
            return;
         }

         this.handleActionKey(currentItems[this.highlightIndex]);
         return;
      case '\u0003':
      case '4':
         if(stage != 7) {
            // step back until a cell that is not blocked is reached
            this.wrapped = false;

            while(!this.wrapped) {
               if(--cursorIndex <= 0) {
                  cursorIndex = LevelData.cursorLimit();
               }

               if(cursorIndex != LevelData.blockedB() && cursorIndex != LevelData.blockedA()) {
                  this.wrapped = true;
               }
            }

            ++LevelData.leftMoves;
            ++LevelData.totalMoves;
            return;
         }
         break;
      case '\u0004':
      case '6':
         if(stage != 7) {
            this.wrapped = false;

            while(!this.wrapped) {
               if(++cursorIndex > LevelData.cursorLimit()) {
                  cursorIndex = 1;
               }

               if(cursorIndex != LevelData.blockedB() && cursorIndex != LevelData.blockedA()) {
                  this.wrapped = true;
               }
            }

            ++LevelData.rightMoves;
            ++LevelData.totalMoves;
            return;
         }
         break;
      case '\u0005':
      case '2':
         if(stage == 7) {
            this.scrollList(1);
            return;
         }
         break;
      case '\u0006':
      case '8':
         if(stage == 7) {
            this.scrollList(0);
            return;
         }
         break;
      default:
         break;
      }

   }

   private void handleActionKey(int cmd) {
      if(listType == 8) {
         this.loadLanguage(this.highlightIndex);
         if(this.savedStateIndex >= 0) {
            this.restoreState();
            return;
         }
      } else {
         switch(cmd) {
         case 11:
            this.setSubState((byte)4, (byte)5);
            return;
         case 14:
            this.showLevelDialog();
            return;
         case 15:
            this.showHintDialog();
            return;
         case 16:
            this.showInfoDialog();
            return;
         case 21:
            if(appState == 7) {
               stage = 5;
               fadeDone = true;
               return;
            }

            appState = 3;
            System.out.println("XYZABCDEFGHIJK!!!!");
            stage = 0;
            LevelData.releaseImages();
            System.gc();
            this.loadMenuAssets();
            break;
         case 23:
            if(appState != 7 && !versusMode) {
               LevelData.releaseImages();
               System.gc();
               this.loadMenuAssets();
               appState = 3;
               stage = 0;
               this.setListState((byte)0, (byte)1);
               return;
            }

            stage = 5;
            fadeDone = true;
            return;
         case 24:
            this.waitingDialog = true;
            if(TextScreen.runScreen(1, 0, langStrings[36].toCharArray(), langStrings[24].toCharArray(), bigFont, this, 3) == 1) {
               if(appState == 8 && !versusMode && !gameWon && (LevelData.currentLevel == 15 || LevelData.currentLevel == 24 || LevelData.currentLevel == 45)) {
                  keyHandlingEnabled = true;
               }

               System.out.println("here in reset 222222222222222");
               if(appState == 7) {
                  LevelData.levelMode = 6;
                  LevelData.currentLevel--;
                  LevelData.levelVariant = LevelData.savedVariant;
                  LevelData.nextSingleLevel();
                  challengeCount = 0;
               } else {
                  LevelData.clearScores();
                  if(versusMode) {
                     LevelData.reset();
                  } else {
                     System.out.println("here in history level 22222222222222222222222222");
                     LevelData.clearProgress();
                  }

                  levelKind = LevelData.getKind();
                  levelVariant = LevelData.getVariant();
               }

               cursorIndex = 1;
               stage = 1;
               resetFade();
               return;
            }

            return;
         case 33:
            this.setListState(listType, (byte)5);
            LevelData.showResults();
            stage = 2;
            gameTime = LevelData.startTime();
            return;
         default:
            return;
         }
      }

      this.setListState((byte)0, (byte)1);
   }

   private void handleModeKey(int cmd) {
      switch(cmd) {
      case 11:
         this.setSubState((byte)4, (byte)5);
         return;
      case 14:
         this.showLevelDialog();
         return;
      case 15:
         this.showHintDialog();
         return;
      case 16:
         this.showInfoDialog();
         return;
      case 21:
         if(appState == 7) {
            stage = 5;
            fadeDone = true;
            return;
         }

         appState = 3;
         stage = 0;
         LevelData.releaseImages();
         System.gc();
         this.loadMenuAssets();
         break;
      case 23:
         if(appState != 7 && !versusMode) {
            currentMode.leave(true);
            this.loadMenuAssets();
            appState = 3;
            System.out.println("LMNOPQRSTUVWXYZ");
            stage = 0;
            break;
         }

         stage = 5;
         fadeDone = true;
         return;
      case 24:
         this.waitingDialog = true;
         System.out.println("here in reset 11111111111111");
         if(TextScreen.runScreen(1, 0, langStrings[36].toCharArray(), langStrings[24].toCharArray(), bigFont, this, 3) == 1) {
            if(appState == 8 && !versusMode && !gameWon && (LevelData.currentLevel == 15 || LevelData.currentLevel == 24 || LevelData.currentLevel == 45)) {
               keyHandlingEnabled = true;
            }

            System.out.println("here in reset method");
            currentMode.reset();
            stage = 2;
            return;
         }

         return;
      case 33:
         stage = 3;
         return;
      default:
         return;
      }

      this.setListState((byte)0, (byte)1);
   }

   private void showHintDialog() {
      TextScreen.runScreen(0, 4, langStrings[41].toCharArray(), langStrings[15].toCharArray(), bigFont, this, 4);
   }

   private void showInfoDialog() {
      TextScreen.runScreen(5, 4, langStrings[42].toCharArray(), langStrings[16].toCharArray(), bigFont, this, 4);
   }

   private void showLevelDialog() {
      if(appState != 6 && appState != 8) {
         if(appState == 7) {
            TextScreen.runScreen(11, 4, langStrings[94].toCharArray(), langStrings[14].toCharArray(), bigFont, this, 4);
         }
      } else {
         if(levelVariant == 0) {
            TextScreen.runScreen(11, 4, langStrings[88].toCharArray(), langStrings[14].toCharArray(), bigFont, this, 4);
            return;
         }

         if(levelVariant == 1) {
            TextScreen.runScreen(11, 4, langStrings[89].toCharArray(), langStrings[14].toCharArray(), bigFont, this, 4);
            return;
         }

         if(levelVariant == 2) {
            TextScreen.runScreen(11, 4, langStrings[90].toCharArray(), langStrings[14].toCharArray(), bigFont, this, 4);
            return;
         }

         if(levelVariant == 3) {
            TextScreen.runScreen(11, 4, langStrings[91].toCharArray(), langStrings[14].toCharArray(), bigFont, this, 4);
            return;
         }

         if(levelVariant == 4) {
            TextScreen.runScreen(11, 4, langStrings[92].toCharArray(), langStrings[14].toCharArray(), bigFont, this, 4);
            return;
         }

         if(levelVariant == 5) {
            TextScreen.runScreen(11, 4, langStrings[93].toCharArray(), langStrings[14].toCharArray(), bigFont, this, 4);
            return;
         }
      }

   }

   private void handleBottomKey(char code) {
      switch(code) {
      case '\0':
         if(stage == 6) {
            if(appState == 7) {
               LevelData.releaseImages();
               this.loadMenuAssets();
               appState = 3;
               LevelData.releaseImages();
               System.gc();
               this.loadMenuAssets();
               this.setListState((byte)0, (byte)1);
               this.highlightIndex = 0;
               classicScore = 0;
               System.out.println("here set CLASSIC_SCORE to Zero :::::::::::: 0 LSK");
               stage = 0;
               return;
            }

            appState = 3;
            System.out.println("here in ######!!!");
            clearModeScores();
            LevelData.releaseImages();
            System.gc();
            this.loadMenuAssets();
            this.setListState((byte)0, (byte)1);
            stage = 0;
            return;
         }

         if(stage == 11) {
            LevelData.releaseImages();
            this.loadMenuAssets();
            appState = 4;
            this.showLoadingScreen();
            return;
         }

         if(stage == 7) {
            this.handleActionKey(currentItems[this.highlightIndex]);
            return;
         }

         if(stage == 10) {
            gameTime = 60000L;
            return;
         }

         if(appState != 7 && levelVariant != 2) {
            if(stage != 11) {
               LevelData.placeCell(cursorIndex);
               return;
            }
            break;
         }

         if(stage != 11) {
            LevelData.applyCell(cursorIndex);
            return;
         }
         break;
      case '\u0001':
         if(stage == 7) {
            if(subState != 4 && subState != 3) {
               this.handleActionKey(33);
               return;
            }

            stage = 7;
         } else {
            if(stage == 6 || stage == 11 || stage == 9 || stage == 10) {
               break;
            }

            stage = 7;
            LevelData.releaseAll();
         }

         this.setSubState((byte)0, (byte)5);
         break;
      case '\u0002':
      case '5':
         if(stage != 7 && stage != 6 && stage != 11 && stage != 10) {
            if(appState != 7 && levelVariant != 2) {
               if(stage != 11) {
                  LevelData.placeCell(cursorIndex);
                  return;
               }
               break;
            }

            if(stage != 11) {
               LevelData.applyCell(cursorIndex);
               return;
            }
            break;
         }

         if(stage == 6) {
            if(appState == 6) {
               appState = 7;
            }

            if(appState == 7) {
               LevelData.releaseImages();
               this.loadMenuAssets();
               appState = 9;
               appState = 3;
               LevelData.releaseImages();
               System.gc();
               this.loadMenuAssets();
               this.setListState((byte)0, (byte)1);
               this.highlightIndex = 0;
               classicScore = 0;
               System.out.println("here set CLASSIC_SCORE to Zero :::::::::::: 0 LSK");
               return;
            }
            break;
         }

         if(stage == 11) {
            LevelData.releaseImages();
            this.loadMenuAssets();
            appState = 4;
            this.showLoadingScreen();
            return;
         }

         if(stage == 10) {
            gameTime = 60000L;
            return;
         }

         this.handleActionKey(currentItems[this.highlightIndex]);
         return;
      case '\u0003':
      case '4':
         if(stage != 7) {
            this.wrapped = false;

            while(!this.wrapped) {
               if(--cursorIndex <= 0) {
                  cursorIndex = LevelData.cursorLimit();
               }

               if(cursorIndex != LevelData.blockedB() && cursorIndex != LevelData.blockedA()) {
                  this.wrapped = true;
               }
            }

            ++LevelData.leftMoves;
            ++LevelData.totalMoves;
            return;
         }
         break;
      case '\u0004':
      case '6':
         if(stage != 7) {
            this.wrapped = false;

            while(!this.wrapped) {
               if(++cursorIndex > LevelData.cursorLimit()) {
                  cursorIndex = 1;
               }

               if(cursorIndex != LevelData.blockedB() && cursorIndex != LevelData.blockedA()) {
                  this.wrapped = true;
               }
            }

            ++LevelData.rightMoves;
            ++LevelData.totalMoves;
            return;
         }
         break;
      case '\u0005':
      case '2':
         if(stage == 7) {
            this.scrollList(1);
            return;
         }
         break;
      case '\u0006':
      case '8':
         if(stage == 7) {
            this.scrollList(0);
            return;
         }
         break;
      default:
         break;
      }

   }

   private static void resetProgress() {
      for(int i = 0; i < LevelData.chapterBest.length; ++i) {
         LevelData.chapterBest[i] = 0;
         chapterUnlocked[i] = 0;
      }

      chapterUnlocked[0] = 1;

      int k;
      for(k = 0; k < LevelData.chapterBest.length; ++k) {
         for(int j = 0; j < LevelData.levelBest[k].length; ++j) {
            LevelData.levelBest[k][j] = 0;
            levelCleared[k][j] = 0;
         }
      }

      levelCleared[0][0] = 1;

      for(k = 0; k < modeUnlocked.length; ++k) {
         modeUnlocked[k] = 0;
      }

      selectedChapter = 0;

      for(k = 0; k < modeUnlocked.length; ++k) {
         modeUnlocked[k] = 0;
      }

      for(k = 0; k < rankingScores.length; ++k) {
         rankingScores[k] = 0;
         highScores[k] = 0;
      }

      for(k = 0; k < 19; ++k) {
         achievementFlags[k] = 0;
      }

      firstLaunch = true;
      classicScore = 0;
      clearModeScores();
      clearChapterScores();
      saveProgress();
      saveHighScores();
      Mid.deleteStore("SG");
      Mid.deleteStore("SR");
   }

   public final void runLoop() {
      textInput.flush();
      lastFrameTime = System.currentTimeMillis();
      frameAccum = 0;
      running = true;

      while(running) {
         needsRepaint = false;

         // fixed 20 ms steps
         for(frameAccum = (int)((long)frameAccum + elapsedMillis()); frameAccum >= 20 && running; frameAccum -= 20) {
            needsRepaint = true;
            this.updateFrame();
         }

         if(needsRepaint) {
            this.repaint();
            this.serviceRepaints();
         }

         try {
            Thread.sleep(5L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      textInput.flush();
   }

   // Time since the previous call, capped at 40 ms.
   public static long elapsedMillis() {
      long systemTime = System.currentTimeMillis();
      long deltaMs = systemTime - lastFrameTime;
      lastFrameTime = systemTime;
      frameTimeTotal += deltaMs;
      if(deltaMs < 40L) {
         return deltaMs;
      } else {
         return 40L;
      }
   }

   private static String replaceAll(String source, String searchStr, String replaceStr) {
      if(source.length() == 0) {
         return source;
      } else if(searchStr.length() == 0) {
         return source;
      } else {
         StringBuffer result = new StringBuffer();
         int searchLength = searchStr.length();

         for(int index = source.indexOf(searchStr); index != -1; index = source.indexOf(searchStr)) {
            if(index != 0) {
               result.append(source.substring(0, index - searchLength + searchStr.length()) + replaceStr);
            } else {
               result.append(replaceStr);
            }

            source = source.substring(index + searchLength);
         }

         result.append(source);
         return result.toString();
      }
   }

   public static String[] splitLines(String source, char separator) {
      Vector v = new Vector();
      int start = 0;
      int index = source.indexOf('^');

      while(index >= 0) {
         String part = source.substring(start, index);
         if(part.equals("")) {
            part = null;
         }

         v.addElement(part);
         start = index + 1;
         index = source.indexOf('^', start);
      }

      String last = source.substring(start, source.length());
      if(last.equals("")) {
         last = null;
      }

      v.addElement(last);
      String[] result = new String[v.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (String)v.elementAt(i);
      }

      return result;
   }

   private static void writeRequest(byte flags, DataOutputStream out, boolean newClient) throws IOException {
      out.writeByte(flags);
      if(flags == 5) {
         out.writeByte(1);
         out.writeByte(10);
      } else {
         if(flags == 4) {
            out.writeInt(0);
         }

         ScoreSync.loadCounters();
         ScoreSync.saveCounters(out);
         if(!newClient) {
            out.writeByte(5);
         }

         out.write(Mid.toPrefixedBytes(Mid.cuCode));
         out.write(Mid.toPrefixedBytes(Mid.version));
         if(!newClient) {
            out.writeInt(achievementSum <= 999999 && achievementSum > 0 ? achievementSum : 0);
         }

      }
   }

   private boolean readAchievements(ByteArrayInputStream bais) throws IOException {
      DataInputStream in = new DataInputStream(bais);
      byte count = in.readByte();
      if(count == 0) {
         achievementList = new GameCanvas.AchievementEntry[0];
      }

      if(count != 0) {
         in.readInt();
         achievementList = new GameCanvas.AchievementEntry[count];

         for(int i = 0; i < achievementList.length; ++i) {
            achievementList[i] = new GameCanvas.AchievementEntry();
            achievementList[i].id = in.readInt();
            achievementList[i].name = Mid.readStringFrom(bais);
            byte[] codeBytes = new byte[3];
            in.read(codeBytes);
            achievementList[i].code = new String(codeBytes);
            achievementList[i].date = in.readInt();
         }
      }

      return true;
   }

   private int askDialog(String message, int flags) {
      return flags == 0 ? TextScreen.runScreen(1, 1, message.toCharArray(), langStrings[12].toCharArray(), bigFont, this, 3) : TextScreen.runScreen(1, 1, message.toCharArray(), langStrings[12].toCharArray(), bigFont, this, 3);
   }

   private void runRequest(String message, int flags, Thread worker) throws Exception {
      TextScreen.showAndWait(message.toCharArray(), langStrings[12].toCharArray(), bigFont, worker, this);
   }

   private void showStatusDialog(String message, int flags) {
      if(flags == 0) {
         TextScreen.runScreen(0, 1, message.toCharArray(), langStrings[12].toCharArray(), smallFont, this, 1);
      } else {
         TextScreen.runScreen(0, 1, message.toCharArray(), langStrings[13].toCharArray(), bigFont, this, 1);
      }

   }

   private String formatDialog(String prompt, int type, int maxLen, boolean isPassword) {
      TextRenderer font = smallFont;
      return !isPassword ? TextScreen.editText(prompt.toCharArray(), langStrings[12].toCharArray(), font, this, 14) : TextScreen.editDigits(prompt.toCharArray(), langStrings[12].toCharArray(), font, this, 14);
   }

   private static void closeConnection(ScoreSync query) {
      if(query != null && query.is != null) {
         try {
            query.is.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if(query != null && query.connection != null) {
         try {
            ((Connection)query.connection).close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      System.gc();
   }

   private boolean checkConnection(int grantedPerm) {
      boolean newAccount = false;
      if(!Mid.nickname.equals("")) {
         return true;
      }

      if(this.askDialog(networkMessages[2], 0) == 2) {
         return false;
      }

      if((Mid.zedId == null || Mid.zedId.length() == 0) && Mid.nickname.length() == 0 && Mid.nickname.length() == 0) {
         newAccount = true;
         if(this.askDialog(networkMessages[20], 0) == 2) {
            return false;
         }

         String name;
         if((name = this.formatDialog(networkMessages[24], 3, 14, false)).equals("")) {
            return false;
         }

         Mid.nickname = name;
         String key;
         if((key = this.formatDialog(networkMessages[25], 3, 14, true)).equals("")) {
            return false;
         }

         Mid.accountKey = key;
         Mid.zedId = "";
      }

      ScoreSync sync = null;

      failed: {
         try {
            boolean done = false;

            do {
               if(done) {
                  break failed;
               }

               sync = new ScoreSync(3, new ByteArrayOutputStream());
               Thread worker = new Thread(sync);
               worker.start();
               this.runRequest(networkMessages[8], 0, worker);
               if(sync.error == 0) {
                  closeConnection(sync);
                  return this.uploadRegion(0);
               }

               done = this.handleResponse(sync, 0);
               if(newAccount && sync.error != 4) {
                  Mid.nickname = "";
                  Mid.accountKey = "";
               }

               closeConnection(sync);
            } while(Mid.nickname.equals(""));

            Mid.saveSettings();
            return true;
         } catch (Exception e) {
            this.showStatusDialog("-1: " + networkMessages[7], 0);
            closeConnection(sync);
            if(newAccount) {
               Mid.nickname = "";
               Mid.accountKey = "";
            }

            return false;
         }
      }

      closeConnection(sync);
      if(newAccount) {
         Mid.nickname = "";
         Mid.accountKey = "";
      }

      return false;
   }

   private boolean uploadRegion(int grantedPerm) {
      String prompt = networkMessages[5];
      if(!(Mid.region = TextScreen.editText(prompt.toCharArray(), langStrings[12].toCharArray(), smallFont, this, 14)).equals("")) {
         return this.sendRecord(grantedPerm);
      }

      return false;
   }

   private boolean sendRecord(int grantedPerm) {
      ScoreSync sync = null;

      try {
         boolean done = false;

         while(!done) {
            sync = new ScoreSync(2, new ByteArrayOutputStream());
            Thread worker = new Thread(sync);
            sync.os.write(Mid.region.getBytes());
            worker.start();
            this.runRequest(networkMessages[6], grantedPerm, worker);
            if(sync.error == 0) {
               Mid.nickname = Mid.region;
               Mid.saveSettings();
               closeConnection(sync);
               return true;
            }

            done = this.handleResponse(sync, grantedPerm);
            closeConnection(sync);
         }
      } catch (Exception e) {
         TextScreen.runScreen(0, 1, ("-2: " + networkMessages[7]).toCharArray(), langStrings[12].toCharArray(), smallFont, this, 1);
         closeConnection(sync);
         return false;
      }

      closeConnection(sync);
      return false;
   }

   private boolean sendData(byte flags, boolean newClient) {
      if(!this.checkConnection(0)) {
         return false;
      }

      ScoreSync sync = null;

      try {
         boolean done = false;

         while(!done) {
            sync = new ScoreSync(0, new ByteArrayOutputStream());
            Thread worker = new Thread(sync);
            DataOutputStream out = new DataOutputStream(sync.os);
            writeRequest(flags, out, false);
            worker.start();
            this.runRequest(networkMessages[6], 0, worker);
            out.close();
            if(sync.error == 0) {
               this.readAchievements(sync.is);
               closeConnection(sync);
               return true;
            }

            done = this.handleResponse(sync, 0);
            closeConnection(sync);
         }
      } catch (Exception e) {
         this.showStatusDialog("-3: " + networkMessages[7], 0);
         closeConnection(sync);
         return false;
      }

      closeConnection(sync);
      return false;
   }

   private boolean handleResponse(ScoreSync query, int grantedPerm) throws Exception {
      switch(query.error) {
      case 1:
         this.showStatusDialog(networkMessages[9], grantedPerm);
         return true;
      case 2:
         this.showStatusDialog(networkMessages[10], grantedPerm);
         this.uploadRegion(grantedPerm);
         return true;
      case 3:
         Mid.region = Mid.readStringFrom(query.is).toUpperCase();
         if(this.askDialog(networkMessages[11] + " " + Mid.region, grantedPerm) == 2) {
            this.uploadRegion(grantedPerm);
            return true;
         }
         break;
      case 4:
         Mid.nickname = Mid.readStringFrom(query.is).toUpperCase();
         Mid.saveSettings();
         this.showStatusDialog(networkMessages[13] + " " + Mid.nickname, grantedPerm);
         return true;
      case 5:
         this.showStatusDialog(networkMessages[12], grantedPerm);
         Mid.region = "";
         return true;
      case 6:
         if(this.askDialog(String.valueOf((byte)query.is.read()) + ": " + networkMessages[7] + ". " + networkMessages[14], grantedPerm) == 2) {
            return true;
         }
         break;
      case 13:
         if(this.askDialog(networkMessages[21] + ". " + networkMessages[14], grantedPerm) == 2) {
            Mid.nickname = "";
            Mid.accountKey = "";
            return true;
         }
         break;
      default:
         if(this.askDialog(networkMessages[7] + ". " + networkMessages[14], grantedPerm) == 2) {
            return true;
         }
         break;
      }

      return false;
   }

   private boolean uploadData(byte flags, boolean newClient) {
      ScoreSync sync = null;

      try {
         boolean done = false;

         while(!done) {
            sync = new ScoreSync(4, new ByteArrayOutputStream());
            Thread worker = new Thread(sync);
            DataOutputStream out = new DataOutputStream(sync.os);
            writeRequest((byte)5, out, true);
            worker.start();
            this.runRequest(networkMessages[6], 0, worker);
            out.close();
            if(sync.error == 0) {
               this.readUnlocks(sync.is);
               closeConnection(sync);
               return true;
            }

            done = this.handleResponse(sync, 0);
            closeConnection(sync);
         }
      } catch (Exception e) {
         this.showStatusDialog("-3: " + networkMessages[7], 0);
         closeConnection(sync);
         return false;
      }

      closeConnection(sync);
      return false;
   }

   private void showAbout() {
      TextScreen.runScreen(0, 4, (String.valueOf(langStrings[43]) + "\nV." + Mid.version + String.valueOf(langStrings[44])).toCharArray(), langStrings[20].toCharArray(), bigFont, this, 4);
      this.setListState((byte)0, (byte)1);
   }

   private void startNewGame() {
      if(listMode != 3) {
         achievementSum = 0;
         if(this.sendData((byte)1, false)) {
            this.setListState((byte)12, (byte)4);
            if(this.checkConnection(0) && this.uploadData((byte)5, false)) {
               if(unlockedItems.length > 0) {
                  for(int i = 0; i < unlockedItems.length; ++i) {
                     TextScreen.runScreen(0, 1, unlockedItems[i].name.toCharArray(), " ".toCharArray(), bigFont, this, 1);
                  }
               }

               if(this.sendData((byte)1, false)) {
                  listMode = 1;
               }
            }
         }
      }
   }

   private boolean readUnlocks(ByteArrayInputStream bais) throws IOException {
      DataInputStream in = new DataInputStream(bais);
      byte count = in.readByte();
      if(count == 0) {
         unlockedItems = new GameCanvas.UnlockItem[0];
      }

      if(count != 0) {
         if(count > 10) {
            count = 10;
         }

         unlockedItems = new GameCanvas.UnlockItem[count];

         for(int i = 0; i < count; ++i) {
            unlockedItems[i] = new GameCanvas.UnlockItem();
            short msgLen = in.readShort();
            byte[] msgBytes = new byte[msgLen];

            for(int charIdx = 0; charIdx < msgLen; ++charIdx) {
               msgBytes[charIdx] = in.readByte();
            }

            unlockedItems[i].name = new String(msgBytes);
            unlockedItems[i].name = replaceAll(unlockedItems[i].name.toString(), "^", "\n");
         }
      }

      return true;
   }

   public static void unlockAchievement(int id) {
      if(achievementFlags[id] == 0) {
         switch(id) {
         case 0:
            firstLaunch = false;
            achievementFlags[0] = 1;
            saveAchievements();
            break;
         case 1:
            achievementFlags[1] = 1;
            saveAchievements();
            break;
         case 2:
            achievementFlags[2] = 1;
            saveAchievements();
            break;
         case 3:
            achievementFlags[3] = 1;
            saveAchievements();
            break;
         case 4:
            achievementFlags[4] = 1;
            saveAchievements();
            break;
         case 5:
            achievementFlags[5] = 1;
            saveAchievements();
            break;
         case 6:
            achievementFlags[6] = 1;
            saveAchievements();
            break;
         case 7:
            achievementFlags[7] = 1;
            saveAchievements();
            break;
         case 8:
            achievementFlags[8] = 1;
            saveAchievements();
            break;
         case 9:
            achievementFlags[9] = 1;
            saveAchievements();
            break;
         case 10:
            achievementFlags[10] = 1;
            saveAchievements();
            break;
         case 11:
            achievementFlags[11] = 1;
            saveAchievements();
            break;
         case 12:
            achievementFlags[12] = 1;
            saveAchievements();
            break;
         case 13:
            achievementFlags[13] = 1;
            saveAchievements();
            break;
         case 14:
            achievementFlags[14] = 1;
            saveAchievements();
            break;
         case 15:
            achievementFlags[15] = 1;
            saveAchievements();
            break;
         case 16:
            achievementFlags[16] = 1;
            saveAchievements();
            break;
         case 17:
            achievementFlags[17] = 1;
            saveAchievements();
            break;
         default:
            break;
         }
      }

      achievedCount = 0;

      for(int i = 0; i < 18; ++i) {
         if(achievementFlags[i] == 1) {
            ++achievedCount;
         }
      }

      if(achievedCount == 17 && achievementFlags[18] == 0) {
         achievementFlags[18] = 1;
         saveAchievements();
      }

   }

   public static void saveLanguage() {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bos);
         out.writeBoolean(languageSelected);
         Mid.writeStore("SEL_LANG", bos);
         out.close();
         bos.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void loadAchievements() {
      DataInputStream in = Mid.openStoreInput("ACHIEVE");

      try {
         for(int i = 0; i < 19; ++i) {
            achievementFlags[i] = in.readInt();
         }

         statVirusKills = in.readInt();
         statLevelsCleared = in.readInt();
         cypharCellCount = in.readInt();
         criticalCellCount = in.readInt();
         statCellsSaved = in.readInt();
         statBonus = in.readInt();
         reversiWinCount = in.readInt();
         bonusUnlocked = in.readBoolean();
      } catch (Exception e) {
         System.out.println("here in exception loadSavedRecords_achievement");
      }

      saveAchievements();
   }

   public static void saveAchievements() {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bos);

         for(int i = 0; i < 19; ++i) {
            out.writeInt(achievementFlags[i]);
         }

         out.writeInt(statVirusKills);
         out.writeInt(statLevelsCleared);
         out.writeInt(cypharCellCount);
         out.writeInt(criticalCellCount);
         out.writeInt(statCellsSaved);
         out.writeInt(statBonus);
         out.writeInt(reversiWinCount);
         out.writeBoolean(bonusUnlocked);
         Mid.writeStore("ACHIEVE", bos);
         out.close();
         bos.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static final class AchievementEntry {
      public int id;
      public String code;
      public String name;
      public long date;
   }

   private static final class UnlockItem {
      public String name;
   }
}
