/*
 * Runs a bubble-shooter minigame in which the player aims with a cursor and fires the current
 * piece, and update steps each shot through flight, cluster removal, dropping loose cells, row
 * insertion and scoring. The static Board holds the grid, the current and next pieces and the shot
 * geometry. drawBoard renders that state into an off-screen buffer, and drawOverlay blits the
 * buffer along with the status bar, the score and the shots left. loadEffect must run first:
 * loadImages reads the sprite width set up by loadSprites, and startLevel needs both. The game is
 * won at 27 removed cells with a low shot counter, and lost when cells reach y 130 or the 30th
 * shot ends.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.playw.template.Mid;

public final class BubbleGame extends MiniGame {

    /**
     * Width of the play buffer in pixels: a whole number of cells, one fewer than fit in 176. It
     * is set in loadImages and used by startLevel to size the Board.
     */
    private static int playWidth;
    private static int playHeight;
    private boolean needsRepaint;
    /**
     * Phase of the shot cycle. 0 means just started (drawOverlay moves it to 1), 1 is aiming, 2 is
     * the ball in flight, 3 is the cluster check, 4 drops loose cells, 5 handles rows and scoring,
     * 6 ends the turn, and -2 means the game is over.
     */
    private int state;
    /**
     * Aim index passed to Board.angle and Board.xOffsets; handleKey keeps it between 4 and 38.
     */
    private int cursor;
    /**
     * Shots since the last inserted row; it is compared with the per-level threshold from
     * levelBits.
     */
    private int shotCounter;
    /**
     * Holds one 2-bit value per levelIndex. (levelBits >> levelIndex*2) & 3, plus 3, is the number
     * of shots before a new row is added.
     */
    private int levelBits;
    private int levelNumber;
    private int levelIndex;
    /**
     * Count of removed cells, shown on the HUD and used for the win check. points is a separate
     * weighted total.
     */
    private int score;
    private int animFrame;
    private int shakeLevel;
    private int phaseTimer;
    private int startIndex;
    private int points;
    private int bonusCount;
    private int chainCount;
    private boolean reverseMode;
    private boolean ballMoving;
    private boolean running;
    private boolean levelCleared;
    private boolean gameOver;
    private boolean dangerZone;
    private Board grid;
    private Image buffer;
    private Graphics bufferGraphics;
    private AnimTimer[] sprites;
    private int cellSize;
    private Image arrowImage;
    private Image aimArrow;
    private Image playerImage;
    private Image lifeIcon;
    private Image statusBar;
    private Image backgroundStrip;
    /**
     * -1 selects the plain arrowImage; 0 to 15 select a 100x50 tile of the aimArrow sheet.
     */
    private byte arrowFrame = -1;
    private Image homeIcon = null;
    private int tick = 0;
    private int stripY = 210;
    /**
     * Shots used this level. The HUD shows 30 minus this, and the run ends once it passes 29.
     */
    private int shotsFired = 0;
    private static Image pauseIcon;
    /**
     * Set whenever a shot's flight phase runs. Cleared once pendingScore has been added to
     * GameCanvas.statBonus after a win.
     */
    private boolean scorePending;
    private int pendingScore = 0;

    public BubbleGame(byte level) {
        this.levelNumber = level;
    }

    /**
     * Sprites are loaded before images because loadImages needs the cell width, and startLevel
     * draws with both.
     */
    public final void loadEffect() {
        super.loadEffect();
        this.loadSprites();
        this.loadImages();
        this.startLevel(this.startIndex, this.reverseMode, (byte) this.levelNumber);
    }

    /**
     * Builds six AnimTimers that share one decoded Sprite, one per cell colour 1 to 6
     * (sprites[code - 1]). Returns false on any load failure, which leaves later fields null.
     */
    private boolean loadSprites() {
        try {
            Sprite sprite = new Sprite(ResourceLoader.getInstance().loadBytes("cells_18.zif"), 0, true);
            this.sprites = new AnimTimer[6];

            int i;
            for (i = 0; i < this.sprites.length; ++i) {
                this.sprites[i] = new AnimTimer(sprite);
                this.sprites[i].startTime = -1L;
            }

            this.statusBar = ResourceLoader.loadImage("statistic_bar2.png");

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean loadImages() {
        try {
            pauseIcon = ResourceLoader.loadImage("iconoPausaMenu.png");
            this.backgroundStrip = ResourceLoader.loadImage("bgstrip.png");
            this.arrowImage = ResourceLoader.loadImage("Arrow_1.png");
            this.aimArrow = ResourceLoader.loadImage("Arrow_2.png");
            this.homeIcon = ResourceLoader.loadImage("home.png");
            this.playerImage = ResourceLoader.loadImage("Player.png");
            this.lifeIcon = ResourceLoader.loadImage("life.png");

            // The cell width comes from the sheet's first group. With 18-pixel cells, 176 / 18 = 9
            // and 9 - 1 = 8, so playWidth is 144.
            this.cellSize = this.sprites[0].sequence.groupWidth(0);
            playWidth = (176 / this.cellSize - 1) * this.cellSize;
            playHeight = 300;
            this.buffer = Image.createImage(playWidth, playHeight);
            this.bufferGraphics = this.buffer.getGraphics();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resets every per-level counter and flag. The Board object is created only once and reused on
     * restarts, while its static state is rebuilt by initBoard and reset. One frame is drawn into
     * the buffer before running is set.
     */
    private void startLevel(int startIndex, boolean reverse, byte level) {
        this.state = 0;
        this.levelNumber = level;
        this.levelIndex = 0;
        this.score = 0;
        this.shotCounter = 0;
        this.animFrame = 0;
        this.levelBits = 768865;
        this.cursor = 21;  // middle aim
        this.ballMoving = false;
        this.levelCleared = false;
        this.points = 0;
        this.bonusCount = 0;
        this.chainCount = 0;
        this.shakeLevel = 0;
        this.phaseTimer = 0;
        this.gameOver = false;
        this.dangerZone = false;
        this.startIndex = startIndex;
        this.reverseMode = reverse;
        this.cellSize = this.sprites[0].sequence.groupWidth(0);
        this.shotsFired = 0;

        if (this.grid == null) {
            this.grid = new Board(playWidth / this.cellSize, playHeight / this.cellSize, this.cellSize);
        }

        Board.initBoard();
        Board.reset();
        this.drawBoard(this.bufferGraphics, 0, 0L);
        this.running = true;
    }

    /**
     * Drops the image references and clears effectLoaded before handing over to MiniGame.leave.
     * The sprites and buffer are kept.
     */
    public final void leave(boolean toMenu) {
        System.out.println("here in unload popdragoan bobble ");
        this.statusBar = null;
        this.backgroundStrip = null;
        this.arrowImage = null;
        this.aimArrow = null;
        this.homeIcon = null;
        this.playerImage = null;
        this.lifeIcon = null;
        this.bufferGraphics = null;
        super.effectLoaded = false;
        super.leave(toMenu);
    }

    /**
     * Redraws the whole play area into g: background, grid cells, next-piece preview, aim arrow,
     * strip and current piece. Drawing also has side effects. It clears running when a cell
     * reaches y 130, sets dangerZone for cells below row 5, and clears cells flagged 0x10 after
     * they are drawn once. Any exception ends the frame's drawing silently.
     */
    private void drawBoard(Graphics g, int colorIdx, long tickOffset) {
        try {
            int shakeOffset = 0;
            int thresh = this.shotCounter;
            int ticks = this.animFrame & 0xFF;
            // Shaking starts two shots before a row is due. With a field value of 1, a row comes
            // at 4 shots. At 2 shots cells jitter one pixel on every fourth frame, and from 3
            // shots on every other frame.
            if (thresh >= (this.levelBits >> (this.levelIndex << 1) & 3) + 3 - 2) {
                if (thresh == (this.levelBits >> (this.levelIndex << 1) & 3) + 3 - 2) {
                    shakeOffset = (ticks & 3) == 3 ? 1 : 0;
                } else {
                    shakeOffset = (ticks & 1) == 1 ? 1 : 0;
                }

                // ticks is the low byte of animFrame, so the counter wraps to 0 once it reaches
                // 240.
                this.animFrame = ticks >= 240 ? 0 : this.animFrame + 1;
            }

            g.setColor(-15750703);
            g.fillRect(0, 0, 176, 208);
            this.dangerZone = false;
            int cols = Board.cols;

            // Rows are walked bottom to top, and each cell index is col + cols * row.
            for (int row = Board.rows - 1; row >= 0; --row) {
                int xOff = 0;
                // A -1 in a row's last column marks a staggered row, which is drawn half a cell to
                // the right.
                if (Board.grid[cols - 1 + cols * row] == -1) {
                    xOff = this.cellSize / 2;
                }

                for (int col = 0; col < cols; ++col) {
                    int idx = col + cols * row;
                    int code = Board.grid[idx];
                    if (code > 0) {
                        // Bit 0x10 flags a cell being removed. It is drawn once (except in state
                        // 4) and then cleared from the grid, so it is gone on the next frame.
                        if ((code & 0x10) == 16) {
                            if (this.state != 4) {
                                try {
                                    // The low 4 bits hold the colour 1 to 6, which picks both the
                                    // sprite and its frame.
                                    int cIdx = code & 15;
                                    this.sprites[cIdx - 1].sequence.setFrame(cIdx - 1);
                                    this.sprites[cIdx - 1].draw(g, 0, tickOffset, col * this.cellSize + xOff, row * this.cellSize + this.cellSize / 2, 0, true);
                                } catch (Exception e) {
                                }
                            }

                            Board.clearCell(idx);
                        } else {
                            int cIdx = code & 15;
                            // In state -1 every cell is drawn with the sixth frame instead of its
                            // own colour.
                            if (this.state == -1) {
                                if (row >= 0) {
                                    this.sprites[5].sequence.setFrame(5);
                                    this.sprites[5].draw(g, 0, tickOffset, col * this.cellSize + xOff, row * this.cellSize, 0, true);
                                } else {
                                    this.sprites[cIdx - 1].sequence.setFrame(cIdx - 1);
                                    this.sprites[cIdx - 1].draw(g, 0, tickOffset, col * this.cellSize + xOff, row * this.cellSize, 0, true);
                                }
                            } else {
                                this.sprites[cIdx - 1].sequence.setFrame(cIdx - 1);
                                this.sprites[cIdx - 1].draw(g, 0, tickOffset, col * this.cellSize + xOff, row * this.cellSize + shakeOffset, 0, true);
                                // A cell at y 130 or lower ends the run; update then marks the
                                // game lost.
                                if (row * this.cellSize + shakeOffset >= 130) {
                                    this.running = false;
                                }

                                // dangerZone makes update use shake level 3 and repaint more
                                // often.
                                if (row > 5) {
                                    this.dangerZone = true;
                                }
                            }
                        }
                    }
                }
            }

            int hw = this.homeIcon.getWidth();
            int hh = this.homeIcon.getHeight() - -3;
            // Anchor 20 is TOP | LEFT. The home icon is placed relative to the buffer size.
            g.drawImage(this.homeIcon, this.buffer.getWidth() - hw - 115, this.buffer.getHeight() - hh - 112, 20);
            // The next piece is drawn centred inside the home icon as a preview.
            int nextIdx = Board.nextPiece - 1;
            this.sprites[nextIdx].sequence.setFrame(nextIdx);
            this.sprites[nextIdx].draw(g, 0, tickOffset, this.buffer.getWidth() - hw / 2 - 3 - 120, this.buffer.getHeight() - hh / 2 - this.cellSize / 2 - -3 - 113, 0, true);
            if (this.state >= 0 && this.shakeLevel > 0) {
                this.shakeLevel = 0;
            }

            // Converts the aim offset to a screen x. The switch below matches exact values only,
            // so any other x keeps the previous arrowFrame. Values mirrored around 120 (for
            // example 67 and 173) share a frame, and 120 selects the straight arrow.
            int ax = Board.xOffsets[this.cursor] * 24 / 400 + 128 - 8;
            g.setColor(5712154);
            boolean topHalf = ax < 120;
            int ay = Board.startY - 50;

            // map the aim position to a frame of the arrow sheet
            selectFrame:
            do {
                // Every case breaks out of the labelled loop, so the loop body runs once.
                switch (ax) {
                    case 67:
                    case 173:
                        this.arrowFrame = 15;
                        break selectFrame;
                    case 69:
                    case 171:
                        this.arrowFrame = 14;
                        break selectFrame;
                    case 71:
                    case 169:
                        this.arrowFrame = 13;
                        break selectFrame;
                    case 73:
                    case 167:
                        this.arrowFrame = 12;
                        break selectFrame;
                    case 76:
                    case 164:
                        this.arrowFrame = 11;
                        break selectFrame;
                    case 79:
                    case 161:
                        this.arrowFrame = 10;
                        break selectFrame;
                    case 82:
                    case 158:
                        this.arrowFrame = 9;
                        break selectFrame;
                    case 85:
                    case 155:
                        this.arrowFrame = 8;
                        break selectFrame;
                    case 89:
                    case 151:
                        this.arrowFrame = 7;
                        break selectFrame;
                    case 92:
                    case 148:
                        this.arrowFrame = 6;
                        break selectFrame;
                    case 96:
                    case 144:
                        this.arrowFrame = 5;
                        break selectFrame;
                    case 100:
                    case 140:
                        this.arrowFrame = 4;
                        break selectFrame;
                    case 104:
                    case 136:
                        this.arrowFrame = 3;
                        break selectFrame;
                    case 108:
                    case 132:
                        this.arrowFrame = 2;
                        break selectFrame;
                    case 112:
                    case 128:
                        this.arrowFrame = 1;
                        break selectFrame;
                    case 116:
                    case 124:
                        this.arrowFrame = 0;
                        break selectFrame;
                    case 120:
                        this.arrowFrame = -1;
                        break selectFrame;
                    default:
                        break selectFrame;
                }
            } while (true);

            byte frame = this.arrowFrame;
            int srcX = 0;
            int srcY = 0;
            // The sheet holds four 100x50 tiles per row. Frame 6, for example, gives srcX (6 - 4)
            // * 100 = 200 and srcY 50.
            if (frame != -1) {
                if (frame < 4) {
                    srcX = frame * 100;
                } else if (frame < 8) {
                    srcX = (frame - 4) * 100;
                    srcY = 50;
                } else if (frame < 12) {
                    srcX = (frame - 8) * 100;
                    srcY = 100;
                } else if (frame >= 12) {
                    srcX = (frame - 12) * 100;
                    srcY = 150;
                }
            }

            if (frame == -1) {
                g.drawImage(this.arrowImage, 88, ay, 17);
            } else {
                // A fresh cropped image of the chosen tile is created on every frame.
                Image aimImg = Image.createImage(this.aimArrow, srcX, srcY, 100, 50, 0);
                if (topHalf) {
                    // Aims left of centre reuse the same tile mirrored horizontally (transform 2),
                    // anchored TOP | HCENTER.
                    g.drawRegion(aimImg, 0, 0, aimImg.getWidth(), aimImg.getHeight(), 2, 88, ay, 17);
                } else {
                    g.drawImage(aimImg, 88, ay, 17);
                }
            }

            g.drawImage(this.backgroundStrip, 0, this.stripY - 100, 20);
            // The current piece sits at Board.left and Board.top, offset by half a cell to centre
            // it. In state 0 it is drawn even when not running.
            if (this.running && this.state < 3) {
                int fIdx = Board.piece - 1;
                this.sprites[fIdx].sequence.setFrame(fIdx);
                this.sprites[fIdx].draw(g, 0, tickOffset, Board.left - this.cellSize / 2, Board.top - this.cellSize / 2, 0, true);
            } else if (this.state == 0) {
                this.sprites[Board.piece - 1].sequence.setFrame(Board.piece - 1);
                this.sprites[Board.piece - 1].draw(g, 0, tickOffset, Board.left - this.cellSize / 2, Board.top - this.cellSize / 2, 0, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the screen on the first frame after startLevel or when update sets needsRepaint. It
     * then draws the buffer centred horizontally 23 pixels down, followed by the status bar, the
     * player and life icons, the score, the shots left and the pause icon.
     */
    public final void drawOverlay(Graphics g) {
        if (this.state == 0 || this.needsRepaint) {
            g.setColor(-15750703);
            g.fillRect(0, 0, 176, 208);
            if (this.state == 0) {
                // Moving from 0 to 1 is what first allows handleKey to fire.
                this.state = 1;
            }

            this.needsRepaint = false;
        }

        g.drawImage(this.buffer, (176 - this.buffer.getWidth()) / 2, 23, 20);
        g.drawImage(this.statusBar, 0, 0, 20);
        int lifeX = 176 - this.playerImage.getWidth();
        int x = lifeX - 23;
        g.drawImage(this.playerImage, 2, 2, 20);
        g.drawImage(this.lifeIcon, lifeX, 2, 20);
        GameCanvas.bigFont.drawString(g, Integer.toString(this.score), 38, -10, 17);
        GameCanvas.bigFont.drawString(g, Integer.toString(30 - this.shotsFired), x, -10, 17);

        // In this list type and variant the HUD score is copied to pendingScore, and update adds
        // it to GameCanvas.statBonus after a win.
        if (GameCanvas.listType == 1 && GameCanvas.levelVariant == 4) {
            this.pendingScore = this.score;
        }

        if (GameCanvas.isInMinigame()) {
            g.drawImage(pauseIcon, 176 - pauseIcon.getWidth(), 208 - pauseIcon.getHeight(), 20);
        }

        if (!this.running && !this.needsRepaint) {
            this.bufferGraphics.setColor(16777215);
        }

        super.drawOverlay(g);
    }

    /**
     * While running, each call advances the shot state machine by one phase, redraws the buffer
     * and drives the repaint and shake timer. Once running is false it records a loss. It returns
     * at once when the canvas has key handling enabled outside versus mode.
     */
    public final void update(long delta) {
        if (GameCanvas.keyHandlingEnabled && !GameCanvas.versusMode) {
            return;
        } else {
            int col;
            // Runs on every call after a win, reporting the shots left and the level index to
            // setLevelData.
            if (this.won) {
                super.setLevelData(30 - this.shotsFired, delta, this.levelNumber - 1);
                if (GameCanvas.listType == 1 && GameCanvas.levelVariant == 4) {
                    // pendingScore is added at most once per scorePending flag. Achievement 16 is
                    // unlocked once statBonus reaches 2500.
                    if (GameCanvas.statBonus < 2500 && this.scorePending) {
                        GameCanvas.statBonus = GameCanvas.statBonus + this.pendingScore;
                        this.scorePending = false;
                    } else if (GameCanvas.statBonus >= 2500) {
                        GameCanvas.unlockAchievement(16);
                    }
                }
            }

            if (this.running) {
                if (this.state == 2) {
                    // Board.step runs up to 8 times per frame. A result below 2 stops the loop
                    // early, and a result of 0 moves on to the cluster check.
                    for (col = 0; col < 8; ++col) {
                        int step = Board.step();
                        if (step < 2) {
                            if (step == 0) {
                                this.state = 3;
                            }
                            break;
                        }
                    }
                    this.scorePending = true;
                } else if (this.state == 3) {
                    // Each cell in a removed cluster adds 1 to score and 10 to points. Loose cells
                    // are only checked when something was removed; otherwise state jumps to 5.
                    int removed = Board.removeCluster();
                    if (removed > 0) {
                        this.bonusCount += removed;
                        this.score += removed;
                        this.points += removed * 10;
                        this.state = 4;
                    } else {
                        this.state = 5;
                    }
                } else if (this.state == 4) {
                    int removed = Board.clearUnsupported();
                    if (removed > 0) {
                        this.chainCount += removed;
                        this.score += removed;
                        // Dropped cells earn 20 doubled for each cell beyond the first, capped at
                        // 12 cells. 3 cells give 20 << 2 = 80, and 15 cells give 20 << 11 = 40960.
                        if (removed > 12) {
                            removed = 12;
                        }
                        this.points += 20 << removed - 1;
                    }
                    this.state = 5;
                } else if (this.state == 5) {
                    // When the shot threshold is reached, a new row is added for this levelIndex
                    // and the counter restarts.
                    if (this.shotCounter >= (this.levelBits >> (this.levelIndex << 1) & 3) + 3) {
                        this.shotCounter = 0;
                        Board.addRow(this.levelIndex);
                    }
                    // Board.moves of 0 earns 5000 times (levelNumber + 1).
                    if (Board.moves == 0) {
                        this.points += 5000 * (this.levelNumber + 1);
                    }
                    // A win needs 27 removed cells in total while the shot counter is at most 4.
                    if (this.score >= 27) {
                        if (this.shotCounter == 0 || this.shotCounter == 1 || this.shotCounter == 2
                                || this.shotCounter == 3 || this.shotCounter == 4) {
                            ++this.levelNumber;
                            ++this.levelIndex;
                            // Past index 9, levelIndex wraps to levelNumber mod 10.
                            if (this.levelIndex > 9) {
                                // For example, levelNumber 13 gives 13 - 13 / 10 * 10 = 3.
                                this.levelIndex = this.levelNumber - this.levelNumber / 10 * 10;
                            }
                            this.won = true;
                            GameCanvas.miniGameWon = true;
                            GameCanvas.miniGameLost = false;
                        }
                    }
                    this.state = 6;
                } else if (this.state == 6) {
                    for (col = 59; col >= 54; --col) {
                        // The run ends once the 30th shot has been resolved.
                        if (this.shotsFired > 29) {
                            this.running = false;
                        }
                    }
                    // Board.reset prepares the next shot, and state 1 lets handleKey fire again.
                    Board.reset();
                    this.state = 1;
                }

                // The buffer is redrawn on every frame except in state 0, which startLevel has
                // already drawn.
                if (this.state > 0) {
                    this.drawBoard(this.bufferGraphics, 0, delta);
                }

                // Every 10 frames a full repaint is requested. Normally shakeLevel becomes 1 and
                // the timer restarts. In the danger zone it becomes 3, and the timer keeps
                // counting to 30, so frames 10 to 30 all repaint. drawBoard sets shakeLevel back
                // to 0 on its next call.
                if (this.phaseTimer >= 10) {
                    this.needsRepaint = true;
                    if (!this.dangerZone) {
                        this.shakeLevel = 1;
                        this.phaseTimer = 0;
                    } else {
                        this.shakeLevel = 3;
                        this.phaseTimer = this.phaseTimer >= 30 ? 0 : this.phaseTimer + 1;
                    }
                } else {
                    this.phaseTimer = this.phaseTimer + 1;
                }

            }
            if (!this.running) {
                // board overflowed or shots used up
                this.state = -1;
                // The state ends at -2, which makes handleKey ignore all further input.
                this.lost = true;
                GameCanvas.miniGameLost = true;
                GameCanvas.miniGameWon = false;
                this.state = -2;
            }
        }
    }

    /**
     * Restarts the same level with the stored start index and mode.
     */
    public final void reset() {
        super.reset();
        this.startLevel(this.startIndex, this.reverseMode, (byte) this.levelNumber);
        this.score = 0;
    }

    /**
     * Both key codes and digit characters map to actions: fire (0, 2, '5'), pause (1), aim left
     * (3, '4') and aim right (4, '6'). In stage 2, keys go to MiniGame instead.
     */
    public final void handleKey(char key) {
        boolean hold = System.currentTimeMillis() > 500L;
        if (GameCanvas.stage == 2) {
            super.handleKey(key);
        } else if (this.state == -2) {
            // game over - no input
        } else {
            switch (key) {
                case 0:
                case 2:
                case '5':
                    // A shot is accepted only while aiming (state 1), running and not yet won.
                    if (this.running && this.state == 1 && !this.won) {
                        System.gc();
                        this.ballMoving = false;
                        // shotsFired and state are changed together under the object's lock.
                        synchronized (this) {
                            ++this.shotsFired;
                            this.state = 2;
                        }
                        // The flight direction is the cursor index, taken at the moment of firing.
                        Board.angle = this.cursor;
                        ++this.shotCounter;
                    }
                    break;
                case 1:
                    if (GameCanvas.isInMinigame()) {
                        // Pausing switches the canvas to stage 7 and the screen's sub-state.
                        GameCanvas.stage = 7;
                        Mid.screen.setSubState((byte) 0, (byte) 5);
                    }
                    break;
                case 3:  // left
                case '4':
                    // Moves of 1 or 2 keep the cursor between 4 and 38.
                    if (this.cursor > 5 && !this.won) {
                        if (hold) {
                            this.cursor -= 2;
                        } else {
                            --this.cursor;
                        }
                    }
                    break;
                case 4:  // right
                case '6':
                    if (this.cursor < 37 && !this.won) {
                        if (hold) {
                            this.cursor += 2;
                        } else {
                            ++this.cursor;
                        }
                    }
                    break;
                case 5:
                case '2':
                    break;
                case 6:
                case '8':
            }
        }
    }
}
