/*
 * Wraps a socket connection to one ip and port and keeps both for callers to read back. Ready and
 * closed events from the parent connection go to an optional callback set through setCallback, and
 * integer commands are framed as text before sending.
 */
package com.minodor.oncue.server;

import com.minodor.oncue.network.MyCueSocketConnection;

public class MyCueBoxConnection extends MyCueSocketConnection {
	private String ip;
	private int port;
	private MyCueSocketConnection.Callback callback;
	public MyCueBoxConnection(String ip, int port, int timeout) {
		super(ip, port, timeout);
		this.ip = ip;
		this.port = port;
	}

	public String getIp(){
		return ip;
	}

	public int getPort(){
		return port;
	}

	@Override
	public void onCommand(String command) {

	}

	@Override
	public void onReady() {
		if(callback != null)
			callback.onReady();
	}

	@Override
	public void onClosed(){
		if(callback != null)
			callback.onClosed();
	}

	public void sendCommand(int command) {
		// An integer 5 goes out as the string send:5; through the parent's string sendCommand.
		super.sendCommand("send:"+command+";");
	}



	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
