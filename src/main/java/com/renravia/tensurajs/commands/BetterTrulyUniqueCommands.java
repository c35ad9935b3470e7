/*
 * Registers the command bettertruly permgrant <player> <skill>, gated at permission level 2. It
 * gives a player a Tensura unique skill flagged Perm and records it in TrulyUniqueSystem's saved
 * data. grantPermanentSkill validates in order, and any failure returns 0 before the player is
 * changed. The id must resolve in the skill registry, the skill must be a Skill of type UNIQUE,
 * and TrulyUniqueSystem must be active for the level. The method then raises the player's magicule
 * to the skill's obtaining EP cost when they hold less, calls learnSkill, and afterwards restores
 * or adjusts magicule. Only a successful learn records the slot and sends messages.
 */
package com.renravia.tensurajs.commands;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.ability.skill.Skill;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import obf.TrulyUniqueSystem;

/**
 * Better Truly Unique commands for managing unique skill permissions
 */
@Mod.EventBusSubscriber(modid = "tensurajs")
public class BetterTrulyUniqueCommands {
    
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        
        // Only the innermost node has an executor, so bettertruly or permgrant given without both
        // arguments is an incomplete command to the dispatcher.
        dispatcher.register(Commands.m_82127_("bettertruly")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("permgrant")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("skill", ResourceLocationArgument.m_106984_())
                        .executes(BetterTrulyUniqueCommands::grantPermanentSkill)))));
    }
    
    /**
     * Permanently grants a unique skill to a player.
     */
    private static int grantPermanentSkill(CommandContext<CommandSourceStack> context) {
        // Every failure inside, including a player argument that matches no one, is caught at the
        // bottom, sent to the source as an error and returned as 0.
        try {
            ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");
            ResourceLocation skillId = ResourceLocationArgument.m_107011_(context, "skill");
            
            // Get the skill from registry
            ManasSkill skillBase = SkillAPI.getSkillRegistry().getValue(skillId);
            // A null lookup ends the command here with 0 and nothing changed.
            if (skillBase == null) {
                context.getSource().m_81352_(Component.m_237113_("§cSkill not found: " + skillId));
                return 0;
            }
            
            // Must be a Tensura skill of the unique type
            if (!(skillBase instanceof Skill) || ((Skill) skillBase).getType() != Skill.SkillType.UNIQUE) {
                context.getSource().m_81352_(Component.m_237113_("§cSkill " + skillId + " is not a unique skill!"));
                return 0;
            }
            
            // The instanceof check above guarantees this cast succeeds.
            Skill tensuraSkill = (Skill) skillBase;
            
            // Get the TrulyUniqueSystem saved data
            ServerLevel level = targetPlayer.m_20194_().m_129783_();
            // Checked before get(level) and before any EP change, so an inactive system leaves the
            // player untouched.
            if (!TrulyUniqueSystem.isSystemActive(level)) {
                context.getSource().m_81352_(Component.m_237113_("§cBetter truly unique system is not active! Use BetterTrulyUnique.setDefaultCap() or setSkillCap() in a script, or enable the truly unique gamerule."));
                return 0;
            }
            TrulyUniqueSystem savedData = TrulyUniqueSystem.get(level);
            
            // Grant the skill directly
            SkillStorage storage = SkillAPI.getSkillsFrom(targetPlayer);
            // A fresh default instance is made on each call, and the Perm flag is written into its
            // tag before learnSkill receives it.
            ManasSkillInstance instance = skillBase.createDefaultInstance();
            
            // Mark it as permanent
            instance.getOrCreateTag().m_128379_("Perm", true);
            
            // Temporarily raise EP so the obtaining cost can be paid
            double[] originalEP = {0};
            // A cost of 0 or below skips all EP handling, both before and after learning.
            final double epCost = tensuraSkill.getObtainingEpCost();
            // One-element arrays let the ifPresent lambdas write values back, since locals
            // captured by a lambda must be effectively final. originalEP is read only when this
            // flag is set.
            boolean[] needsEPRefill = {false};
            
            if (epCost > 0) {
                // Store the original EP value
                TensuraPlayerCapability.getFrom(targetPlayer).ifPresent(cap -> {
                    // Captured before any change, so it is the value restored later.
                    originalEP[0] = cap.getMagicule();
                });
                
                // If player doesn't have enough EP, temporarily give them enough
                TensuraPlayerCapability.getFrom(targetPlayer).ifPresent(cap -> {
                    // Example: magicule 120 with cost 500 is raised to 500 and a refill is
                    // flagged; magicule 800 is left as it is.
                    if (cap.getMagicule() < epCost) {
                        cap.setMagicule(epCost);
                        com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(targetPlayer);
                        needsEPRefill[0] = true;
                    }
                });
            }
            
            // Learn the skill
            boolean success = storage.learnSkill(instance);
            
            // Restore the original EP value immediately after learning
            if (needsEPRefill[0]) {
                // In the refill case magicule goes back to the captured value, 120 in the example
                // above, whatever learnSkill did to it and whether or not learning succeeded.
                final double finalOriginalEP = originalEP[0];
                TensuraPlayerCapability.getFrom(targetPlayer).ifPresent(cap -> {
                    cap.setMagicule(finalOriginalEP);
                    com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(targetPlayer);
                });
            } else if (success && epCost > 0) {
                // If we didn't need to refill but still have a cost, add it back
                TensuraPlayerCapability.getFrom(targetPlayer).ifPresent(cap -> {
                    // When no refill was needed, epCost is added to whatever remains after
                    // learning. Example: 800 before with cost 500; if learning left 300, this
                    // brings it back to 800. When learning fails here, nothing is added.
                    cap.setMagicule(cap.getMagicule() + epCost);
                    com.github.manasmods.tensura.capability.race.TensuraPlayerCapability.sync(targetPlayer);
                });
            }
            
            // All EP handling is finished by this point. The saved-data slot and both messages
            // happen only on success.
            if (success) {
                // Add to the truly unique system as an extra permanent slot
                savedData.addSkillSlot(skillId, targetPlayer.m_20148_(), true);
                
                // Success message
                context.getSource().m_81354_(
                    Component.m_237113_("§aGranted permanent truly unique skill " + skillId + " to " + targetPlayer.m_7755_().getString()), 
                    true
                );
                
                // Notify the target player
                targetPlayer.m_213846_(
                    Component.m_237113_("§aYou have been granted the permanent truly unique skill: §6" + skillId)
                );
                
                return 1;
            } else {
                // A false result from learnSkill records no slot and leaves the Perm-flagged
                // instance unused.
                context.getSource().m_81352_(Component.m_237113_("§cFailed to grant skill. Player may already have it."));
                return 0;
            }
            
        } catch (Exception e) {
            context.getSource().m_81352_(Component.m_237113_("§cError: " + e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }
}
