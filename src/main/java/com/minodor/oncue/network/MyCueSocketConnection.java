package com.minodor.oncue.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link exchanging text commands ending in ';' on its own thread. It handles ping,
 * ping_response and finish itself and passes everything else to onCommand.
 */
public abstract class MyCueSocketConnection {

	public static final boolean EXTREME_LOG = false;
	public static final boolean DISABLE_TIMEOUT = false;

	@SuppressWarnings("unused")
	private InputStream input;
	@SuppressWarnings("unused")
	private OutputStream output;

	private Socket socket;

	// Volatile so a close() from another thread reaches the loop. True from the start, so a close()
	// made before the loop runs is not undone by it.
	volatile boolean running = true;
	
	@SuppressWarnings("unused")
	private String ip;
	@SuppressWarnings("unused")
	private int port;
	
	@SuppressWarnings("unused")
	private int timeout;
	private InetSocketAddress inetSocketAddress;
	
	boolean hasTimedout = false;
	boolean isFinishing = true;

    public enum DisconnectedReason {
        Normal,
        Timeout
    }

    public interface Callback {
        public void onReady();
        public void onClosed();
    }
	
	public MyCueSocketConnection(InetSocketAddress inetSocketAddress, int timeout) {
		this.inetSocketAddress = inetSocketAddress;
		this.timeout = timeout;
		
		thread.start(); // Start the network loop
	}

	public MyCueSocketConnection(String ip, int port, int timeout) {
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
		
		thread.start(); // Start the network loop
	}

	/**
	 * An already connected socket skips the connect step.
	 */
	public MyCueSocketConnection(Socket socket) {
		this.socket = socket;
		
		thread.start(); // Start the network loop
	}
	
	public abstract void onReady();

    // Abstract function for passing on commands to whatever part of the app uses it
	public abstract void onCommand(String command);
	
	/**
	 * The single network loop; onReady, onCommand and onClosed all run on this thread, not the UI
	 * thread.
	 */
	private Thread thread = new Thread("OnCue>SocketConnection") {
		@Override
		public void run() {
			isFinishing = false;

			try {
				System.out.println("-Socket Connecting...");

				if (socket == null && inetSocketAddress != null) {
					socket = new Socket();
					// timeout is in ms and bounds only the connect. java.net.Socket treats 0 as no
					// limit.
					socket.connect(inetSocketAddress, timeout);
										
				} else if (socket == null) {
					// Connect a TCP socket to the server on this ip and port,
					// giving up after the given timeout.
					socket = new Socket();
					socket.connect(new InetSocketAddress(ip, port), timeout);

				}
				
				System.out.println("-Socket Connected!");			

				// Declare the streams
				input = socket.getInputStream();
				output = socket.getOutputStream();

				// Set up the ping/pong variables
                // Set the var to now-ish so we immediately send a ping
				long last_ping = System.currentTimeMillis() - Network.PING_RATE;
				// The reply clock starts at connect, so a timeout cannot fire before PING_TIMEOUT
				// passes.
				long last_ping_reply = System.currentTimeMillis();

				// Wait 100 ms before reporting the connection as ready
				Thread.sleep(100);
				
                onReady();

                // Loop-de-loop
				String command = "";
				// The loop polls available() rather than blocking, so ping checks run on every
				// pass.
				while (running) {

                    // If we have any data waiting to be read...
					if (input.available() > 0) {
                        // Read the one byte of data
						int data = input.read();

                        // Has the socket broken?
						if (data == -1) {
                            // end the loop
							running = false;
							break;
						}

                        // Decode the ASCII char
						command += new String(new byte[] { (byte) data }, "US-ASCII");

                        // Do we have a legitimate complete (one) command now?
						if (command.endsWith(";")) {

                            // Ping asked? Send a response back
							if (command.contentEquals("ping;")) {
								// Comparisons include the trailing ';' of the assembled command.
								sendCommand("ping_response;");

                            // Ping response? Update the ping respone time-stamp
							} else if (command.contentEquals("ping_response;")) {
								last_ping_reply = System.currentTimeMillis();
							} else {
                                // The other side asked to end the connection
								if (command.contentEquals("finish;")) {
									// finish breaks out before onCommand, so subclasses never see
									// "finish;".
									System.out.println("-Socket Finishing...");
									running = false;
									break;
								}
                                // Hand the command down to whatever needs it
								onCommand(command);
							}

							// The buffer resets only after a complete command.
							command = "";
						}
					}

                    // Do we need to send another ping?
					if (last_ping + Network.PING_RATE < System.currentTimeMillis()) {
                        // Store the time we send the ping, so we can later see if we'd have to wait too long for a response
						last_ping = System.currentTimeMillis();
                        // Send the ping command
						sendCommand("ping;");
					}

                    // Has there been more than 1000ms since the last ping reply? -> timeout!
					if (!DISABLE_TIMEOUT && last_ping_reply + Network.PING_TIMEOUT < System.currentTimeMillis()) {
						// With PING_RATE 250 and PING_TIMEOUT 1000, about four unanswered pings
						// end the connection. hasTimedout records why.
						isFinishing = false;
						running = false;
						hasTimedout = true;

						System.out.println("-Socket Timeout...");
						break;
					}
				}

                // Stop the sockets
				if (input != null)
					input.close();
				if (output != null)
					output.close();

			} catch (Exception e) {
				System.out.println("-Socket Crashed: " + e.getMessage());
				// Even on this return, finally still closes the socket and calls onClosed.
				return;
			} finally {
				// Runs on every exit path: finish, timeout, broken stream or exception.
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
				System.out.println("-Socket Disconnected...");
				onClosed();
			}
		}
	};
	
	public abstract void onClosed();
	
	/**
	 * Synchronized so ping replies from the loop and commands from other threads never interleave
	 * bytes. Until output exists, commands are dropped.
	 */
	public synchronized void sendCommand(String command) {
		
		// If the output stream is ready
		if (output != null) {
            // We might have forgotten the ;
            // This fixes that
			if (!command.endsWith(";")) {
				// For example "next" is sent as "next;".
				command += ";";
			}
			
			// Try..
			try {
				// Ensure the command's end transmittable and... transmit it
				byte[] bytes = command.getBytes("UTF-8");
				output.write(bytes);
                // Make sure we send out the data ASAP (short of any Android or TCP optimisations)
				output.flush();
			} catch (IOException e) { // Failed..
				// A failed write stops the loop on its next pass.
				running = false;
			}
		}
	}
	
	/**
	 * Asks the peer to finish, then stops the loop; the loop's finally closes the socket.
	 */
	public void close() {
		sendCommand("finish;");
		running = false;
	}
	
	/**
	 * True from creation; cleared by close() and when the loop ends on finish, timeout or a broken
	 * stream.
	 */
	public boolean getConnected() {
		return running;
	}
}
