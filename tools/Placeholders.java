/*
 * Each asset is built in memory and written whole to DIR. Layouts are lists of boxes, int arrays
 * that pixels turns into palette indexes. spriteBytes serialises them either as palette PNG tiles
 * or, through writeRuns, as colour runs. font adds an extra block that maps characters to groups,
 * avatar assembles a pieced PNG file, and png writes a plain RGBA image. The shared helpers chunk
 * and deflate produce PNG chunks with their CRCs and zlib data.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the blank placeholder art under src/main/resources/x/: flat boxes of the sizes the layout
 * needs, in the formats the game's loaders read (Sprite, TextRenderer, AnimatedSprite, PNG).
 * Run from the project root: java tools/Placeholders.java
 */
public class Placeholders {
    static final String DIR = "src/main/resources/x/";
    // ARGB4444 colours; index 0 of every palette is transparent.
    static final int CLEAR = 0x0000, WHITE = 0xFFFF, BLACK = 0xF000, GREY = 0xF667, YELLOW = 0xFFE3;
    /**
     * Six ARGB4444 colours, one per virus palette that virusPalettes builds.
     */
    static final int[] VIRUS = {0xFE44, 0xF4D4, 0xF48F, 0xFEE4, 0xFE4E, 0xF4EE};

    /** A group: one box w x h at offset (dx, dy), fill and border palette indexes, border width. */
    static int[] box(int w, int h, int dx, int dy, int fill, int border, int edge) {
        // Layout read by pixels and spriteBytes: 0 width, 1 height, 2 and 3 offset, 4 fill index,
        // 5 border index, 6 border width.
        return new int[]{w, h, dx, dy, fill, border, edge};
    }

