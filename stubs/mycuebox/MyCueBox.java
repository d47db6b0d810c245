/*
 * STAND-IN for the "My Cue Box" desktop program, which turns the slides of a slideshow on the
 * computer it runs on. This one turns no slides: it answers the app's discovery broadcast, accepts
 * its TCP link (served by the app's own MyCueSocketConnection, which answers pings and ends on
 * "finish;") and prints each key command it gets, e.g. "send:39; (NEXT)".
 *
 * Start (after a build): java -cp target/classes mycuebox.MyCueBox <code> <tcpPort>
 * The reply "<code>:<tcpPort>" must fit the app's 15 bytes, so keep the code short.
 */
package mycuebox;

import com.minodor.oncue.network.MyCueSocketConnection;
import com.minodor.oncue.network.Network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class MyCueBox {

    public static void main(String[] args) throws IOException {
        final String code = args[0];
        final int tcpPort = Integer.parseInt(args[1]);

        ServerSocket server = new ServerSocket(tcpPort);
        // Several boxes may run on one machine, so the discovery port is shared
        final DatagramSocket discovery = new DatagramSocket(null);
        discovery.setReuseAddress(true);
        discovery.bind(new InetSocketAddress(Network.UDP_BROADCAST_PORT));
        new Thread("MyCueBox>Discovery") {
            @Override
            public void run() {
                answerDiscovery(discovery, (code + ":" + tcpPort).getBytes());
            }
        }.start();
        System.out.println("MyCueBox " + code + " on port " + tcpPort);

        while (true) {
            final Socket socket = server.accept();
            new MyCueSocketConnection(socket) {
                @Override
                public void onReady() {
                    System.out.println("connected: " + socket.getRemoteSocketAddress());
                }

                @Override
                public void onCommand(String command) {
                    System.out.println(command + key(command));
                }

                @Override
                public void onClosed() {
                    System.out.println("closed");
                }
            };
        }
    }

    private static void answerDiscovery(DatagramSocket discovery, byte[] reply) {
        byte[] buffer = new byte[64];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                if (Arrays.equals(Arrays.copyOf(packet.getData(), packet.getLength()), Network.UDP_CLIENT_BROADCAST)) {
                    discovery.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            System.out.println("discovery stopped: " + e.getMessage());
        }
    }

    /** The name of the key a "send:<n>;" command presses on the desktop. */
    private static String key(String command) {
        if (command.equals("send:36;")) {
            return " (HOME)";
        } else if (command.equals("send:37;")) {
            return " (BACK)";
        } else if (command.equals("send:39;")) {
            return " (NEXT)";
        }
        return "";
    }
}
