package com.minodor.oncue.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/**
 * Broadcasts: run only inside the test network namespace that .ci/run makes (see the README).
 */
public class UDPDetectionUtilitiesNetnsTest {

    @Test
    public void eachBoxAnswersOnceAsCodeAddressAndPort() throws Exception {
        StandInBox first = new StandInBox("11");
        StandInBox second = new StandInBox("22");
        try {
            String[] servers = UDPDetectionUtilities.getServers();
            // Sorting makes index 0 the "11" box and index 1 the "22" box, whatever order the
            // replies came in.
            Arrays.sort(servers);
            assertEquals(2, servers.length);
            for (int i = 0; i < 2; i++) {
                String[] parts = servers[i].split(":");
                assertEquals(3, parts.length);
                assertEquals(i == 0 ? "11" : "22", parts[0]);
                assertEquals(i == 0 ? first.port : second.port, Integer.parseInt(parts[2]));
            }
        } finally {
            first.stop();
            second.stop();
        }
    }
}