    public static void main(String[] args) throws IOException {
        for (int n : new int[]{18, 22, 28}) {
            // The virus board of 8, 10 or 12 cells a column fits under the lanes only with cells
            // 20, 16 or 13 wide.
            int w = n == 28 ? 20 : n == 22 ? 16 : 13;
            // Three quarters of the width, truncated: 20 gives 15, 16 gives 12, and 13 gives 9.
            int h = w * 3 / 4;
            // Colour runs: the bubble shooter picks a bubble's colour with setFrame.
            write("cells_" + n + ".zif", spriteBytes(virusPalettes(), repeat(box(w, h, 0, 0, 1, 2, 1), 2), 4, new int[0], null, true));
            // Four faces with border index 3 and a fifth with border index 4; the seven rows show
            // groups 0 to 4, then group 4 twice more.
            List<int[]> faces = repeat(box(w, h, 0, 0, 1, 3, 2), 4);
            faces.add(box(w, h, 0, 0, 1, 4, 2));
            sprite("expression_" + n + ".zif", virusPalettes(), faces, 7, 0, 1, 2, 3, 4, 4, 4);
            sprite("powerup_" + n + ".ajo", plain(WHITE), repeat(box(w / 2, w / 2, w / 4, w / 4, 1, 4, 1), 20), 17);
            // Each tile is n square and centred on the draw point; fill index 0 is transparent, so
            // only the one-pixel border shows.
            sprite("game4_tileset_" + n + ".ajo", plain(GREY), repeat(box(n, n, -n / 2, -n / 2, 0, 1, 1), 18), 1);
            sprite("default" + n + ".ajo", plain(WHITE, BLACK), list(box(w, h, 0, 0, 1, 4, 2), box(w, h, 0, 0, 2, 3, 2)), 1);
        }
        sprite("game4_snake_18.ajo", plain(0xF4C4), repeat(box(20, 20, 0, 0, 1, 4, 1), 36), 13);
        sprite("bacterium_icon.ajo", plain(0xF4D4), repeat(box(16, 16, 0, 0, 1, 4, 1), 6), 1);
        sprite("hud_icons.ajo", plain(YELLOW), repeat(box(16, 16, 0, 0, 1, 4, 1), 2), 1);
        // The second group sits 88 pixels left of the draw point, so the two groups cover opposite
        // sides of it.
        sprite("statistic_bar1.ajo", plain(0xF36C), list(box(88, 18, 0, 0, 1, 4, 1), box(88, 18, -88, 0, 1, 4, 1)), 1);
        sprite("statistic_bar3.ajo", plain(0xFC43), list(box(88, 18, 0, 0, 1, 4, 1), box(88, 18, -88, 0, 1, 4, 1)), 1);
        // A border width of 0 makes every pixel the fill colour.
        sprite("indicator_sarrow.ajo", plain(YELLOW), repeat(box(10, 6, 0, 0, 1, 1, 0), 7), 4);
        // Two palettes, one per frame in the image format: the second swaps white and black at
        // indexes 1 and 2, so the frame picks the piece colour.
        sprite("game6_chessman_28.zif", new int[][]{{CLEAR, WHITE, BLACK, WHITE, BLACK}, {CLEAR, BLACK, WHITE, WHITE, BLACK}},
                repeat(box(22, 22, -11, -11, 1, 2, 1), 2), 2);
        sprite("game6_chess_reverse_28.ajo", plain(GREY), repeat(box(22, 22, -11, -11, 1, 3, 1), 2), 2);
        // Fill index 0 leaves the inside transparent, with a 3-pixel border.
        sprite("game6_cursor_28.ajo", plain(YELLOW), repeat(box(28, 28, -14, -14, 0, 1, 3), 2), 2);
        sprite("expression_chessman_28.ajo", plain(YELLOW), repeat(box(8, 8, -4, -4, 1, 4, 1), 2), 2);
        for (String name : new String[]{"effect_explosion.ajo", "effect_cell_explosion.ajo", "big_icon1.ajo",
                "effect_ccircle.ajo", "target.ajo", "cell_float.ajo", "effect_activation.ajo"}) {
            sprite(name, plain(YELLOW), repeat(box(14, 14, 0, 0, 1, 4, 1), 4), 4);
        }
        sprite("briefing_box.ajo", plain(0xFE53), repeat(box(10, 10, 0, 0, 1, 4, 1), 7), 1);
        // Arguments after the name: glyph width and height, line height, line gap, spacing and
        // space width.
        font("b_bigfont240.zif", 6, 9, 11, 2, 1, 4);
        font("b_Sbigfont240.ajo", 5, 8, 10, 2, 1, 3);
        font("b_smallfont240.ajo", 4, 6, 8, 2, 1, 3);
        avatar("avatarAnimation.ajo", 7, 60, 90);

        // Arguments after the size: fill and border ARGB colours, then the border width in pixels.
        png("splash.png", 176, 208, 0xFF1D4E6B, 0xFFE8C90F, 6);
        png("chapter6_background1.png", 176, 208, 0xFF202838, 0xFF202838, 0);
        png("chapter7_background.png", 176, 208, 0xFF203828, 0xFF203828, 0);
        // A fill of 0 has zero alpha, so only the 3-pixel yellow frame is opaque.
        png("border.png", 176, 208, 0, 0xFFE8C90F, 3);
        png("Arrow_2.png", 400, 200, 0, 0xFFFFFFFF, 2);
        png("zed.png", 126, 40, 0xFFE8C90F, 0xFF000000, 2);
        png("mainmenu_name.png", 176, 48, 0xFF1D4E6B, 0xFFE8C90F, 2);
        png("highlight.png", 176, 18, 0xFF954F50, 0xFFE8C90F, 1);
        png("statistic_bar2.png", 176, 18, 0xFF36C0C0, 0xFF000000, 1);
        png("bgstrip.png", 176, 20, 0xFF303048, 0xFF000000, 1);
        png("Arrow_1.png", 12, 20, 0xFFFFFFFF, 0xFF000000, 1);
        png("home.png", 16, 16, 0xFF4D4DE8, 0xFF000000, 1);
        png("Player.png", 24, 24, 0xFFE8E84D, 0xFF000000, 1);
        png("life.png", 10, 10, 0xFFE84D4D, 0xFF000000, 1);
        png("iconoPausaMenu.png", 16, 16, 0xFFFFFFFF, 0xFF000000, 1);
        png("HexagonoBig1.png", 14, 14, 0xFF4DE84D, 0xFF000000, 1);
        png("citymap_lock.png", 14, 14, 0xFF909090, 0xFF000000, 1);
    }

    static List<int[]> list(int[]... boxes) {
        List<int[]> l = new ArrayList<int[]>();
        for (int[] b : boxes) {
            l.add(b);
        }
        return l;
    }

    /**
     * The same array is added count times, which is fine because no box is changed after it is
     * built.
     */
    static List<int[]> repeat(int[] box, int count) {
        List<int[]> l = new ArrayList<int[]>();
        for (int i = 0; i < count; i++) {
            l.add(box);
        }
        return l;
    }

