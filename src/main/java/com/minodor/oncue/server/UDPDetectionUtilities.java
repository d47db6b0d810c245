/*
 * Finds servers on the local network by broadcasting one discovery datagram on every usable
 * interface and then collecting replies until a fixed timeout ends. Each reply is rewritten to
 * carry the sender's address and added once to the returned array. Sending and receiving share one
 * socket, so replies come back to the port the broadcasts left from.
 */
package com.minodor.oncue.server;

import com.minodor.oncue.network.Network;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class UDPDetectionUtilities {
	public static String[] getServers() {
		System.out.println("UDP->Begin poll");
		DatagramSocket dsocket;
		try {
			// If no socket can be opened, an empty array is returned and no broadcast is sent.
			dsocket = new DatagramSocket();
			dsocket.setBroadcast(true);
		} catch (SocketException e1) {
			return new String[0];
		}
		List<String> servers = new ArrayList<String>();
		try {
			byte[] send = Network.UDP_CLIENT_BROADCAST;

			for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				NetworkInterface nInterface = interfaces.nextElement();
				try {
					// Loopback and down interfaces are skipped; a failure checking one interface
					// only skips that interface.
					if (nInterface.isLoopback() || !nInterface.isUp())
						continue;

					for (InterfaceAddress interfaceAddress : nInterface.getInterfaceAddresses()) {
						InetAddress broadcast = interfaceAddress.getBroadcast();
						// Addresses without a broadcast address, such as IPv6 ones, are skipped.
						if (broadcast == null) {
							continue;
						}
						try {
							DatagramPacket broadcast_packet = new DatagramPacket(send, send.length, broadcast, Network.UDP_BROADCAST_PORT);

							System.out.println("UDP->going to send: " + broadcast.getHostAddress());
							dsocket.send(broadcast_packet);
							System.out.println("UDP->Sent: " + broadcast.getHostAddress());
						} catch (Exception ignored) {

						}
					}
				} catch (Exception ignored) {

				}

			}
		} catch (Exception ignored) {

		} finally {
			// Replies are collected even when broadcasting failed
			System.out.println("UDP->Begin receive");
			long start = System.currentTimeMillis();

			final long timeoutMillis = Network.UDP_DISCOVERY_TIMEOUT;
			// Receiving repeats until the deadline passes, so several servers can answer within
			// one discovery window.
			while (start + timeoutMillis > System.currentTimeMillis()) {
				final long timeoutMillis_unix = start + timeoutMillis;
				try {

					// Each wait uses only the time left before the deadline, at least 1 ms,
					// because a socket timeout of 0 would wait forever.
					int timeout = (int) Math.max(timeoutMillis_unix - System.currentTimeMillis(), 1);

					System.out.println("UDP->Began recieve with timeout: " + timeout);
					dsocket.setSoTimeout(timeout);

					// A reply longer than 15 bytes is cut to 15 bytes.
					byte[] recvBuf = new byte[15];
					DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);

					dsocket.receive(packet);
					System.out.println("UDP->Received from " + packet.getAddress().getHostAddress() + ":" + packet.getPort());
					byte[] received_data = packet.getData();
					String[] data = new String(received_data, "UTF-8").trim().split(":");
					String newData = data[0] + ":" + packet.getAddress().getHostAddress() + ":" + data[1];
					// A server answering more than once is listed only once.
					if (!servers.contains(newData))
					{
						servers.add(newData);
					}
				} catch (Exception e) {
					System.out.println("UDP->error: " + e.getMessage());
					// Any error, including a receive timeout, stops collecting, so the first quiet
					// wait ends discovery.
					break;
				}
			}
		}
		if (dsocket != null){
			dsocket.close();
		}
		String serverArray[] = new String[servers.size()];
		for(int i = 0; i < serverArray.length; i++){
			serverArray[i] = servers.get(i);
		}
		return serverArray;
	}
}
