package game;

import javax.microedition.lcdui.Graphics;

public final class AnimTimer {
    public long startTime;
    public Sprite sequence;

    public AnimTimer(Sprite sequence) {
        this.sequence = sequence;
        // -1 means not started; the first draw takes its time as the start.
        this.startTime = -1L;
    }

    public final int draw(Graphics g, int frame, long time,
            int x, int y, int p, boolean trans) {
        if (-1L == startTime) {
            startTime = time;
        }

        // Frames are timed from the first draw, not from construction; argument p is not passed
        // on.
        return sequence.drawAnimation(g, frame, time - startTime, x, y, 0, trans);
    }

    public final void reset() {
        startTime = -1L;
    }

    public final boolean isReady(int frame, long time) {
        if (startTime == -1L) {
            return false;
        }

        // Elapsed milliseconds divided by 10 are compared with the length of the whole animation
        // row, rowTotals, which is held in 10 ms units.
        if ((time - startTime) / 10L >= sequence.rowTotals[frame]) {
            return true;
        }

        return false;
    }
}
