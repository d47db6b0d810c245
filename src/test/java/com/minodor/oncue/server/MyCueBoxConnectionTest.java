/*
 * Tests MyCueBoxConnection, the app's side of the link, against a loopback ServerSocket on a free
 * port. The peer is either a MyCueSocketConnection subclass or a raw socket that only reads. Each
 * test gives the link an Events callback and waits on its latches with timeouts. The read helper
 * takes one ';'-ended command off the raw stream.
 */
package com.minodor.oncue.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minodor.oncue.network.MyCueSocketConnection;
import com.minodor.oncue.network.Network;

import org.junit.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's link to a box, over TCP on 127.0.0.1 only. */
public class MyCueBoxConnectionTest {

    @Test
    public void aBoxSideConnectionGetsTheFramedCommandsAndTheLinkLivesOnPingsUntilFinish() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final BlockingQueue<String> boxGot = new LinkedBlockingQueue<String>();
        final CountDownLatch boxClosed = new CountDownLatch(1);
        Events app = new Events();
        MyCueBoxConnection link = new MyCueBoxConnection("127.0.0.1", server.getLocalPort(), 2000);
        link.setCallback(app);
        // The box serves the accepted socket with the app's own connection class
        MyCueSocketConnection box = new MyCueSocketConnection(server.accept()) {
            public void onReady() { }
            public void onCommand(String command) { boxGot.add(command); }
            public void onClosed() { boxClosed.countDown(); }
        };
        assertTrue(app.ready.await(2, TimeUnit.SECONDS));

        // Waiting past PING_TIMEOUT shows that answered pings keep both sides up; the second test
        // shows that a peer which does not answer is dropped within about that time.
        Thread.sleep(Network.PING_TIMEOUT + 500);
        assertTrue(link.getConnected() && box.getConnected());
        link.sendCommand(39);
        // An int command is framed as "send:<n>;", so 39 arrives as "send:39;".
        assertEquals("send:39;", boxGot.poll(2, TimeUnit.SECONDS));

        link.close();
        assertTrue(boxClosed.await(2, TimeUnit.SECONDS));
        assertTrue(app.closed.await(2, TimeUnit.SECONDS));
        // close sends "finish;", which ends the box's side through onClosed rather than onCommand.
        // poll without a timeout returns null at once when nothing is queued.
        assertNull(boxGot.poll()); // "finish;" ends the link, it is no command
        server.close();
    }

    @Test
    public void aPeerThatLeavesPingsUnansweredIsDroppedAndCommandsGetTheirEnd() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Events app = new Events();
        MyCueBoxConnection link = new MyCueBoxConnection("127.0.0.1", server.getLocalPort(), 2000);
        link.setCallback(app);
        Socket peer = server.accept();
        assertTrue(app.ready.await(2, TimeUnit.SECONDS));
        // A string command is framed without the "send:" prefix, so "next" arrives as "next;".
        link.sendCommand("next");

        InputStream in = peer.getInputStream();
        String command;
        // Pings can reach the raw peer before the command, so they are skipped until some other
        // frame comes.
        do {
            command = read(in);
        } while (command.equals("ping;"));
        assertEquals("next;", command);

        // The raw peer never answers pings, so the link ends by itself; the extra second is slack
        // beyond PING_TIMEOUT.
        assertTrue(app.closed.await(Network.PING_TIMEOUT + 1000, TimeUnit.MILLISECONDS));
        assertFalse(link.getConnected());
        peer.close();
        server.close();
    }

    @Test
    public void aLinkClosedBeforeItsLoopRunsStillEnds() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Events app = new Events();
        MyCueBoxConnection link = new MyCueBoxConnection("127.0.0.1", server.getLocalPort(), 2000);
        link.setCallback(app);
        // The link is closed before the box even accepts. The test expects the link to end within
        // PING_TIMEOUT anyway.
        link.close();
        // The box answers pings, so only the close can end the link
        MyCueSocketConnection box = new MyCueSocketConnection(server.accept()) {
            public void onReady() { }
            public void onCommand(String command) { }
            public void onClosed() { }
        };
        assertTrue(app.closed.await(Network.PING_TIMEOUT, TimeUnit.MILLISECONDS));
        box.close();
        server.close();
    }

    /**
     * Reads one byte at a time up to and including ';'. At end of stream it returns what it has,
     * which is "" if nothing came. Each byte becomes one char, so only single-byte text reads
     * correctly.
     */
    private static String read(InputStream in) throws Exception {
        StringBuilder command = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            command.append((char) c);
            if (c == ';') {
                break;
            }
        }
        return command.toString();
    }

    private static class Events implements MyCueSocketConnection.Callback {
        final CountDownLatch ready = new CountDownLatch(1);
        final CountDownLatch closed = new CountDownLatch(1);

        public void onReady() { ready.countDown(); }

        public void onClosed() { closed.countDown(); }
    }
}
