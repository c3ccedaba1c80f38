package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class SpriteTest {
    static final int PAL0 = 0xFF00;  // A=F R=F G=0 B=0
    static final int PAL1 = 0xF0F0;  // A=F R=0 G=F B=0

    /** Records what the sprite hands to the canvas. */
    static class RecordingGraphics extends Graphics {
        final List<int[]> calls = new ArrayList<int[]>();

        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
            calls.add(new int[]{x, y, w, h, rgb[offset]});
        }
    }

    /**
     * A sprite in Sprite's own colour-run format: tile 0 is 4x3, tile 1 is 2x5, each one flat
     * colour; group 0 = tile 0 at (0,0) + tile 1 at (6,1), group 1 = tile 1, group 2 = tile 0 at
     * (-3,-2); row 0 = g0 50 ms, g1 100 ms, g2 50 ms; row 1 = g1 30 ms.
     */
    static byte[] sprite() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{0, 0, 0, 0});          // ignored, version 0, flags 0, no extra block
        out.writeShort(2);
        int[][] dims = {{4, 3}, {2, 5}};
        for (int[] d : dims) {
            out.write(((d[0] >> 8 & 15) << 4) | (d[1] >> 8 & 15));
            out.write(d[0]);
            out.write(d[1]);
        }
        out.write(2);                                   // palettes
        out.write(2);                                   // colours per palette
        out.write(4);                                   // run-length bits
        out.writeShort(0); out.writeShort(PAL0);        // palette 0: transparent, red
        out.writeShort(0); out.writeShort(PAL1);        // palette 1: transparent, green
        byte[] runs = {(byte) 0xB1, (byte) 0x91};       // 12 pixels of colour 1, 10 pixels of colour 1
        out.writeInt(runs.length);
        out.writeInt(0);
        out.writeInt(1);
        out.write(runs);
        int[][] cells = {{0, 0, 0}, {1, 6, 1}, {1, 0, 0}, {0, -3, -2}};
        out.writeShort(3);
        out.writeShort(2); out.writeShort(3); out.writeShort(4);
        for (int[] c : cells) {
            out.write(((c[1] >> 8 & 3) << 5) | ((c[2] >> 8 & 3) << 3));
            out.write(c[0]);
            out.write(c[1]);
            out.write(c[2]);
        }
        out.writeShort(2);
        out.writeShort(3); out.writeShort(4);
        out.write(new byte[]{0, 5, 1, 10, 2, 5, 1, 3});
        return bytes.toByteArray();
    }

    @Test
    public void groupExtentsCoverAllTheirCells() throws IOException {
        Sprite s = new Sprite(sprite(), 0, true);
        assertEquals(8, s.groupWidth(0));
        assertEquals(6, s.groupHeight(0));
        assertEquals(2, s.groupWidth(1));
        assertEquals(5, s.groupHeight(1));
        assertEquals(20, s.rowTotals[0]);
        assertEquals(3, s.rowTotals[1]);
    }

    @Test
    public void loopingRowDrawsTheEntryThatCoversTheTime() throws IOException {
        Sprite s = new Sprite(sprite(), 0, true);
        RecordingGraphics g = new RecordingGraphics();
        assertEquals(0, s.drawAnimation(g, 0, 0, 10, 20, 0, true));
        assertEquals(0, s.drawAnimation(g, 0, 50, 10, 20, 0, true));
        assertEquals(1, s.drawAnimation(g, 0, 60, 10, 20, 0, true));
        assertEquals(2, s.drawAnimation(g, 0, 190, 10, 20, 0, true));
        assertEquals(1, s.drawAnimation(g, 0, 260, 10, 20, 0, true)); // wraps after 200 ms
        // group 0 draws two cells at their offsets from the draw point, group 2 one at (-3,-2)
        assertEquals(10, g.calls.get(0)[0]);
        assertEquals(16, g.calls.get(1)[0]);
        assertEquals(21, g.calls.get(1)[1]);
        int[] g2 = g.calls.get(g.calls.size() - 2);
        assertEquals(7, g2[0]);
        assertEquals(18, g2[1]);
        assertFalse(s.finished);
    }

    @Test
    public void nonLoopingRowFinishesOnItsLastEntry() throws IOException {
        Sprite s = new Sprite(sprite(), 0, true);
        RecordingGraphics g = new RecordingGraphics();
        assertEquals(0, s.drawAnimation(g, 1, 20, 0, 0, 0, false));
        assertFalse(s.finished);
        assertEquals(-1, s.drawAnimation(g, 1, 500, 0, 0, 0, false));
        assertTrue(s.finished);
        assertEquals(2, g.calls.size());          // the last entry is still drawn
        s.resetFinished();
        assertFalse(s.finished);

        AnimTimer timer = new AnimTimer(s);
        assertFalse(timer.isReady(1, 1000));
        timer.draw(g, 1, 1000, 0, 0, 0, false);   // the first draw starts its clock
        assertFalse(timer.isReady(1, 1020));
        assertTrue(timer.isReady(1, 1030));
    }

    @Test
    public void frameChoosesThePalette() throws IOException {
        Sprite s = new Sprite(sprite(), 0, true);
        RecordingGraphics g = new RecordingGraphics();
        s.drawGroup(g, 1, 0, 0, 0);
        s.setFrame(1);
        s.drawGroup(g, 1, 0, 0, 0);
        s.setFrame(2);                             // beyond the palettes: ignored
        s.drawGroup(g, 1, 0, 0, 0);
        assertEquals(0xFFFF0000, g.calls.get(0)[4]);
        assertEquals(0xFF00FF00, g.calls.get(1)[4]);
        assertEquals(0xFF00FF00, g.calls.get(2)[4]);
        assertEquals(2, g.calls.get(0)[2]);
        assertEquals(5, g.calls.get(0)[3]);
    }
}
