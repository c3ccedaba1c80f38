package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Sprite, AnimatedSprite and the library files of sprites, on data the test lays out. */
public class SpriteTest extends RunningPhone {
    /**
     * 16-bit colours with 4 bits per channel; each nibble is doubled when expanded, so 0xFF00
     * draws as 0xFFFF0000.
     */
    static final int PAL0 = 0xFF00;  // A=F R=F G=0 B=0
    static final int PAL1 = 0xF0F0;  // A=F R=0 G=F B=0

    /** Records what the sprite hands to the canvas: place, size and first pixel. */
    static class RecordingGraphics extends Graphics {
        final List<int[]> calls = new ArrayList<int[]>();

        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
            calls.add(new int[]{x, y, w, h, rgb[offset]});
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            int[] pixel = new int[1];
            img.getRGB(pixel, 0, 1, 0, 0, 1, 1);
            calls.add(new int[]{x, y, img.getWidth(), img.getHeight(), pixel[0]});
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
        int[][] dims = {{4, 3}, {2, 5}};
        tileSizes(out, dims);
        out.write(2);                                   // palettes
        out.write(2);                                   // colours per palette
        out.write(4);                                   // run-length bits
        out.writeShort(0); out.writeShort(PAL0);        // palette 0: transparent, red
        out.writeShort(0); out.writeShort(PAL1);        // palette 1: transparent, green
        // Each byte is one run: the high 4 bits hold the length minus one and the low bits the
        // colour index. So 0xB1 is 11 + 1 = 12 pixels, the whole 4x3 tile, and 0x91 is 10, the 2x5
        // tile.
        byte[] runs = {(byte) 0xB1, (byte) 0x91};       // 12 pixels of colour 1, 10 pixels of colour 1
        // The byte count of the runs, then each tile's start offset within them: tile 0 at 0, tile
        // 1 at 1.
        out.writeInt(runs.length);
        out.writeInt(0);
        out.writeInt(1);
        out.write(runs);
        // Group ends 2, 3, 4 give group 0 cells 0-1, group 1 cell 2 and group 2 cell 3. Row ends
        // 3, 4 give row 0 entries 0-2 and row 1 entry 3. Each entry is a group, then a time in 10
        // ms units, so 5 means 50 ms.
        groupsAndRows(out, new int[][]{{0, 0, 0, 0}, {1, 6, 1, 0}, {1, 0, 0, 0}, {0, -3, -2, 0}}, new int[]{2, 3, 4},
                new int[]{3, 4}, new byte[]{0, 5, 1, 10, 2, 5, 1, 3});
        return bytes.toByteArray();
    }

    static void tileSizes(DataOutputStream out, int[][] dims) throws IOException {
        out.writeShort(dims.length);
        for (int[] d : dims) {
            // Bits 8-11 of width and height share one byte, the width in the high nibble, and the
            // low bytes follow, so sizes reach 4095. For example, 200 x 1 writes 0x00, 200, 1.
            out.write(((d[0] >> 8 & 15) << 4) | (d[1] >> 8 & 15));
            out.write(d[0]);
            out.write(d[1]);
        }
    }

    /** Cells {tile, x, y, transform}, the cell count that ends each group, the same for the rows. */
    static void groupsAndRows(DataOutputStream out, int[][] cells, int[] groupEnds, int[] rowEnds, byte[] rows)
            throws IOException {
        out.writeShort(groupEnds.length);
        for (int end : groupEnds) {
            out.writeShort(end);
        }
        for (int[] c : cells) {
            // Bits 8-9 of x go in bits 5-6 and bits 8-9 of y in bits 3-4, with the transform in
            // bits 0-2, so offsets are 10-bit signed. For (-3,-2) both high parts are 3, giving
            // 0x78, then the low bytes 0xFD and 0xFE.
            out.write(((c[1] >> 8 & 3) << 5) | ((c[2] >> 8 & 3) << 3) | c[3]);
            out.write(c[0]);
            out.write(c[1]);
            out.write(c[2]);
        }
        out.writeShort(rowEnds.length);
        for (int end : rowEnds) {
            out.writeShort(end);
        }
        out.write(rows);
    }

