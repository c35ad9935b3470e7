/*
 * Caps how many players may hold each Tensura unique skill by keeping per-skill owner slots in
 * TrulyUniqueSystem, alongside the first-owner record in UniqueSkillSaveData. Unlock events claim
 * a slot or mark the instance with remove time -2 when the cap is reached, and remove events
 * release the slot. The END-phase server tick refreshes each online player's last-online entry and
 * periodically reconciles slots with what players actually hold. Login forgets the skills the
 * manager reports as expired. Every handler returns early while isSystemActive is false, and
 * instances flagged "Perm" or carrying any remove time other than -1 never take or free a slot.
 */
package com.renravia.tensurajs.handler;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.manascore.api.skills.event.RemoveSkillEvent;
import com.github.manasmods.manascore.api.skills.event.UnlockSkillEvent;
import com.github.manasmods.tensura.ability.skill.Skill;
import com.github.manasmods.tensura.world.savedata.UniqueSkillSaveData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import obf.TrulyUniqueSystem;

@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BetterTrulyUniqueHandler {

    /**
     * Set by each unlock or remove event that passes the unique-skill filter, and by each
     * END-phase tick with a non-null server and level; null until the first of these, and login
     * never sets it.
     */
    private static MinecraftServer currentServer = null;
    /**
     * Counts END-phase ticks, including ticks that then return early because the server or level
     * is null, so the interval checks below stay in step with real ticks.
     */
    private static int tickCounter = 0;
    /**
     * checkExpiredSkills and cleanStaleSlots both run when tickCounter is a multiple of 20, for
     * example at tick 40.
     */
    private static final int SKILL_CHECK_INTERVAL = 20;
    private static final int SLOT_SYNC_INTERVAL = 20;
    /**
     * At multiples of 100 the data is marked and syncSkillSlots runs; at tick 100 all four
     * periodic tasks run, because 100 is also a multiple of 20.
     */
    private static final int CLEANUP_INTERVAL = 100;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    @SubscribeEvent
    public static void onSkillUnlock(UnlockSkillEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer player = (ServerPlayer) event.getEntity();

        ManasSkillInstance skillInstance = event.getSkillInstance();
        ManasSkill skill = skillInstance.getSkill();
        ResourceLocation skillId = skill.getRegistryName();

        // Skills outside Tensura's Skill class, and Tensura skills that are not UNIQUE, are left
        // to other handlers.
        if (!(skill instanceof Skill)) return;
        Skill tensuraSkill = (Skill) skill;
        if (tensuraSkill.getType() != Skill.SkillType.UNIQUE) return;

        // Recorded before the isSystemActive check, so getCurrentServer is updated even while the
        // system is off.
        currentServer = player.m_20194_();
        ServerLevel world = player.m_20194_().m_129783_();

        if (!TrulyUniqueSystem.isSystemActive(world)) return;

        CompoundTag tag = skillInstance.getOrCreateTag();
        // Counts as permanent only when both calls on the "Perm" key are true on the instance's
        // tag.
        boolean isPermanent = tag.m_128441_("Perm") && tag.m_128471_("Perm");
        // Any remove time other than -1 counts as a timer, including the -2 that the cap check
        // below assigns.
        boolean hasTimer = skillInstance.getRemoveTime() != -1;

        // Permanent or timed skill instances don't take up a slot
        if (isPermanent || hasTimer) return;

        TrulyUniqueSystem manager = TrulyUniqueSystem.get(world);
        int currentCount = manager.getOwnerCount(skillId);
        int maxSlots = TrulyUniqueSystem.getSkillCap(skillId);

        // Example: with a cap of 1 and one current owner, 1 >= 1, so the new instance gets remove
        // time -2 and no slot; from then on the -1 tests in this class treat it as timed, so it is
        // never counted.
        if (currentCount >= maxSlots) {
            skillInstance.setRemoveTime(-2);
            return;
        }

        manager.addSkillSlot(skillId, player.m_20148_(), false);

        UniqueSkillSaveData globalData = UniqueSkillSaveData.get(world);
        // Only the first owner is recorded globally; an existing entry is kept.
        if (!globalData.hasSkill(skillId)) {
            globalData.addSkill(skillId, player.m_20148_());
        }
    }

    /**
     * Mirrors onSkillUnlock's filters, so instances that never took a slot (Perm, timed or capped
     * at -2) skip the release.
     */
    @SubscribeEvent
    public static void onSkillRemove(RemoveSkillEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer player = (ServerPlayer) event.getEntity();

        ManasSkillInstance skillInstance = event.getSkillInstance();
        ManasSkill skill = skillInstance.getSkill();
        ResourceLocation skillId = skill.getRegistryName();

        if (!(skill instanceof Skill)) return;
        Skill tensuraSkill = (Skill) skill;
        if (tensuraSkill.getType() != Skill.SkillType.UNIQUE) return;

        currentServer = player.m_20194_();
        ServerLevel world = player.m_20194_().m_129783_();

        if (!TrulyUniqueSystem.isSystemActive(world)) return;

        TrulyUniqueSystem manager = TrulyUniqueSystem.get(world);
        CompoundTag tag = skillInstance.getOrCreateTag();
        boolean isPermanent = tag.m_128441_("Perm") && tag.m_128471_("Perm");
        boolean hasTimer = skillInstance.getRemoveTime() != -1;

        if (isPermanent || hasTimer) return;

        if (manager.hasSkillSlot(skillId, player.m_20148_())) {
            manager.removeSkillSlot(skillId, player.m_20148_());

            UniqueSkillSaveData globalData = UniqueSkillSaveData.get(world);
            if (globalData.hasSkill(skillId)) {
                // The global owner entry is cleared only when this player is the recorded owner,
                // so another holder's record survives.
                if (globalData.getOwner(skillId).equals(player.m_20148_())) {
                    globalData.removeSkill(skillId);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is counted, so each server tick advances tickCounter once.
        if (event.phase != TickEvent.Phase.END) return;
        tickCounter++;

        if (event.getServer() == null || event.getServer().m_129783_() == null) return;

        currentServer = event.getServer();
        ServerLevel world = event.getServer().m_129783_();

        if (!TrulyUniqueSystem.isSystemActive(world)) return;

        TrulyUniqueSystem manager = TrulyUniqueSystem.get(world);

        // Runs on every tick for every online player, independent of the intervals.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            manager.updatePlayerLastOnline(player.m_20148_());
        }

        if (tickCounter % CLEANUP_INTERVAL == 0) {
            // Mark the slot data dirty so it gets saved
            manager.m_77762_();
        }

        if (tickCounter % SKILL_CHECK_INTERVAL == 0) {
            manager.checkExpiredSkills();
        }

        // Runs after checkExpiredSkills on the same tick, so slots of skills removed by that call
        // can be dropped in the same pass.
        if (tickCounter % SKILL_CHECK_INTERVAL == 0) {
            cleanStaleSlots(world, manager);
        }

        if (tickCounter % CLEANUP_INTERVAL == 0) {
            syncSkillSlots(world, manager);
        }
    }

    /**
     * For each registered Tensura UNIQUE skill and each online player, adds a slot when the player
     * holds an unflagged instance but has none, and removes the slot when the player no longer
     * holds the skill; holders of Perm or timed instances keep whatever slot state they had.
     */
    private static void syncSkillSlots(ServerLevel world, TrulyUniqueSystem manager) {
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (!(skill instanceof Skill)) continue;
            Skill tensuraSkill = (Skill) skill;

            if (tensuraSkill.getType() != Skill.SkillType.UNIQUE) continue;

            ResourceLocation skillId = skill.getRegistryName();

            for (ServerPlayer player : world.m_7654_().m_6846_().m_11314_()) {
                SkillStorage storage = SkillAPI.getSkillsFrom(player);
                Optional<ManasSkillInstance> instance = storage.getSkill(skill);

                if (instance.isPresent()) {
                    ManasSkillInstance inst = instance.get();

                    CompoundTag tag = inst.getOrCreateTag();
                    boolean isPermanent = tag.m_128441_("Perm") && tag.m_128471_("Perm");
                    boolean hasTimer = inst.getRemoveTime() != -1;

                    if (!isPermanent && !hasTimer) {
                        if (!manager.hasSkillSlot(skillId, player.m_20148_())) {
                            manager.addSkillSlot(skillId, player.m_20148_(), false);
                        }
                    }
                } else {
                    if (manager.hasSkillSlot(skillId, player.m_20148_())) {
                        manager.removeSkillSlot(skillId, player.m_20148_());
                    }
                }
            }
        }
    }

    /**
     * Drops each slot the manager lists for an online player whose skill storage no longer
     * contains that skill; ids missing from the registry are skipped and keep their slot.
     */
    private static void cleanStaleSlots(ServerLevel world, TrulyUniqueSystem manager) {
        for (ServerPlayer player : world.m_7654_().m_6846_().m_11314_()) {
            UUID playerId = player.m_20148_();

            for (ResourceLocation skillId : manager.getPlayerSkills(playerId)) {
                SkillStorage storage = SkillAPI.getSkillsFrom(player);
                ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);

                if (skill == null) continue;

                Optional<ManasSkillInstance> instance = storage.getSkill(skill);
                if (instance.isEmpty()) {
                    manager.removeSkillSlot(skillId, playerId);
                }
            }
        }
    }

    /**
     * Asks the manager which of this player's skills expired, forgets each one still in the
     * registry and sends the player a message per forgotten skill.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        ServerPlayer player = (ServerPlayer) event.getEntity();

        ServerLevel world = player.m_20194_().m_129783_();
        if (!TrulyUniqueSystem.isSystemActive(world)) return;

        TrulyUniqueSystem manager = TrulyUniqueSystem.get(world);
        List<ResourceLocation> expiredSkills = manager.removeExpiredSkillsForPlayer(player.m_20148_());

        if (!expiredSkills.isEmpty()) {
            SkillStorage storage = SkillAPI.getSkillsFrom(player);

            for (ResourceLocation skillId : expiredSkills) {
                ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
                // Ids no longer in the registry are skipped silently, with no forget and no
                // message.
                if (skill != null) {
                    storage.forgetSkill(skill);
                    player.m_213846_(Component.m_237113_("§cYour truly unique skill " + skillId + " has expired due to inactivity (10+ days offline)."));
                }
            }
        }
    }
}
