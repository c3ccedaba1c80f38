/*
 * Decodes a packed animation blob into part images and timing tables, then draws whichever step of
 * a chosen sequence matches a given time. The constructor reads the stream in a fixed order: a
 * size flag, each part's width and height, a shared image header, body and trailer, one payload
 * per part plus optional mirrored payloads, then the frame command table and the sequence step
 * table. buildImage rebuilds each image in one reused buffer and patches its size fields and
 * checksum before calling Image.createImage. draw reads only the tables and images built here, so
 * a constructor that failed midway leaves draw working on partial state.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite
{
  public static Vector registry;
  private boolean initialized = false;
  private int[] pixelIndex = null;
  /**
   * Cache for the RGB path: the first entries map a part slot to its pixel offset, with -1 meaning
   * the slot is not filled yet (see resetBuffer).
   */
  private int[] rgbBuffer;
  private int bufferUsed;
  /**
   * Part images: index j holds part j, and index j + frameCount holds its mirrored version when
   * the stream supplied one; otherwise that slot stays null.
   */
  public Image[] images;
  private int frameCount;
  /**
   * Multiplier for the mirrored slot offset in the RGB cache; the constructor sets it to 1.
   */
  private byte pageStride;
  /**
   * Width and height of each part, two values per part (width at 2j, height at 2j+1), each value
   * one or two bytes wide depending on twoByte.
   */
  private byte[] frameTable;
  /**
   * Total duration of each sequence, the sum of its step durations; for example, steps lasting 5
   * and 10 give 15.
   */
  private int[] pieceLengths;
  /**
   * Start of each frame's commands in commandData, counted in values; frame f runs from
   * frameStarts[f] to frameStarts[f+1], with three values (part, x offset, y offset) per command.
   */
  private short[] frameStarts;
  private byte[] commandData;
  private short pieceCount;
  /**
   * Start of each sequence's steps in pixelData; each step is three bytes: frame index, duration
   * and mirror flag (1 means mirrored).
   */
  private short[] spanStarts;
  private byte[] pixelData;
  private byte state = 0;

  /**
   * Set by draw when a non-looping sequence has reached its end.
   */
  private boolean finished;
  private int lastFrame;
  private boolean useImages = true;
  /**
   * When true, every table value is two bytes with the high byte first, and indexes are doubled on
   * access.
   */
  private boolean twoByte;

  private int[] rowBuffer;

  /**
   * Marks every cache slot as empty; draw calls it when the cache must be refilled from the start.
   */
  private void resetBuffer()
  {
    for (int i = 0; i < this.rgbBuffer.length; i++)
      this.rgbBuffer[i] = -1;
  }

  /**
   * CRC-32 lookup table shared by all instances and built on the first buildImage call.
   */
  private static int[] crcTable;

  /**
   * The stream must follow the read order below; any exception is printed, and the object keeps
   * only the fields read so far.
   */
  public AnimatedSprite(byte[] bytes, int index)
  {
    try {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes, 0, bytes.length);
      DataInputStream in;
      // A leading 1 means a second byte follows that selects two-byte values; any other first byte
      // keeps one-byte values.
      if ((in = new DataInputStream(byteStream)).readByte() == 1)
      {
        this.twoByte = (in.readByte() == 1);
      }

      this.frameCount = in.readShort();

      this.frameTable = new byte[this.frameCount << (this.twoByte ? 2 : 1)];
      int i = 0;
      for (; i < this.frameCount; i++)
      {
        // Width, then height, for part i; readFrameInto doubles the slot index itself in two-byte
        // mode.
        readFrameInto(in, this.frameTable, i << 1);
        readFrameInto(in, this.frameTable, (i << 1) + 1);
      }

      this.images = new Image[this.frameCount << 1];

      // Three blocks are shared by every image: a header, a body placed after it, and a trailer
      // appended after each payload.
      byte[] header = new byte[in.readInt()];
      in.read(header);
      byte[] data = new byte[in.readInt()];
      in.read(data);
      byte[] footer = new byte[in.readInt()];
      in.read(footer);

      // The extra int reserves room for the largest per-image payload, so one buffer serves every
      // image.
      byte[] buffer = new byte[in.readInt() + header.length + data.length + footer.length];
      System.arraycopy(header, 0, buffer, 0, header.length);
      System.arraycopy(data, 0, buffer, header.length, data.length);

      for (int j = 0; j < this.frameCount; j++)
        this.images[j] = buildImage(in, buffer, header, data, footer, readUnsignedValue(this.frameTable, j << 1), readUnsignedValue(this.frameTable, (j << 1) + 1));
      // Count of mirrored parts that follow. Each comes as a part index and its own payload, is
      // stored at index + frameCount, and uses the size of the unmirrored part.
      int k = 255 & in.readByte();
      for (int j = 0; j < k; j++)
      {
        int m = 255 & in.readByte();
        this.images[(m + this.frameCount)] = buildImage(in, buffer, header, data, footer, getWidth(m), getHeight(m));
      }

      int frameTotal = in.readShort();
      this.frameStarts = new short[frameTotal + 1];
      this.frameStarts[0] = 0;
      int f;
      for (f = 0; f < frameTotal; f++)
      {
        // Each value read is the cumulative command count at the end of frame f; multiplying by 3
        // turns commands into values.
        this.frameStarts[(f + 1)] = ((short)(in.readShort() * 3));
      }
      // In two-byte mode every value takes two bytes, so the raw block is twice the value count.
      this.commandData = new byte[this.frameStarts[f] * (this.twoByte ? 2 : 1)];
      in.read(this.commandData);

      this.pieceCount = in.readShort();
      this.spanStarts = new short[this.pieceCount + 1];
      this.spanStarts[0] = 0;
      int p;
      for (p = 0; p < this.pieceCount; p++)
      {
        this.spanStarts[(p + 1)] = ((short)(in.readShort() * 3));
      }
      this.pixelData = new byte[this.spanStarts[p]];
      in.read(this.pixelData);

      this.pieceLengths = new int[this.spanStarts.length - 1];

      for (int s = 0; s < this.pieceLengths.length; s++)
      {
        this.pieceLengths[s] = 0;
        // Step count of sequence s; each step's duration is its middle byte.
        int steps = (this.spanStarts[(s + 1)] - this.spanStarts[s]) / 3;
        for (int t = 0; t < steps; t++)
        {
          this.pieceLengths[s] += (0xFF & this.pixelData[(this.spanStarts[s] + t * 3 + 1)]);
        }
      }

      this.pageStride = 1;
      this.state = 0;

      System.gc();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Writes one payload into buffer right after the header and body, appends the trailer, stores
   * width and height big-endian at offsets 16 and 20, and recomputes the checksum that covers
   * them, so the header block must contain those positions. Every call reuses the same buffer and
   * overwrites the previous payload.
   */
  private static Image buildImage(DataInputStream stream, byte[] buffer, byte[] header, byte[] data, byte[] footer, int width, int height)
    throws IOException
  {
    int target = header.length + data.length;
    int size = stream.readInt();
    stream.read(buffer, target, size);
    System.arraycopy(footer, 0, buffer, target + size, footer.length);

    writeBigEndianInt(width, buffer, 16);
    writeBigEndianInt(height, buffer, 20);

    if (crcTable == null) {
      crcTable = new int[256];
      for (int k = 0; k < 256; k++) {
        int part = k;
        // Eight shifts per table entry, XORing in the polynomial whenever the low bit is set.
        for (int bit = 8; --bit >= 0; ) {
          if ((part & 0x1) != 0) part = 0xEDB88320 ^ part >>> 1;
          else
            part >>>= 1;
        }
        crcTable[k] = part;
      }
    }

    // CRC-32 over the 17 bytes from offset 12, stored at offset 29
    int count = 17;
    int index = 12;
    int crc = -1;
    while (--count >= 0)
      crc = crcTable[(crc ^ buffer[index++]) & 0xFF] ^ crc >>> 8;

    // The CRC register is inverted at the end and written big-endian right after the 17 checked
    // bytes.
    writeBigEndianInt(~crc, buffer, 29);

    return Image.createImage(buffer, 0, target + size + footer.length);
  }

  /**
   * Returns the number of bytes stored, or 0 if the read failed; the constructor ignores the
   * result.
   */
  private int readFrameInto(DataInputStream stream, byte[] table, int index)
  {
    try {
      if (this.twoByte) {
        table[(index << 1)] = stream.readByte();
        table[((index << 1) + 1)] = stream.readByte();
        return 2;
      } else {
        table[index] = stream.readByte();
        return 1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Stores the high byte first; for example, 300 becomes 00 00 01 2C.
   */
  private static void writeBigEndianInt(int value, byte[] buffer, int offset)
  {
    buffer[offset] = ((byte)(value >> 24));
    buffer[(offset + 1)] = ((byte)(value >> 16 & 0xFF));
    buffer[(offset + 2)] = ((byte)(value >> 8 & 0xFF));
    buffer[(offset + 3)] = ((byte)value);
  }

  private int getWidth(int index) {
    return readUnsignedValue(this.frameTable, index << 1);
  }

  private int getHeight(int index) { return readUnsignedValue(this.frameTable, (index << 1) + 1); }

  /**
   * Signed read used for offsets: in one-byte mode the byte is sign-extended, so 0xFE gives -2; in
   * two-byte mode 0xFF 0xFE also gives -2.
   */
  private int readValue(byte[] table, int index)
  {
    if (this.twoByte)
    {
      index <<= 1;
      // The high byte carries the sign and the low byte is taken unsigned.
      return table[index] << 8 | 0xFF & table[(index + 1)];
    }
    return table[index];
  }

  /**
   * Unsigned read used for sizes and indexes: 0xFE gives 254, and 0xFF 0xFE gives 65534.
   */
  private int readUnsignedValue(byte[] table, int index)
  {
    if (this.twoByte)
    {
      index <<= 1;
      return 0xFFFF & (table[index] << 8 | 0xFF & table[(index + 1)]);
    }
    return 0xFF & table[index];
  }

  /**
   * Draws the step of sequence param that shows at time and returns that step's index, or -1 once
   * a non-looping sequence has run its full length. flip selects looping: time wraps modulo the
   * sequence length instead of being clamped to it.
   */
  public final int draw(Graphics g, int param, long time, int x, int y, byte type, boolean flip)
  {
    this.finished = false;

    // Step durations are counted in units of ten time ticks.
    time /= 10L;
    if (flip)
      time %= this.pieceLengths[param];
    else if (time >= this.pieceLengths[param])
    {
      this.finished = true;
      time = this.pieceLengths[param];
    }

    // find the step of the sequence that is showing at this time
    int pos = 0;
    int step = 0;
    // Walks the cumulative durations, and a time that falls on a boundary stays in the earlier
    // step; with durations 5 and 10, time 5 gives step 0, time 7 gives step 1, and the clamped
    // time 15 still gives step 1.
    while (pos < time)
    {
      if ((pos += 0xFF & this.pixelData[this.spanStarts[param] + step * 3 + 1]) < time)
        step++;
    }
    this.lastFrame = step;

    int entry = this.spanStarts[param] + step * 3;
    byte mirrored = this.pixelData[entry + 2];
    int frame = 0xFF & this.pixelData[entry];

    for (int cmd = this.frameStarts[frame]; cmd < this.frameStarts[(frame + 1)]; cmd += 3)
    {
      int piece = this.readValue(this.commandData, cmd);
      int drawX;
      int drawY;
      if (mirrored == 1)
      {
        // Mirrored parts are reflected about x: with x 100, offset 10 and width 20, the part lands
        // at 70 instead of 110.
        drawX = x - this.readValue(this.commandData, cmd + 1) - this.getWidth(piece);
      }
      else
      {
        drawX = x + this.readValue(this.commandData, cmd + 1);
      }
      drawY = y + this.readValue(this.commandData, cmd + 2);

      if (!this.useImages)
        continue;

      // Uses the mirrored image when one was loaded; otherwise the plain image is drawn at the
      // mirrored position.
      if ((mirrored == 1) && (this.images[(piece + this.frameCount)] != null))
        piece += this.frameCount;
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      g.drawImage(this.images[piece], drawX, drawY, 20);
    }

    // Second pass over the same commands; it does work only when useImages is false.
    for (int cmd = this.frameStarts[frame]; cmd < this.frameStarts[(frame + 1)]; cmd += 3)
    {
      int piece = this.readValue(this.commandData, cmd);
      int drawX;
      int drawY;
      if (mirrored == 1)
      {
        drawX = x - this.readValue(this.commandData, cmd + 1) - this.getWidth(piece);
      }
      else
      {
        drawX = x + this.readValue(this.commandData, cmd + 1);
      }
      drawY = y + this.readValue(this.commandData, cmd + 2);

      if (!this.useImages)
      {
        int width = this.getWidth(piece); int height = this.getHeight(piece);

        int slot = piece;
        if (mirrored == 1)
        {
          slot += this.frameCount * this.pageStride;
        }

        int offset;
        if ((offset = this.rgbBuffer[0 + slot]) == -1)
        {
          // Rounds the used length up to a whole row of this part; for example, 45 used with width
          // 20 starts at 60.
          int fill = this.bufferUsed == 0 ? this.bufferUsed : ((this.bufferUsed - 1) / width + 1) * width;
          if (0 - (fill + width * height) < 0)
          {
            resetBuffer();
            this.bufferUsed = 0;
            fill = 0;
          }

          this.rgbBuffer[0 + slot] = fill;
          offset = fill;

          for (int p = this.pixelIndex[piece]; p < this.pixelIndex[(piece + 1)]; p++)
          {
            int masked = 0 & ((byte[]) null)[p];
            int runLength = (0xFF & ((byte[]) null)[p]) + 1;
            System.arraycopy(null, 0 + 0, this.rgbBuffer, fill, runLength);
            fill += runLength;
          }

          if (mirrored == 1)
          {
            if ((this.rowBuffer == null) || (this.rowBuffer.length < width))
              this.rowBuffer = new int[width];
            int start = this.rgbBuffer[0 + slot];
            // Mirrors the cached pixels by copying each row to rowBuffer and writing it back
            // reversed.
            for (int row = 0; row < height; row++)
            {
              System.arraycopy(this.rgbBuffer, start + row * width, this.rowBuffer, 0, width);
              int rowStart = start + row * width;
              for (int col = 0; col < width; col++)
                this.rgbBuffer[(rowStart + col)] = this.rowBuffer[(width - 1 - col)];
            }
          }
          this.bufferUsed = fill;
        }

        this.rgbBuffer = null;
        int shiftX = 0;
        int shiftY = 0;
        boolean shifted = !((drawX >= 0) && (drawY >= 0));
        if (shifted)
        {
          shiftX = drawX;
          shiftY = drawY;
          drawY = 0;
          drawX = 0;
          g.translate(shiftX, shiftY);
        }
        g.drawRGB(this.rgbBuffer, offset, width, drawX, drawY, width, height, true);
        if (shifted)
          g.translate(-shiftX, -shiftY);
      }
    }

    return this.finished ? -1 : this.lastFrame;
  }
}
