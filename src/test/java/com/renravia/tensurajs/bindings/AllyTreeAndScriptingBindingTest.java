package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.ally.AllyOwnerChangeEventJS;

import example.Host;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AllyTreeAndScriptingBindingTest {
    @Test
    void ownershipMakesTreesOfAlliesAndPostsEachChange(@TempDir Path runDir) throws Exception {
        try (Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()))) {
            List<AllyOwnerChangeEventJS> changes = new ArrayList<>();
            TensuraJSEvents.ALLY_OWNER_CHANGE.listen(event -> changes.add((AllyOwnerChangeEventJS) event));
            ServerPlayer root = host.hostPlayer;
            ServerPlayer a = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("A"));
            ServerPlayer b = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("B"));
            ServerPlayer c = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("C"));

            assertTrue(TensuraAllyTreeBinding.setOwnership(root, a));
            assertTrue(TensuraAllyTreeBinding.setOwnership(a, b));
            assertFalse(TensuraAllyTreeBinding.setOwnership(b, root));
            assertFalse(TensuraAllyTreeBinding.setOwnership(a, a));
            assertEquals(List.of(b.m_20148_(), a.m_20148_(), root.m_20148_()), TensuraAllyTreeBinding.getOwnershipChain(b));
            assertEquals(2, TensuraAllyTreeBinding.getOwnershipDepth(b));
            assertTrue(TensuraAllyTreeBinding.areAllies(b, root));
            assertFalse(TensuraAllyTreeBinding.areAllies(b, c));
            assertEquals(3, TensuraAllyTreeBinding.getTotalAllyRelationships());

            // C's own tree comes under the host's; splitting A takes B along.
            assertTrue(TensuraAllyTreeBinding.handleRootOwnerNaming(c, host.login("D"), "Dee"));
            assertTrue(TensuraAllyTreeBinding.mergeOwnershipTrees(root, c));
            assertEquals(5, TensuraAllyTreeBinding.getPlayersInTree(root).size());
            assertTrue(TensuraAllyTreeBinding.splitOwnershipTree(a));
            assertEquals(Set.of(b.m_20148_()), Set.copyOf(TensuraAllyTreeBinding.getAllies(a)));
            assertTrue(TensuraAllyTreeBinding.isRootOwner(a));
            assertNull(TensuraAllyTreeBinding.getOwner(a));

            assertTrue(TensuraAllyTreeBinding.removeOwnership(b));
            assertTrue(TensuraAllyTreeBinding.removeOwnership(b));
            assertEquals(List.of("setOwnership", "setOwnership", "removeOwnership"),
                    changes.stream().map(AllyOwnerChangeEventJS::getChangeType).toList());
            assertEquals(a.m_20148_(), changes.get(2).getOldOwner());
        }
    }

    @Test
    void scriptHandlersAreKeptByFunctionName() {
        TensuraScriptingBinding.registerRaceAbilityHandler("tensura:spirit", "onSpiritAbility");
        TensuraScriptingBinding.registerSkillActivationHandler("tensura:great_sage", 1, "onSagePress");
        TensuraScriptingBinding.registerSkillActivationHandler("tensura:great_sage", 2, null);
        assertEquals("onSpiritAbility", TensuraScriptingBinding.getRaceAbilityHandlers().get("tensura:spirit"));
        assertEquals(Map.of(1, "onSagePress"), TensuraScriptingBinding.getSkillActivationHandlers().get("tensura:great_sage"));
        TensuraScriptingBinding.clearAllHandlers();
        assertTrue(TensuraScriptingBinding.getSkillActivationHandlers().isEmpty());
    }
}
