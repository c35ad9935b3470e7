/*
 * Links Tensura naming to FTB Teams parties when one server player names another. onNaming first
 * cancels the naming if the namer's magicule pool cannot cover the event's calculated cost. If the
 * namer is in a party team, it then joins, promotes or allies the named player, based on the
 * namer's rank (owner or officer) and the naming type (HIGH, MEDIUM or LOW). Before a join that
 * will happen, it disbands the named player's one-person party. onPermanentOwnerSet is a plain
 * static method, not an event listener, that applies a coarser version of the same owner/officer
 * rules from an owner UUID. Team calls are wrapped in try blocks so their failures are logged
 * rather than thrown.
 */
package com.renravia.tensurajs.ftbteams;

import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.event.NamingEvent;
import com.github.manasmods.tensura.network.play2server.RequestNamingGUIPacket;
import com.renravia.tensurajs.TensuraJS;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.Team;
import dev.ftb.mods.ftbteams.data.TeamRank;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NamingEndowingHandler {

    /**
     * Runs for each NamingEvent, but team logic is only reached when both the namer and the named
     * entity are server players.
     */
    @SubscribeEvent
    public static void onNaming(NamingEvent event) {
        // An event canceled by an earlier listener is left alone, so neither the cost check nor
        // any team change happens for it.
        if (event.isCanceled()) return;

        LivingEntity named = event.getEntity();
        Player namer = event.getNamer();

        if (namer == null || !(namer instanceof ServerPlayer)) return;
        // Naming a non-player entity returns here, so only player-to-player naming ever touches
        // teams.
        if (!(named instanceof ServerPlayer namedPlayer)) return;

        ServerPlayer namerPlayer = (ServerPlayer) namer;

        // Check magicule availability - recalculated value available via getCalculatedCost()
        TensuraPlayerCapability.getFrom(namerPlayer).ifPresent(namerCap -> {
            // This lambda runs only when the namer has the player capability; without it there is
            // no cost check and the naming proceeds. Example: cost 1000 with 800 magicules
            // cancels, while exactly 1000 passes because the test is strictly less-than.
            double cost = event.getCalculatedCost();
            double currentMagicule = namerCap.getMagicule();
            if (currentMagicule < cost) {
                TensuraJS.LOGGER.debug(
                    "NamingEndowingHandler: {} does not have enough magicules to name (has {}, needs {})",
                    namerPlayer.m_7755_().getString(), currentMagicule, cost
                );
                // Canceling here stops the naming itself and, through the re-check below, the team
                // integration as well.
                event.setCanceled(true);
            }
        });

        // If magicule check failed, don't proceed with team integration
        if (event.isCanceled()) {
            // Events that were already canceled returned at the top, so reaching this line means
            // the magicule check above has just canceled it.
            TensuraJS.LOGGER.debug("NamingEndowingHandler: Naming event was canceled, skipping FTBTeams integration");
            return;
        }

        // Any exception from the FTB Teams calls below lands in the final catch and is logged at
        // error level, so a team failure never propagates out of the event handler.
        try {
            if (!FTBTeamsAPI.isManagerLoaded()) {
                TensuraJS.LOGGER.debug("NamingEndowingHandler: FTBTeams not loaded");
                return;
            }

            // Only a PartyTeam has the owner, officers and allies this logic needs; if the namer's
            // team is any other kind of team, integration is skipped.
            Team namerTeamRaw = FTBTeamsAPI.getPlayerTeam(namerPlayer.m_20148_());
            if (namerTeamRaw == null || !(namerTeamRaw instanceof PartyTeam namerTeam)) {
                TensuraJS.LOGGER.debug("NamingEndowingHandler: Namer {} is not in a party team", namerPlayer.m_7755_().getString());
                return;
            }

            UUID namedId = namedPlayer.m_20148_();
            UUID namerId = namerPlayer.m_20148_();

            TensuraJS.LOGGER.info(
                    "NamingEndowingHandler: {} naming {} with type {}",
                    namerPlayer.m_7755_().getString(), namedPlayer.m_7755_().getString(), event.getType()
            );

            // Check namer's rank in the team (Leader = owner, Officer = officer role)
            boolean namerIsLeader = namerTeam.getOwner().equals(namerId);
            // Evaluated only for non-owners, so at most one of the two flags is true; a plain
            // member gets both false and falls through to the final else branch.
            boolean namerIsOfficer = !namerIsLeader && namerTeam.isOfficer(namerId);
            TensuraJS.LOGGER.debug("NamingEndowingHandler: Namer isLeader={}, isOfficer={}", namerIsLeader, namerIsOfficer);

            // Remove named player from their solo party
            Team namedSolo = FTBTeamsAPI.getPlayerTeam(namedId);
            if (namedSolo != null && namedSolo instanceof PartyTeam namedParty) {
                int memberCount = namedParty.getMembers().size();
                // The party counts as solo only when it has exactly one member and that member is
                // the named player.
                boolean isInPartyAlone = memberCount == 1 && namedParty.getMembers().contains(namedId);
                // The solo party is only disbanded when a join below will follow.
                RequestNamingGUIPacket.NamingType joinType = event.getType();
                // joinFollows mirrors the branches below that call join: an owner with HIGH or
                // MEDIUM, or an officer with HIGH, and only if the named player is not already in
                // the namer's team. Example: an owner naming with LOW gives false, so the solo
                // party survives and the named player is allied instead.
                boolean joinFollows = !namerTeam.isMember(namedId)
                        && ((namerIsLeader && (joinType == RequestNamingGUIPacket.NamingType.HIGH || joinType == RequestNamingGUIPacket.NamingType.MEDIUM))
                        || (namerIsOfficer && joinType == RequestNamingGUIPacket.NamingType.HIGH));
                TensuraJS.LOGGER.debug("NamingEndowingHandler: Named player team has {} members, isInPartyAlone={}", memberCount, isInPartyAlone);
                if (isInPartyAlone && joinFollows) {
                    try {
                        // A failed disband is logged as a warning and processing continues, so the
                        // join below is still attempted.
                        namedParty.forceDisband(namedPlayer.m_20203_());
                        TensuraJS.LOGGER.info("NamingEndowingHandler: Disbanded {}'s solo party", namedPlayer.m_7755_().getString());
                    } catch (Exception e) {
                        TensuraJS.LOGGER.warn("NamingEndowingHandler: Failed to disband solo party: {}", e.getMessage(), e);
                    }
                }
            }

            // Outcomes by rank and type. Owner: HIGH joins then promotes to officer, MEDIUM joins
            // as member, LOW allies. Officer: HIGH joins as member, MEDIUM allies, LOW does
            // nothing. Each branch first checks whether the named player is already a member (and,
            // for ally branches, already an ally).
            RequestNamingGUIPacket.NamingType type = event.getType();

            // Leader endowing
            if (namerIsLeader) {
                if (type == RequestNamingGUIPacket.NamingType.HIGH) {
                    // Endow → add as officer (promote once)
                    if (!namerTeam.isMember(namedId)) {
                        try {
                            // INVITE first - this creates a pending invitation
                            namerTeam.invite(namerPlayer, List.of(namedPlayer.m_36316_()));
                            // JOIN the player to make them a member
                            namerTeam.join(namedPlayer.m_20203_());
                            // PROMOTE after join completes - use server tick execution
                            namedPlayer.m_20194_().execute(() -> {
                                // This task runs later on the server executor, after this handler
                                // and its outer try have finished. That is why it catches its own
                                // exceptions and works from the captured namerTeam, namedId and
                                // namerPlayer.
                                try {
                                    // Double-check player is still a member before promoting
                                    if (namerTeam.isMember(namedId)) {
                                        // PROMOTE the player to OFFICER (they start as MEMBER)
                                        namerTeam.promote(namerPlayer, List.of(namedPlayer.m_36316_()));
                                        TensuraJS.LOGGER.info("NamingEndowingHandler: Promoted {} to OFFICER after endowing", namedPlayer.m_7755_().getString());
                                    } else {
                                        TensuraJS.LOGGER.warn("NamingEndowingHandler: {} is not a member, cannot promote", namedPlayer.m_7755_().getString());
                                    }
                                } catch (Exception e) {
                                    TensuraJS.LOGGER.error("NamingEndowingHandler: Failed to promote to OFFICER: {}", e.getMessage(), e);
                                }
                            });
                            // This log line is written once the promotion has been scheduled,
                            // before the promotion task has actually run.
                            TensuraJS.LOGGER.info("NamingEndowingHandler: Leader endowed {} - added as officer", namedPlayer.m_7755_().getString());
                        } catch (Exception e) {
                            TensuraJS.LOGGER.error("NamingEndowingHandler: Failed to add endowed player as officer: {}", e.getMessage(), e);
                        }
                    } else {
                        // Already a member - promote to officer
                        try {
                            // Only a MEMBER is promoted; an existing OFFICER is just logged, and
                            // any other rank is left unchanged with no log.
                            TeamRank currentRank = namerTeam.getHighestRank(namedId);
                            if (currentRank == TeamRank.MEMBER) {
                                // PROMOTE the player to OFFICER
                                namerTeam.promote(namerPlayer, List.of(namedPlayer.m_36316_()));
                                TensuraJS.LOGGER.info("NamingEndowingHandler: Promoted {} to OFFICER after endowing", namedPlayer.m_7755_().getString());
                            } else if (currentRank == TeamRank.OFFICER) {
                                TensuraJS.LOGGER.debug("NamingEndowingHandler: {} already has OFFICER rank", namedPlayer.m_7755_().getString());
                            }
                        } catch (Exception e) {
                            TensuraJS.LOGGER.error("NamingEndowingHandler: Failed to promote to OFFICER: {}", e.getMessage(), e);
                        }
                    }
                } else if (type == RequestNamingGUIPacket.NamingType.MEDIUM) {
                    // Evolve → add as member
                    if (!namerTeam.isMember(namedId)) {
                        // This path matches the owner HIGH path except that it saves the team and
                        // schedules no promotion, so the named player keeps the default member
                        // rank.
                        try {
                            // INVITE first - this creates a pending invitation
                            namerTeam.invite(namerPlayer, List.of(namedPlayer.m_36316_()));
                            // JOIN the player to make them a member
                            namerTeam.join(namedPlayer.m_20203_());
                            namerTeam.save();
                            // MEMBER is already the default rank, no need to explicitly set it
                            TensuraJS.LOGGER.debug("NamingEndowingHandler: {} joined as MEMBER (default rank)", namedPlayer.m_7755_().getString());
                            TensuraJS.LOGGER.info("NamingEndowingHandler: Leader evolved {} - added as member", namedPlayer.m_7755_().getString());
                        } catch (Exception e) {
                            TensuraJS.LOGGER.error("NamingEndowingHandler: Failed to add evolved player as member: {}", e.getMessage(), e);
                        }
                    }
                } else if (type == RequestNamingGUIPacket.NamingType.LOW) {
                    // Subdue/Control → add as ally
                    if (!namerTeam.isAlly(namedId) && !namerTeam.isMember(namedId)) {
                        // Skipped when the named player is already an ally or a member, so
                        // repeating a LOW naming changes nothing.
                        try {
                            namerTeam.addAlly(namerPlayer.m_20203_(), List.of(namedPlayer.m_36316_()));
                            TensuraJS.LOGGER.info("NamingEndowingHandler: Leader subdued {} - added as ally", namedPlayer.m_7755_().getString());
                        } catch (Exception e) {
                            TensuraJS.LOGGER.error("NamingEndowingHandler: Failed to add subdued player as ally: {}", e.getMessage(), e);
                        }
                    }
                }
            } else if (namerIsOfficer) {
                // Officer endowing: Endow adds as member, Evolve adds as ally
                // Subdue → NOTHING
                if (type == RequestNamingGUIPacket.NamingType.HIGH) {
                    // Endow → add as member
                    if (!namerTeam.isMember(namedId)) {
                        // An officer's HIGH naming gives the same outcome as an owner's MEDIUM: a
                        // join at member rank followed by a save.
                        try {
                            // INVITE first - this creates a pending invitation
                            namerTeam.invite(namerPlayer, List.of(namedPlayer.m_36316_()));
                            // JOIN the player to make them a member
                            namerTeam.join(namedPlayer.m_20203_());
                            namerTeam.save();
                            // MEMBER is already the default rank, no need to explicitly set it
                            TensuraJS.LOGGER.debug("NamingEndowingHandler: {} joined as MEMBER (default rank)", namedPlayer.m_7755_().getString());
                            TensuraJS.LOGGER.info("NamingEndowingHandler: Officer endowed {} - added as member", namedPlayer.m_7755_().getString());
                        } catch (Exception e) {
                            TensuraJS.LOGGER.error("NamingEndowingHandler: Failed to add endowed player as member: {}", e.getMessage(), e);
                        }
                    }
                } else if (type == RequestNamingGUIPacket.NamingType.MEDIUM) {
                    // Evolve → add as ally
                    if (!namerTeam.isAlly(namedId) && !namerTeam.isMember(namedId)) {
                        // An officer's MEDIUM naming yields an ally, the same result as an owner's
                        // LOW naming.
                        try {
                            namerTeam.addAlly(namerPlayer.m_20203_(), List.of(namedPlayer.m_36316_()));
                            TensuraJS.LOGGER.info("NamingEndowingHandler: Officer evolved {} - added as ally", namedPlayer.m_7755_().getString());
                        } catch (Exception e) {
                            TensuraJS.LOGGER.error("NamingEndowingHandler: Failed to add evolved player as ally: {}", e.getMessage(), e);
                        }
                    }
                } else if (type == RequestNamingGUIPacket.NamingType.LOW) {
                    // Subdue/Control → NOTHING (officers can't do this)
                    TensuraJS.LOGGER.info("NamingEndowingHandler: Officer subdued {} - not adding to team", namedPlayer.m_7755_().getString());
                }
            } else {
                // Plain party members may still name others; it only leaves the team unchanged.
                TensuraJS.LOGGER.debug("NamingEndowingHandler: Namer {} is neither leader nor officer, skipping team integration", namerPlayer.m_7755_().getString());
            }

        } catch (Exception e) {
            // Catches anything the team calls threw that the inner try blocks did not handle.
            TensuraJS.LOGGER.error("NamingEndowingHandler: Error handling naming event: {}", e.getMessage(), e);
        }
    }

    // Handles a player being permanently bound to an owner
    public static void onPermanentOwnerSet(LivingEntity entity, UUID ownerUUID) {
        // Only players are affected; other entities bound to an owner are ignored.
        if (!(entity instanceof ServerPlayer namedPlayer)) return;

        try {
            if (!FTBTeamsAPI.isManagerLoaded()) return;

            // The owner's UUID must resolve to a ServerPlayer on this server; if it gives null,
            // nothing is changed, because the team calls below need the owner as a player.
            ServerPlayer namerPlayer = namedPlayer.m_20194_().m_6846_().m_11259_(ownerUUID);
            if (namerPlayer == null) return;

            Team namerTeamRaw = FTBTeamsAPI.getPlayerTeam(ownerUUID);
            if (namerTeamRaw == null || !(namerTeamRaw instanceof PartyTeam namerTeam)) return;

            UUID namedId = namedPlayer.m_20148_();

            // Leaders and officers pull the named player into the team; anyone else allies them
            if (AllyIntegrationHandler.isTeamOfficerOrOwner(ownerUUID)) {
                // Unlike onNaming, nothing is disbanded here; the named player's current party is
                // only inspected.
                Team namedSolo = FTBTeamsAPI.getPlayerTeam(namedId);
                boolean hasOtherMembers = false;
                if (namedSolo != null && namedSolo instanceof PartyTeam namedParty) {
                    // Looks for any member other than the named player. Example: a party holding
                    // only the named player leaves the flag false and allows the join; a party of
                    // the named player plus a friend sets it true and the named player stays.
                    for (UUID member : namedParty.getMembers()) {
                        if (!member.equals(namedId)) {
                            hasOtherMembers = true;
                            break;
                        }
                    }
                }

                // Don't pull a player out of a party shared with others
                if (!hasOtherMembers && !namerTeam.isMember(namedId)) {
                    // The invite and join are attempted while the named player may still own their
                    // solo party.
                    try {
                        // INVITE first - this creates a pending invitation
                        namerTeam.invite(namerPlayer, List.of(namedPlayer.m_36316_()));
                        // JOIN the player to make them a member
                        namerTeam.join(namedPlayer.m_20203_());
                    } catch (Exception e) {
                        // Only the message is logged, with no stack trace, and the method then
                        // ends normally.
                        TensuraJS.LOGGER.warn("Failed to force player into team after endowing: {}", e.getMessage());
                    }
                }
            } else {
                // Owners who fail the officer-or-owner check take this path, which adds an ally
                // only if the named player is neither an ally nor a member yet.
                if (!namerTeam.isAlly(namedId) && !namerTeam.isMember(namedId)) {
                    try {
                        namerTeam.addAlly(namerPlayer.m_20203_(), List.of(namedPlayer.m_36316_()));
                    } catch (Exception e) {
                        TensuraJS.LOGGER.warn("Failed to ally player after naming: {}", e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            // Catches failures from the lookups above that the inner try blocks did not handle.
            TensuraJS.LOGGER.error("Error handling permanent owner set: {}", e.getMessage(), e);
        }
    }
}
