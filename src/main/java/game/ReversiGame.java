package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.playw.template.Mid;

public final class ReversiGame extends MiniGame {
   private byte phase = 0;
   public ReversiBoard board;
   public static byte levelNumber = 0;
   public static int[][] hintMoves;   // hintMoves[i][0..2] = candidate move
   public static boolean needsRedraw = false;
   public static boolean showCursor = true;
   public int[] scores;
   public String firstScore;
   public String secondScore;
   private boolean pending = false;
   private long lastTickTime = 0;
   private int turnDelay = 20;
   private int hintDelay = 10;
   public boolean pieceSelected = false;
   private boolean hasMoved = false;
   private boolean hinted = false;
   private boolean canMove = true;
   private static int savedCursorX = 0;
   private static int savedCursorY = 0;
   public int moveCount = 0;
   public static boolean levelActive = false;

   public ReversiGame(byte level) {
      levelNumber = level;
      this.scores = new int[3];
      this.board = new ReversiBoard(this, levelNumber);
      ReversiBoard.backgroundImage = Image.createImage(176, 208);
      ReversiBoard.graphics = ReversiBoard.backgroundImage.getGraphics();
      needsRedraw = true;
   }

   public final void reset() {
      super.reset();
      this.hinted = false;
      this.hasMoved = false;
      this.pieceSelected = false;
      this.moveCount = 0;
      ReversiBoard board = this.board;
      if (levelNumber > 8) {
         levelNumber = 8;
      }

      board.rows = 6;
      board.cols = 6;
      board.bonusCount = board.levelTable[levelNumber / 3][levelNumber - 3 * (levelNumber / 3)][1];
      board.pieceCount = board.levelTable[levelNumber / 3][levelNumber - 3 * (levelNumber / 3)][2];
      board.tileSize = 28;
      board.turn = 1;

      int i;
      int j;
      for(i = 0; i < board.cols; ++i) {
         for(j = 0; j < board.rows; ++j) {
            board.state[i][j] = 0;
         }
      }

      board.state[board.cols / 2 - 1][board.rows / 2 - 1] = -1;
      board.state[board.cols / 2 - 1][board.rows / 2] = 1;
      board.state[board.rows / 2][board.cols / 2 - 1] = 1;
      board.state[board.rows / 2][board.cols / 2] = -1;

      // scatter the level's blocking pieces over empty cells
      while(board.pieceCount > 0) {
         do {
            i = RandomUtil.randomInt(0, board.rows - 1);
            j = RandomUtil.randomInt(0, board.cols - 1);
         } while(board.state[i][j] != 0);

         board.state[i][j] = 2;
         --board.pieceCount;
      }

      board.copyState(board.shown);
      board.rowCount = board.rows;
      board.colCount = board.cols;
      board.cellSize = board.tileSize;
      board.originX = (176 - board.cols * board.cellSize) / 2 + 1;
      board.originY = 40;
      board.offsetX = (board.rows / 2 - 2) * board.cellSize;
      board.offsetY = (board.cols / 2 - 1) * board.cellSize;
      board.clearCells();
      this.board.countCells(this.scores);
      this.drawBoard(this.board.state);
      needsRedraw = true;
   }

   private void drawBoard(int[][] cells) {
      int placed = 0;

      int col;
      int row;
      for(col = 0; col < this.board.cols; ++col) {
         for(row = 0; row < this.board.rows; ++row) {
            if (cells[row][col] == -1) {
               this.board.setCell(1, col, row);
               this.board.cellPositions[placed][0] = col;
               this.board.cellPositions[placed][1] = row;
               ++placed;
            } else if (cells[row][col] == 1) {
               this.board.setCell(2, col, row);
               this.board.cellPositions[placed][0] = col;
               this.board.cellPositions[placed][1] = row;
               ++placed;
            } else if (cells[row][col] == 2) {
               this.board.setCell(3, col, row);
            } else {
               this.board.setCell(0, col, row);
            }
         }
      }

      for(int n = 0; n < this.board.sparkles.length; ++n) {
         if (this.scores[0] + this.scores[1] > 1) {
            this.board.sparkles[n] = RandomUtil.randomInt(0, this.scores[0] + this.scores[1] - 1);
         }
      }

      this.computeHints(this.board.cellFlags);
      ReversiBoard board = this.board;
      ReversiBoard.graphics.setColor(-16776961);
      ReversiBoard.graphics.fillRect(0, 0, 176, 208);
      board.owner.drawBackground(ReversiBoard.graphics);
      Graphics g = ReversiBoard.graphics;

      for(int x = 0; x < board.rowCount; ++x) {
         for(int y = 0; y < board.colCount; ++y) {
            if (board.cellFlags[x][y] >= 0) {
               ReversiBoard.tileSprite.drawGroup(g, board.tileTypes[y][x], board.originX + x * board.cellSize + board.cellSize / 2, board.originY + y * board.cellSize + board.cellSize / 2, 0);
               if (board.cellFlags[x][y] == 1) {
                  ReversiBoard.firstPieceSprite.drawGroup(g, 0, board.originX + x * board.cellSize + board.cellSize / 2, board.originY + y * board.cellSize + board.cellSize / 2, 0);
               } else if (board.cellFlags[x][y] == 2) {
                  ReversiBoard.secondPieceSprite.drawGroup(g, 0, board.originX + x * board.cellSize + board.cellSize / 2, board.originY + y * board.cellSize + board.cellSize / 2, 0);
               } else if (board.cellFlags[x][y] == 3) {
                  ReversiBoard.blockerSprite.drawGroup(g, 3, board.originX + x * board.cellSize, board.originY + y * board.cellSize, 0);
               }
            }
         }
      }

   }