    /** One palette: transparent, the given colours, then white and black. */
    static int[][] plain(int... colours) {
        // Index 0 keeps its default 0, the transparent colour; at least one colour must be given,
        // and a missing second colour becomes black.
        int[] p = new int[5];
        p[1] = colours[0];
        p[2] = colours.length > 1 ? colours[1] : BLACK;
        p[3] = WHITE;
        p[4] = BLACK;
        return new int[][]{p};
    }

    /** Six palettes, one per virus colour: fill, darker border, white, black. */
    static int[][] virusPalettes() {
        int[][] p = new int[6][];
        for (int i = 0; i < 6; i++) {
            // Shifting right by one and masking with 0x0777 halves each 4-bit channel and the OR
            // puts full alpha back: 0xFE44 gives 0x7F22, then 0x0722, then 0xF722.
            p[i] = new int[]{CLEAR, VIRUS[i], (VIRUS[i] >> 1) & 0x0777 | 0xF000, WHITE, BLACK};
        }
        return p;
    }

    /** Palette indexes of a box, row by row. */
    static int[] pixels(int[] b) {
        int[] px = new int[b[0] * b[1]];
        for (int y = 0; y < b[1]; y++) {
            for (int x = 0; x < b[0]; x++) {
                // A pixel is border when it lies within b[6] pixels of any side.
                boolean edge = x < b[6] || y < b[6] || x >= b[0] - b[6] || y >= b[1] - b[6];
                px[y * b[0] + x] = edge ? b[5] : b[4];
            }
        }
        return px;
    }

    /**
     * A Sprite file in its image format (version -1): one palette PNG tile and one cell per group,
     * a PLTE and tRNS chunk per frame, and rows of one 100 ms entry each; rowGroups names the group
     * of each row, else row r shows group r mod G. The image format is drawn with drawImage, which
     * MicroEmulator clips and blends; its drawRGB does neither.
     */
    static void sprite(String name, int[][] palettes, List<int[]> groups, int rows, int... rowGroups) throws IOException {
        write(name, spriteBytes(palettes, groups, rows, rowGroups, null, false));
    }

