/*
 * Checks how the player binding reads and writes magicule, aura, EP, soul points, prestige, hero
 * egg, demon lord seed, awakening and owner on host players, together with the TensuraJS events
 * each write posts. Each test first attaches list-collecting listeners to the event handlers, then
 * calls the binding, and compares the stored values and the event fields in posting order. The
 * assertions show clamping: magicule and aura stay within their maxima, and soul points stop at 0.
 * One test calls Tensura's kill handler directly to observe the EP gain event.
 */
package com.renravia.tensurajs.bindings;

import com.github.manasmods.tensura.handler.WeaponEPHandler;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.ep.EPGainEventJS;
import com.renravia.tensurajs.events.player.PlayerAuraChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerAwakeningChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerDemonLordSeedChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerHeroEggChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerMagiculeChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerOwnerChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerPrestigeChangeEventJS;
import com.renravia.tensurajs.events.player.PlayerSoulPointChangeEventJS;

import dev.latvian.mods.kubejs.event.EventHandler;

import example.Host;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The player binding on the host player, with the TensuraJS events it posts (seen as a script handler sees them). */
class TensuraPlayerBindingTest {
    /**
     * Starts a host named Host whose printed output is discarded.
     */
    private static Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
    }

    /** The events posted to the handler from now on; the next server start drops this listener with the scripts'. */
    @SuppressWarnings("unchecked")
    private static <E> List<E> seen(EventHandler handler) {
        // The cast is unchecked, so the caller must pick E to match the handler's event type; each
        // posted event is appended in the order it was posted.
        List<E> events = new ArrayList<>();
        handler.listen(event -> events.add((E) event));
        return events;
    }

    @Test
    void magiculeAndAuraStayWithinTheirMaximaAndEachWritePostsTheChange(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            List<PlayerMagiculeChangeEventJS> magicule = seen(TensuraJSEvents.PLAYER_MAGICULE_CHANGE);
            List<PlayerAuraChangeEventJS> aura = seen(TensuraJSEvents.PLAYER_AURA_CHANGE);

            // The maximum is set to 400 first, so setting 500 is clamped to 400; adding -100 then
            // leaves 300, which is 75% of 400.
            assertTrue(TensuraPlayerBinding.setMaxMagicule(player, 400));
            assertTrue(TensuraPlayerBinding.setMagicule(player, 500));
            assertTrue(TensuraPlayerBinding.addMagicule(player, -100));
            assertEquals(300, TensuraPlayerBinding.getCurrentMagicule(player));
            assertEquals(75, TensuraPlayerBinding.getMagiculePercentage(player));
            // Three writes post three events, and the last one went from 400 by -100.
            assertEquals(3, magicule.size());
            assertEquals(400, magicule.get(0).getMaxMagicule());
            PlayerMagiculeChangeEventJS last = magicule.get(2);
            assertEquals(player, last.getPlayer());
            assertEquals(400, last.getOldMagicule());
            assertEquals(-100, last.getMagiculeChange());

            // Max aura goes from 0 to 200 while aura stays 0; 50% of 200 sets it to 100, and
            // adding 150 would reach 250 but stops at the 200 maximum, so the events record 0,
            // 100, 200.
            assertTrue(TensuraPlayerBinding.addMaxAura(player, 200));
            assertTrue(TensuraPlayerBinding.setAuraPercentage(player, 50));
            assertTrue(TensuraPlayerBinding.addAura(player, 150));
            assertEquals(200, TensuraPlayerBinding.getCurrentAura(player));
            assertEquals(List.of(0.0, 100.0, 200.0), aura.stream().map(PlayerAuraChangeEventJS::getNewAura).toList());

            // A non-entity is refused and posts no magicule event, so the count stays at 3.
            assertFalse(TensuraPlayerBinding.setMagicule("not an entity", 10));
            assertEquals(3, magicule.size());
        }
    }

    @Test
    void epIsMagiculePlusAuraAndSetEPSplitsItByTheMaxima(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TensuraPlayerBinding.setMaxMagicule(player, 300);
            TensuraPlayerBinding.setMaxAura(player, 100);

            // 200 EP is split in the 300:100 ratio of the maxima, giving 150 magicule and 50 aura.
            assertTrue(TensuraPlayerBinding.setEP(player, 200));
            assertEquals(150, TensuraPlayerBinding.getCurrentMagicule(player));
            assertEquals(50, TensuraPlayerBinding.getCurrentAura(player));
            assertEquals(200, TensuraPlayerBinding.getCurrentEP(player));
            // Max EP and true EP both come out at 400, which is 300 plus 100.
            assertEquals(400, TensuraPlayerBinding.getMaxEP(player));
            assertEquals(400, TensuraPlayerBinding.getTrueEP(player));

            // A player built directly, with no maxima set through the binding, cannot be given EP.
            ServerPlayer fresh = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("Fresh"));
            assertFalse(TensuraPlayerBinding.setEP(fresh, 200));
        }
    }

    @Test
    void soulPointsStopAtZeroAndPrestigeIsTheResetCounter(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            List<PlayerSoulPointChangeEventJS> soul = seen(TensuraJSEvents.PLAYER_SOUL_POINT_CHANGE);
            List<PlayerPrestigeChangeEventJS> prestige = seen(TensuraJSEvents.PLAYER_PRESTIGE_CHANGE);

            // 10 plus -25 stops at 0, so the posted change is the -10 actually applied, not -25.
            assertTrue(TensuraPlayerBinding.setSoulPoints(player, 10));
            assertTrue(TensuraPlayerBinding.addSoulPoints(player, -25));
            assertEquals(0, TensuraPlayerBinding.getSoulPoints(player));
            assertEquals(-10, soul.get(1).getSoulPointChange());

            // The setter posts a prestige change of 3, which means the player started at 0.
            assertTrue(TensuraPlayerBinding.setPrestige(player, 3));
            assertEquals(3, TensuraPlayerBinding.getPrestige(player));
            assertEquals(3, prestige.get(0).getPrestigeChange());
        }
    }

    @Test
    void aKillsEpGainReachesScriptsWithThePrestigeBonus(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer killer = host.hostPlayer;
            ServerPlayer victim = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("Victim"));
            List<EPGainEventJS> gains = seen(TensuraJSEvents.EP_GAIN);
            // With prestige 5 on the killer and 100 magicule on the victim, the gain comes out at
            // 110.
            TensuraPlayerBinding.setPrestige(killer, 5);
            TensuraPlayerBinding.setMaxMagicule(victim, 100);
            TensuraPlayerBinding.setMagicule(victim, 100);

            // Tensura's kill handler, as the host calls it on a LivingDeathEvent.
            WeaponEPHandler.onEntityKill(new LivingDeathEvent(victim, DamageSource.m_19344_(killer)));

            // One kill posts one gain, compared within a tolerance because it is a double, and the
            // event names both the killer and the victim.
            assertEquals(1, gains.size());
            assertEquals(110, gains.get(0).getGainAmount(), 1e-9);
            assertEquals(killer, gains.get(0).getKillerEntity());
            assertEquals(victim, gains.get(0).getKilledEntity());
        }
    }

    @Test
    void heroEggAndSeedAreStoredWhileAwakeningAndTheBlockersOnlyPostEvents(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            List<PlayerHeroEggChangeEventJS> egg = seen(TensuraJSEvents.PLAYER_HERO_EGG_CHANGE);
            List<PlayerDemonLordSeedChangeEventJS> seed = seen(TensuraJSEvents.PLAYER_DEMON_LORD_SEED_CHANGE);
            List<PlayerAwakeningChangeEventJS> awakening = seen(TensuraJSEvents.PLAYER_AWAKENING_CHANGE);

            // The hero egg flag is stored, and its event goes from false to true.
            assertTrue(TensuraPlayerBinding.grantHeroEgg(player));
            assertTrue(TensuraPlayerBinding.isHeroEgg(player));
            assertTrue(egg.get(0).getNewHeroEgg() && !egg.get(0).getOldHeroEgg());
            assertTrue(TensuraPlayerBinding.setDemonLordSeed(player, true));
            // Blocking the seed posts a second event marked blocked, but the stored seed stays
            // true.
            assertTrue(TensuraPlayerBinding.blockDemonLordSeed(player, true));
            assertTrue(TensuraPlayerBinding.isDemonLordSeed(player));
            assertTrue(seed.get(1).isBlocked() && seed.get(1).getOldDemonLordSeed());

            // Setting awakening posts an unblocked event whose new value is true, blocking then
            // posts a blocked event whose new value is false, and the stored awakening reads
            // false.
            assertTrue(TensuraPlayerBinding.setAwakened(player, true));
            assertTrue(TensuraPlayerBinding.blockAwakening(player, true));
            assertFalse(TensuraPlayerBinding.isAwakened(player));
            assertTrue(awakening.get(0).getNewAwakening() && !awakening.get(0).isBlocked());
            assertTrue(awakening.get(1).isBlocked() && !awakening.get(1).getNewAwakening());
        }
    }

    @Test
    void anOwnerIsSetReadAndRemovedAndMakesAllies(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer owner = host.hostPlayer;
            ServerPlayer summon = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("Summon"));
            List<PlayerOwnerChangeEventJS> changes = seen(TensuraJSEvents.PLAYER_OWNER_CHANGE);

            // There is no relationship before an owner is set.
            assertFalse(TensuraPlayerBinding.isAlly(summon, owner));
            // With the owner's UUID set, the summon reports it, the owner owns the summon, and the
            // two count as allies with the relationship owned_by.
            assertTrue(TensuraPlayerBinding.setOwner(summon, owner.m_20148_()));
            assertEquals(owner.m_20148_(), TensuraPlayerBinding.getOwner(summon));
            assertTrue(TensuraPlayerBinding.owns(owner, summon));
            assertTrue(TensuraPlayerBinding.isAlly(summon, owner));
            assertEquals("owned_by", TensuraPlayerBinding.getAllyRelationship(summon, owner));

            UUID other = UUID.randomUUID();
            // A temporary owner for 200 replaces the first owner; its event is the second change,
            // marked temporary with that duration.
            assertTrue(TensuraPlayerBinding.setTemporaryOwner(summon, other, 200));
            // Removing clears the owner to null, and the third change goes from the temporary
            // owner to null.
            assertTrue(TensuraPlayerBinding.removeOwner(summon));
            assertNull(TensuraPlayerBinding.getOwner(summon));
            // A player-name string in place of a UUID is refused.
            assertFalse(TensuraPlayerBinding.setOwner(summon, "Host"));
            assertTrue(changes.get(1).isTemporary() && changes.get(1).getDuration() == 200);
            assertEquals(other, changes.get(2).getOldOwner());
            assertNull(changes.get(2).getNewOwner());
        }
    }
}