   public final void computeHints(int[][] cells) {
      hintMoves = null;
      int total = 0;
      int index = 0;

      int i;
      int j;
      for(i = 0; i < this.board.cols; ++i) {
         for(j = 0; j < this.board.rows; ++j) {
            if (cells[i][j] == 1) {
               if (j + 1 < this.board.rows && cells[i][j + 1] == 2) {
                  ++total;
               }

               if (i - 1 >= 0 && cells[i - 1][j] == 2) {
                  ++total;
               }
            } else if (cells[i][j] == 2) {
               if (j - 1 >= 0 && cells[i][j - 1] == 1) {
                  ++total;
               }

               if (i + 1 < this.board.cols && cells[i + 1][j] == 1) {
                  ++total;
               }
            }
         }
      }

      hintMoves = new int[total][3];

      for(i = 0; i < this.board.cols; ++i) {
         for(j = 0; j < this.board.rows; ++j) {
            if (cells[i][j] == 1) {
               if (j + 1 < this.board.rows && cells[i][j + 1] == 2) {
                  hintMoves[index][0] = i;
                  hintMoves[index][1] = j;
                  hintMoves[index][2] = 0;
                  ++index;
               }

               if (i - 1 >= 0 && cells[i - 1][j] == 2) {
                  hintMoves[index][0] = i;
                  hintMoves[index][1] = j;
                  hintMoves[index][2] = 1;
                  ++index;
               }
            } else if (cells[i][j] == 2) {
               if (j - 1 >= 0 && cells[i][j - 1] == 1) {
                  hintMoves[index][0] = i;
                  hintMoves[index][1] = j;
                  hintMoves[index][2] = 2;
                  ++index;
               }

               if (i + 1 < this.board.cols && cells[i + 1][j] == 1) {
                  hintMoves[index][0] = i;
                  hintMoves[index][1] = j;
                  hintMoves[index][2] = 3;
                  ++index;
               }
            }
         }
      }

   }

