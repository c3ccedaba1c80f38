/*
 * Turns phone key presses into characters. In direct mode, press and pressRepeat queue (mode,
 * char) pairs in a 60-slot circular buffer, with mode 0 for a press and 1 for a repeat, and read
 * drains them one pair at a time. In multi-tap mode, turned on by setMode, digit keys edit the
 * text buffer directly, cycling through the letters mapped to each key, while other keys still go
 * to the circular buffer.
 */
package game;

import game.playw.template.Mid;

public final class TextInput {
	private char[][] keyMap;
	
	private byte[] modes;

	private char[] chars;
	
	private short readPos;
	
	private short writePos;

	private boolean enabled = true;
	
	private boolean accepting = true;
	
	public boolean hasPending = false;
	
	public byte pendingMode;
	
	private char lastChar;
	
	private boolean multiTap = false;
	
	private int maxLength = 0;
	
	private int lastKeyIndex = -1;
	
	private int tapIndex = 0;
	
	private long lastTapTime;
	
	public StringBuffer text;

	public TextInput(String keyMapText) {
		this.loadKeyMap(keyMapText);
	}

	private void loadKeyMap(String keyMapText) {
		char[][] groups = new char[10][];

		// The text is split on '^' into ten letter groups, one per digit key; a missing
		// group becomes an empty array, so that key types nothing.
		String[] parts = GameCanvas.splitLines(keyMapText, '^');
		for (byte index = 0; index < groups.length; index++) {
			String part;
			if ((part = parts[index]) != null) {
				groups[index] = new char[part.length()];
				for (int charIndex = 0; charIndex < part.length(); charIndex++)
					groups[index][charIndex] = part.charAt(charIndex);
			} 
			else {
				groups[index] = new char[0];
			}
		}

		this.loadKeyMap(groups);
	}

	/**
	 * Resets the buffer and the mode and sets text to null, so setMode(true, ...) must run before
	 * multi-tap presses edit it.
	 */
	private void loadKeyMap(char[][] keyMap) {
		int size = 60;
		this.keyMap = keyMap;
		this.readPos = this.writePos = 0;
		this.modes = new byte[size];
		this.chars = new char[size];
		this.hasPending = false;
		this.multiTap = false;
		this.tapIndex = 0;
		this.text = null;
	}

	public final synchronized void flush() {
		this.readPos = this.writePos;
		this.hasPending = false;
	}

	/**
	 * Returns '\b' when nothing is pending. Otherwise it hands out the oldest pair, putting its
	 * mode in pendingMode, and clears hasPending once readPos catches up with writePos.
	 */
	public final synchronized char read() {
		if (!this.hasPending) {
			return '\b';
		} else {
			this.pendingMode = this.modes[this.readPos];
			this.lastChar = this.chars[this.readPos++];
			if (this.readPos == this.chars.length) {
				this.readPos = 0;
			}

			this.hasPending = this.readPos != this.writePos;
			return this.lastChar;
		}
	}

	/**
	 * Handles single tap or multi tap key presses.
	 */
	public final synchronized void press(int keyCode) {
		if(!this.enabled){
			return;
		}
		if (this.multiTap) {
			this.multiTapKey(keyCode);
		} else {
			int digit;
			if ((digit = keyToDigit(keyCode)) != -1) {
				// keyToDigit's 10 and 11 index '*' and '#' in this string.
				this.enqueue((byte) 0, "0123456789*#".charAt(digit));
				return;
			}

			char mapped;
			if ((mapped = Mid.mapKeyCode(keyCode)) != '\b') {
				this.enqueue((byte) 0, mapped);
				return;
			}
		}
	}

	public final synchronized void pressRepeat(int keyCode) {
		if(!this.accepting| this.multiTap)
			return ;

		int digit;
		if ((digit = keyToDigit(keyCode)) != -1) {
			this.enqueue((byte) 1, "0123456789*#".charAt(digit));
			return;
		}

		char mapped;
		if ((mapped = Mid.mapKeyCode(keyCode)) != '\b')
			this.enqueue((byte) 1, mapped);
	}

	private synchronized void multiTapKey(int key) {
		int digit;
		if ((digit = keyToDigit(key)) != -1) {
			final long now = System.currentTimeMillis();
		
			// Keys with no letters are ignored, as are '*' and '#' when the map has only ten
			// groups; they leave lastKeyIndex unchanged.
			if (digit >= 0 && digit < this.keyMap.length && this.keyMap[digit].length > 0) {
				// same key again within a second cycles through its letters
				if (digit == this.lastKeyIndex && this.lastTapTime + 1000L > now && this.keyMap[digit].length > 1) {
					if (this.text.length() > 0)
						this.text.deleteCharAt(this.text.length() - 1);
					this.tapIndex = (this.tapIndex + 1) % this.keyMap[digit].length;
				} 
				else {
					this.tapIndex = 0;
					// At full length a new letter replaces the last character, so text never
					// exceeds maxLength, which must be at least 1 here.
					if (this.text.length() >= this.maxLength)
						this.text.deleteCharAt(this.maxLength - 1);
				}

				this.text.append(this.keyMap[digit][this.tapIndex]);
				this.lastTapTime = now;
				this.lastKeyIndex = digit;
			}

		
		} else {
			char mapped;
			if ((mapped = Mid.mapKeyCode(key)) != '\b') {
				this.enqueue((byte) 0, mapped);
			}
		}
	}

	/**
	 * Maps the character codes of '0'-'9', '*' and '#' to 0-9, 10 and 11; any other code gives -1.
	 */
	private static int keyToDigit(int keyCode) {
		switch (keyCode) {
			case 35:
				return 11;
			case 42:
				return 10;
			case 48:
				return 0;
			case 49:
				return 1;
			case 50:
				return 2;
			case 51:
				return 3;
			case 52:
				return 4;
			case 53:
				return 5;
			case 54:
				return 6;
			case 55:
				return 7;
			case 56:
				return 8;
			case 57:
				return 9;
			default:
				return -1;
		}
	}

	/**
	 * writePos is not checked against readPos, so after 60 unread entries the oldest slots are
	 * written over.
	 */
	private void enqueue(byte mode, char c) {
		this.modes[this.writePos] = mode;
		this.chars[this.writePos++] = c;
		if (this.writePos == this.chars.length) {
			this.writePos = 0;
		}

		this.hasPending = true;
	}

	/**
	 * Each call with multiTap true starts a new, empty text.
	 */
	public final void setMode(boolean multiTap, int maxLength) {
		this.multiTap = multiTap;
		this.maxLength = maxLength;
		if (this.multiTap) {
			this.text = new StringBuffer();
		}
	}
}
