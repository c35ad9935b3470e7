/*
 * Checks that EntityWrapper wraps a live player and returns an existing wrapper unchanged. For an
 * object that is not an entity, it is expected to give null, false and zero instead of failing.
 */
package obf;

import example.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EntityWrapperTest {
    @Test
    void wrapsEntitiesAndGivesDefaultsForAnythingElse(@TempDir Path runDir) throws Exception {
        try (Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()))) {
            EntityWrapper player = EntityWrapper.wrap(host.hostPlayer);
            assertSame(player, EntityWrapper.wrap(player));
            assertEquals("Host", player.getName());
            assertTrue(player.isPlayer());
            host.hostPlayer.m_21153_(5.0F);
            // Worked number: with the value 5 set, 25.0 is 5 out of a maximum of 20 as a
            // percentage, 5 / 20 × 100.
            assertEquals(25.0, player.getHealthPercentage());

            EntityWrapper none = EntityWrapper.wrap("not an entity");
            assertNull(none.getEntity());
            assertNull(none.getUUID());
            assertFalse(none.isLivingEntity());
            assertEquals(0.0, none.getHealthPercentage());
        }
    }
}
