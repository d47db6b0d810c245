/*
 * Shared network constants; PING_TIMEOUT is four ping intervals, 250 × 4 = 1000 ms without a reply
 * before a connection times out.
 */
package com.minodor.oncue.network;

public class Network {
    public static final int UDP_BROADCAST_PORT = 13524;
    public static final byte[] UDP_CLIENT_BROADCAST = new byte[] { 123, -43, -60, 17 };
    public static final int UDP_DISCOVERY_TIMEOUT = 1500;
    public static final int LOCAL_SOCKET_TIMEOUT = 2000;

    // The ping system variables.
    public static final long PING_RATE = 250;
    public static final long PING_TIMEOUT = PING_RATE * 4;
}
