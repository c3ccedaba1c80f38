/*
 * Renders text with a bitmap font whose glyphs are sprite groups. The constructor reads the line
 * metrics and a table mapping characters to group indices from a byte array, then sorts that table
 * so characters can be found by binary search. wrapLines splits a char array into line records of
 * first index, last index and pixel width. The draw methods use those records and position text by
 * anchor bits that match the Graphics constants RIGHT (8), HCENTER (1), TOP (0x10), BOTTOM (0x20)
 * and VCENTER (2). drawScrollingLines keeps its horizontal offset in scrollY from one call to the
 * next, so the last line moves across the screen over repeated frames.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
	private Sprite glyphs;
	public int lineHeight;
	public int lineGap;
	private int letterSpacing;
	private int spaceWidth;

	/**
	 * Parallel to glyphChars: entry i is the sprite group drawn for glyphChars[i]. The sort keeps
	 * each pair together.
	 */
	private short[] glyphIndices;
	private char[] glyphChars;


	/**
	 * Horizontal position of the scrolling last line. It starts at the right edge of a
	 * 176-pixel-wide area.
	 */
	private int scrollY = 176;

	public TextRenderer(byte[] bytes, int flags) {

		this.glyphs = new Sprite(bytes, 0, true);
		// The sprite is built from the same bytes that the metrics are read from below.
		this.glyphs.useSecondCache(1);
		Sprite.initCache(1);

		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dataInputStream = new DataInputStream(bais);
			
			// The metrics start after a 4-byte prefix. If reading fails, the exception is printed
			// and the constructor still returns.
			dataInputStream.skipBytes(4);
			this.readData(dataInputStream);
			
			// glyphs are kept sorted by character so findGlyph can use a binary search
			this.sortGlyphs(0, this.glyphChars.length - 1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout: four signed bytes for the metrics, then a big-endian short count, then count pairs
	 * of a char and a short group index.
	 */
	private void readData(DataInputStream dis) throws IOException {
		this.lineHeight = dis.readByte();
		this.lineGap = dis.readByte();
		this.letterSpacing = dis.readByte();
		this.spaceWidth = dis.readByte();
		short count = dis.readShort();
		this.glyphChars = new char[count];
		this.glyphIndices = new short[count];
		for (int i = 0; i < count; ++i) {
			this.glyphChars[i] = dis.readChar();
			this.glyphIndices[i] = dis.readShort();
		}
	}

	/**
	 * Quicksort by character, with the middle element as pivot. Every swap moves glyphIndices too,
	 * so each character keeps its group.
	 */
	private void sortGlyphs(int low, int high) {
		int i = low;
		int j = high;
		char pivot = this.glyphChars[(low + high) / 2];
		while (true) {
			while (this.glyphChars[i] < pivot && i < high) {
				++i;
			}
			while (pivot < this.glyphChars[j] && j > low) {
				--j;
			}
			if (i <= j) {
				final char c = this.glyphChars[i];
				final short n = this.glyphIndices[i];
				this.glyphChars[i] = this.glyphChars[j];
				this.glyphIndices[i] = this.glyphIndices[j];
				this.glyphChars[j] = c;
				this.glyphIndices[j] = n;
				++i;
				--j;
			}
			if (i > j) {
				break;
			}
		}
		if (low < j) {
			this.sortGlyphs(low, j);
		}
		if (i < high) {
			this.sortGlyphs(i, high);
		}
	}

	public final void setMode(int frame) {
		this.glyphs.setFrame(frame);
	}

	public final short[][] layoutText(Graphics g, String text, int x, int y, int width, int height, int flags) {
		return this.layoutChars(g, text.toCharArray(), x, y, width, height, flags);
	}

	/**
	 * Wraps the text to width, draws the lines that fit in height, and returns the line records so
	 * the caller can reuse them with drawLines.
	 */
	public final short[][] layoutChars(Graphics g, char[] chars, int x, int y, int width, int height, int flags) {
		short[][] lines = this.wrapLines(chars, width);
		this.drawLinesCentered(g, chars, x, y, width, height, flags, lines);
		return lines;
	}

	public final int drawString(Graphics g, String text, int x, int y, int flags) {
		return this.drawChars(g, text.toCharArray(), x, y, flags);
	}

	/**
	 * With no horizontal anchor, a stays 0 and the first loop adds up the advance, so the drawn
	 * width is returned. With RIGHT or HCENTER, x is shifted by the measured width, and that width
	 * is returned.
	 */
	public final int drawChars(Graphics g, char[] chars, int x, int y, int flags) {
		int a = 0;
		if ((flags & 0x10) != 0x0) {
			y += this.lineHeight;
		}
		else if ((flags & 0x20) != 0x0) {
			y -= this.lineGap;
		}
		else if ((flags & 0x2) != 0x0) {
			y += this.lineHeight / 2;
		}
		if ((flags & 0x8) != 0x0) {
			a = this.measureText(chars);
			x -= a;
		}
		else if ((flags & 0x1) != 0x0) {
			a = this.measureText(chars);
			x -= a / 2;
		}
		if (a == 0) {
			for (int i = 0; i < chars.length; ++i) {
				a += this.drawChar(g, chars[i], x + a, y);
				a += this.letterSpacing;
			}
		}
		else {
			for (int i = 0; i < chars.length; ++i) {
				x += this.drawChar(g, chars[i], x, y);
				x += this.letterSpacing;
			}
		}
		return a;
	}

	/**
	 * Draws at most maxLines records from startLine onward, one line height plus one gap apart.
	 * Lines of zero width are skipped but still take up space.
	 */
	public final void drawLines(Graphics g, char[] chars, short[][] lines, int x, int y, int width, int flags, int startLine, int maxLines) {
		int endLine;
		if ((endLine = startLine + maxLines) > lines.length) {
			endLine = lines.length;
		}
		y += this.lineHeight;
		int center;
		if ((flags & 0x8) != 0x0) {
			center = x + width;
		}
		else if ((flags & 0x1) != 0x0) {
			center = x + width / 2;
		}
		else {
			center = x;
		}
		for (int i = startLine; i < endLine; ++i) {
			if (lines[i][2] != 0) {
				this.drawLine(g, chars, center, y, flags, lines[i]);
				int score = i;
				// On screen 4, each drawn line also gets the value of highScores at the same
				// index, right-aligned at x 166.
				if (TextScreen.screenId == 4) {
					String sb = new StringBuffer().append("").append(GameCanvas.highScores[score]).toString();
					int dx = 166;
					int dy = y + 1;
					drawString(g, sb, dx, dy, 8);
				}
			}
			y += this.lineGap + this.lineHeight;
		}
	}

	/**
	 * Shows only as many whole lines as fit in height. For example, height 50 with lineHeight 12
	 * gives 4, and the remainder of 2 drops it to 3. n2 is then the pixel height of that block,
	 * which is used for BOTTOM and VCENTER placement.
	 */
	public final short[][] drawLinesCentered(Graphics g, char[] chars, int x, int y, int width, int height, int flags, short[][] lines) {
		int n = height / this.lineHeight;
		if (n > 1 && height % this.lineHeight != 0) {
			--n;
		}
		if (lines.length < n) {
			n = lines.length;
		}
		int n2;
		if (n == 1) {
			n2 = n * this.lineHeight;
		}
		else {
			n2 = n * (this.lineGap + this.lineHeight);
		}
		int y2;
		if ((flags & 0x20) != 0x0) {
			y2 = y - n2;
		}
		else if ((flags & 0x2) != 0x0) {
			y2 = y + this.lineHeight + (height - n2 >> 1);
		}
		else {
			y2 = y + this.lineHeight;
		}
		int center;
		if ((flags & 0x8) != 0x0) {
			center = x + width;
		}
		else if ((flags & 0x1) != 0x0) {
			center = x + width / 2;
		}
		else {
			center = x;
		}
		for (int i = 0; i < n; ++i) {
			if (lines[i][2] != 0) {
				this.drawLine(g, chars, center, y2, flags, lines[i]);
			}
			y2 += this.lineGap + this.lineHeight;
		}
		return lines;
	}

	/**
	 * Spacing per line is lineGap/2 + lineHeight - lineHeight/3. For example, gap 4 and height 12
	 * give 2 + 12 - 4 = 10 pixels.
	 */
	public final void drawScrollingLines(Graphics g, char[] chars, short[][] lines, int x, int y, int width, int flags, int startLine, int maxLines) {
		int endLine;
		if ((endLine = startLine + maxLines) > lines.length) {
			endLine = lines.length;
		}
		y += this.lineHeight;
		int center;
		if ((flags & 0x8) != 0x0) {
			center = x + width;
		}
		else if ((flags & 0x1) != 0x0) {
			center = x + width / 2;
		}
		else {
			center = x;
		}
		for (int i = startLine; i < endLine; ++i) {
			if (i == lines.length - 1 && TextScreen.visualType == 3) {
				// the last line scrolls horizontally and wraps back to the right edge
				this.scrollY -= 5;
				// Once scrollY passes -(176 + line width) it resets to 176, so the line
				// reappears at the right edge after moving 5 pixels per call.
				if (-(176 + lines[i][2]) > this.scrollY) {
					this.scrollY = 176;
				}
				// Flags 20 carry neither RIGHT nor HCENTER, so the line is drawn left-aligned at
				// scrollY.
				this.drawLine(g, chars, this.scrollY, y, 20, lines[i]);
			}
			else if (lines[i][2] != 0) {
				this.drawLine(g, chars, center, y, flags, lines[i]);
			}
			y += this.lineGap / 2;
			y += this.lineHeight;
			y -= this.lineHeight / 3;
		}
	}

	/**
	 * Each line is drawn centered, unless it holds a '$' marker; then group n of powerupSprite is
	 * drawn instead, centered in 176 pixels.
	 */
	public final void drawNumberedLines(Graphics g, char[] chars, short[][] lines, int x, int y, int width, int flags, int startLine, int maxLines) {
		boolean flag = false;
		int n = 0;
		int endLine;
		if ((endLine = startLine + maxLines) > lines.length) {
			endLine = lines.length;
		}
		y += this.lineHeight;
		final int centerX = x + width / 2;
		for (int i = startLine; i < endLine; ++i) {
			if (lines[i][2] != 0) {
				// a '$' followed by one or two digits marks a line replaced by a sprite frame
				for (int j = lines[i][0]; j < lines[i][1] + 1; ++j) {
					if (chars[j] == '$') {
						// Reads the digit after '$'. A second digit makes it two-digit, so "$12"
						// gives 1, then 1*10 + 2 = 12.
						n = Integer.valueOf(new StringBuffer().append("").append(chars[j + 1]).toString());
						if (j + 2 < chars.length && Character.isDigit(chars[j + 2])) {
							n = n * 10 + Integer.valueOf(new StringBuffer().append("").append(chars[j + 2]).toString()).intValue();
						}
						flag = true;
					}
				}
				if (flag) {
					int dx = (176 - GameCanvas.powerupSprite.groupWidth(3)) / 2 + 1;
					// Centers the sprite vertically on the line's y, using the height of group 3
					// just as its width is used for dx.
					int dy = y - (GameCanvas.powerupSprite.groupHeight(3) >> 1);
					GameCanvas.powerupSprite.drawGroup(g, n, dx, dy, 0);
					flag = false;
				}
				else {
					this.drawLine(g, chars, centerX, y, 1, lines[i]);
				}
			}
			y += this.lineGap + this.lineHeight;
		}
	}

	/**
	 * The line's pixel width in line[2] moves the start left for right or center alignment. Then
	 * chars line[0] to line[1] inclusive are drawn.
	 */
	private void drawLine(Graphics g, char[] chars, int x, int y, int flags, short[] line) {
		if ((flags & 0x8) != 0x0) {
			x -= line[2];
		}
		else if ((flags & 0x1) != 0x0) {
			x -= line[2] / 2;
		}
		for (int i = line[0]; i < line[1] + 1; ++i) {
			x += this.drawChar(g, chars[i], x, y);
			x += this.letterSpacing;
		}
	}

	/**
	 * Returns the horizontal advance. A space advances by spaceWidth, and a character with no
	 * glyph draws nothing and advances 0. The glyph is drawn a quarter line height below y.
	 */
	private int drawChar(Graphics g, char c, int x, int y) {
		if (c == ' ') {
			return this.spaceWidth;
		}
		int glyph;
		if ((glyph = this.findGlyph(c, 0, this.glyphChars.length - 1)) == -1) {
			return 0;
		}
		this.glyphs.drawGroup(g, this.glyphIndices[glyph], x, y + this.lineHeight / 4, 0);
		return this.glyphs.groupWidth(this.glyphIndices[glyph]);
	}

	// each line is {first char index, last char index, pixel width}
	public final short[][] wrapLines(char[] chars, int width) {
		// Word widths include letterSpacing after every char. A word starts a new line when the
		// current one is empty, or when adding a space plus the word would reach width. Example
		// with chars 5 wide, spacing 1, space 3, width 15: "ab cd" gives 12 + 3 + 1 + 12 = 28,
		// which is at least 15. So "cd" starts a new line at index 1 + 2 = 3, past the single
		// space.
		final Vector<short[]> lines = new Vector<short[]>();
		short[] line = new short[3];
		line[0] = 0;
		line[1] = 0;
		line[2] = 0;
		char c = '\0';
		while (c < chars.length) {
			int n = 0;
			while (c < chars.length && chars[c] != '\n' && chars[c] != ' ') {
				n += this.charWidth(chars[c]) + this.letterSpacing;
				++c;
			}
			if (line[2] == 0) {
				line[1] = (short)(c - 1);
				line[2] += (short)n;
			}
			else if (line[2] + this.spaceWidth + this.letterSpacing + n < width) {
				line[1] = (short)(c - 1);
				line[2] += (short)(this.spaceWidth + this.letterSpacing + n);
			}
			else {
				lines.addElement(line);
				(line = new short[3])[0] = (short)(lines.elementAt(lines.size() - 1)[1] + 2);
				line[1] = (short)(c - 1);
				line[2] += (short)n;
			}
			if (c < chars.length && chars[c] == '\n') {
				lines.addElement(line);
				(line = new short[3])[0] = (short)(c + 1);
				line[1] = (short)(c + 1);
				line[2] = 0;
			}
			++c;
		}
		// Clamps the final record into the array, so trailing text or a trailing newline cannot
		// leave indices past the end.
		if (line[0] > chars.length - 1) {
			line[0] = (short)(chars.length - 1);
		}
		if (line[1] > chars.length - 1) {
			line[1] = (short)(chars.length - 1);
		}
		if (line[0] < 0) {
			line[0] = 0;
		}
		if (line[1] < 0) {
			line[1] = 0;
		}
		lines.addElement(line);
		final short[][] result = new short[lines.size()][];
		for (int i = 0; i < lines.size(); ++i) {
			final short[] wrapped = lines.elementAt(i);
			result[i] = new short[3];
			result[i][0] = wrapped[0];
			result[i][1] = wrapped[1];
			// Removes the spacing that was added after the last char, so "ab" above is stored as
			// 11, not 12.
			result[i][2] = (short)((wrapped[2] >= this.letterSpacing) ? (wrapped[2] - this.letterSpacing) : 0);
		}
		return result;
	}

	/**
	 * Spacing is counted between chars only: "ab" with widths 5 and spacing 1 gives 5 + 5 + 1 =
	 * 11.
	 */
	public final int measureText(char[] chars) {
		int n = 0;
		if (chars.length <= 0) {
			return 0;
		}
		n += this.charWidth(chars[0]);
		for (int i = 1; i < chars.length; ++i) {
			n += this.charWidth(chars[i]) + this.letterSpacing;
		}
		return n;
	}

	private int charWidth(char c) {
		if (c == ' ') {
			return this.spaceWidth;
		}
		int g;
		if ((g = this.findGlyph(c, 0, this.glyphChars.length - 1)) < 0) {
			return 0;
		}
		return this.glyphs.groupWidth(this.glyphIndices[g]);
	}

	/**
	 * Binary search that depends on sortGlyphs having ordered glyphChars. It returns the table
	 * index, or -1 when the character has no glyph.
	 */
	private int findGlyph(char c, int low, int high) {
		while (high >= low) {
			final int n;
			if (this.glyphChars[n = (low + high) / 2] == c) {
				return n;
			}
			if (c < this.glyphChars[n]) {
				high = n - 1;
			}
			else {
				low = n + 1;
			}
		}
		return -1;
	}
}
