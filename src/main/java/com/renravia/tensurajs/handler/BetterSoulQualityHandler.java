package com.renravia.tensurajs.handler;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.manascore.api.skills.event.RemoveSkillEvent;
import com.github.manasmods.manascore.api.skills.event.UnlockSkillEvent;
import com.github.manasmods.tensura.ability.skill.Skill;

import io.github.Memoires.trmysticism.capability.race.IMysticismPlayerCapability;
import io.github.Memoires.trmysticism.capability.race.MysticismPlayerCapability;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import obf.SoulQualityData;

/**
 * Tracks ultimate skills in the world and enforces the Better Soul Quality limits.
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BetterSoulQualityHandler {

    // Prune stale entries every second (20 ticks)
    private static int tickCounter = 0;
    /**
     * Prune runs every 20 ticks, about once a second at 20 ticks per second.
     */
    private static final int PRUNE_INTERVAL = 20;
    /**
     * Dirty-marking and refresh run every 100 ticks, about every five seconds.
     */
    private static final int REFRESH_INTERVAL = 100;

    /**
     * Handles ultimate skill unlock/learning events.
     * - If player not at cap: allows them to learn, increments count
     * - If player at cap: forces the ultimate to be temporary (removeTime = -2)
     */
    @SubscribeEvent
    public static void onSkillUnlock(UnlockSkillEvent event) {
        // Only server-side players are counted; other entities and client copies of the event are
        // ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ManasSkillInstance instance = event.getSkillInstance();
        ManasSkill skill = instance.getSkill();
        ResourceLocation skillRegistryName = skill.getRegistryName();

        // Only process ultimate skills
        if (!(skill instanceof Skill tensuraSkill)) {
            return;
        }
        if (tensuraSkill.getType() != Skill.SkillType.ULTIMATE) {
            return;
        }

        // Check if skill already has permanent or temporary status
        CompoundTag tag = instance.getOrCreateTag();
        // Permanent means the "Perm" key exists and is true; a stored false is treated like a
        // missing key.
        boolean hasPermanentTag = tag.m_128441_("Perm") && tag.m_128471_("Perm");
        // -1 is read as no removal time; any other value, including the -2 set below, marks the
        // skill temporary.
        boolean hasTemporaryTag = instance.getRemoveTime() != -1;

        // If already permanent or temporary, don't touch it
        if (hasPermanentTag || hasTemporaryTag) {
            // Perm-tagged and temporary ultimates never count toward the cap and never enter the
            // tracker.
            return;
        }

        // Get player's soul quality to determine max ultimates
        int soulQuality = MysticismPlayerCapability.getFrom(player)
            .map(IMysticismPlayerCapability::getSoulQuality)
            .orElse(0);
        // The cap is soul quality plus one; without the capability quality is 0, so one ultimate
        // is allowed, and quality 2 allows 3.
        int maxUltimates = soulQuality + 1;

        // Get current ultimate count from world tracker
        SoulQualityData tracker = SoulQualityData.get(player.m_20194_().m_129783_());
        UUID playerUUID = player.m_20148_();
        int currentCount = tracker.getUltimateCount(playerUUID);
        // Strictly less: with a count of 3 and a cap of 3, the next ultimate is made temporary.
        boolean canObtainPermanent = currentCount < maxUltimates;

        System.out.println("[TensuraJS] ========== Ultimate skill unlock event ==========");
        System.out.println("  Player: " + player.m_7755_().getString() + " (" + playerUUID + ")");
        System.out.println("  Skill: " + skillRegistryName);
        System.out.println("  Current ultimate count: " + currentCount);
        System.out.println("  Soul quality: " + soulQuality);
        System.out.println("  Can obtain: " + canObtainPermanent + " (currentCount < maxUltimates: " + currentCount + " < " + maxUltimates + " = " + (currentCount < maxUltimates) + ")");
        System.out.println("  Has Perm tag: " + hasPermanentTag);
        System.out.println("  Is temporary: " + hasTemporaryTag);
        System.out.println("  RemoveTime: " + instance.getRemoveTime());

        // Debug: Show all tracked ultimate skills for this player
        System.out.println("  Tracked ultimate skills: " + tracker.getPlayerUltimateSkills(playerUUID).size());
        for (ResourceLocation tracked : tracker.getPlayerUltimateSkills(playerUUID)) {
            System.out.println("    - " + tracked);
        }

        boolean alreadyTracked = tracker.hasUltimateSkill(playerUUID, skillRegistryName);
        System.out.println("  Already tracked: " + alreadyTracked);
        System.out.println("[TensuraJS] =================================================");

        // Check if this specific skill is already tracked
        if (tracker.hasUltimateSkill(playerUUID, skillRegistryName)) {
            System.out.println("[TensuraJS] WARNING: Player " + player.m_7755_().getString() +
                " is trying to learn ultimate skill " + skillRegistryName + " that is already tracked!");
            return;
        }

        if (!canObtainPermanent) {
            // Player is at or over cap - make the skill temporary
            instance.setRemoveTime(-2);
            System.out.println("[TensuraJS] Player " + player.m_7755_().getString() +
                " attempted to learn ultimate skill " + skillRegistryName +
                " but is at cap (" + currentCount + "/" + maxUltimates + "). Making it temporary.");
            return;
        }

        // Player can obtain this ultimate - add it to the tracker
        tracker.addUltimateSkill(playerUUID, skillRegistryName);
        int newCount = tracker.getUltimateCount(playerUUID);
        System.out.println("[TensuraJS] Player " + player.m_7755_().getString() +
            " learned ultimate skill " + skillRegistryName +
            ". Count: " + currentCount + " -> " + newCount + "/" + maxUltimates);
    }

    /**
     * Track existing ultimates when a player logs in.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Every handler looks the tracker up from the same level, so they all share one count per
        // player.
        SoulQualityData tracker = SoulQualityData.get(player.m_20194_().m_129783_());
        UUID playerUUID = player.m_20148_();

        // Get player's soul quality to determine max ultimates
        int soulQuality = MysticismPlayerCapability.getFrom(player)
            .map(IMysticismPlayerCapability::getSoulQuality)
            .orElse(0);
        int maxUltimates = soulQuality + 1;

        // Go through all permanent ultimate skills and add them to the tracker
        // NOTE: We also check if the skill is in the player's skill storage, not just registry
        int trackedCount = 0;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);

        // Every registered ultimate is checked against the player's storage, so this work grows
        // with the registry size.
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (skill instanceof Skill tensuraSkill && tensuraSkill.getType() == Skill.SkillType.ULTIMATE) {
                ResourceLocation skillId = skill.getRegistryName();

                // Check if player HAS this skill in their storage
                Optional<ManasSkillInstance> instOpt = skills.getSkill(skill);
                if (instOpt.isPresent()) {
                    ManasSkillInstance instance = instOpt.get();

                    CompoundTag tag = instance.getOrCreateTag();
                    boolean hasPermanentTag = tag.m_128441_("Perm") && tag.m_128471_("Perm");
                    boolean hasTemporaryTag = instance.getRemoveTime() != -1;

                    // Only track permanent skills that aren't already tracked
                    if (!hasPermanentTag && !hasTemporaryTag && !tracker.hasUltimateSkill(playerUUID, skillId)) {
                        tracker.addUltimateSkill(playerUUID, skillId);
                        trackedCount++;
                        System.out.println("[TensuraJS] Tracked existing ultimate skill " +
                            skillId + " for player " + player.m_7755_().getString() + " on login.");
                    }
                }
            }
        }

        int count = tracker.getUltimateCount(playerUUID);
        // This value is only logged; nothing is removed or made temporary when the count exceeds
        // the cap.
        boolean canObtainPermanent = count < maxUltimates;

        System.out.println("[TensuraJS] ========== Player login - Better Soul Quality ==========");
        System.out.println("  Player: " + player.m_7755_().getString() + " (" + playerUUID + ")");
        System.out.println("  Tracked " + trackedCount + " new ultimate(s) on login");
        System.out.println("  Total ultimate count: " + count);
        System.out.println("  Soul quality: " + soulQuality + " (Max Ultimates: " + maxUltimates + ")");
        System.out.println("  Can obtain more: " + canObtainPermanent +
            " (currentCount < maxUltimates: " + count + " < " + maxUltimates + " = " + (count < maxUltimates) + ")");
        System.out.println("  Tracked ultimate skills: " + tracker.getPlayerUltimateSkills(playerUUID).size());
        for (ResourceLocation tracked : tracker.getPlayerUltimateSkills(playerUUID)) {
            System.out.println("    - " + tracked);
        }
        System.out.println("[TensuraJS] =========================================================");
    }

    /**
     * Removes tracked permanent ultimates when they are removed from the player.
     */
    @SubscribeEvent
    public static void onSkillRemove(RemoveSkillEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ManasSkillInstance instance = event.getSkillInstance();
        ManasSkill skill = instance.getSkill();
        ResourceLocation skillRegistryName = skill.getRegistryName();

        if (!(skill instanceof Skill tensuraSkill)) {
            return;
        }
        if (tensuraSkill.getType() != Skill.SkillType.ULTIMATE) {
            return;
        }

        SoulQualityData tracker = SoulQualityData.get(player.m_20194_().m_129783_());
        UUID playerUUID = player.m_20148_();

        CompoundTag tag = instance.getOrCreateTag();
        boolean hasPermanentTag = tag.m_128441_("Perm") && tag.m_128471_("Perm");
        boolean hasTemporaryTag = instance.getRemoveTime() != -1;

        // Perm-tagged or temporary ultimates were never tracked, so removing them leaves the count
        // unchanged.
        if (hasPermanentTag || hasTemporaryTag) {
            return;
        }

        // Nothing happens when the skill was never tracked.
        if (tracker.hasUltimateSkill(playerUUID, skillRegistryName)) {
            tracker.removeUltimateSkill(playerUUID, skillRegistryName);
        }
    }

    /**
     * Periodically:
     * 1. Marks the tracker data dirty so it gets saved
     * 2. Prunes stale entries where players no longer have tracked skills
     * 3. Refreshes tracking for existing ultimates
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Counting only the END phase keeps the counter at one step per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // The counter advances even on ticks where the level is missing below.
        tickCounter++;

        ServerLevel level = event.getServer() != null ? event.getServer().m_129783_() : null;
        if (level == null) {
            return;
        }

        SoulQualityData tracker = SoulQualityData.get(level);

        // At multiples of 100, which are also multiples of 20, the tracker is marked dirty, then
        // pruned, then refreshed, in that order.
        if (tickCounter % REFRESH_INTERVAL == 0) {
            tracker.m_77762_();
        }

        if (tickCounter % PRUNE_INTERVAL == 0) {
            pruneStaleUltimates(level, tracker);
        }

        if (tickCounter % REFRESH_INTERVAL == 0) {
            refreshTrackedUltimates(level, tracker);
        }
    }

    /**
     * Only online players are visited; untracked permanent ultimates they hold are added without a
     * cap check, and tracked ultimates they no longer hold are dropped.
     */
    private static void refreshTrackedUltimates(ServerLevel level, SoulQualityData tracker) {
        // Iterate through all ultimate skills in registry and check if tracker has them
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (skill instanceof Skill tensuraSkill && tensuraSkill.getType() == Skill.SkillType.ULTIMATE) {
                ResourceLocation skillId = skill.getRegistryName();

                // Check each online player
                for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                    UUID playerUUID = player.m_20148_();

                    // If player has this skill but tracker doesn't have it, add it
                    Optional<ManasSkillInstance> instOpt = SkillAPI.getSkillsFrom(player).getSkill(skill);
                    if (instOpt.isPresent()) {
                        ManasSkillInstance inst = instOpt.get();
                        // Only track permanent skills
                        CompoundTag tag = inst.getOrCreateTag();
                        boolean hasPermanentTag = tag.m_128441_("Perm") && tag.m_128471_("Perm");
                        boolean hasTemporaryTag = inst.getRemoveTime() != -1;

                        // A held skill that is temporary or Perm-tagged is neither added nor
                        // removed here, so an existing entry for it stays.
                        if (!hasPermanentTag && !hasTemporaryTag) {
                            if (!tracker.hasUltimateSkill(playerUUID, skillId)) {
                                tracker.addUltimateSkill(playerUUID, skillId);
                                System.out.println("[TensuraJS] Tracked existing ultimate skill " +
                                    skillId + " for player " + player.m_7755_().getString() + " during refresh.");
                            }
                        }
                    } else {
                        // Player doesn't have this skill - check if we're tracking it
                        if (tracker.hasUltimateSkill(playerUUID, skillId)) {
                            // They don't have it anymore
                            tracker.removeUltimateSkill(playerUUID, skillId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes ultimate skill entries where players no longer have those skills.
     */
    private static void pruneStaleUltimates(ServerLevel level, SoulQualityData tracker) {
        // Go through all online players
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // Only online players are pruned; entries for offline players stay until they return.
            UUID playerUUID = player.m_20148_();
            List<ResourceLocation> tracked = tracker.getPlayerUltimateSkills(playerUUID);

            // Check each tracked skill
            for (ResourceLocation skillId : tracked) {
                // Check if player still has this skill
                SkillStorage skills = SkillAPI.getSkillsFrom(player);

                // Find the skill in registry
                ManasSkill registrySkill = SkillAPI.getSkillRegistry().getValue(skillId);

                // When the registry lookup gives null the entry is kept; an entry is removed only
                // when the skill resolves and the player's storage lacks it.
                if (registrySkill != null && skills.getSkill(registrySkill).isEmpty()) {
                    // Player no longer has this skill - remove from tracker
                    tracker.removeUltimateSkill(playerUUID, skillId);
                }
            }
        }
    }
}
