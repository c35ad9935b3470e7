/*
 * Starts a host and logs in a second player named Guest. After twenty ticks it checks that the
 * host is still listed while Guest was disconnected with the license text.
 */
package com.renravia.tensurajs.license;

import example.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseGateTest {
    @Test
    void hostPlaysAndAnotherPlayerIsKickedWithTheLicenseText(@TempDir Path runDir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is written and read as UTF-8, so the captured text decodes the same on both
        // ends.
        try (Host host = Host.start(runDir, "Host", new PrintStream(out, true, StandardCharsets.UTF_8))) {
            host.login("Guest");
            host.tick(20);

            assertTrue(host.server.m_6846_().m_11314_().contains(host.hostPlayer));
            assertFalse(host.server.m_6846_().m_11314_().stream().anyMatch(p -> p.m_36316_().getName().equals("Guest")));
            String shown = out.toString(StandardCharsets.UTF_8);
            assertTrue(shown.contains("[Guest was disconnected] TensuraJS License Required"), shown);
        }
    }
}
