package com.minodor.oncue.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in My Cue Box (stubs/mycuebox) run as its own program, as the desktop one would be,
 * with what it prints kept for the test to read. Used only inside the test network namespace.
 */
public class StandInBox {

    public final String code;
    public final int port;
    private final Process process;
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<String>();

    public StandInBox(String code) throws Exception {
        this.code = code;
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "mycuebox.MyCueBox", code, "" + port).redirectErrorStream(true).start();
        new Thread("StandInBox " + code) {
            @Override
            public void run() {
                try {
                    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        printed.add(line);
                    }
                } catch (Exception ignored) {
                }
            }
        }.start();
        next("MyCueBox ");
    }

    /** The next printed line that starts with the prefix, or null when none comes within 5 s. */
    public String next(String prefix) throws InterruptedException {
        for (String line = printed.poll(5, TimeUnit.SECONDS); line != null; line = printed.poll(5, TimeUnit.SECONDS)) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
