/*
 * Runs the MIDlet. startApp starts one worker thread; its run method loads saved settings, reads
 * JAD properties, trims the main menu, picks a language and then hands control to the GameCanvas
 * loop until that loop returns and the app exits. The settings live in static fields shared with
 * the rest of the game. saveSettings and loadSettings write and read them in the same order: three
 * length-prefixed UTF-8 strings, a long and an int. writeStore replaces a store's contents with a
 * single record, encrypted in 8-byte blocks by cipherBlock with the static key.
 */
package game.playw.template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import game.GameCanvas;

public final class Mid extends MIDlet implements Runnable
{

	public final void startApp()
	{
		// The instance check makes sure the worker thread starts only on the first call. Later
		// calls from a resume only show the existing screen again.
		if(instance == null)
		{
			instance = this;
			display = Display.getDisplay(this);
			thread = new Thread(this);
			thread.start();
		}
		if(screen != null)
			display.setCurrent(screen);
	}

	public final void destroyApp(boolean flag)
	    throws MIDletStateChangeException
	{
		// Achievements and the language are saved before fonts and level data are released, so the
		// data is stored while it is still there.
		GameCanvas.saveAchievements();
		GameCanvas.saveLanguage();
		GameCanvas.releaseFonts();
		GameCanvas.resetLevelAndGc();
		GameCanvas.collectGarbage();
		screen = null;
	}

	private void exit()
	{
		try
		{
			destroyApp(true);
			notifyDestroyed();
		}
		catch(MIDletStateChangeException midletstatechangeexception)
		{
			midletstatechangeexception.printStackTrace();
		}
		// Clearing instance lets a later startApp on this object start a new thread.
		instance = null;
	}

	public final void pauseApp()
	{
		try
		{
			// The pause waits 300 ms before calling hideNotify on the canvas. A sleep that is
			// interrupted is ignored.
			Thread.sleep(300L);
		}
		catch(Exception exception) { }
		if(screen != null)
			screen.hideNotify();
	}

	public final void run()
	{
		// Settings must be loaded first, because the language step below only runs when no
		// language was saved.
		loadSettings();
		version = instance.getAppProperty("MIDlet-Version");
		if(instance.getAppProperty("gmg_mode") != null)
			gmgMode = instance.getAppProperty("gmg_mode");
		// gmgMode is an empty string unless the gmg_mode property is set, so gmg stays off unless
		// the property is exactly "on".
		gmgEnabled = gmgOn = gmgMode.equals("on");
		if(gmgOn)
			System.out.println("here reached 444444444444444444444444");
		cuCode = instance.getAppProperty("pw_cu");
		if(cuCode == null)
			cuCode = "NONE";
		zedId = instance.getAppProperty("zedid");
		instance.getAppProperty("GMGON_OFF");
		pageServer = instance.getAppProperty("pg_server");
		instance.getAppProperty("pg2_server");
		instance.getAppProperty("pg2_port");
		instance.getAppProperty("sflags");
		// When gmg is off, the array is one shorter, so the first menu row should then hold item
		// 19 exactly once. For example, the row {1, 19, 5} becomes {1, 5}.
		int i = GameCanvas.menuItemTable[0].length;
		if(!gmgEnabled)
			i--;
		int ai[] = new int[i];
		int track = 0;
		for(int j = 0; j < GameCanvas.menuItemTable[0].length; j++)
		{
			// menu item 19 is only kept when gmg mode is on
			if(gmgEnabled || GameCanvas.menuItemTable[0][j] != 19)
			{
				ai[track] = GameCanvas.menuItemTable[0][j];
				track++;
			}
		}

		GameCanvas.menuItemTable[0] = ai;
		StringBuffer url = new StringBuffer("http://");
		url.append(pageServer);
		url.append("/pg/");
		url.append("miextI");
		baseUrl = url.toString();
		// The language is taken from the first three digits of zedId only when no language has
		// been saved. A prefix that is too short, not a number or has no matching case leaves the
		// index at -1.
		if(languageIndex == -1)
		{
			int derivedLanguage;
			if(zedId != null)
			{
				// An empty zedId (the loadSettings default) makes substring throw. The exception
				// is caught, so prefix stays -1 and no case matches. For "0331234", the prefix
				// "033" parses to 33, which gives index 1.
				int prefix = -1;
				try
				{
					prefix = Integer.parseInt(zedId.substring(0, 3));
				}
				catch(RuntimeException notANumber) { }
				switch(prefix)
				{
				case 49:
					languageIndex = 2;
					break;

				case 33:
					languageIndex = 1;
					break;

				case 34:
					languageIndex = 4;
					break;

				case 353: 
					languageIndex = 0;
					break;

				case 39:
					languageIndex = 3;
					break;

				case 1:
				case 27:
				case 44:
					languageIndex = 0;
					break;
				}
				derivedLanguage = languageIndex;
			} else
			{
				derivedLanguage = -1;
			}
			if(derivedLanguage != -1)
				saveSettings();
		}
		System.out.println("here reached 1111111");
		// The canvas is created once. runLoop blocks this thread until the game ends, and then
		// exit runs.
		if(screen == null)
		{
			screen = new GameCanvas();
			display.setCurrent(screen);
		}
		System.out.println("here reached 222222222222");
		screen.runLoop();
		System.out.println("here reached 3333333333333");
		exit();
	}