   public final void drawOverlay(Graphics g) {
      if (needsRedraw) {
         this.drawBackground(g);
         ReversiBoard board = this.board;

         for(int x = 0; x < board.rowCount; ++x) {
            for(int y = 0; y < board.colCount; ++y) {
               if (board.cellFlags[x][y] >= 0) {
                  ReversiBoard.tileSprite.drawGroup(g, board.tileTypes[y][x], board.originX + x * board.cellSize + board.cellSize / 2, board.originY + y * board.cellSize + board.cellSize / 2, 0);
                  if (board.cellFlags[x][y] == 1) {
                     ReversiBoard.firstPieceSprite.drawAnimation(g, 1, GameCanvas.gameTime, board.originX + x * board.cellSize + board.cellSize / 2, board.originY + y * board.cellSize + board.cellSize / 2, 0, false);
                  } else if (board.cellFlags[x][y] == 2) {
                     ReversiBoard.secondPieceSprite.drawAnimation(g, 1, GameCanvas.gameTime, board.originX + x * board.cellSize + board.cellSize / 2, board.originY + y * board.cellSize + board.cellSize / 2, 0, false);
                  } else if (board.cellFlags[x][y] == 3) {
                     ReversiBoard.blockerSprite.drawAnimation(g, 10, GameCanvas.gameTime, board.originX + x * board.cellSize, board.originY + y * board.cellSize, 0, false);
                  }
               }
            }
         }

         if (ReversiBoard.firstPieceSprite.finished && ReversiBoard.secondPieceSprite.finished && (ReversiBoard.blockerSprite.finished || board.pieceCount == 0)) {
            needsRedraw = false;
         }
      } else {
         g.drawImage(ReversiBoard.backgroundImage, 88, 104, 3);
         if (GameCanvas.stage == 3) {
            this.board.paint(g);
            if (showCursor) {
               ReversiBoard board = this.board;
               int cursorCol = board.offsetX / board.cellSize;
               int cursorRow = board.offsetY / board.cellSize;
               if (countFlips(board.owner.board, cursorRow, cursorCol, 1, false) > 0) {
                  ReversiBoard.cursorSprite.drawAnimation(g, 0, GameCanvas.gameTime, board.offsetX + board.originX + board.cellSize / 2, board.offsetY + board.originY + board.cellSize / 2, 0, true);
               } else {
                  ReversiBoard.cursorSprite.drawAnimation(g, 1, GameCanvas.gameTime, board.offsetX + board.originX + board.cellSize / 2, board.offsetY + board.originY + board.cellSize / 2, 0, true);
               }
            }
         }
      }

      ReversiBoard board = this.board;
      Sprite bar;
      if (board.owner.pieceSelected) {
         ReversiBoard.secondBar.drawGroup(g, 0, 0, 0, 0);
         bar = ReversiBoard.firstBar;
      } else {
         ReversiBoard.firstBar.drawGroup(g, 0, 0, 0, 0);
         bar = ReversiBoard.secondBar;
      }

      bar.drawGroup(g, 1, 176, 0, 0);
      ReversiBoard.bacteriumIcon.drawGroup(g, 0, 4, 1, 0);
      ReversiBoard.bacteriumIcon.drawGroup(g, 1, 146, 1, 0);
      if (board.owner.secondScore != null) {
         GameCanvas.smallFont.drawString(g, board.owner.secondScore, 4 + 5 * ReversiBoard.bacteriumIcon.groupWidth(0) / 2, ReversiBoard.firstBar.groupHeight(1) >> 2, 3);
      }

      if (board.owner.firstScore != null) {
         GameCanvas.smallFont.drawString(g, board.owner.firstScore, 172 - 5 * ReversiBoard.bacteriumIcon.groupWidth(0) / 2, ReversiBoard.firstBar.groupHeight(1) >> 2, 3);
      }

      if (!GameCanvas.currentMode.won && !GameCanvas.currentMode.lost) {
         GameCanvas.smallFont.drawString(g, GameCanvas.langStrings[151] + "--" + (20 - board.owner.moveCount), 2, 198, 6);
      }

      if (!GameCanvas.currentMode.won && !GameCanvas.currentMode.lost) {
         GameCanvas.arrowSprite.drawGroup(g, 0, 176 - GameCanvas.arrowSprite.groupWidth(0) - 5, 208 - GameCanvas.arrowSprite.groupHeight(0), 0);
      }

      super.drawOverlay(g);
   }

   public final void drawBackground(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.drawImage(ReversiBoard.chapterBackground, 0, 0, 20);
      g.drawImage(ReversiBoard.borderImage, 0, 208, 36);
      ReversiBoard board = this.board;

      for(int x = 0; x < board.rowCount; ++x) {
         for(int y = 0; y < board.colCount; ++y) {
            if (board.cellFlags[x][y] >= 0) {
               ReversiBoard.tileSprite.drawGroup(g, board.tileTypes[y][x], board.originX + x * board.cellSize + board.cellSize / 2, board.originY + y * board.cellSize + board.cellSize / 2, 0);
            }
         }
      }

   }

