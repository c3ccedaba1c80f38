package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import game.playw.template.Mid;

/** Mid's record stores and settings, and the text files as readLines splits them. */
public class StoreRulesTest extends RunningPhone {

    @Test
    public void aStoreHoldsOneCipheredRecordThatReadsBack() throws Exception {
        for (int round = 0; round < 2; round++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF("progress " + round);
            byte[] plain = bytes.toByteArray();
            Mid.writeStore("test", bytes);
            assertEquals("progress " + round, Mid.openStoreInput("test").readUTF());
            RecordStore store = RecordStore.openRecordStore("test", false);
            assertEquals(1, store.getNumRecords());
            byte[] stored = store.enumerateRecords(null, null, false).nextRecord();
            assertFalse(Arrays.equals(plain, Arrays.copyOf(stored, plain.length)));
            store.closeRecordStore();
        }
        Mid.deleteStore("test");
        assertNull(Mid.openStoreInput("test"));
    }

    @Test
    public void settingsAreReadBackAndAMissingStoreGivesTheDefaults() throws Exception {
        Method load = Mid.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        Mid.zedId = "353000";
        Mid.nickname = "NICK";
        Mid.accountKey = "1234";
        Mid.languageIndex = 3;
        Mid.saveSettings();
        Mid.nickname = "";
        Mid.languageIndex = -1;
        load.invoke(null);
        assertEquals("353000", Mid.zedId);
        assertEquals("NICK", Mid.nickname);
        assertEquals("1234", Mid.accountKey);
        assertEquals(3, Mid.languageIndex);

        Mid.deleteStore("ud");
        load.invoke(null);
        assertEquals(-1, Mid.languageIndex);
        assertEquals("", Mid.nickname);
        assertNotNull(Mid.openStoreInput("ud"));     // the defaults are written back
    }

    @Test
    public void readLinesStripsTheLineEndsAndBreaksAtCarets() throws Exception {
        Method read = GameCanvas.class.getDeclaredMethod("readLines", String.class);
        read.setAccessible(true);
        String[] lines = (String[]) read.invoke(null, "langen.dat");
        String raw = new String(ResourceLoader.getInstance().loadBytes("langen.dat"), "UTF-8");
        String[] rawLines = raw.split("\r\n");
        assertEquals(rawLines.length, lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertEquals(rawLines[i].replace('^', '\n'), lines[i]);
        }
        assertNull(read.invoke(null, "missing.dat"));
    }
}