	public static void saveSettings()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(toPrefixedBytes(zedId));
			out.write(toPrefixedBytes(nickname));
			out.write(toPrefixedBytes(accountKey));
			out.writeLong(lastTime);
			out.writeInt(languageIndex);
			// writeStore is called before the streams are closed. It copies the buffer with
			// toByteArray and then closes it itself.
			writeStore("ud", bytes);
			out.close();
			bytes.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	private static void loadSettings()
	{
		try
		{
			// When the store is missing, openStoreInput returns null. readPrefixedString swallows
			// the resulting failures and returns "". readLong then throws, which sends control to
			// the catch block, where the defaults are set and saved.
			DataInputStream in = openStoreInput("ud");
			zedId = readPrefixedString(in);
			nickname = readPrefixedString(in);
			accountKey = readPrefixedString(in);
			lastTime = in.readLong();
			languageIndex = in.readInt();
		}
		catch(Exception exception)
		{
			zedId = "";
			nickname = "";
			accountKey = "";
			lastTime = System.currentTimeMillis();
			languageIndex = -1;
			saveSettings();
		}
	}

	public static void deleteStore(String storeName)
	{
		try
		{
			// All records are deleted before the store itself is deleted. A failure at any step is
			// only printed.
			RecordStore recordstore = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration records = recordstore.enumerateRecords(null, null, false);
			do
			{
				if(!records.hasNextElement())
					break;
				int recordId = records.nextRecordId();
				recordstore.deleteRecord(recordId);
			} while(true);
			recordstore.closeRecordStore();
			RecordStore.deleteRecordStore(storeName);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public static void writeStore(String storeName, ByteArrayOutputStream out)
	{
		byte data[] = out.toByteArray();
		RecordStore recordstore = null;
		try
		{
			recordstore = RecordStore.openRecordStore(storeName, true);
			// Every existing record is removed before the new one is added, so the store ends with
			// the one encrypted record that openStoreInput reads back.
			RecordEnumeration records = recordstore.enumerateRecords(null, null, false);
			do
			{
				if(!records.hasNextElement())
					break;
				int recordId = records.nextRecordId();
				recordstore.deleteRecord(recordId);
			} while(true);
			byte encrypted[] = encrypt(data);
			recordstore.addRecord(encrypted, 0, encrypted.length);
			recordstore.closeRecordStore();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception closeFailure) { }
		}
		try
		{
			out.close();
		}
		catch(IOException ioexception)
		{
			ioexception.printStackTrace();
		}
	}

	public static DataInputStream openStoreInput(String storeName)
	{
		RecordStore recordstore = null;
		try
		{
			// A store that does not exist is not created here. The failure returns null, and the
			// caller must handle that.
			recordstore = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration records = recordstore.enumerateRecords(null, null, false);
			// Only the first record in the enumeration is read and decrypted.
			ByteArrayInputStream bytes = new ByteArrayInputStream(decrypt(records.nextRecord()));
			DataInputStream in = new DataInputStream(bytes);
			recordstore.closeRecordStore();
			return in;
		}
		catch(Exception exception)
		{
			try
			{
				if(recordstore != null)
					recordstore.closeRecordStore();
			}
			catch(Exception closeFailure) { }
			return null;
		}
	}

	public static String readStringFrom(ByteArrayInputStream bytes)
	{
		String text = null;
		try
		{
			DataInputStream in = new DataInputStream(bytes);
			text = readPrefixedString(in);
			in.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		return text;
	}

	private static String readPrefixedString(DataInputStream in)
	{
		try
		{
			// The prefix is a signed byte. Strings of 1 to 127 UTF-8 bytes round-trip. A prefix of
			// zero or less reads back as an empty string, and so does any read failure.
			byte length = in.readByte();
			if(length <= 0)
				return "";
			byte bytes[] = new byte[length];
			for(int i = 0; i < length; i++)
				bytes[i] = in.readByte();

			return new String(bytes, "UTF-8");
		}
		catch(Exception exception)
		{
			return "";
		}
	}

	public static byte[] toPrefixedBytes(String s)
	{
		byte bytes[] = null;
		if(s == null)
			s = "";
		try
		{
			bytes = s.getBytes("UTF-8");
		}
		catch(Exception exception)
		{
			bytes = s.getBytes();
		}
		byte prefixed[] = new byte[bytes.length + 1];
		// The length is cast to a byte, so readPrefixedString reads lengths up to 127 intact.
		prefixed[0] = (byte)bytes.length;
		for(int i = 0; i < bytes.length; i++)
			prefixed[i + 1] = bytes[i];

		return prefixed;
	}

	public static final byte[] encrypt(byte data[])
	{
		// The data is rounded up to whole 8-byte blocks and the tail is zero-padded. For example,
		// 21 bytes become 3 blocks, 24 bytes. decrypt returns the padding too, and readers stop
		// after their last field.
		int blockCount = data.length / 8;
		if(data.length % 8 > 0)
			blockCount++;
		byte padded[] = new byte[blockCount << 3];
		byte encrypted[] = new byte[padded.length];
		System.arraycopy(data, 0, padded, 0, data.length);
		for(int block = 0; block < blockCount; block++)
		{
			byte cipheredBlock[] = cipherBlock(padded, block << 3, false);
			System.arraycopy(cipheredBlock, 0, encrypted, block << 3, 8);
		}

		return encrypted;
	}

	// XTEA on one 8-byte block at offset; reverse selects decryption
	private static byte[] cipherBlock(byte data[], int offset, boolean reverse)
	{
		// Each block is read as two little-endian 32-bit words. Only the top byte keeps its sign,
		// and it is shifted into bit 24 and above.
		int v0 = data[offset++] & 0xff | (data[offset++] & 0xff) << 8 | (data[offset++] & 0xff) << 16 | data[offset++] << 24;
		int v1 = data[offset++] & 0xff | (data[offset++] & 0xff) << 8 | (data[offset++] & 0xff) << 16 | data[offset] << 24;
		int rounds = 32;
		if(!reverse)
		{
			for(int sum = 0; rounds-- > 0; )
			{
				v0 += (v1 << 4 ^ v1 >> 5) + v1 ^ sum + key[sum & 3];
				sum -= 0x61c88647;
				v1 += (v0 << 4 ^ v0 >> 5) + v0 ^ sum + key[sum >> 11 & 3];
			}

		} else
		{
			int sum;
			// Decryption begins with sum at its value after the 32 encryption rounds. It then
			// undoes each round in reverse order, updating v1 before v0.
			for(sum = -957401312; rounds-- > 0; )
			{
				v1 -= (v0 << 4 ^ v0 >> 5) + v0 ^ sum + key[sum >> 11 & 3];
				sum += 0x61c88647;
				v0 -= (v1 << 4 ^ v1 >> 5) + v1 ^ sum + key[sum & 3];
			}

		}
		byte block[] = new byte[8];
		block[0] = (byte)v0;
		v0 >>>= 8;
		block[1] = (byte)v0;
		v0 >>>= 8;
		block[2] = (byte)v0;
		// The signed shift only changes bits above the byte being stored, so the output is the
		// same as with the unsigned shift.
		v0 >>= 8;
		block[3] = (byte)v0;
		block[4] = (byte)v1;
		v1 >>>= 8;
		block[5] = (byte)v1;
		v1 >>>= 8;
		block[6] = (byte)v1;
		v1 >>= 8;
		block[7] = (byte)v1;
		return block;
	}

	public static byte[] decrypt(byte data[])
	{
		byte decrypted[] = new byte[data.length];
		// Whole blocks are decrypted. Any trailing bytes beyond a multiple of 8 stay zero in the
		// result.
		int blockCount = data.length / 8;
		for(int block = 0; block < blockCount; block++)
		{
			byte plainBlock[] = cipherBlock(data, block << 3, true);
			System.arraycopy(plainBlock, 0, decrypted, block << 3, 8);
		}

		return decrypted;
	}

	public static char mapKeyCode(int i)
	{
		// Maps the platform's negative key codes to small internal codes. Any other value maps to
		// '\b'.
		switch(i)
		{
		case -5:
			return '\002';

		case -1:
			return '\005';

		case -2:
			return '\006';

		case -3:
			return '\003';

		case -4:
			return '\004';

		case -8:
			return '\t';

		case -7:
			return '\001';

		case -6:
			return '\0';

		default:
			return '\b';
		}
	}

	/**
	 * This is set by the first startApp and is used by run to read app properties.
	 */
	public static Mid instance;
	public static String version;
	private static Display display;
	private static Thread thread;
	public static GameCanvas screen;
	public static String zedId = "";
	public static String nickname = "";
	public static String region = "";
	public static String accountKey = "";
	public static long lastTime = 0L;
	public static String cuCode;
	private static String pageServer;
	public static String baseUrl;
	public static boolean started = true;
	private static boolean gmgEnabled = true;
	public static boolean verbose = false;
	private static String gmgMode = "";
	private static boolean gmgOn;
	public static int indexes[] = {
		0, 1, 2, 3, 4
	};
	public static final String languageKeys[] = {
		"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"
	};
	public static final String languageNames[] = {
		"ENGLISH", "FRAN\307AIS", "DEUTSCH", "ITALIANO", "ESPA\321OL"
	};
	public static String languageCodes[] = {
		"en", "fr", "de", "it", "es"
	};
	/**
	 * -1 means no language has been chosen. Otherwise it indexes the five-entry languageKeys,
	 * languageNames and languageCodes arrays.
	 */
	public static int languageIndex = -1;
	/**
	 * These are the four 32-bit words that cipherBlock mixes into every round, for both encryption
	 * and decryption.
	 */
	private static int key[] = {
		0x00000000, 0x00000000, 0x00000000, 0x00000000
	};

}