   public final void update(long now) {
      if (!GameCanvas.keyHandlingEnabled || GameCanvas.versusMode) {
         if (!this.won && !this.lost) {
            switch(this.phase) {
            default:
               this.lastTickTime = now;
               this.board.countCells(this.scores);
               this.secondScore = "" + this.scores[0];
               this.firstScore = "" + this.scores[1];
               if (collectValidMoves(this.board, 1, (int[][])null) < 0 || this.hinted && this.hasMoved) {
                  if (this.scores[0] > this.scores[1]) {
                     this.won = true;
                  } else {
                     this.lost = true;
                  }

                  GameCanvas.gameTime = 2000L;
                  this.drawBoard(this.board.state);
               } else if (collectValidMoves(this.board, 1, (int[][])null) == 0) {
                  this.hinted = true;
                  this.pieceSelected = true;
                  this.phase = 1;
                  if (this.hasMoved || this.isBoardFull(this.board.state)) {
                     return;
                  }
               }
            case 3:
               break;
            case 1:
               if (now - this.lastTickTime > (long)(this.turnDelay * 20) || this.hinted && now - this.lastTickTime > (long)(this.hintDelay * 20)) {
                  this.drawBoard(this.board.state);
                  this.phase = 0;
                  if (this.pieceSelected) {
                     this.canMove = false;
                     this.pieceSelected = false;
                     this.phase = 2;
                     if (this.evaluateMove(this.board, 0, 0, -1) > 0) {
                        this.hinted = false;
                        this.drawBoard(this.board.state);
                     } else {
                        showCursor = true;
                        this.hasMoved = true;
                        if (!this.hinted && this.isBoardFull(this.board.state)) {
                           return;
                        }
                     }
                  }
               }
               break;
            case 2:
               if (now - this.lastTickTime > (long)(this.hintDelay * 20) || this.hasMoved && now - this.lastTickTime > (long)(this.hintDelay * 20)) {
                  this.drawBoard(this.board.state);
                  this.canMove = true;
                  this.phase = 0;
               }
            }
         }

         if (this.won) {
            super.setLevelData(this.scores[0], now, levelNumber);
         }

      }
   }

   private boolean isBoardFull(int[][] cells) {
      for(int i = 0; i < this.board.cols; ++i) {
         for(int j = 0; j < this.board.rows; ++j) {
            if (cells[j][i] == 0) {
               return false;
            }
         }
      }

      return true;
   }

   public static int countFlips(ReversiBoard board, int row, int col, int player, boolean apply) {
      int total = 0;
      if (board == null) {
         return 0;
      } else if (row >= 0 && row < board.rows && col >= 0 && col < board.cols) {
         if (board.state[row][col] != 0) {
            return 0;
         } else {
            for(int dc = -1; dc < 2; ++dc) {
               for(int dr = -1; dr < 2; ++dr) {
                  if (dc != 0 || dr != 0) {
                     int run = 0;
                     if (row + dr >= 0 && row + dr < board.rows && col + dc >= 0 && col + dc < board.cols && board.state[row + dr][col + dc] == -player) {
                        ++run;
                        int r = row + (dr << 1);
                        int c = col;
                        int step = dc << 1;

                        // walk past the opponent's pieces until an own piece closes the line
                        while(r >= 0 && c + step >= 0 && r < board.rows && c + step < board.cols) {
                           if (board.state[r][c + step] == -player) {
                              ++run;
                              r += dr;
                              c += step;
                              step = dc;
                           } else {
                              if (board.state[r][c + step] == player) {
                                 total += run;
                                 if (apply) {
                                    int flipRow = row + dr;
                                    int flipCol = col + dc;
                                    while(flipRow <= row + run && flipRow >= row - run && flipCol <= col + run && flipCol >= col - run) {
                                       board.state[flipRow][flipCol] = player;
                                       flipRow += dr;
                                       flipCol += dc;
                                    }
                                 }
                              }
                              break;
                           }
                        }
                     }
                  }
               }
            }

            if (apply && total > 0) {
               board.state[row][col] = player;
            }

            return total;
         }
      } else {
         return 0;
      }
   }

   private static int collectValidMoves(ReversiBoard board, int player, int[][] moves) {
      int count = 0;

      for(int row = 0; row < board.rows; ++row) {
         for(int col = 0; col < board.cols; ++col) {
            if (countFlips(board, row, col, player, false) > 0) {
               if (moves != null) {
                  moves[count][0] = row;
                  moves[count][1] = col;
               }

               ++count;
            }
         }
      }

      return count;
   }

   private int evaluateMove(ReversiBoard board, int row, int col, int player) {
      if (player == 1) {
         return countFlips(board, row, col, player, true);
      } else {
         int result = this.chooseAiMove(board, -1, board.turn);
         return result;
      }
   }

