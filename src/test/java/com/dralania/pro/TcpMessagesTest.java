/*
 * Tests the bridge's TCP messaging against a fake device on 127.0.0.1. device() starts a thread
 * that accepts one connection. Before each canned answer it reads a request of fixed length, then
 * it reads everything up to the client's close and records all the bytes. receivedByDevice joins
 * that thread before reading the record. Answers and errors reach the home page as javascript:
 * URLs posted to the main looper, and nextCallOnHomePage runs exactly one posted task per expected
 * call.
 */
package com.dralania.pro;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class TcpMessagesTest {
    private MainActivity activity;
    private WebView home;
    private WebAppInterface bridge;
    /**
     * Written by the device thread and read by the test only after device.join, so the recorded
     * bytes are complete once the thread ends in time.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private Thread device;

    @Before
    public void openApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = activity.findViewById(R.id.webView_home);
        bridge = (WebAppInterface) shadowOf(home).getJavascriptInterface("Android");
    }

    /** A device on 127.0.0.1 for one connection: it reads a request of requestLength bytes before each answer, waiting 5 s at most. */
    private int device(int requestLength, String... answers) throws IOException {
        // Port 0 takes a free port, with a backlog of 1, bound to the loopback address only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        device = new Thread(() -> {
            try (ServerSocket listening = server; Socket socket = listening.accept()) {
                // Each read waits 5000 ms at most, so a client that never sends or closes makes
                // the thread fail rather than hang.
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                for (String answer : answers) {
                    // readNBytes blocks until exactly requestLength bytes or end of stream, so an
                    // answer is sent only after its whole request; with 0 nothing is read.
                    received.write(in.readNBytes(requestLength));
                    socket.getOutputStream().write(answer.getBytes(ISO_8859_1));
                }
                // readAllBytes ends only when the client closes, so a test passes only if the
                // connection is closed within the read timeout.
                received.write(in.readAllBytes());
            } catch (IOException e) {
                // An exception here ends the thread without failing the test directly; it shows up
                // as missing bytes.
                throw new UncheckedIOException(e);
            }
        });
        device.start();
        return server.getLocalPort();
    }

    private String receivedByDevice() throws InterruptedException {
        // Waits 5 s at most; if the thread is still running, the bytes read may be partial.
        device.join(5000);
        return received.toString(ISO_8859_1);
    }

    private String nextCallOnHomePage() {
        // Requires a posted task to exist, so a missing call fails here instead of returning an
        // old URL.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).runOneTask();
        return shadowOf(home).getLastLoadedUrl();
    }

    @Test
    public void sendCustomProtocolMsgSendsTheBytesAndPostsTheAnswerInHex() throws Exception {
        int port = device(3, "\002\u00e9\003");
        bridge.sendCustomProtocolMsg("127.0.0.1", port, "02c903");
        // The hex 02c903 becomes the bytes 0x02 0xC9 0x03, and the answer bytes 02 E9 03 come back
        // as lowercase hex '02e903'.
        assertEquals("\002\u00c9\003", receivedByDevice());
        assertEquals("javascript:androidReceiveCustomProtocolMsgResponse('02e903')", nextCallOnHomePage());
    }

    @Test
    public void sendCustomProtocolMsgsSendsEachPacketAfterTheAnswerToTheOneBefore() throws Exception {
        int port = device(2, "\002\001\003", "\002\u00ff\003");
        bridge.sendCustomProtocolMsgs("{\"ip\":\"127.0.0.1\",\"port\":" + port + ",\"msgs\":[\"01c1\",\"0142\"]}");
        // 01c1 and 0142 arrive as 01 C1 and 01 42 ('B'); the device reads 2 bytes before each
        // answer, so the second packet follows the first answer.
        assertEquals("\001\u00c1\001B", receivedByDevice());
        assertEquals("javascript:androidReceiveCustomProtocolMsgResponse('020103')", nextCallOnHomePage());
        assertEquals("javascript:androidReceiveCustomProtocolMsgResponse('02ff03')", nextCallOnHomePage());
    }

    @Test
    public void aSecondSendOnTheSameProtocolSendsOnlyItsOwnPackets() throws Exception {
        // The same CustomProtocol object is reused, so the second device must receive only 0142
        // and not the packet sent before it.
        CustomProtocol protocol = new CustomProtocol();
        protocol.sendCustomProtocolMsgs(activity, "{\"ip\":\"127.0.0.1\",\"port\":" + device(2, "\003") + ",\"msgs\":[\"0141\"]}");
        assertEquals("\001A", receivedByDevice());

        received.reset();
        protocol.sendCustomProtocolMsgs(activity, "{\"ip\":\"127.0.0.1\",\"port\":" + device(2, "\003") + ",\"msgs\":[\"0142\"]}");
        assertEquals("\001B", receivedByDevice());
    }

    @Test
    public void sendCustomProtocolMsgsPostsSocketErrorsAndIgnoresBadJsonAndNoMessages() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        String pageUrl = shadowOf(home).getLastLoadedUrl();

        // Broken JSON sent to a closed port and an empty msgs list sent to a listening port must
        // both leave the page URL unchanged, so neither may post any call.
        bridge.sendCustomProtocolMsgs("{\"ip\":\"127.0.0.1\",\"port\":" + closed.getLocalPort() + ",\"msgs\":[");
        try (ServerSocket listening = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            bridge.sendCustomProtocolMsgs("{\"ip\":\"127.0.0.1\",\"port\":" + listening.getLocalPort() + ",\"msgs\":[]}");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pageUrl, shadowOf(home).getLastLoadedUrl());

        // Connecting to the closed port is refused, which must post the 'socket' error.
        bridge.sendCustomProtocolMsgs("{\"ip\":\"127.0.0.1\",\"port\":" + closed.getLocalPort() + ",\"msgs\":[\"01\"]}");
        assertEquals("javascript:androidReceiveCustomProtocolError('socket')", nextCallOnHomePage());

        //The device resets the connection instead of answering
        ServerSocket resetting = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        device = new Thread(() -> {
            try (ServerSocket listening = resetting; Socket socket = listening.accept()) {
                socket.getInputStream().read();
                // SO_LINGER on with a timeout of 0 makes the close send a reset instead of a
                // normal end of stream, so the client's wait for an answer fails.
                socket.setSoLinger(true, 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        device.start();
        bridge.sendCustomProtocolMsgs("{\"ip\":\"127.0.0.1\",\"port\":" + resetting.getLocalPort() + ",\"msgs\":[\"01\"]}");
        assertEquals("javascript:androidReceiveCustomProtocolError('socket')", nextCallOnHomePage());
    }

    @Test
    public void printRawMsgSendsTheText() throws Exception {
        // With no answers the device only reads until the client closes.
        int port = device(0);
        bridge.printRawMsg("127.0.0.1", port, "Receipt 42");
        assertEquals("Receipt 42", receivedByDevice());
    }

    @Test
    public void printRawMsgHEXSendsTheDecodedBytes() throws Exception {
        int port = device(0);
        bridge.printRawMsgHEX("127.0.0.1", port, "1b450148e9");
        // The hex 1b450148e9 decodes to ESC, 'E', 0x01, 'H' and 0xE9.
        assertEquals("\033E\001H\u00e9", receivedByDevice());
    }

    @Test
    public void escposTestPrintGoesToTheConfiguredPrinter() throws Exception {
        int port = device(0);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("printer_ip", "127.0.0.1").putInt("printer_port", port).commit();
        new ESCPOSProtocol().sendTest(activity);
        // Expected bytes: "Pronto!", ESC_ALIGN_CENTER, "Ciao", ESC_ENABLE_BOLD, "Ciao".
        assertEquals("Pronto!\033a\001Ciao\033E\001Ciao", receivedByDevice());
    }
}
