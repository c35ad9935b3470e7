/*
 * Redirects Tensura's unique-skill bookkeeping to TrulyUniqueSystem's per-skill slots while that
 * system is active on the server's level. Each hook first gets the server from
 * BetterTrulyUniqueHandler and the level from m_129783_; with no server, no level or the system
 * inactive, the original method runs unchanged. hasSkill reports a skill as taken when no slots
 * remain, addSkill records a slot for a new owner below the cap, and removeSkill frees the current
 * owner's slot before the original removal runs. Skills with a custom cap are reported as not
 * taken, but never added or removed here.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.world.savedata.UniqueSkillSaveData;
import com.renravia.tensurajs.handler.BetterTrulyUniqueHandler;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import obf.TrulyUniqueSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(UniqueSkillSaveData.class)
public class UniqueSkillSaveDataMixin {

    /**
     * While the system is active, the result replaces the original entirely; for example, 0
     * available slots returns true (taken) and 2 available returns false.
     */
    @Inject(method = "hasSkill", at = @At("HEAD"), cancellable = true, remap = false)
    private void interceptHasSkill(ResourceLocation id, CallbackInfoReturnable<Boolean> cir) {
        MinecraftServer server = BetterTrulyUniqueHandler.getCurrentServer();
        if (server == null || server.m_129783_() == null) {
            return;
        }

        ServerLevel level = server.m_129783_();
        if (TrulyUniqueSystem.isSystemActive(level)) {
            if (TrulyUniqueSystem.hasCustomCap(id)) {
                cir.setReturnValue(false);
                return;
            }
            cir.setReturnValue(TrulyUniqueSystem.get(level).getAvailableSlots(id) <= 0);
        }
    }

    @Inject(method = "addSkill", at = @At("HEAD"), cancellable = true, remap = false)
    private void interceptAddSkill(ResourceLocation id, UUID player, CallbackInfo ci) {
        MinecraftServer server = BetterTrulyUniqueHandler.getCurrentServer();
        if (server == null || server.m_129783_() == null) {
            return;
        }

        ServerLevel level = server.m_129783_();
        if (!TrulyUniqueSystem.isSystemActive(level)) {
            return;
        }


        // 1. Check for Custom Cap (True Uniqueness logic)
        if (TrulyUniqueSystem.hasCustomCap(id)) {
            // Cancelling skips the original addSkill, so neither the save data nor the slot
            // tracker records an owner for this skill.
            ci.cancel(); // Blocked by custom cap (e.g. 0 slots)

            return;
        }

        // 2. Check if player already has slot
        TrulyUniqueSystem slots = TrulyUniqueSystem.get(level);
        // A player who already holds a slot goes on to the original addSkill without a second slot
        // being added.
        if (slots.hasSkillSlot(id, player)) {
            return; // Already has slot, allow
        }

        // 3. Check if the player already holds this skill as a permanent or timed instance
        ServerPlayer sPlayer = server.m_6846_().m_11259_(player);
        if (sPlayer != null) {
            SkillStorage skillStorage = SkillAPI.getSkillsFrom(sPlayer);
            ManasSkill manasSkill = SkillAPI.getSkillRegistry().getValue(id);
            if (manasSkill != null) {
                Optional<ManasSkillInstance> skillInstanceOpt = skillStorage.getSkill(manasSkill);
                if (skillInstanceOpt.isPresent()) {
                    ManasSkillInstance skillInstance = skillInstanceOpt.get();
                    // Counts as permanent only when the tag has a "Perm" key set to true; a remove
                    // time other than -1 also returns early, so the original addSkill runs but no
                    // slot is recorded.
                    boolean isPermFlag = skillInstance.getOrCreateTag().m_128441_("Perm")
                            && skillInstance.getOrCreateTag().m_128471_("Perm");
                    boolean isPermTime = skillInstance.getRemoveTime() != -1;

                    if (isPermFlag || isPermTime) {
                        // Do NOT block. Do NOT add slot (preserve).
                        return;
                    }
                }
            }
        }

        // 4. Capacity Check:
        // If all slots are taken, don't track a slot for this player.
        // We use our custom tracking to count appropriately.
        if (slots.getOwnerCount(id) >= TrulyUniqueSystem.getSkillCap(id)) {
            // When the owner count has reached the cap, for example 3 owners against a cap of 3,
            // the original addSkill still runs but no slot is recorded.
            return;
        }

        // Add slot to new owner
        slots.addSkillSlot(id, player, false);
    }

    @Inject(method = "removeSkill", at = @At("HEAD"), cancellable = true, remap = false)
    private void interceptRemoveSkill(ResourceLocation id, CallbackInfo ci) {
        MinecraftServer server = BetterTrulyUniqueHandler.getCurrentServer();
        if (server == null || server.m_129783_() == null) {
            return;
        }

        ServerLevel level = server.m_129783_();
        if (!TrulyUniqueSystem.isSystemActive(level)) {
            return;
        }

        if (TrulyUniqueSystem.hasCustomCap(id)) {
            ci.cancel(); // Custom-capped skills are never removed here
            return;
        }

        // We need the owner to remove their specific slot
        TrulyUniqueSystem slots = TrulyUniqueSystem.get(level);
        UniqueSkillSaveData self = (UniqueSkillSaveData) (Object) this;
        // The hook runs at HEAD, so the owner is read from the save data before the original
        // removeSkill clears it; a null owner means no slot is freed.
        UUID owner = self.getOwner(id);

        if (owner != null) {
            slots.removeSkillSlot(id, owner);
        }
    }
}
