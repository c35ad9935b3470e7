/*
 * Two servers run in turn on the same run directory. The first grants ultimates and sets soul
 * quality values, and the second checks what was saved with the world. With soul quality 0 the cap
 * is one permanent ultimate; a grant past the cap succeeds but is not counted.
 */
package com.renravia.tensurajs.handler;

import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.ability.skill.Skill;
import com.renravia.tensurajs.bindings.BetterSoulQualityBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;

import example.Host;

import io.github.Memoires.trmysticism.capability.race.MysticismPlayerCapability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import obf.SoulQualityData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Permanent ultimates are capped at soul quality + 1 and tracked in the world's data. */
class BetterSoulQualityTest {
    /**
     * Ultimate registered by the test itself to have a second one to grant.
     */
    private static final ResourceLocation SECOND_ULTIMATE = new ResourceLocation("tensurajs_test", "second_ultimate");

    /**
     * The server's output is discarded.
     */
    private static Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    void anUltimatePastTheCapIsTemporaryAndTheCountSurvivesARestart(@TempDir Path runDir) throws Exception {
        // The registry outlives a single test in the JVM, so the skill is registered only when
        // absent.
        if (!SkillAPI.getSkillRegistry().containsKey(SECOND_ULTIMATE)) {
            SkillAPI.getSkillRegistry().register(SECOND_ULTIMATE, new Skill(Skill.SkillType.ULTIMATE, 0));
        }
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            assertTrue(BetterSoulQualityBinding.canObtainUltimate(player));
            assertTrue(TensuraSkillsBinding.grantSkill(player, "tensura:sample_ultimate"));
            assertEquals(1, BetterSoulQualityBinding.getUltimateCount(player));
            // One ultimate held at soul quality 0 reaches the cap of 0 + 1.
            assertFalse(BetterSoulQualityBinding.canObtainUltimate(player));

            // Soul quality 0 allows one: the second is learnt as a temporary skill and not counted.
            assertTrue(TensuraSkillsBinding.grantSkill(player, SECOND_ULTIMATE.toString()));
            // A remove time of -2 marks the grant as temporary.
            assertEquals(-2, SkillAPI.getSkillsFrom(player).getSkill(SkillAPI.getSkillRegistry().getValue(SECOND_ULTIMATE)).get().getRemoveTime());
            assertEquals(1, BetterSoulQualityBinding.getUltimateCount(player));

            MysticismPlayerCapability.getFrom(player).ifPresent(soul -> soul.setSoulQuality(1));
            // Raising soul quality to 1 makes the cap 2, above the count of 1.
            assertTrue(BetterSoulQualityBinding.canObtainUltimate(player));
            BetterSoulQualityBinding.setBaseSoulQuality(player, 3);
        }
        // Restarting on runDir loads the count and base soul quality saved by the first server.
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            assertEquals(1, BetterSoulQualityBinding.getUltimateCount(player));
            assertEquals(3, BetterSoulQualityBinding.getBaseSoulQuality(player));
            // Offline, the base soul quality counts.
            host.server.m_6846_().m_11286_(player);
            // The world data answers by UUID once the player is off the server; base soul quality
            // 3 allows more than the one ultimate held.
            assertTrue(SoulQualityData.get(host.server.m_129783_()).canObtainUltimate(host.server.m_129783_(), player.m_20148_()));

            // The host logs back in, and the returned player is the one whose skill is revoked.
            player = host.server.m_6846_().login(Host.profile("Host"));
            assertTrue(TensuraSkillsBinding.revokeSkill(player, "tensura:sample_ultimate"));
            // Revoking the permanent ultimate lowers the count from 1 to 0.
            assertEquals(0, BetterSoulQualityBinding.getUltimateCount(player));
        }
    }
}
