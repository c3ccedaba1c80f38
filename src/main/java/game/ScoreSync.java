/*
 * Sends one HTTP POST to Mid.baseUrl from run, with an action chosen by phase. Phases 0 and 4 send
 * action 143, phase 2 sends 1, phase 3 sends 3, and other phases do nothing. The reply's result
 * byte goes to error and its body to is; on failure, error is 6 and is holds a one-byte negative
 * status. Static counters for play time and points are kept in the record store "hmgs".
 * updateCounters adds to them, and a successful phase 0 request clears them and advances
 * uploadSerial.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import game.playw.template.Mid;

public final class ScoreSync implements Runnable{

    /**
     * Sent as one byte in each request. It becomes 2 when zedId is null or empty.
     */
    private static byte platform = 1;
    private static byte uploadSerial = 0;
    private static byte uploadPending = 0;
    private static long totalGameTime = 0L;
    private static int classicModePoints = 0;
    private static int coOpModePoints = 0;
    private static int totalHighPoints = 0;

    private int phase = 0;
    /**
     * Negative code set by run for each phase. doAction puts it in is when an exception escapes
     * the request.
     */
    private byte status = 0;
    /**
     * Holds 6 until a reply's result byte is read, and is set back to 6 on any failure.
     */
    public int error = 6;
    public ByteArrayInputStream is;
    public ByteArrayOutputStream os;
    /**
     * -1 means no header of three bytes of value 5 was found in the reply.
     */
    private long responseLen;

    private static StringBuffer logSB = new StringBuffer();
    private static StringBuffer logTXT = new StringBuffer();
    public HttpConnection connection = null;

    public ScoreSync(int stage, ByteArrayOutputStream msg) {
        phase = stage;
        os = msg;
    }
    public final void run() {
        switch (phase) {
            case 0:
                status = -3;
                doAction((short) 143);
                break;

            case 2:
                status = -2;
                doAction((short) 1);
                break;
            case 3:
                status = -1;
                doAction((short) 3);
                break;
            case 4:
                status = -3;
                doAction((short) 143);
                break;
        }
    }

    private void doAction(short action) {
        try {

            switch (phase) {
                case 0:
                    // The counters are stored with uploadPending 1 before sending, so a crash
                    // mid-request leaves the pending state persisted.
                    uploadPending = 1;
                    storeCounters();
                    break;
            }

            // A reply is a 4-byte packet length, one result byte, then packetLen minus 1 body
            // bytes. sendRequest returns a stream in this format on success and on failure.
            DataInputStream strReceive = sendRequest(action, os);

            final int packetLen = strReceive.readInt();
            error = strReceive.read();
            if (error == 0) {
                switch (phase) {
                    case 0:
                        uploadPending = 0;
                        // The byte serial skips 0: from 127 it goes to -128 and on to -1, then 0
                        // is replaced by 1. So 0 appears only in a fresh or reset store.
                        uploadSerial++;
                        if (uploadSerial == 0) {
                            uploadSerial = 1;
                        }
                        // Clears the counters and stores them together with pending 0 and the new
                        // serial.
                        zeroCounters();
                        storeCounters();
                        break;
                }
            }

            // The whole body must already be buffered. A shorter body throws, which goes to the
            // catch and sets error 6.
            if (packetLen - 1 > 0) {
                if (packetLen - 1 > strReceive.available()) {
                    throw new IOException();
                }
                byte[] recptMessage = new byte[(packetLen - 1)];
                for (int index = 0; index < recptMessage.length; index++) {
                    recptMessage[index] = strReceive.readByte();
                }

                is = new ByteArrayInputStream(recptMessage);
            }
            strReceive.close();
        } //------------------------------------- END :: TRY ---------------------------  
        catch (Exception e) {
            // Failure leaves is holding only the status byte that run set for this phase.
            error = 6;
            byte[] recptMessage = new byte[1];
            recptMessage[0] = status;
            is = new ByteArrayInputStream(recptMessage);
        }
    }

    private DataInputStream sendRequest(short actionID, ByteArrayOutputStream pkt) {
        logSB.delete(0, logSB.length());
        logTXT.delete(0, logTXT.length());
        logTXT.append("TXT: ");
        byte status = -5;
        DataInputStream strReceive = null;
        DataOutputStream strSend = null;
        byte[] frame = null;
        byte[] prefixed = null;
        byte[] payload = pkt.toByteArray();
        try {
            connection = (HttpConnection) Connector.open(Mid.baseUrl, Connector.READ_WRITE, true);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

            // Declared size written as the first int of the inner packet, computed from field
            // lengths rather than measured.
            int length = payload.length + Mid.toPrefixedBytes(Mid.zedId).length + Mid.nickname.length() + 1 + Mid.accountKey.length() + 8 + 6;

            ByteArrayOutputStream tmpBOS = new ByteArrayOutputStream();
            strSend = new DataOutputStream(tmpBOS);
            strSend.writeInt(length);
            strSend.writeShort(actionID);
            strSend.writeByte(0); // zero
            strSend.writeByte(0); // zero

            // Once set to 2, platform stays 2 for the rest of the process, because it is static
            // and never reset.
            if ((Mid.zedId == null) || (Mid.zedId.length() == 0)) {


                platform = 2;
            }

            // Inner packet order: int length, short action, two zero bytes, platform, then zedId,
            // nickname and accountKey each via toPrefixedBytes, then the long lastTime and the
            // payload. The whole packet is then encrypted.
            strSend.writeByte(platform);
            prefixed = Mid.toPrefixedBytes(Mid.zedId);
            strSend.write(prefixed);
            prefixed = Mid.toPrefixedBytes(Mid.nickname);
            strSend.write(prefixed);
            prefixed = Mid.toPrefixedBytes(Mid.accountKey);
            strSend.write(prefixed);
            strSend.writeLong(Mid.lastTime);
            strSend.write(payload);
            byte[] in = tmpBOS.toByteArray();
            in = Mid.encrypt(in);
            // The outer frame is three header bytes of value 5, an int length and the encrypted
            // packet, so its size is 7 plus the encrypted length.
            length = 5 + 2 + in.length;

            connection.setRequestProperty("Content-length", String.valueOf(length));
            tmpBOS = new ByteArrayOutputStream();
            strSend = new DataOutputStream(tmpBOS);
            strSend.writeByte(5); // header
            strSend.writeByte(5); // header
            strSend.writeByte(5); // header
            strSend.writeInt(in.length); // length
            strSend.write(in);

            OutputStream postStream = ((OutputConnection) connection).openDataOutputStream();
            frame = tmpBOS.toByteArray();
            postStream.write(frame, 0, frame.length);
            strSend.close();
            tmpBOS.close();
            pkt.close();
            postStream.flush();
            postStream.close();
            int code = connection.getResponseCode();
            if (code == HttpConnection.HTTP_OK) {
                responseLen = -1;
                InputStream readStream = ((InputConnection) connection).openInputStream();
                strReceive = new DataInputStream(readStream);

                // Verifying the package header
                int receivedData = 0;
                // Counts consecutive bytes of value 5, and any other byte resets the count. For
                // example, 7,5,5,9,5,5,5 counts 0,1,2,0,1,2,3. After the third 5, the next 4 bytes
                // are read as the body length through strReceive, which wraps the same stream.
                for (int i = 0; i != 3;) {
                    receivedData = readStream.read();
                    if (receivedData != -1) {
                        logSB.append(receivedData);
                        logSB.append(" ");
                        logTXT.append(Character.toUpperCase((char) receivedData));
                        if (receivedData == 5) {
                            if (++i == 3) {
                                responseLen = strReceive.readInt();
                            }
                        } else {
                            i = 0;
                        }
                    } else {
                        break;
                    }
                }

                // Fetching the package data
                logSB.append("-LEN " + responseLen + " ");
                // A negative length throws, and the catch reports status -5. The body read stops
                // early at end of stream, and the decrypted bytes replace the reader.
                if (responseLen != -1) {
                    if (responseLen < 0) {
                        throw new IOException();
                    }
                    tmpBOS = new ByteArrayOutputStream();
                    long index = 0;
                    while (index < responseLen && (receivedData = readStream.read()) != -1) {
                        tmpBOS.write(receivedData);
                        logSB.append((byte) receivedData);
                        logSB.append(" ");
                        logTXT.append(Character.toUpperCase((char) (byte) receivedData));
                        index++;
                    }
                    byte[] rcptInBuff = tmpBOS.toByteArray();

                    rcptInBuff = Mid.decrypt(rcptInBuff);
                    responseLen = rcptInBuff.length;
                    ByteArrayInputStream tmp = new ByteArrayInputStream(rcptInBuff);

                    strReceive.close();
                    readStream.close();
                    strReceive = new DataInputStream(tmp);
                } else {
                    // With no header found, the remaining raw bytes are handed back undecrypted.
                    logSB.append("PWHEADER NOT FOUND");
                    tmpBOS = new ByteArrayOutputStream();
                    while ((receivedData = readStream.read()) != -1) {
                        tmpBOS.write(receivedData);
                        logSB.append(receivedData);
                        logSB.append(" ");
                        logTXT.append(Character.toUpperCase((char) receivedData));

                    }
                    strReceive.close();
                    readStream.close();
                    ByteArrayInputStream tmp = new ByteArrayInputStream(tmpBOS.toByteArray());
                    strReceive = new DataInputStream(tmp);
                }
            } else {
                try {
                    strSend.close();
                    connection.close();
                } catch (Exception e) {
                    error = 6;
                }

                // Any HTTP code other than 200 is reported as status -6.
                status = -6;
                logSB.append(code + "");
                return errorStream(status);
            }

        } catch (Exception e) {
            try {
                strSend.close();
                connection.close();
            } catch (Exception ee) {
                error = 6;
            }
            // This local status shadows the field. The error stream carries -5 or -6, and doAction
            // then puts that byte in is.
            status = -5; // couldn't make connection
            return errorStream(status);
        }
        return strReceive;
    }

    private DataInputStream errorStream(byte msg) {
        // Fake reply in doAction's format: packet length 2, result byte 6, and the one-byte body
        // msg.
        byte[] recptMessage = {0, 0, 0, 2, 5 + 1, msg};
        is = new ByteArrayInputStream(recptMessage);
        return new DataInputStream(is);
    }

    public static void updateCounters(long elapsed, int classicPoints, int coOpPoints, int highPoints) {
        // Reloads the stored values first so the additions go onto the persisted totals.
        // Milliseconds are truncated to whole seconds on each call, so 2500 ms adds 2.
        loadCounters();
        totalGameTime = totalGameTime + (elapsed / 1000);
        classicModePoints = classicModePoints + classicPoints;
        coOpModePoints = coOpModePoints + coOpPoints;
        totalHighPoints = totalHighPoints + highPoints;
        storeCounters();
    }

    private static void zeroCounters() {
        totalGameTime = 0;
        classicModePoints = 0;
        coOpModePoints = 0;
        totalHighPoints = 0;
    }

    public static void saveCounters(DataOutputStream os) throws IOException {
        // Record layout is 22 bytes: pending, serial, the long seconds, then three int point
        // totals. loadCounters reads them in the same order.
        os.writeByte(uploadPending);
        os.writeByte(uploadSerial);
        os.writeLong(totalGameTime);
        os.writeInt(classicModePoints);
        os.writeInt(coOpModePoints);
        os.writeInt(totalHighPoints);
    }

    private static void storeCounters() {
        try {
            ByteArrayOutputStream tmpBOS = new ByteArrayOutputStream();
            DataOutputStream tmpDOS = new DataOutputStream(tmpBOS);
            saveCounters(tmpDOS);
            Mid.writeStore("hmgs", tmpBOS);
            tmpDOS.close();
            tmpBOS.close();
        } catch (Exception e) {

            // A failed store is only printed, and the values in memory are kept.
            e.printStackTrace();
        }
    }

    public static void loadCounters() {
        try {
            DataInputStream inRecordStore = Mid.openStoreInput("hmgs");
            if (inRecordStore != null) {
                uploadPending = inRecordStore.readByte();
                uploadSerial = inRecordStore.readByte();
                totalGameTime = inRecordStore.readLong();
                classicModePoints = inRecordStore.readInt();
                coOpModePoints = inRecordStore.readInt();
                totalHighPoints = inRecordStore.readInt();

            } else {
                uploadPending = 0;
                uploadSerial = 0;
                zeroCounters();
                storeCounters();
            }
        } catch (Exception e) {
            uploadPending = 0;
            uploadSerial = 0;
            zeroCounters();
            storeCounters();
        }
    }
}