   private int chooseAiMove(ReversiBoard board, int player, int depth) {
      int[] moveScores = new int[board.rows * board.cols];
      int[][] backup = new int[board.rows][board.cols];
      int[][] moves = new int[board.rows * board.cols][2];
      if (depth == 0) {
         return 0;
      } else {
         board.copyState(backup);
         int moveTotal = collectValidMoves(board, player, moves);

         for(int n = 0; n < moveTotal; ++n) {
            moveScores[n] = countFlips(board, moves[n][0], moves[n][1], player, true) - this.chooseAiMove(board, -player, depth - 1);
            if (board.bonusCount != 0) {
               if (moves[n][0] == 0 || moves[n][1] == 0 || moves[n][0] == board.rows - 1 || moves[n][1] == board.cols - 1) {
                  moveScores[n] += 5;
               }

               if (board.bonusCount == 2 && (moves[n][0] == 0 && moves[n][1] == 0 || moves[n][0] == board.rows - 1 && moves[n][1] == board.cols - 1 || moves[n][0] == board.rows - 1 && moves[n][1] == 0 || moves[n][0] == 0 && moves[n][1] == board.cols - 1)) {
                  moveScores[n] += 10;
               }
            }

            // undo the trial move
            for(int r = 0; r < board.rows; ++r) {
               System.arraycopy(backup == null ? board.shown[r] : backup[r], 0, board.state[r], 0, board.rows);
            }
         }

         if (depth == board.turn && moveTotal > 0) {
            for(int i = 0; i < moveTotal; ++i) {
               for(int j = moveTotal - 1; j > i; --j) {
                  if (moveScores[i] > moveScores[j]) {
                     int swap = moveScores[i];
                     moveScores[i] = moveScores[j];
                     moveScores[j] = swap;
                     int[] swapMove = moves[i];
                     moves[i] = moves[j];
                     moves[j] = swapMove;
                  }
               }
            }

            // the lower the bonus level, the more often a weaker move is picked
            int roll = RandomUtil.randomInt(0, 100);
            int pick = moveTotal - 1;
            if (roll <= (3 - board.bonusCount) * 10) {
               pick = 0;
            } else if (roll > (3 - board.bonusCount) * 10 && roll <= (3 - board.bonusCount) * 30 - (2 - board.bonusCount) * 10) {
               pick = moveTotal / 2;
            }

            if (this.canMove) {
               this.board.offsetX = savedCursorX = moves[pick][1] * this.board.cellSize;
               this.board.offsetY = savedCursorY = moves[pick][0] * this.board.cellSize;
               return moveScores[pick];
            } else {
               return countFlips(board, moves[pick][0], moves[pick][1], player, true);
            }
         } else {
            return moveScores[0];
         }
      }
   }

   public final void handleKey(char c) {
      if (GameCanvas.stage == 2) {
         this.drawBoard(this.board.state);
         this.board.lastEffectTime = System.currentTimeMillis();
         this.board.lastPulseTime = System.currentTimeMillis();
         super.handleKey(c);
      } else {
         if (!GameCanvas.keyHandlingEnabled || GameCanvas.versusMode) {
            switch(c) {
            case '\u0000':
               if (!this.pieceSelected && this.canMove && this.moveCount < 20) {
                  ++this.moveCount;
                  this.chooseAiMove(this.board, 1, this.board.turn);
                  this.canMove = false;
               } else if (!this.pieceSelected) {
                  this.board.offsetX = savedCursorX;
                  this.board.offsetY = savedCursorY;
               }
               break;
            case '\u0001':
               if (!GameCanvas.currentMode.won && !GameCanvas.currentMode.lost) {
                  GameCanvas.stage = 7;
                  Mid.screen.setSubState((byte)0, (byte)5);
               }
               break;
            case '\u0002':
            case '5':
               if (!this.pieceSelected) {
                  int cursorCol = this.board.offsetX / this.board.cellSize;
                  int cursorRow = this.board.offsetY / this.board.cellSize;
                  if (this.evaluateMove(this.board, cursorRow, cursorCol, 1) > 0) {
                     this.phase = 1;
                     this.drawBoard(this.board.state);
                     this.hasMoved = false;
                     this.board.countCells(this.scores);
                     this.secondScore = "" + this.scores[0];
                     this.firstScore = "" + this.scores[1];
                     this.pieceSelected = true;
                  }
               }
               break;
            case '\u0003':
            case '4':
               if (!this.pieceSelected && this.board.offsetX > 0) {
                  this.board.offsetX -= this.board.cellSize;
               }
               break;
            case '\u0004':
            case '6':
               if (!this.pieceSelected && this.board.offsetX < 176 - 2 * this.board.originX - this.board.cellSize) {
                  this.board.offsetX += this.board.cellSize;
               }
               break;
            case '\u0005':
            case '2':
               if (!this.pieceSelected && this.board.offsetY > 0) {
                  this.board.offsetY -= this.board.cellSize;
               }
               break;
            case '\u0006':
            case '8':
               if (!this.pieceSelected && this.board.offsetY < (this.board.rows - 1) * this.board.cellSize) {
                  this.board.offsetY += this.board.cellSize;
               }
            }
         }

      }
   }

