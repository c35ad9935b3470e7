/*
 * Persists the war system's in-memory state through the team manager's own save and load. After
 * the manager serializes, wars, pending requests and cooldowns are written into the manager's
 * private extraData compound, reached by reflection, and that compound is also placed under
 * "extra" in the returned tag. After the manager loads, the same compound is read back, and only
 * entries still in force are handed to WarSystem's restore methods. Both hooks run at the end of
 * the original method, and any exception is logged rather than passed on.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbteams.WarSystem;

import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbteams.data.TeamManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TeamManager.class)
public class TeamManagerMixin {

    /**
     * Runs after serializeNBT has built its tag, so cir.getReturnValue() is the finished tag that
     * this method extends rather than replaces.
     */
    @Inject(method = "serializeNBT", at = @At("TAIL"), remap = false)
    private void saveWarData(CallbackInfoReturnable<SNBTCompoundTag> cir) {
        // We save our data into the 'extraData' field and the returned tag's "extra" entry.

        try {
            TeamManager self = (TeamManager) (Object) this;
            SNBTCompoundTag compoundTag = cir.getReturnValue();

            // The field is private; if it cannot be found, getDeclaredField throws, and the catch
            // below logs the error with nothing saved.
            Field extradataField = TeamManager.class.getDeclaredField("extraData");
            extradataField.setAccessible(true);
            CompoundTag extradata = (CompoundTag) extradataField.get(self);

            // A fresh compound here means a manager that had no extra data still ends up with one,
            // because it is stored back into the field at the end.
            if (extradata == null) {
                extradata = new CompoundTag();
            }

            // Save active wars
            ListTag warsList = new ListTag();
            // Each entry writes both team ids and the start and end times; the map key itself is
            // not written, and load registers the war under both team ids instead.
            for (Map.Entry<UUID, WarSystem.WarInfo> entry : WarSystem.getActiveWars().entrySet()) {
                CompoundTag warTag = new CompoundTag();
                warTag.m_128362_("team1", entry.getValue().team1Id);
                warTag.m_128362_("team2", entry.getValue().team2Id);
                warTag.m_128356_("startTime", entry.getValue().startTime);
                warTag.m_128356_("endTime", entry.getValue().endTime);
                warsList.add(warTag);
            }
            // An empty collection writes no key and removes the one an earlier save kept.
            if (!warsList.isEmpty()) {
                extradata.m_128365_("tensurajs_wars", warsList);
            } else {
                extradata.m_128473_("tensurajs_wars");
            }

            // Save war requests
            ListTag requestsList = new ListTag();
            // The map key is the receiving team, so it is written as "toTeam" next to the sender,
            // request time, auto-accept flag and auto-accept time.
            for (Map.Entry<UUID, WarSystem.WarRequest> entry : WarSystem.getPendingRequests()
                    .entrySet()) {
                CompoundTag requestTag = new CompoundTag();
                requestTag.m_128362_("toTeam", entry.getKey());
                requestTag.m_128362_("fromTeam", entry.getValue().fromTeamId);
                requestTag.m_128356_("requestTime", entry.getValue().requestTime);
                requestTag.m_128379_("autoAccept", entry.getValue().autoAccept);
                requestTag.m_128356_("autoAcceptTime", entry.getValue().autoAcceptTime);
                requestsList.add(requestTag);
            }
            if (!requestsList.isEmpty()) {
                extradata.m_128365_("tensurajs_war_requests", requestsList);
            } else {
                extradata.m_128473_("tensurajs_war_requests");
            }

            // Save war cooldowns
            CompoundTag cooldowns = new CompoundTag();
            // Cooldowns are stored as one compound keyed by the team UUID string with the cooldown
            // end time as value; load turns each key back into a UUID with UUID.fromString.
            for (Map.Entry<UUID, Long> entry : WarSystem.getWarCooldowns().entrySet()) {
                cooldowns.m_128356_(entry.getKey().toString(), entry.getValue());
            }
            if (!cooldowns.m_128456_()) {
                extradata.m_128365_("tensurajs_war_cooldowns", cooldowns);
            } else {
                extradata.m_128473_("tensurajs_war_cooldowns");
            }

            // Writing the compound back keeps the manager's in-memory extraData matching what was
            // just serialized, so the next save starts from the same entries.
            extradataField.set(self, extradata);
            compoundTag.m_128365_("extra", extradata);

        } catch (Exception e) {
            TensuraJS.LOGGER.error("TeamManagerMixin: Failed to save war data: " + e.getMessage(), e);
        }
    }

    /**
     * Runs after the manager's load has filled extraData, so the compound read here is the one
     * just loaded.
     */
    @Inject(method = "load", at = @At("TAIL"), remap = false)
    private void loadWarData(CallbackInfo ci) {
        try {
            TeamManager self = (TeamManager) (Object) this;

            Field extradataField = TeamManager.class.getDeclaredField("extraData");
            extradataField.setAccessible(true);
            CompoundTag extradata = (CompoundTag) extradataField.get(self);

            // With no extra data there is nothing to restore, and the success message at the end
            // is not logged either.
            if (extradata == null) {
                return;
            }

            // Load active wars and rebuild references
            if (extradata.m_128425_("tensurajs_wars", 9)) {
                ListTag warsList = extradata.m_128437_("tensurajs_wars", 10);
                for (int i = 0; i < warsList.size(); i++) {
                    CompoundTag warTag = warsList.m_128728_(i);
                    UUID team1Id = warTag.m_128342_("team1");
                    UUID team2Id = warTag.m_128342_("team2");
                    long startTime = warTag.m_128454_("startTime");
                    long endTime = warTag.m_128454_("endTime");
                    // The constructor takes a duration rather than an end time, so the span is
                    // rebuilt as end minus start; for example, start 1,000,000 and end 4,600,000
                    // give a duration of 3,600,000.
                    long duration = endTime - startTime;

                    WarSystem.WarInfo warInfo = new WarSystem.WarInfo(team1Id, team2Id, startTime, duration);

                    // Only restore non-expired wars
                    if (!warInfo.isExpired()) {
                        // The same WarInfo is registered under both teams, so a lookup from either
                        // side finds the war.
                        WarSystem.restoreWar(team1Id, warInfo);
                        WarSystem.restoreWar(team2Id, warInfo);
                    }
                }
            }

            // Load war requests
            if (extradata.m_128425_("tensurajs_war_requests", 9)) {
                ListTag requestsList = extradata.m_128437_("tensurajs_war_requests", 10);
                for (int i = 0; i < requestsList.size(); i++) {
                    CompoundTag requestTag = requestsList.m_128728_(i);
                    UUID toTeam = requestTag.m_128342_("toTeam");
                    UUID fromTeam = requestTag.m_128342_("fromTeam");
                    long requestTime = requestTag.m_128454_("requestTime");
                    boolean autoAccept = requestTag.m_128471_("autoAccept");
                    long autoAcceptTime = requestTag.m_128454_("autoAcceptTime");
                    // As with wars, the stored auto-accept time becomes a duration measured from
                    // the request time for the constructor.
                    long duration = autoAcceptTime - requestTime;

                    // Only restore non-expired requests
                    long now = System.currentTimeMillis();
                    // Expiry is judged only from the request time against a fixed 30-minute window
                    // of 1,800,000 ms, not from the auto-accept time; a request made 10 minutes
                    // ago (600,000 ms) is restored, and one made 31 minutes ago is dropped.
                    if (now - requestTime < 30 * 60 * 1000) { // 30 minutes
                        WarSystem.WarRequest request = new WarSystem.WarRequest(fromTeam, toTeam, autoAccept, duration, requestTime);
                        WarSystem.restoreRequest(toTeam, request);
                    }
                }
            }

            // Load war cooldowns
            if (extradata.m_128425_("tensurajs_war_cooldowns", 10)) {
                CompoundTag cooldowns = extradata.m_128469_("tensurajs_war_cooldowns");
                for (String key : cooldowns.m_128431_()) {
                    try {
                        // A key that is not a valid UUID throws IllegalArgumentException, which is
                        // caught per key, so one bad entry does not stop the remaining cooldowns
                        // from loading.
                        UUID teamId = UUID.fromString(key);
                        long cooldownEnd = cooldowns.m_128454_(key);
                        long now = System.currentTimeMillis();
                        // Only restore active cooldowns
                        if (now < cooldownEnd) {
                            // Only cooldowns whose end time is still in the future are restored; a
                            // cooldown that has already ended is left out of WarSystem.
                            WarSystem.restoreCooldown(teamId, cooldownEnd);
                        }
                    } catch (IllegalArgumentException e) {
                        TensuraJS.LOGGER.warn("TeamManagerMixin: Invalid UUID in war cooldowns: " + key);
                    }
                }
            }

            TensuraJS.LOGGER.info("TeamManagerMixin: Loaded war data");
        } catch (Exception e) {
            TensuraJS.LOGGER.error("TeamManagerMixin: Failed to load war data: " + e.getMessage(), e);
        }
    }
}
