package game;

import javax.microedition.lcdui.Graphics;

/**
 * Adapter that runs a BacteriumBoard inside the MiniGame win and lose flow.
 */
public final class HexagonGame extends MiniGame {

    private BacteriumBoard bBoard;
    private int[] nextPiece = new int[4];

    /*
     *  Creates a hexagons game .
     */
    public HexagonGame(byte levelID) {
        if (null == bBoard) {
            bBoard = new BacteriumBoard();
        }
        BacteriumBoard.level = levelID;
        BacteriumBoard.mode = 3;
        bBoard.startLevel();
    }

    public final void drawOverlay(Graphics g) {
        bBoard.paintScene(g);
        super.drawOverlay(g);
    }

    public final void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        bBoard.paint(g);
    }

    public final void update(long elapsedTime) {

        if (won || lost) {
            return;
        }
        // Moves the latest key press into the slot the board consumes, then clears the pending
        // slot. Each press is applied for one update only.
        nextPiece[0] = nextPiece[2];
        nextPiece[1] = nextPiece[3];
        nextPiece[2] = 0;
        bBoard.update(nextPiece[0]);
        if (true == bBoard.gameOver) {
            lost = true;
            System.out.println("here in hexagone game Losse");
            // Exactly one of the two pending flags is set, which tells GameCanvas which outcome to
            // act on after gameTime.
            GameCanvas.miniGameLost = true;
            GameCanvas.miniGameWon = false;
            GameCanvas.gameTime = 2000L;
            return;
        }
        // levelWon is a static field of BacteriumBoard, not a field of this instance.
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
        bBoard.restart();
    }

    public final void handleKey(char key) {


        if (GameCanvas.stage == 2) {
            super.handleKey(key);
            return;
        }
        // Slot 3 keeps the last key, and slot 2 is cleared after every update.
        nextPiece[3] = GameCanvas.lastKey;

        nextPiece[2] = GameCanvas.lastKey;

    }

    public final void leave(boolean leavingForResume) {
        effectLoaded = false;
        super.leave(leavingForResume);
    }
}
