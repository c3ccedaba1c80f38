/*
 * Drives Mid's record-store helpers, ScoreSync's counters and upload, the settings store, and
 * GameCanvas.readLines against the running MIDlet's classes. Private members are reached through
 * reflection. Static fields such as Mid.baseUrl and Mid.zedId are shared by the whole test class,
 * so a test that changes them puts them back before it ends. The sync test answers ScoreSync from
 * a local HTTP server instead of a remote one.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import game.playw.template.Mid;

/** Mid's record stores and settings, and the text files as readLines splits them. */
public class StoreRulesTest extends RunningPhone {

    @Test
    public void aStoreHoldsOneCipheredRecordThatReadsBack() throws Exception {
        // Two rounds write to the same store, so the second check of one record shows that a write
        // replaces the old record instead of adding to it.
        for (int round = 0; round < 2; round++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF("progress " + round);
            byte[] plain = bytes.toByteArray();
            Mid.writeStore("test", bytes);
            assertEquals("progress " + round, Mid.openStoreInput("test").readUTF());
            RecordStore store = RecordStore.openRecordStore("test", false);
            assertEquals(1, store.getNumRecords());
            byte[] stored = store.enumerateRecords(null, null, false).nextRecord();
            // The record's leading bytes must differ from the plain UTF bytes even though
            // openStoreInput returns the plain text, so the store holds the data transformed.
            assertFalse(Arrays.equals(plain, Arrays.copyOf(stored, plain.length)));
            store.closeRecordStore();
        }
        // After deletion openStoreInput returns null and the name is gone from the platform's list
        // of stores.
        Mid.deleteStore("test");
        assertNull(Mid.openStoreInput("test"));
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("test"));
    }

    /** The play statistics: time in whole seconds, classic points, hints and high points. */
    static int[] counters() throws Exception {
        // Loading first makes the values reflect what is stored; the saved form is read back by
        // skipping its first two bytes and then reading a long and three ints, the long cut to
        // int.
        ScoreSync.loadCounters();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ScoreSync.saveCounters(new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        in.skipBytes(2);
        return new int[]{(int) in.readLong(), in.readInt(), in.readInt(), in.readInt()};
    }

    @Test
    public void statisticsAddUpAndASyncWithNoIdReachesTheServer() throws Exception {
        int[] before = counters();
        // The first argument is in milliseconds and the time counter in whole seconds: 2500 ms
        // adds 2, as the first check expects, and the remaining 500 ms are not counted.
        ScoreSync.updateCounters(2500, 30, 1, 40);
        int[] after = counters();
        assertEquals(before[0] + 2, after[0]);
        assertEquals(before[1] + 30, after[1]);
        assertEquals(before[2] + 1, after[2]);
        assertEquals(before[3] + 40, after[3]);

        // Port 0 lets the system pick a free port on the loopback address; the chosen port is read
        // back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream request = exchange.getRequestBody();
                // The request body is read to its end before the reply is sent.
                while (request.read() != -1) {
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(reply);
                // The reply is three leading bytes, then the length of the ciphered body and the
                // body; the plain body carries length 1 and error 0.
                out.write(new byte[]{5, 5, 5});
                byte[] body = Mid.encrypt(new byte[]{0, 0, 0, 1, 0});   // length 1, error 0
                out.writeInt(body.length);
                out.write(body);
                exchange.sendResponseHeaders(200, reply.size());
                OutputStream stream = exchange.getResponseBody();
                stream.write(reply.toByteArray());
                stream.close();
            }
        });
        server.start();
        // The real URL is kept and restored in the finally block so later tests see it, and zedId
        // is put back to an empty string there as well.
        String url = Mid.baseUrl;
        Mid.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/pg/miextI";
        Mid.zedId = null;                        // the descriptor gives no id
        try {
            // run() is called directly, so the sync runs on the test thread and error can be
            // checked as soon as it returns.
            ScoreSync sync = new ScoreSync(2, new ByteArrayOutputStream());
            sync.run();
            assertEquals(0, sync.error);
        } finally {
            Mid.baseUrl = url;
            Mid.zedId = "";
            server.stop(0);
        }
    }

    @Test
    public void settingsAreReadBackAndAMissingStoreGivesTheDefaults() throws Exception {
        // loadSettings is private and static, so it is invoked with a null target.
        Method load = Mid.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        Mid.zedId = "353000";
        Mid.nickname = "NICK";
        Mid.accountKey = "1234";
        Mid.languageIndex = 3;
        Mid.saveSettings();
        // Two fields are cleared before loading, so the checks below can only pass if the values
        // come back from the store.
        Mid.nickname = "";
        Mid.languageIndex = -1;
        load.invoke(null);
        assertEquals("353000", Mid.zedId);
        assertEquals("NICK", Mid.nickname);
        assertEquals("1234", Mid.accountKey);
        assertEquals(3, Mid.languageIndex);

        // The settings live in the store named ud; once it is gone, loading falls back to a
        // language index of -1 and an empty nickname and writes that store again.
        Mid.deleteStore("ud");
        load.invoke(null);
        assertEquals(-1, Mid.languageIndex);
        assertEquals("", Mid.nickname);
        assertNotNull(Mid.openStoreInput("ud"));     // the defaults are written back
    }

    @Test
    public void readLinesStripsTheLineEndsAndBreaksAtCarets() throws Exception {
        // readLines is private and static, reached by reflection with a String parameter and a
        // null target.
        Method read = GameCanvas.class.getDeclaredMethod("readLines", String.class);
        read.setAccessible(true);
        String[] lines = (String[]) read.invoke(null, "langen.dat");
        String raw = new String(ResourceLoader.getInstance().loadBytes("langen.dat"), "UTF-8");
        // The raw file is split on CRLF; each returned line must be the raw line with every caret
        // turned into a newline, and a file that cannot be found gives null.
        String[] rawLines = raw.split("\r\n");
        assertEquals(rawLines.length, lines.length);
        for (int i = 0; i < lines.length; i++) {
            assertEquals(rawLines[i].replace('^', '\n'), lines[i]);
        }
        assertNull(read.invoke(null, "missing.dat"));
    }
}