   public final void loadEffect() {
      if (!super.effectLoaded) {
         GameCanvas.loading = true;
         ReversiBoard board = this.board;
         GameCanvas.loadTotal = 14;
         GameCanvas.loadProgress = 0;
         Mid.screen.pumpRepaint();
         ReversiBoard.tileSprite = new Sprite(ResourceLoader.getInstance().loadBytes("game4_tileset_" + board.tileSize + ".ajo"), 0, true);
         Mid.screen.pumpRepaint();
         if (ReversiBoard.firstBar == null) {
            ReversiBoard.firstBar = new Sprite(ResourceLoader.getInstance().loadBytes("statistic_bar1.ajo"), 0, true);
         }

         if (ReversiBoard.secondBar == null) {
            ReversiBoard.secondBar = new Sprite(ResourceLoader.getInstance().loadBytes("statistic_bar3.ajo"), 0, true);
         }

         Mid.screen.pumpRepaint();
         ReversiBoard.cursorSprite = new Sprite(ResourceLoader.getInstance().loadBytes("game6_cursor_" + board.tileSize + ".ajo"), 0, true);
         Mid.screen.pumpRepaint();
         ReversiBoard.blockerSprite = new Sprite(ResourceLoader.getInstance().loadBytes("powerup_" + board.tileSize + ".ajo"), 0, true);
         Mid.screen.pumpRepaint();
         ReversiBoard.expressionSprite = new Sprite(ResourceLoader.getInstance().loadBytes("expression_chessman_" + board.tileSize + ".ajo"), 0, true);
         Mid.screen.pumpRepaint();
         if (ReversiBoard.bacteriumIcon == null) {
            ReversiBoard.bacteriumIcon = new Sprite(ResourceLoader.getInstance().loadBytes("bacterium_icon.ajo"), 0, true);
         }

         Mid.screen.pumpRepaint();
         ReversiBoard.secondPieceSprite = new Sprite(ResourceLoader.getInstance().loadBytes("game6_chessman_" + board.tileSize + ".zif"), 1, true);
         ReversiBoard.firstPieceSprite = new Sprite(ResourceLoader.getInstance().loadBytes("game6_chessman_" + board.tileSize + ".zif"), 0, true);
         Mid.screen.pumpRepaint();
         ReversiBoard.flipSprite = new Sprite(ResourceLoader.getInstance().loadBytes("game6_chess_reverse_" + board.tileSize + ".ajo"), 0, true);
         Mid.screen.pumpRepaint();
         ReversiBoard.flipAnim = new AnimTimer(ReversiBoard.flipSprite);
         ReversiBoard.secondRevealAnim = new AnimTimer(ReversiBoard.secondPieceSprite);
         ReversiBoard.firstRevealAnim = new AnimTimer(ReversiBoard.firstPieceSprite);
         if (ReversiBoard.chapterBackground == null) {
            ReversiBoard.chapterBackground = ResourceLoader.loadImage("chapter7_background.png");
         }

         if (ReversiBoard.borderImage == null) {
            ReversiBoard.borderImage = ResourceLoader.loadImage("border.png");
         }

         board.originY = 40;
         Mid.screen.pumpRepaint();
         GameCanvas.loadProgress = GameCanvas.loadTotal;
         Mid.screen.pumpRepaint();
         super.loadEffect();
         GameCanvas.loading = false;
      }
   }

   public final void leave(boolean flag) {
      ReversiBoard.backgroundImage = null;
      ReversiBoard.graphics = null;
      ReversiBoard.tileSprite = null;
      ReversiBoard.cursorSprite = null;
      ReversiBoard.blockerSprite = null;
      ReversiBoard.expressionSprite = null;
      ReversiBoard.bacteriumIcon = null;
      ReversiBoard.flipSprite = null;
      ReversiBoard.secondPieceSprite = null;
      ReversiBoard.firstPieceSprite = null;
      ReversiBoard.flipAnim = null;
      ReversiBoard.secondRevealAnim = null;
      ReversiBoard.firstRevealAnim = null;
      ReversiBoard.firstBar = null;
      ReversiBoard.secondBar = null;
      ReversiBoard.chapterBackground = null;
      ReversiBoard.borderImage = null;
      System.gc();
      super.leave(flag);
   }
}
