/*
 * Loads a packed sprite resource and draws its animations with MIDP Graphics. The constructor
 * reads a format version: version 5 is a library that loads other sprite resources by name and
 * builds each of its groups from their groups. Negative versions hold tiles as PNG fragments that
 * are reassembled into whole PNG files, and other versions hold run-length palette pixels that are
 * decoded into an int buffer and drawn with drawRGB. drawAnimation picks the entry of a row that
 * covers an elapsed time and hands its group to drawGroup, which places each 4-byte cell with
 * mirror and axis-swap transforms. The static cache arrays are shared by all instances, so every
 * useSecondCache call must come before initCache sizes the lookup table.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Keys reserved per shared cache; index 1 grows by frameCount times tileCount with each
     * useSecondCache call, and initCache uses the total to size cacheLookup[1].
     */
    private static short[] cacheCounts = new short[2];
    /**
     * Next ring position to fill in each imageCache; it wraps modulo the ring length, so a miss
     * evicts the entry written longest ago.
     */
    private static short[] cacheNextSlot = new short[2];
    /**
     * Key held by each ring position, so that an eviction can reset that key's cacheLookup entry
     * to -1.
     */
    private static short[][] cacheKeys = new short[2][];
    private static int[] crcTable = null;
    /**
     * Key to ring position for each shared cache; -1 means the tile has no decoded Image.
     */
    private static short[][] cacheLookup = new short[2][];
    /**
     * Sum of memoryBytes over every sprite that went through readBody; the shown code only adds to
     * it.
     */
    private static int memoryUsed = 0;
    private static Image[][] imageCache = new Image[2][];
    public byte frameCount;
    public boolean finished;
    /**
     * Total duration of each animation row, in the units drawAnimation compares against rawTime /
     * 10.
     */
    public int[] rowTotals;
    private boolean useImages = false;
    /**
     * 5 selects the library layout, a negative value selects PNG tiles, and any other value
     * selects run-length RGB tiles.
     */
    private int formatVersion = 0;
    /**
     * Bit 0 means the stream carries hit boxes and bit 1 means it carries hurt boxes, one per
     * group.
     */
    private byte flags = 0;
    private byte nameCount = 0;
    private byte groupCount = 0;
    private short rowCount = 0;
    /**
     * Library data: groupSizes gives the number of sub-draws per group, and groupMapIndex and
     * groupPositions give, per sub-draw, which entry of subMaps to use and which of its groups to
     * draw.
     */
    private byte[] groupSizes = null;
    private byte[] groupMapIndex = null;
    private short[] groupPositions = null;
    /**
     * Per row, the number of (duration, group) pairs in spans; spanStarts holds the index of each
     * row's first pair.
     */
    private byte[] spanCounts = null;
    private short[] spans = null;
    private int[] spanStarts = null;
    private int[] groupStarts = null;
    private Sprite[] subMaps = null;
    /**
     * One complete PNG file per tile, kept as bytes and decoded through the shared cache when
     * drawn.
     */
    private byte[][] frameBytes = null;
    private int[] drawBuffer = null;
    /**
     * Width and height per tile as shorts, read back unsigned through 0xffff so values above 32767
     * are not negative.
     */
    private short[] tileDims = null;
    /**
     * Byte offset in cellData where each group's cells begin; entry g + 1 is where group g ends,
     * so a group of n cells spans 4 * n bytes.
     */
    private short[] cellOffsets = null;
    private byte[] cellData = null;
    /**
     * Per group: left, top, right, bottom; the stream gives width and height, which readBody turns
     * into right and bottom edges.
     */
    private short[][] hitBoxes = null;
    private short[][] hurtBoxes = null;
    /**
     * Byte offset in rowData where each row starts; each row entry is two bytes, a group index and
     * then a duration.
     */
    private short[] rowOffsets = null;
    private byte[] rowData = null;
    private String[] names = null;
    /**
     * Palette of each frame, with every colour stored scale times in a row; tilesPerRow is the
     * number of colours per frame.
     */
    private int[] colors = null;
    /**
     * One byte per run: the low 8 - bitDepth bits are a palette index, and the top bitDepth bits
     * are the run length minus one.
     */
    private byte[] runs = null;
    /**
     * Start of each tile's runs, with a final entry equal to runs.length, so tile t owns
     * runs[runOffsets[t]] up to runOffsets[t + 1].
     */
    private int[] runOffsets = null;
    /**
     * Per (frame, tile) slot, the offset of the unflipped decoded tile in pixelBuffer, or -1;
     * cacheOffsetsAlt holds one flipped copy whose flip is in cacheKinds.
     */
    private int[] cacheOffsets = null;
    private int[] cacheOffsetsAlt = null;
    private byte[] cacheKinds = null;
    private Image[] images = null;
    private int[] pixelBuffer = null;
    /**
     * For RGB sprites this is raised to at least the largest tile area, so any single tile fits
     * once the cache is cleared.
     */
    private int bufferSize;
    /**
     * High-water mark of decoded pixels in pixelBuffer; new tiles are placed after it.
     */
    private int cacheUsed = 0;
    private int tileCount;
    /**
     * First key of this sprite's range in shared cache 1, set by useSecondCache.
     */
    private int cacheBase;
    /**
     * Which shared cache drawImageCell uses for this sprite; -1 means none.
     */
    private int cacheSlot = -1;
    private int lastFrame;
    private int lastRow;
    private int lastCol;
    private int lastCell;
    /**
     * Number of copies of each palette colour: 2 to the power bitDepth, for example 8 when
     * bitDepth is 3, and 1 when bitDepth is 0.
     */
    private int scale;
    private int memoryBytes;
    private byte currentFrame = 0;
    private byte indexShift = 0;
    private int indexMask;
    private int tilesPerRow;
    private int bitDepth;
    /**
     * Milliseconds spent in each phase of drawRgbCell, summed until resetTimers clears them.
     */
    private long cacheTimeMs = 0;
    private long copyTimeMs = 0;
    private long drawTimeMs = 0;

    public Sprite(byte[] imgData, int frameIndex, boolean unusedFlag) {
        // Passing -1 as the buffer size lets readBody size pixelBuffer to exactly the largest tile
        // area; true selects building Images at load for PNG tiles.
        this(imgData, frameIndex, -1, true);
    }

    private Sprite(byte[] data, int frameIdx, int cacheBufferSize, boolean lazyTile,
                   byte flagByte) {
        this(data, 0, 10000, false);
    }

    /**
     * Any exception during loading is printed and swallowed, which leaves the sprite with whatever
     * fields were filled before the failure.
     */
    private Sprite(byte[] data, int frameIdx, int cacheBufferSize, boolean useImages) {
        this.useImages = useImages;
        try {
            currentFrame = (byte) frameIdx;
            ByteArrayInputStream bin = new ByteArrayInputStream(data, 0, data.length);
            DataInputStream in = new DataInputStream(bin);
            // The first byte of the stream is read and discarded; the version and the flag byte
            // follow it.
            in.readByte();
            formatVersion = in.readByte();
            flags = in.readByte();
            if (formatVersion == 5) {
                readLibrary(in);
                return;
            }
            readBody(cacheBufferSize, in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readBody(int bufSz, DataInputStream in)
            throws IOException {
        // An optional block is skipped: 4 bytes, then a count of 4-byte entries, so a count of 3
        // skips 12 more bytes.
        if (in.readBoolean()) {
            in.skipBytes(4);
            in.skipBytes(in.readShort() << 1 << 1);
        }
        tileCount = in.readShort();
        bufferSize = bufSz;
        int tiles = tileCount;
        memoryBytes = 0;
        if (formatVersion < 0) {
            tileDims = new short[(tiles << 2)];
            for (int t = 0; t < tiles; t++) {
                readTileDims(in, t);
            }
            // The stream holds frameCount PNG frame headers of imgLen bytes each; only the one for
            // currentFrame is kept, and the loop skips the others.
            frameCount = (byte) in.read();
            int imgLen = in.readInt();
            byte[] tile1Hdr = new byte[imgLen];
            int frame = 0;
            while (frame < frameCount) {
                if (frame == currentFrame) {
                    in.read(tile1Hdr);
                    in.skip((frameCount - frame - 1) * imgLen);
                    break;
                }
                in.skip(imgLen);
                frame++;
            }
            // The reused assembly buffer is laid out as startHdr, the frame header, one tile's
            // data, then endHdr; the extra length read from the stream must cover the longest
            // tile's data.
            byte[] startHdr = new byte[in.readInt()];
            in.read(startHdr);
            byte[] endHdr = new byte[in.readInt()];
            in.read(endHdr);
            byte[] pngHeader = new byte[(in.readInt() + startHdr.length + tile1Hdr.length + endHdr.length)];
            System.arraycopy(startHdr, 0, pngHeader, 0, startHdr.length);
            System.arraycopy(tile1Hdr, 0, pngHeader, startHdr.length, tile1Hdr.length);
            if (useImages) {
                images = new Image[tiles];
                for (int tile = 0; tile < tiles; tile++) {
                    int j = tile << 1;
                    int width = 0xffff & tileDims[j];
                    int height = 0xffff & tileDims[j + 1];
                    int pos = startHdr.length + tile1Hdr.length;
                    int tileLen = in.readInt();
                    in.read(pngHeader, pos, tileLen);
                    System.arraycopy(endHdr, 0, pngHeader, pos + tileLen, endHdr.length);
                    // patch the IHDR width/height and its CRC
                    writeInt(width, pngHeader, 16);
                    writeInt(height, pngHeader, 20);
                    // In the PNG layout the IHDR chunk type starts at byte 12 and its 13 data
                    // bytes end at 28, so the CRC covers 17 bytes from 12 and is stored at 29; it
                    // must be recomputed after the size patch.
                    writeInt((int) crc32(pngHeader, 12, 17), pngHeader, 29);
                    images[tile] = Image.createImage(pngHeader, 0, tileLen + pos + endHdr.length);
                    // Memory is estimated as 2 bytes per pixel plus 32 bytes per Image.
                    memoryBytes += (images[tile].getWidth() * images[tile].getHeight() << 1) + 32;
                }
            } else {
                // Each sprite keeps its own tiles, decoded into images only when drawn.
                frameBytes = new byte[tiles][];
                for (int tile = 0; tile < tiles; tile++) {
                    int dimIndex = tile << 1;
                    int tileWidth = 0xffff & tileDims[dimIndex];
                    int tileHeight = 0xffff & tileDims[dimIndex + 1];
                    int dataStart = startHdr.length + tile1Hdr.length;
                    int tileLen = in.readInt();
                    in.read(pngHeader, dataStart, tileLen);
                    System.arraycopy(endHdr, 0, pngHeader, dataStart + tileLen, endHdr.length);
                    // patch the IHDR width/height and its CRC
                    writeInt(tileWidth, pngHeader, 16);
                    writeInt(tileHeight, pngHeader, 20);
                    writeInt((int) crc32(pngHeader, 12, 17), pngHeader, 29);
                    // pngHeader is overwritten for the next tile, so each tile gets its own copy
                    // cut to the exact assembled length.
                    byte[] copy = new byte[tileLen + dataStart + endHdr.length];
                    System.arraycopy(pngHeader, 0, copy, 0, copy.length);
                    frameBytes[tile] = copy;
                }
            }
        } else {
            tileDims = new short[(tiles << 1)];
            memoryBytes += tileDims.length << 1;
            int largestTile = 0;
            // The largest tile area is tracked so that pixelBuffer can hold any one decoded tile.
            for (int tile = 0; tile < tiles; tile++) {
                readTileDims(in, tile);
                int area = widthOf(tile) * heightOf(tile);
                largestTile = area > largestTile ? area : largestTile;
            }
            frameCount = in.readByte();
            tilesPerRow = in.readByte() & 255;
            bitDepth = in.readByte() & 255;
            scale = bitDepth == 0 ? 1 : 2 << (bitDepth - 1);
            // Two bytes per palette entry, 4 bits each for alpha, red, green and blue.
            byte[] colors8 = new byte[((frameCount * tilesPerRow) << 1)];
            in.read(colors8);
            memoryBytes += colors8.length;
            colors = new int[(frameCount * tilesPerRow * scale)];
            memoryBytes += colors.length << 2;
            for (int f = 0; f < frameCount; f++) {
                int i = (f * tilesPerRow) << 1;
                for (int c = 0; c < tilesPerRow; c++) {
                    int pair = i;
                    // expand a 4-bit-per-channel ARGB pair of bytes into 8-bit ARGB
                    int color = ((colors8[pair] & 0xf0) * 17 << 20)
                            | ((colors8[pair] & 15) * 17 << 16)
                            | ((colors8[pair + 1] & 0xf0) * 17 << 4)
                            | (colors8[pair + 1] & 15) * 17;
                    // Example: the bytes 0xF8 0x3C expand to 0xFF8833CC, since each nibble times
                    // 17 fills a whole byte (0xF gives 0xFF and 0x8 gives 0x88); that colour is
                    // then written scale times.
                    for (int repeat = 0; repeat < scale; repeat++) {
                        colors[(scale * tilesPerRow * f) + (scale * c) + repeat] = color;
                    }
                    i += 2;
                }
            }
            int runBytes = in.readInt();
            runOffsets = new int[(tiles + 1)];
            memoryBytes += runOffsets.length << 2;
            // The stream gives only each tile's start; the total run byte count read above becomes
            // the closing entry.
            for (int off = 0; off < tiles; off++) {
                runOffsets[off] = in.readInt();
            }
            runOffsets[tiles] = runBytes;
            runs = new byte[runBytes];
            memoryBytes += runs.length;
            for (int r = 0; r < runBytes; r++) {
                runs[r] = in.readByte();
            }
            // Example with bitDepth 3: indexMask is 31 and indexShift is 5, so the run byte 0xA3
            // (163) means palette index 3 repeated 5 + 1 = 6 times.
            indexShift = (byte) (8 - bitDepth);
            indexMask = 255 >>> bitDepth;
            bufferSize = largestTile > bufferSize ? largestTile : bufferSize;
            pixelBuffer = new int[bufferSize];
            memoryBytes += (bufferSize << 2);
            cacheOffsets = new int[((tiles * frameCount) << 1)];
            cacheOffsetsAlt = new int[((tiles * frameCount) << 1)];
            cacheKinds = new byte[((tiles * frameCount) << 1)];
            memoryBytes += (cacheOffsets.length + cacheOffsetsAlt.length << 2) + cacheKinds.length;
            // Marks every cache slot empty; it needs the three cache arrays, so it must come after
            // they are allocated.
            clearCache();
            System.gc();
        }
        memoryUsed += memoryBytes;
        // The stream gives running end counts of cells, not per-group counts: reading 2 and then 5
        // gives offsets 0, 8 and 20, so group 0 has 2 cells and group 1 has 3.
        short g = in.readShort();
        cellOffsets = new short[(g + 1)];
        cellOffsets[0] = 0;
        int group = 0;
        while (group < g) {
            cellOffsets[group + 1] = (short) (in.readShort() << 2);
            group++;
        }
        cellData = new byte[cellOffsets[group]];
        in.read(cellData);
        rowCount = in.readShort();
        rowOffsets = new short[(rowCount + 1)];
        rowOffsets[0] = 0;
        int rowIndex = 0;
        while (rowIndex < rowCount) {
            // Row ends are running counts of entries, doubled into byte offsets because each entry
            // is two bytes.
            rowOffsets[rowIndex + 1] = (short) (in.readShort() << 1);
            rowIndex++;
        }
        rowData = new byte[rowOffsets[rowIndex]];
        in.read(rowData);
        // Each row's total is the sum of the second byte of every pair in it, read unsigned.
        rowTotals = new int[(rowOffsets.length - 1)];
        for (int row = 0; row < rowTotals.length; row++) {
            rowTotals[row] = 0;
            int length = (rowOffsets[row + 1] - rowOffsets[row]) / 2;
            for (int k = 0; k < length; k++) {
                rowTotals[row] = rowTotals[row] + (rowData[rowOffsets[row] + (k << 1) + 1] & 255);
            }
        }
        // Example: a stored x of -4, y of 10, width of 8 and height of 6 become the box {-4, 10,
        // 4, 16}.
        if ((flags & 1) != 0) {
            hitBoxes = new short[g][4];
            for (int h = 0; h < g; h++) {
                hitBoxes[h][0] = in.readShort();
                hitBoxes[h][1] = in.readShort();
                hitBoxes[h][2] = (short) (in.readShort() + hitBoxes[h][0]);
                hitBoxes[h][3] = (short) (in.readShort() + hitBoxes[h][1]);
            }
        }
        if ((flags & 2) != 0) {
            hurtBoxes = new short[g][4];
            for (int h = 0; h < g; h++) {
                hurtBoxes[h][0] = in.readShort();
                hurtBoxes[h][1] = in.readShort();
                hurtBoxes[h][2] = (short) (in.readShort() + hurtBoxes[h][0]);
                hurtBoxes[h][3] = (short) (in.readShort() + hurtBoxes[h][1]);
            }
        }
        System.gc();
    }

    /**
     * Frames at or past frameCount are ignored. Only drawRgbCell reads currentFrame when drawing;
     * PNG tiles got their frame header when they were loaded.
     */
    public final void setFrame(int frame) {
        if (frame >= frameCount) {
            return;
        }
        currentFrame = (byte) frame;
    }

    private int widthOf(int tileIndex) {
        return 0xffff & tileDims[tileIndex << 1];
    }

    /**
     * Horizontal extent of a group: the smallest left edge to the largest right edge, using
     * unpackY as x just as drawGroup does. Example: cells at x = -3 with width 10 and at x = 5
     * with width 4 give 9 - (-3) = 12.
     */
    public final int groupWidth(int g) {
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int i = cellOffsets[g];
        while (i < cellOffsets[g + 1]) {
            byte[] cell = readCell(i);
            short x = unpackY(cell);
            int w = widthOf(tileOf(cell));
            left = Math.min(left, x);
            right = Math.max(right, x + w);
            i += 4;
        }
        return right - left;
    }

    /**
     * Vertical counterpart of groupWidth, taking y from unpackX as drawGroup does.
     */
    public final int groupHeight(int g) {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        int i = cellOffsets[g];
        while (i < cellOffsets[g + 1]) {
            byte[] cell = readCell(i);
            short y = unpackX(cell);
            int h = heightOf(tileOf(cell));
            top = Math.min(top, y);
            bottom = Math.max(bottom, y + h);
            i += 4;
        }
        return bottom - top;
    }

    /**
     * Big-endian: the first byte is the high byte.
     */
    private static short bytesToShort(byte[] b, int offset) {
        return (short) ((b[0 + offset] << 8 & 65280) | (b[1 + offset] & 255));
    }

    // builds a 10-bit signed value from a low byte and two high bits
    private static short readPackedShort(byte[] b, int off) {
        // Bit 1 of the high part is the sign; when it is set, bits 2 to 7 are also set so that the
        // short sign-extends. Examples: high 2 and low 0 give -512, high 3 and low 0xFF give -1,
        // and high 1 and low 0x10 give 272, for a range of -512 to 511.
        int signFill = (byte) (b[1 + off] & 2) == 0 ? 0 : -1;
        return (short) ((byte) (b[1 + off] ^ signFill & 0xfc) << 8 & 0xff00 | (byte) (0xff & b[0 + off]) & 0xff);
    }

    /**
     * The lookup table is sized to every key reserved so far, so sprites that call useSecondCache
     * later would get keys past its end; the ring holds 50 Images. Calling it again replaces the
     * arrays and drops the cached Images.
     */
    public static void initCache(int i) {
        cacheLookup[1] = new short[cacheCounts[1]];
        for (int slot = 0; slot < cacheLookup[1].length; slot++) {
            cacheLookup[1][slot] = -1;
        }
        imageCache[1] = new Image[50];
        cacheKeys[1] = new short[50];
    }

    /**
     * Reserves the key range starting at cacheBase, frameCount times tileCount long, in shared
     * cache 1; drawImageCell forms keys as tile + cacheBase.
     */
    public final void useSecondCache(int slot) {
        cacheBase = cacheCounts[1];
        int tilesPerFrame = tileCount;
        cacheCounts[1] = (short) (cacheCounts[1] + (frameCount * tilesPerFrame));
        cacheSlot = 1;
    }

    private void readTileDims(DataInputStream in, int tileIdx)
            throws IOException {
        // Three bytes per tile: the high nibble of the first byte holds width bits 8 to 11 and the
        // low nibble holds height bits 8 to 11, followed by the low bytes of width and height.
        // Example: 0x12 0x34 0x56 gives width 0x134 (308) and height 0x256 (598).
        byte[] packed = new byte[3];
        in.read(packed, 0, 3);
        short widthHigh = (short) ((packed[0] >> 4) & 15);
        short heightHigh = (short) (packed[0] & 15);
        short w = bytesToShort(new byte[]{(byte) widthHigh, packed[1]}, 0);
        short h = bytesToShort(new byte[]{(byte) heightHigh, packed[2]}, 0);
        tileDims[tileIdx << 1] = w;
        tileDims[(tileIdx << 1) + 1] = h;
    }

    /**
     * Writes four bytes at offset, high byte first, which is the PNG byte order.
     */
    private static void writeInt(int value, byte[] buf, int offset) {
        buf[0 + offset] = (byte) (value >> 24);
        buf[1 + offset] = (byte) (value >> 16 & 255);
        buf[2 + offset] = (byte) (value >> 8 & 255);
        buf[3 + offset] = (byte) value;
    }

    /**
     * Table-driven CRC-32 with the reflected polynomial used by PNG; the 256-entry table is built
     * on first use and shared by all instances. The result is the final complement, masked to an
     * unsigned value in a long.
     */
    private static long crc32(byte[] data, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int c = i;
                for (int j = 8; --j >= 0; ) {
                    if ((c & 1) != 0) {
                        c = -306674912 ^ (c >>> 1);
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[i] = c;
            }
        }
        int crc = -1;
        while (true) {
            length--;
            if (length < 0) {
                return (((long) crc) ^ 4294967295L) & 4294967295L;
            }
            crc = crcTable[(crc ^ data[offset]) & 255] ^ (crc >>> 8);
            offset++;
        }
    }

    private void readLibrary(DataInputStream in) {
        try {
            nameCount = in.readByte();
            names = new String[nameCount];
            subMaps = new Sprite[nameCount];
            for (int i = 0; i < nameCount; i++) {
                // Each name is a length byte followed by that many UTF-16 characters read with
                // readChar, and it is used as a resource name for ResourceLoader.
                char[] c = new char[in.readByte()];
                for (int j = 0; j < c.length; j++) {
                    c[j] = in.readChar();
                }
                names[i] = new String(c);
                // The 5-argument constructor ignores its arguments and always loads frame 0 with a
                // 10000-pixel buffer and no pre-built images, so its image tiles go through cache 1.
                subMaps[i] = new Sprite(ResourceLoader.getInstance().loadBytes(names[i]),
                        0, 10000, true, (byte) 0);
                subMaps[i].useSecondCache(1);
            }
            // One sizing of cache 1 covers the keys all the sprites above reserved.
            initCache(1);
            groupCount = in.readByte();
            groupSizes = new byte[groupCount];
            in.read(groupSizes);
            int cellCount = 0;
            for (int group = 0; group < groupCount; group++) {
                cellCount += groupSizes[group];
            }
            // One byte and one short per sub-draw, in group order; groupStarts below gives where
            // each group's run of sub-draws begins.
            groupMapIndex = new byte[cellCount];
            groupPositions = new short[cellCount];
            for (int cell = 0; cell < cellCount; cell++) {
                groupMapIndex[cell] = in.readByte();
                groupPositions[cell] = in.readShort();
            }
            rowCount = (short) in.readByte();
            spanCounts = new byte[rowCount];
            in.read(spanCounts);
            int totalSpans = 0;
            for (int row = 0; row < rowCount; row++) {
                totalSpans += spanCounts[row];
            }
            // Pairs of (duration, group index in this library), all rows back to back.
            spans = new short[(totalSpans << 1)];
            for (int span = 0; span < totalSpans; span++) {
                spans[span << 1] = in.readShort();
                spans[(span << 1) + 1] = in.readShort();
            }
            groupStarts = new int[groupCount];
            for (int g = 0; g < groupCount; g++) {
                // Prefix sums of groupSizes: sizes {2, 3, 1} give starts {0, 2, 5}.
                groupStarts[g] = g == 0 ? 0 : groupStarts[g - 1] + groupSizes[g - 1];
            }
            rowTotals = new int[rowCount];
            spanStarts = new int[rowCount];
            int spanIdx = 0;
            for (int row = 0; row < rowCount; row++) {
                int total = 0;
                // spanIdx carries on across rows, so it walks the pairs in stored order, adding up
                // only the durations.
                for (int s = 0; s < spanCounts[row]; s++) {
                    total += spans[spanIdx++ << 1];
                }
                rowTotals[row] = total;
                spanStarts[row] = row == 0 ? 0 : spanStarts[row - 1] + spanCounts[row - 1];
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int drawAnimation(Graphics g, int row, long rawTime,
                                   int screenX, int screenY, int transform, boolean looping) {
        lastCell = 0;
        lastCol = 0;
        lastRow = 0;
        finished = false;
        // Time is measured in units of 10 of rawTime. A looping animation wraps around; a
        // non-looping one stops on its last entry, sets finished and returns -1 while still
        // drawing that entry. A row whose total is 0 draws nothing and returns -1.
        long elapsed = rawTime / 10;
        int spanOrCell;
        if (rowTotals[row] == 0) {
            spanOrCell = -1;
        } else {
            if (looping) {
                elapsed %= rowTotals[row];
            } else if (elapsed >= rowTotals[row]) {
                finished = true;
                elapsed = rowTotals[row];
            }
            int time = 0;
            int index = 0;
            if (formatVersion == 5) {
                index = spanStarts[row];
            }
            // advance to the entry whose duration covers the elapsed time
            while (time < elapsed) {
                if (formatVersion == 5) {
                    time += spans[index << 1];
                } else {
                    time += rowData[rowOffsets[row] + (index << 1) + 1] & 255;
                }
                if (time < elapsed) {
                    index++;
                }
            }
            // lastFrame is the entry's index within the row, so for the library layout the row's
            // first pair index is subtracted.
            lastFrame = formatVersion == 5 ? index - spanStarts[row] : index;
            // For the library layout this is the group stored in the span; otherwise it is the
            // byte offset of the row entry, whose first byte names the group.
            spanOrCell = formatVersion == 5 ? (int) spans[(index << 1) + 1]
                    : rowOffsets[row] + (index << 1);
        }
        if (spanOrCell < 0) {
            return -1;
        }
        if (formatVersion == 5) {
            drawGroup(g, spanOrCell, screenX, screenY, transform);
        } else {
            drawGroup(g, rowData[spanOrCell] & 255, screenX, screenY, transform);
        }
        if (finished) {
            return -1;
        }
        return lastFrame;
    }

    public final void resetFinished() {
        finished = false;
    }

    public final void drawGroup(Graphics g, int group, int x, int y, int transform) {
        if (formatVersion == 5) {
            // Each sub-draw is drawn by its sub-sprite at the same origin and with the same
            // transform as this group.
            int base = groupStarts[group];
            for (int i = 0; i < groupSizes[group]; i++) {
                short pos = groupPositions[base + i];
                byte mapIdx = groupMapIndex[base + i];
                subMaps[mapIdx].drawGroup(g, pos, x, y, transform);
            }
            return;
        }
        System.currentTimeMillis();
        for (int cell = cellOffsets[group]; cell < cellOffsets[group + 1]; cell += 4) {
            byte[] c = readCell(cell);
            short tileIdx = tileOf(c);
            short relX = unpackY(c);
            short relY = unpackX(c);
            int w = widthOf(tileIdx);
            int gx = relX;
            // Transform values are MIDP sprite transforms: bit 1 mirrors x, bit 0 mirrors y, and
            // bit 2 swaps the axes. Mirroring moves a cell of width w at relX to -relX - w, so a
            // cell covering 2 to 8 moves to -8 to -2.
            if (transform == 2 || transform == 3 || transform == 6 || transform == 7) {
                gx = -relX - w;
            }
            int h = heightOf(tileIdx);
            groupHeight(group);
            int gy = relY;
            if (transform == 1 || transform == 3 || transform == 5 || transform == 7) {
                gy = -relY - h;
            }
            byte cellTransform = (byte) (7 & cellData[cell]);
            if (transform == 5 || transform == 6 || transform == 7 || transform == 4) {
                int s = gx;
                gx = gy;
                gy = s;
            }
            // Cells rotated by 180 with an odd width or height are moved one pixel left or up.
            if (cellTransform != 5 && cellTransform != 6 && cellTransform != 7 && cellTransform != 4) {
                if (cellTransform == 3) {
                    if (w % 2 != 0) {
                        gx--;
                    }
                    if (h % 2 != 0) {
                        gy--;
                    }
                }
            } else {
                // keep the rotated tile centred on the same point
                int ax = gx + (w / 2);
                int ay = gy + (h / 2);
                // Example: w = 10 and h = 4 at (0, 0) have their centre at (5, 2); the rotated
                // 4-by-10 tile starts at (3, -3).
                gx = ax - (h / 2);
                gy = ay - (w / 2);
            }
            // The cell's transform comes first, so a cell that swaps the axes swaps the group's
            // two mirror bits before the two are combined by XOR; the result is what gets passed
            // to drawRGB or drawRegion.
            int groupFlip = (cellTransform & 4) == 0 ? transform
                    : (transform & 4) | (transform & 2) >> 1 | (transform & 1) << 1;
            // Example: group transform 2 with cell transform 4 gives groupFlip 1 and flip 5, while
            // group transform 2 with cell transform 1 gives flip 3.
            int flip = groupFlip ^ cellTransform;
            if (formatVersion < 0) {
                drawImageCell(g, tileIdx, x + gx, y + gy, flip);
            } else {
                drawRgbCell(g, tileIdx, x + gx, y + gy, flip);
            }
        }
        System.currentTimeMillis();
    }

    private void drawRgbCell(Graphics g, int tile, int px, int py, int flip) {
        // A tile with no runs has no pixels and is skipped.
        if (runOffsets[tile] == runOffsets[tile + 1]) {
            return;
        }
        long buildStart = System.currentTimeMillis();
        short w = tileDims[tile << 1];
        short h = tileDims[(tile << 1) + 1];
        int slot = tileCount * currentFrame + tile;
        int offset;
        byte kind;
        if (flip == 0) {
            offset = cacheOffsets[slot];
            kind = 0;
        } else {
            offset = cacheOffsetsAlt[slot];
            kind = cacheKinds[slot];
        }
        // An unflipped tile is rebuilt only when its slot is empty. A flipped tile is also rebuilt
        // when its slot holds a different flip; it is rebuilt at that slot's old offset, which
        // fits because every flip of a tile holds w * h pixels.
        if (offset == -1 || kind != flip) {
            offset = buildTile(tile, w, h, offset, flip);
        }
        cacheTimeMs += System.currentTimeMillis() - buildStart;
        long copyStart = System.currentTimeMillis();
        drawBuffer = pixelBuffer;
        copyTimeMs += System.currentTimeMillis() - copyStart;
        long drawStart = System.currentTimeMillis();
        // After an axis swap the decoded block is h pixels wide, so width and height are exchanged
        // and the scan length becomes the new width.
        if (flip == 7 || flip == 4 || flip == 5 || flip == 6) {
            short t = w;
            w = h;
            h = t;
        }
        // The offset selects this tile's block inside the shared pixel buffer, and alpha is
        // honoured.
        g.drawRGB(drawBuffer, offset, w, px, py, w, h, true);
        drawTimeMs += System.currentTimeMillis() - drawStart;
    }

    // decodes the run-length pixels of a tile into the pixel buffer and returns its offset
    private int buildTile(int tile, short w, short h, int offset, int flip) {
        int start;
        if (offset != -1) {
            start = offset;
        } else {
            short stride = w;
            if (flip == 7 || flip == 4 || flip == 5 || flip == 6) {
                stride = h;
            }
            // A new tile starts at cacheUsed rounded up to a multiple of its row length: cacheUsed
            // 25 with stride 8 gives 32, and cacheUsed 0 stays 0.
            start = cacheUsed == 0 ? cacheUsed : ((cacheUsed - 1) / stride + 1) * stride;
        }
        int pos = start;
        // When the tile will not fit, every cached tile of this sprite is invalidated and decoding
        // restarts at 0; this works because bufferSize is at least the largest tile area.
        if (bufferSize - (pos + w * h) < 0) {
            clearCache();
            pos = 0;
        }
        int slot = tileCount * currentFrame + tile;
        if (flip == 0) {
            cacheOffsets[slot] = pos;
        } else {
            cacheOffsetsAlt[slot] = pos;
            cacheKinds[slot] = (byte) flip;
        }
        int base = pos;
        for (int r = runOffsets[tile]; r < runOffsets[tile + 1]; r++) {
            int colorIdx = indexMask & runs[r];
            int len = ((runs[r] & 255) >>> indexShift) + 1;
            // The first of the scale copies of the colour in the current frame's palette.
            int color = colors[currentFrame * scale * tilesPerRow + colorIdx * scale];
            for (int k = 0; k < len; k++) {
                int dest;
                if (flip == 0) {
                    dest = pos;
                } else {
                    // Flipped pixels are remapped inside the tile's own w * h block, so decoding
                    // order stays the stored row-major order.
                    dest = transformedIndex(pos - base, base, w, h, flip);
                }
                pixelBuffer[dest] = color;
                pos++;
            }
        }
        // cacheUsed only moves forward, until clearCache resets it.
        if (pos > cacheUsed) {
            cacheUsed = pos;
        }
        return base;
    }

    /**
     * Maps the source pixel at column rel % w and row rel / w to its place in the flipped block;
     * transforms 4 to 7 give a block h pixels wide. Example: w = 3, h = 2, flip 5, rel 1 gives dx
     * = 1, dy = 1, so base + 3.
     */
    private static int transformedIndex(int rel, int base, short w, short h, int flip) {
        int col = rel % w;
        int row = rel / w;
        int dx = 0;
        int dy = 0;
        short stride = w;
        switch ((byte) flip) {
            case 1:
                dx = col;
                dy = h - row - 1;
                break;
            case 2:
                dx = w - col - 1;
                dy = row;
                break;
            case 3:
                dx = w - col - 1;
                dy = h - row - 1;
                break;
            case 4:
                dx = row;
                dy = col;
                stride = h;
                break;
            case 5:
                dx = h - row - 1;
                dy = col;
                stride = h;
                break;
            case 6:
                dx = row;
                dy = w - col - 1;
                stride = h;
                break;
            case 7:
                dx = h - row - 1;
                dy = w - col - 1;
                stride = h;
                break;
            default:
                System.err.println("unknown tranform");
                break;
        }
        return base + dy * stride + dx;
    }

    /**
     * A cell is 4 bytes: byte 0 holds the tile's high bit (bit 7), the high bits for unpackY (bits
     * 5 and 6) and for unpackX (bits 3 and 4), and a transform in bits 0 to 2; byte 1 is the
     * tile's low byte, byte 2 is unpackY's low byte and byte 3 is unpackX's low byte.
     */
    private byte[] readCell(int cell) {
        byte[] buf = new byte[4];
        System.arraycopy(cellData, cell, buf, 0, 4);
        return buf;
    }

    private static short unpackX(byte[] c) {
        // A 10-bit signed value from bits 3 and 4 of byte 0 and all of byte 3; drawGroup uses it
        // as the vertical offset.
        byte packed = (byte) (((byte) (c[0] >> 3)) & 3);
        return readPackedShort(new byte[]{c[3], packed}, 0);
    }

    private static short unpackY(byte[] c) {
        // A 10-bit signed value from bits 5 and 6 of byte 0 and all of byte 2; drawGroup uses it
        // as the horizontal offset.
        byte packed = (byte) (((byte) (c[0] >> 5)) & 3);
        return readPackedShort(new byte[]{c[2], packed}, 0);
    }

    private static short tileOf(byte[] c) {
        // A tile index from 0 to 511: bit 7 of byte 0 over byte 1.
        byte hi = (byte) ((c[0] >>> 7) & 1);
        return bytesToShort(new byte[]{hi, c[1]}, 0);
    }

    private void drawImageCell(Graphics g, int tile, int px, int py, int flip) {
        Image img = null;
        if (useImages) {
            img = images[tile];
        } else {
            try {
                if (cacheSlot >= 0) {
                    int key = tile + cacheBase;
                    short idx = cacheLookup[cacheSlot][key];
                    // On a miss the next ring position is taken, its previous key is unmapped, and
                    // the tile's PNG is decoded into it. Because the ring is shared by all sprites
                    // in the cache, the 51st miss overwrites the first Image stored.
                    if (idx < 0) {
                        idx = cacheNextSlot[cacheSlot];
                        if (imageCache[cacheSlot][idx] != null) {
                            imageCache[cacheSlot][idx] = null;
                            cacheLookup[cacheSlot][cacheKeys[cacheSlot][idx]] = -1;
                        }
                        cacheLookup[cacheSlot][key] = idx;
                        cacheKeys[cacheSlot][idx] = (short) key;
                        imageCache[cacheSlot][idx] = Image.createImage(frameBytes[tile], 0, frameBytes[tile].length);
                        cacheNextSlot[cacheSlot] = (short) ((idx + 1) % imageCache[cacheSlot].length);
                    }
                    img = imageCache[cacheSlot][idx];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // A non-zero flip is handed to drawRegion as the MIDP transform; drawing errors are
            // printed and the cell is skipped.
            if (flip != 0) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                        flip, px, py, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(img, px, py, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int heightOf(int tileIndex) {
        return 0xffff & tileDims[(tileIndex << 1) + 1];
    }

    private void clearCache() {
        int len = cacheOffsets.length;
        for (int i = 0; i < len; i++) {
            cacheOffsets[i] = -1;
            cacheOffsetsAlt[i] = -1;
            // -1 matches no flip value, so drawRgbCell rebuilds any flipped tile after a clear.
            cacheKinds[i] = -1;
        }
        cacheUsed = 0;
    }

    public final void resetTimers() {
        cacheTimeMs = 0;
        copyTimeMs = 0;
        drawTimeMs = 0;
    }
}