    @Test
    public void groupExtentsCoverAllTheirCells() throws IOException {
        Sprite s = new Sprite(sprite(), 0, true);
        // Tile 0 spans x 0-4 and tile 1 x 6-8, so the width is 8. Tile 1 starts at y 1 with height
        // 5, so the height is 6.
        assertEquals(8, s.groupWidth(0));
        assertEquals(6, s.groupHeight(0));
        assertEquals(2, s.groupWidth(1));
        assertEquals(5, s.groupHeight(1));
        // Totals are in 10 ms units: 5 + 10 + 5 = 20 for row 0 and 3 for row 1.
        assertEquals(20, s.rowTotals[0]);
        assertEquals(3, s.rowTotals[1]);
    }

    @Test
    public void loopingRowDrawsTheEntryThatCoversTheTime() throws IOException {
        Sprite s = new Sprite(sprite(), 0, true);
        RecordingGraphics g = new RecordingGraphics();
        assertEquals(0, s.drawAnimation(g, 0, 0, 10, 20, 0, true));
        // Entry 0 still covers 50 ms; entry 1 runs to 150 ms and entry 2 to 200 ms.
        assertEquals(0, s.drawAnimation(g, 0, 50, 10, 20, 0, true));
        assertEquals(1, s.drawAnimation(g, 0, 60, 10, 20, 0, true));
        assertEquals(2, s.drawAnimation(g, 0, 190, 10, 20, 0, true));
        // 260 ms lands 60 ms into the loop, which is inside entry 1.
        assertEquals(1, s.drawAnimation(g, 0, 260, 10, 20, 0, true)); // wraps after 200 ms
        // group 0 draws two cells at their offsets from the draw point, group 2 one at (-3,-2)
        assertEquals(10, g.calls.get(0)[0]);
        // The draw point (10,20) plus tile 1's offset (6,1).
        assertEquals(16, g.calls.get(1)[0]);
        assertEquals(21, g.calls.get(1)[1]);
        // The second-to-last call comes from the 190 ms draw of group 2; its (-3,-2) offset from
        // (10,20) gives (7,18).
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
        // 500 ms is past the row's 30 ms, so -1 comes back and the row counts as finished.
        assertEquals(-1, s.drawAnimation(g, 1, 500, 0, 0, 0, false));
        assertTrue(s.finished);
        assertEquals(2, g.calls.size());          // the last entry is still drawn
        s.resetFinished();
        assertFalse(s.finished);

        AnimTimer timer = new AnimTimer(s);
        // The timer is not ready before its first draw.
        assertFalse(timer.isReady(1, 1000));
        timer.draw(g, 1, 1000, 0, 0, 0, false);   // the first draw starts its clock
        assertFalse(timer.isReady(1, 1020));
        // It is ready 30 ms after the first draw, which is the length of row 1.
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
        // Frame 0 uses palette 0 (0xFF00, red) and frame 1 palette 1 (0xF0F0, green); the ignored
        // frame 2 keeps palette 1.
        assertEquals(0xFFFF0000, g.calls.get(0)[4]);
        assertEquals(0xFF00FF00, g.calls.get(1)[4]);
        assertEquals(0xFF00FF00, g.calls.get(2)[4]);
        // Group 1 is tile 1 alone, 2 x 5.
        assertEquals(2, g.calls.get(0)[2]);
        assertEquals(5, g.calls.get(0)[3]);
    }

