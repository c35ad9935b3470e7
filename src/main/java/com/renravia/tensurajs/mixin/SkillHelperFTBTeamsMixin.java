package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.ability.SkillHelper;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbteams.AllyIntegrationHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends SkillHelper.isSubordinate to check FTBTeams allies in addition to vanilla Scoreboard teams.
 * 
 * Players who are allies via FTBTeams will be treated like players who are in the
 * same vanilla Minecraft team.
 */
@Mixin(SkillHelper.class)
public class SkillHelperFTBTeamsMixin {
    
    /**
     * Extends isSubordinate() to check FTBTeams allies in addition to vanilla Scoreboard teams.
     * 
     * @param entity The first entity to check
     * @param other The second entity to check
     * @param cir Callback info returnable for setting return value
     */
    @Inject(method = "isSubordinate(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;)Z", 
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void checkFTBTeamsAllies(LivingEntity entity, LivingEntity other, 
                                           CallbackInfoReturnable<Boolean> cir) {
        // Only check if both are players (allies only apply to players)
        if (!(entity instanceof Player) || !(other instanceof Player)) {
            // Non-player pairs skip both checks and get the original isSubordinate result.
            return; // Let original logic handle non-player entities
        }
        
        // This hook can only turn the answer into true. It never returns false, so when neither
        // check matches, the original method decides.
        try {
            // Check FTBTeams ally status (optional dependency)
            if (AllyIntegrationHandler.areFTBTeamsAllies(entity.m_20148_(), other.m_20148_())) {
                TensuraJS.LOGGER.debug("SkillHelperFTBTeamsMixin: {} and {} are FTBTeams allies, " +
                    "treating as subordinate relationship", 
                    entity.m_7755_().getString(), 
                    other.m_7755_().getString());
                
                // Setting a return value on this cancellable HEAD injection skips the original
                // isSubordinate body.
                cir.setReturnValue(true);
                return;
            }
        } catch (Exception e) {
            // If FTBTeams integration fails, just log and continue with vanilla behavior
            TensuraJS.LOGGER.debug("SkillHelperFTBTeamsMixin: Error checking FTBTeams ally status: " 
                + e.getMessage());
        }
        
        // Also check if they're in the same vanilla Scoreboard team
        if (entity instanceof ServerPlayer && other instanceof ServerPlayer) {
            // The vanilla team check needs both players to be ServerPlayer; other Player types
            // fall through to the original method.
            try {
                ServerPlayer player1 = (ServerPlayer) entity;
                ServerPlayer player2 = (ServerPlayer) other;
                
                Scoreboard scoreboard = player1.m_36329_();
                PlayerTeam team1 = scoreboard.m_83500_(player1.m_6302_());
                PlayerTeam team2 = scoreboard.m_83500_(player2.m_6302_());
                
                // Players without a team never count as teammates, even when neither has one.
                if (team1 != null && team2 != null && team1.equals(team2)) {
                    TensuraJS.LOGGER.debug("SkillHelperFTBTeamsMixin: {} and {} are in same vanilla team, " +
                        "treating as subordinate relationship", 
                        entity.m_7755_().getString(), 
                        other.m_7755_().getString());
                    
                    cir.setReturnValue(true);
                    return;
                }
            } catch (Exception e) {
                // A failure here is only logged at debug level, and the original method still
                // runs.
                TensuraJS.LOGGER.debug("SkillHelperFTBTeamsMixin: Error checking vanilla team status: " + e.getMessage());
            }
        }
        
        // If neither condition matched, let the original method continue
    }
}
