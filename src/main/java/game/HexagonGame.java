/*
 * Runs a mini-game whose play happens in a BacteriumBoard. The constructor sets the board's static
 * level and mode 3, then starts the level. handleKey stores the last key. Each update passes that
 * key to the board once, then checks the board for a loss or a win. An outcome sets this game's
 * flag and GameCanvas's result flags, with a 2000 ms gameTime.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class HexagonGame extends MiniGame {

    private BacteriumBoard board;
    private int[] inputBuffer = new int[4];

    /*
     *  Creates a hexagons game .
     */
    public HexagonGame(byte levelID) {
        if (null == board) {
            board = new BacteriumBoard();
        }
        // Level and mode are static fields of BacteriumBoard, so they are set on the class, shared
        // by every board, before startLevel.
        BacteriumBoard.level = levelID;
        BacteriumBoard.mode = 3;
        board.startLevel();
    }

    public final void drawOverlay(Graphics g) {
        board.paintScene(g);
        super.drawOverlay(g);
    }

    public final void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        board.paint(g);
    }

    public final void update(long elapsedTime) {

        if (won || lost) {
            return;
        }
        // The key stored in slot 2 moves to slot 0 and slot 2 is cleared, so each press reaches
        // the board on one update only. Later updates pass 0 until another key arrives.
        inputBuffer[0] = inputBuffer[2];
        inputBuffer[1] = inputBuffer[3];
        inputBuffer[2] = 0;
        board.update(inputBuffer[0]);
        if (true == board.gameOver) {
            lost = true;
            System.out.println("here in hexagone game Losse");
            // Exactly one of the two result flags is set, which tells GameCanvas which outcome to
            // act on after gameTime.
            GameCanvas.miniGameLost = true;
            GameCanvas.miniGameWon = false;
            GameCanvas.gameTime = 2000L;
            return;
        }
        // Game over is checked first, so if both happen in the same update, the loss is reported.
        if (true == BacteriumBoard.levelWon) {
            won = true;
            System.out.println("here in hexagone game Win");
            GameCanvas.miniGameWon = true;
            GameCanvas.miniGameLost = false;
            GameCanvas.gameTime = 2000L;
            return;
        }
    }

    public final void reset() {
        super.reset();
        board.restart();
    }

    public final void handleKey(char key) {


        if (GameCanvas.stage == 2) {
            super.handleKey(key);
            return;
        }
        inputBuffer[3] = GameCanvas.lastKey;

        inputBuffer[2] = GameCanvas.lastKey;

    }

    public final void leave(boolean leavingForResume) {
        effectLoaded = false;
        super.leave(leavingForResume);
    }
}