    @Test
    public void aTurnedCellInATurnedGroupTurnsTwice() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{0, 0, 0, 0});
        tileSizes(out, new int[][]{{2, 1}});
        out.write(new byte[]{1, 3, 4});                 // one palette: transparent, red, green
        out.writeShort(0); out.writeShort(PAL0); out.writeShort(PAL1);
        out.writeInt(2);
        out.writeInt(0);
        // A high nibble of 0 makes each run one pixel; the low bits pick colours 1 and 2.
        out.write(new byte[]{1, 2});                    // a red pixel, then a green one
        // Transform 5 on the only cell, which turns the 2x1 tile into 1x2.
        groupsAndRows(out, new int[][]{{0, 0, 0, 5}}, new int[]{1}, new int[]{1}, new byte[]{0, 1});
        Sprite s = new Sprite(bytes.toByteArray(), 0, true);
        RecordingGraphics g = new RecordingGraphics();
        s.drawGroup(g, 0, 0, 0, 0);                     // the cell alone is turned 90 degrees
        s.drawGroup(g, 0, 0, 0, 5);                     // and again with its group: 180 degrees
        assertEquals(1, g.calls.get(0)[2]);
        assertEquals(2, g.calls.get(0)[3]);
        assertEquals(2, g.calls.get(1)[2]);
        assertEquals(1, g.calls.get(1)[3]);
        // Turned twice, the tile is 2x1 again but reversed, so the green pixel comes first.
        assertEquals(0xFF00FF00, g.calls.get(1)[4]);    // green comes first
    }

    /**
     * A library of 3 groups and 3 rows drawn from cells_18.zif: group 0 has 127 cells and groups 1
     * and 2 one each; row 0 has 127 entries and rows 1 and 2 one each, showing groups 1 and 2.
     */
    @Test
    public void aLibraryReachesItsGroupsAndRowsPastTheFirst127Entries() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        library(out, "cells_18.zif");
        // Three groups of 127, 1 and 1 cells, 129 in all. Groups 1 and 2 therefore start at cells
        // 127 and 128, past the largest signed byte.
        out.write(new byte[]{3, 127, 1, 1});
        for (int cell = 0; cell < 129; cell++) {
            out.write(0);
            out.writeShort(0);
        }
        out.write(new byte[]{3, 127, 1, 1});
        // Each entry is two shorts, the second naming the group: 0 for the first 127 entries, then
        // 127 - 126 = 1 and 128 - 126 = 2.
        for (int span = 0; span < 129; span++) {
            out.writeShort(1);
            out.writeShort(span < 127 ? 0 : span - 126);
        }
        Sprite s = new Sprite(bytes.toByteArray(), 0, true);
        RecordingGraphics g = new RecordingGraphics();
        s.drawGroup(g, 2, 10, 20, 0);
        int drawn = g.calls.size();
        assertTrue(drawn > 0);
        // Row 2 draws group 2 alone, so it adds as many calls as drawGroup did, starting at the
        // same x.
        s.drawAnimation(g, 2, 0, 10, 20, 0, true);
        assertEquals(2 * drawn, g.calls.size());
        assertEquals(10, g.calls.get(drawn)[0]);
    }

    /**
     * An image-format sprite of one red pixel, written where the game's loader finds it, drawn
     * through a library.
     */
    @Test
    public void imageTilesOfALibraryAreDrawn() throws Exception {
        // Folder x beside the compiled test classes, where the loader looks for the tiles file.
        File folder = new File(new File(SpriteTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "x");
        folder.mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{0, -1, 0, 0});             // ignored, image format, flags 0, no extra block
        tileSizes(out, new int[][]{{1, 1}});
        out.write(1);                                   // one frame with an empty chunk
        out.writeInt(0);
        byte[] body = pngBody(1, 1, 0xFFFF0000);
        for (byte[] part : new byte[][]{PNG_START, PNG_END}) {
            out.writeInt(part.length);
            out.write(part);
        }
        out.writeInt(body.length);
        out.writeInt(body.length);
        out.write(body);
        groupsAndRows(out, new int[][]{{0, 0, 0, 0}}, new int[]{1}, new int[]{1}, new byte[]{0, 1});
        FileOutputStream file = new FileOutputStream(new File(folder, "tiles.zif"));
        file.write(bytes.toByteArray());
        file.close();

        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        library(out, "tiles.zif");
        out.write(new byte[]{1, 1, 0, 0, 0, 0});
        Sprite s = new Sprite(bytes.toByteArray(), 0, true);
        RecordingGraphics g = new RecordingGraphics();
        s.drawGroup(g, 0, 3, 4, 0);
        assertEquals(1, g.calls.size());
        // The cell sits at (0,0), so the image lands on the draw point's x of 3.
        assertEquals(3, g.calls.get(0)[0]);
        assertEquals(0xFFFF0000, g.calls.get(0)[4]);
    }

    /** A version-5 header naming the sprites it draws from. */
    static void library(DataOutputStream out, String... names) throws IOException {
        // Byte 1 is the version, 5, and byte 3 the name count, so there can be at most 255 names.
        // Each name is a length byte followed by UTF-16 chars of 2 bytes each.
        out.write(new byte[]{0, 5, 0, (byte) names.length});
        for (String name : names) {
            out.write(name.length());
            out.writeChars(name);
        }
    }

    /**
     * PNG_START is built in the static block below, because it joins the signature with a header
     * chunk.
     */
    static final byte[] PNG_START, PNG_END = chunk("IEND", new byte[0]);

    static {
        ByteArrayOutputStream start = new ByteArrayOutputStream();
        start.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        // 13 bytes: width and height of 4 bytes each, bit depth 8, colour type 6 (RGBA), then
        // compression, filter and interlace 0.
        byte[] header = chunk("IHDR", new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 8, 6, 0, 0, 0});  // RGBA, size patched
        start.write(header, 0, header.length);
        PNG_START = start.toByteArray();
    }

    /**
     * A PNG chunk: the length of the data alone, the type, the data, and a CRC-32 over type and
     * data.
     */
    static byte[] chunk(String type, byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        try {
            out.writeInt(data.length);
            out.writeBytes(type);
            out.write(data);
            out.writeInt((int) crc.getValue());
        } catch (IOException e) {
            // Writes to a byte array stream do not fail in practice; the exception is only
            // declared.
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    /** The image data chunk of a w x h image in one colour. */
    static byte[] pngBody(int w, int h, int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            // Each scanline starts with filter type 0, none.
            out.write(0);
            for (int x = 0; x < w; x++) {
                // The ARGB int is written as R, G, B, A, so 0xFFFF0000 gives FF 00 00 FF.
                out.write(new byte[]{(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >> 24)});
            }
        }
        // Closing finishes the deflate stream; without it the compressed data is cut short.
        out.close();
        return chunk("IDAT", raw.toByteArray());
    }

    /**
     * An AnimatedSprite in two-byte mode: piece 0 is 200 x 1, frame 0 draws it 200 pixels right
     * of the draw point, and sequence 0 shows frame 0 for 10 ticks.
     */
    @Test
    public void twoByteAnimationsTakeTheirLowBytesUnsigned() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{1, 1});
        out.writeShort(1);
        // A width of 200 is above 127, so it is misread if its low byte is taken as signed.
        out.writeShort(200);
        out.writeShort(1);
        byte[] body = pngBody(200, 1, 0xFFFF0000);
        for (byte[] part : new byte[][]{PNG_START, new byte[0], PNG_END}) {
            out.writeInt(part.length);
            out.write(part);
        }
        out.writeInt(body.length);
        out.writeInt(body.length);
        out.write(body);
        out.write(0);                                   // no mirrored pieces
        out.writeShort(1);
        out.writeShort(1);
        // The 200 here is the frame's x offset; read as a signed byte it would be -56.
        out.write(new byte[]{0, 0, 0, (byte) 200, 0, 0});
        out.writeShort(1);
        out.writeShort(1);
        out.write(new byte[]{0, 10, 0});
        AnimatedSprite s = new AnimatedSprite(bytes.toByteArray(), 0);
        assertEquals(200, s.images[0].getWidth());
        RecordingGraphics g = new RecordingGraphics();
        assertEquals(0, s.draw(g, 0, 0, 5, 7, (byte) 0, true));
        // The draw point's x of 5 plus the 200 offset.
        assertEquals(205, g.calls.get(0)[0]);
        assertEquals(7, g.calls.get(0)[1]);
    }
}