    static byte[] spriteBytes(int[][] palettes, List<int[]> groups, int rows, int[] rowGroups, byte[] extra,
            boolean runs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // One leading byte, then version 0 for colour runs or -1 for the image format, then flags
        // 0; the next byte is 0 for no extra block or 1 with the extra bytes following.
        out.write(new byte[]{0, (byte) (runs ? 0 : -1), 0});
        if (extra == null) {
            out.write(0);
        } else {
            out.write(1);
            out.write(extra);
        }
        out.writeShort(groups.size());
        for (int[] b : groups) {
            // Each group is also one tile: one byte packs bits 8 to 11 of the width (high nibble)
            // and of the height (low nibble), then the low bytes of both follow.
            out.write(((b[0] >> 8 & 15) << 4) | (b[1] >> 8 & 15));
            out.write(b[0]);
            out.write(b[1]);
        }
        if (runs) {
            writeRuns(out, palettes, groups);
        } else {
            // Each frame below is a PLTE chunk of 12 + 24 bytes and a tRNS chunk of 12 + 8 bytes,
            // 56 in all; palettes longer than 8 colours would overrun these arrays.
            out.write(palettes.length);
            out.writeInt(56);
            for (int[] palette : palettes) {
                byte[] rgb = new byte[24];
                byte[] alpha = new byte[8];
                for (int c = 0; c < palette.length; c++) {
                    // A 4-bit channel times 17 spreads it over 0 to 255: F gives 255 and 6 gives
                    // 102.
                    rgb[c * 3] = (byte) ((palette[c] >> 8 & 15) * 17);
                    rgb[c * 3 + 1] = (byte) ((palette[c] >> 4 & 15) * 17);
                    rgb[c * 3 + 2] = (byte) ((palette[c] & 15) * 17);
                    alpha[c] = (byte) ((palette[c] >> 12 & 15) * 17);
                }
                DataOutputStream frame = new DataOutputStream(out);
                chunk(frame, "PLTE", rgb);
                chunk(frame, "tRNS", alpha);
            }
            // The 1x1 PNG only supplies pieces: its first 16 bytes are the signature plus the IHDR
            // length and type, its last 12 are IEND.
            byte[] png = pngBytes(1, 1, 0, 0, 0);
            // The start block is 33 bytes: 16 copied bytes, width 1, height 1, then bit depth 8,
            // colour type 3 (palette) and three zero bytes, and four zero bytes where the IHDR CRC
            // sits.
            out.writeInt(33);
            out.write(png, 0, 16);
            out.writeInt(1);
            out.writeInt(1);
            out.write(new byte[]{8, 3, 0, 0, 0, 0, 0, 0, 0});
            out.writeInt(12);
            out.write(png, png.length - 12, 12);
            List<byte[]> tiles = new ArrayList<byte[]>();
            int largest = 0;
            for (int[] b : groups) {
                int[] px = pixels(b);
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                // Each scanline is a filter byte 0 followed by one palette-index byte per pixel,
                // deflated into that tile's IDAT chunk.
                for (int y = 0; y < b[1]; y++) {
                    raw.write(0);
                    for (int x = 0; x < b[0]; x++) {
                        raw.write(px[y * b[0] + x]);
                    }
                }
                ByteArrayOutputStream idat = new ByteArrayOutputStream();
                chunk(new DataOutputStream(idat), "IDAT", deflate(raw.toByteArray()));
                tiles.add(idat.toByteArray());
                largest = Math.max(largest, idat.size());
            }
            // The size of the largest IDAT chunk comes before the tiles, each tile then being its
            // length and its chunk.
            out.writeInt(largest);
            for (byte[] t : tiles) {
                out.writeInt(t.length);
                out.write(t);
            }
        }
        // Group g ends after cell g, so each group holds exactly one cell, and that cell shows
        // tile g.
        out.writeShort(groups.size());
        for (int g = 1; g <= groups.size(); g++) {
            out.writeShort(g);
        }
        for (int g = 0; g < groups.size(); g++) {
            int[] b = groups.get(g);
            // Bit 7 carries bit 8 of the tile index, bits 5 to 6 and 3 to 4 carry bits 8 to 9 of
            // the x and y offsets, and the transform bits stay 0.
            out.write((g >> 8 & 1) << 7 | (b[2] >> 8 & 3) << 5 | (b[3] >> 8 & 3) << 3);
            out.write(g);
            out.write(b[2]);
            out.write(b[3]);
        }
        // Row r ends after entry r, so every row holds one entry: a group index and a duration
        // byte of 10.
        out.writeShort(rows);
        for (int r = 1; r <= rows; r++) {
            out.writeShort(r);
        }
        for (int r = 0; r < rows; r++) {
            // Rows past the given list show group r mod the group count, so three groups over four
            // rows give 0, 1, 2, 0.
            out.write(r < rowGroups.length ? rowGroups[r] : r % groups.size());
            out.write(10);
        }
        return bytes.toByteArray();
    }

    /**
     * The colour-run format (version 0), whose frames switch palettes when drawn: 8 colours a
     * palette, runs of up to 32 pixels. MicroEmulator draws it with drawRGB, so it only suits boxes
     * with no transparent pixel that stay on the screen or their buffer.
     */
    static void writeRuns(DataOutputStream out, int[][] palettes, List<int[]> groups) throws IOException {
        // Palette count, 8 colours each, 5 run-length bits; shorter palettes are padded with
        // colour 0, the transparent one.
        out.write(palettes.length);
        out.write(8);
        out.write(5);
        for (int[] palette : palettes) {
            for (int c = 0; c < 8; c++) {
                out.writeShort(c < palette.length ? palette[c] : 0);
            }
        }
        ByteArrayOutputStream runs = new ByteArrayOutputStream();
        int[] offsets = new int[groups.size()];
        for (int t = 0; t < groups.size(); t++) {
            offsets[t] = runs.size();
            int[] px = pixels(groups.get(t));
            for (int i = 0; i < px.length; ) {
                int len = 1;
                // A run stops at a change of index or at 32 pixels; each byte is (length - 1)
                // shifted left 3 ORed with the index, so indexes must fit in 3 bits. In a 13-wide
                // box with a one-pixel border, row 0 and the first pixel of row 1 make a 14-pixel
                // border run, stored as 13 << 3 | 2 = 106.
                while (i + len < px.length && px[i + len] == px[i] && len < 32) {
                    len++;
                }
                runs.write((len - 1) << 3 | px[i]);
                i += len;
            }
        }
        // Total run bytes, then where each tile's runs start within them, then the runs
        // themselves.
        out.writeInt(runs.size());
        for (int o : offsets) {
            out.writeInt(o);
        }
        out.write(runs.toByteArray());
    }

    /**
     * A TextRenderer font: a box per character of ASCII and Latin-1 (narrow for the thin ones),
     * palette 0 white, palette 1 yellow for the highlight.
     */
    static void font(String name, int w, int h, int lineHeight, int lineGap, int spacing, int space) throws IOException {
        List<int[]> groups = new ArrayList<int[]>();
        ByteArrayOutputStream extra = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(extra);
        // The extra block starts with line height, line gap, spacing and space width as single
        // bytes, then the character count and each character with its group index.
        out.write(new byte[]{(byte) lineHeight, (byte) lineGap, (byte) spacing, (byte) space});
        List<Character> chars = new ArrayList<Character>();
        // 0x21 to 0x7E gives 94 characters and 0xA1 to 0xFF gives 95, 189 groups in all, so bit 8
        // of the group index stays 0.
        for (char c = 0x21; c < 0x7F; c++) {
            chars.add(c);
        }
        for (char c = 0xA1; c <= 0xFF; c++) {
            chars.add(c);
        }
        out.writeShort(chars.size());
        for (int i = 0; i < chars.size(); i++) {
            char c = chars.get(i);
            // Narrow characters get boxes 2 pixels wide; the others use the given width.
            boolean thin = ".,:;'!|il1()[]`".indexOf(c) >= 0;
            groups.add(box(thin ? 2 : w, h, 0, 0, 1, 1, 0));
            out.writeChar(c);
            out.writeShort(i);
        }
        write(name, spriteBytes(new int[][]{{CLEAR, WHITE}, {CLEAR, YELLOW}}, groups, 1, new int[0], extra.toByteArray(), false));
    }

    /** An AnimatedSprite file: count pieces, each a PNG box, one frame and one sequence. */
    static void avatar(String name, int count, int w, int h) throws IOException {
        byte[] image = pngBytes(w, h, 0xFFE8A050, 0xFF000000, 2);
        // The IDAT chunk starts at byte 33: 8 signature bytes plus the 25-byte IHDR chunk; the
        // last 12 bytes are IEND.
        int idat = 33;
        int iend = image.length - 12;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(1);
        out.write(0);
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            // Width and height are written as single bytes here, so each must stay under 256.
            out.write(w);
            out.write(h);
        }
        // The shared start is the signature and IHDR, then an empty middle part and the IEND
        // chunk; every piece reuses the same IDAT chunk, whose size is also written as the
        // largest.
        out.writeInt(idat);
        out.write(image, 0, idat);
        out.writeInt(0);
        out.writeInt(12);
        out.write(image, iend, 12);
        out.writeInt(iend - idat);
        for (int i = 0; i < count; i++) {
            out.writeInt(iend - idat);
            out.write(image, idat, iend - idat);
        }
        // No mirrored pieces, then one frame placing piece 0 at the origin and one sequence
        // showing frame 0 for 10 ticks.
        out.write(0);
        out.writeShort(1);
        out.writeShort(1);
        out.write(new byte[]{0, 0, 0});
        out.writeShort(1);
        out.writeShort(1);
        out.write(new byte[]{0, 10, 0});
        write(name, bytes.toByteArray());
    }

    static void png(String name, int w, int h, int fill, int border, int edge) throws IOException {
        write(name, pngBytes(w, h, fill, border, edge));
    }

    /** An RGBA PNG of a box: signature, IHDR, one IDAT and IEND. */
    static byte[] pngBytes(int w, int h, int fill, int border, int edge) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                // Each pixel's ARGB int is written as R, G, B and then A, the byte order RGBA PNG
                // rows use, after a filter byte 0 per row.
                boolean isEdge = x < edge || y < edge || x >= w - edge || y >= h - edge;
                int c = isEdge ? border : fill;
                raw.write(c >> 16 & 255);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
                raw.write(c >>> 24);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(ihdr);
        header.writeInt(w);
        header.writeInt(h);
        // Bit depth 8, colour type 6 (RGBA), then default compression, filter and no interlace.
        header.write(new byte[]{8, 6, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", deflate(raw.toByteArray()));
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib-wrapped data, the form PNG IDAT chunks hold.
        DeflaterOutputStream z = new DeflaterOutputStream(zipped);
        z.write(data);
        z.close();
        return zipped.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        // The CRC covers the chunk type and data but not the length, as PNG requires.
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    static void write(String name, byte[] data) throws IOException {
        // FileOutputStream does not create missing folders, so DIR must already exist under the
        // working directory.
        FileOutputStream f = new FileOutputStream(DIR + name);
        f.write(data);
        f.close();
    }
}
