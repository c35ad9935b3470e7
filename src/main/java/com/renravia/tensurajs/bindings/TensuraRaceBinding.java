package com.renravia.tensurajs.bindings;

// Registration is left out with registry/TensuraRaceRegistration and custom/race, which are built
// on the later race API (see README).
// import com.renravia.tensurajs.custom.race.KubeJSRaceConfig;
// import com.renravia.tensurajs.registry.TensuraRaceRegistration;
// import java.util.Map;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.race.RaceEvolutionEventJS;
import com.renravia.tensurajs.util.KubeJSEntityHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;

/** KubeJS bindings for dynamic race registration and race lookups. */
public final class TensuraRaceBinding {

    private TensuraRaceBinding() {}

    // ── Registration ────────────────────────────────────────────────────────────
    // Left out with registry/TensuraRaceRegistration and custom/race (see the imports above).
    /*
    public static boolean registerRace(String raceId, Map<String, Object> data) {
        // Null or blank ids and null data are refused before anything is queued.
        if (raceId == null || raceId.isBlank() || data == null) return false;
        ResourceLocation id = normalize(raceId);
        TensuraRaceRegistration.queue(id, KubeJSRaceConfig.fromMap(data));
        return true;
    }

    public static boolean unregisterPendingRace(String raceId) {
        return TensuraRaceRegistration.unqueue(normalize(raceId));
    }

    public static boolean isRaceKnown(String raceId) {
        return TensuraRaceRegistration.isKnown(normalize(raceId));
    }

    public static int getPendingRaceCount() {
        return TensuraRaceRegistration.pendingCount();
    }

    public static int getRegisteredRaceCount() {
        return TensuraRaceRegistration.registeredCount();
    }

    public static String[] getRegisteredRaceIds() {
        return TensuraRaceRegistration.registeredIds().toArray(new String[0]);
    }
    */

    // ── Player Race Manipulation ────────────────────────────────────────────────

    public static boolean setRace(Object entity, String raceId, boolean teleportToSpawn) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entity);
        Race race = TensuraRaces.RACE_REGISTRY.get().getValue(normalize(raceId));
        // Only a player holds a race, and only a registered race can be set.
        if (race == null || !(living instanceof Player player)) return false;
        // The flag is handed straight to the race capability, which decides what teleporting means.
        return TensuraPlayerCapability.getFrom(player).map(cap -> {
            cap.setRace(player, race, teleportToSpawn);
            TensuraPlayerCapability.sync(player);
            return true;
        }).orElse(false);
    }

    public static boolean evolveRace(Object entity, String raceId) {
        String oldRace = getCurrentRaceId(entity);
        // Evolving sets one of the current race's next evolutions, and no other race.
        if (!(canEvolveTo(entity, raceId) && setRace(entity, raceId, false))) return false;
        TensuraJSEvents.RACE_EVOLUTION.post(new RaceEvolutionEventJS(new EntityWrapper(KubeJSEntityHelper.asLiving(entity)),
                ResourceLocation.parse(oldRace), normalize(raceId), true));
        return true;
    }

    public static String getCurrentRaceId(Object entity) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entity);
        Race race = living instanceof Player player ? TensuraPlayerCapability.getRace(player) : null;
        return race == null ? "" : race.getRegistryName().toString();
    }

    /** The player's race id, or "unknown" when it has none; the quest tasks read this. */
    public static String getRace(ServerPlayer player) {
        String current = getCurrentRaceId(player);
        return current.isEmpty() ? "unknown" : current;
    }

    public static boolean hasRace(Object entity) {
        return !getCurrentRaceId(entity).isEmpty();
    }

    public static boolean hasRace(Object entity, String raceId) {
        String current = getCurrentRaceId(entity);
        // Without a current race this returns false for every id. A bare id matches only the
        // tensurajs namespace, so "slime" compares as tensurajs:slime.
        return !current.isEmpty() && normalize(raceId).toString().equals(current);
    }

    public static List<String> getNextEvolutions(Object entity) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entity);
        List<String> ids = new ArrayList<>();
        Race race = living instanceof Player player ? TensuraPlayerCapability.getRace(player) : null;
        if (race != null) {
            for (var next : race.getNextEvolutions((Player) living)) {
                ResourceLocation id = TensuraRaces.RACE_REGISTRY.get().getKey(next);
                // Races that have no registry id are left out, so the list can be shorter than the
                // evolutions the race reports.
                if (id != null) ids.add(id.toString());
            }
        }
        // Entities without a race yield an empty list, never null.
        return ids;
    }

    public static List<String> getPreviousEvolutions(Object entity) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entity);
        List<String> ids = new ArrayList<>();
        Race race = living instanceof Player player ? TensuraPlayerCapability.getRace(player) : null;
        if (race != null) {
            for (var prev : race.getPreviousEvolutions((Player) living)) {
                ResourceLocation id = TensuraRaces.RACE_REGISTRY.get().getKey(prev);
                if (id != null) ids.add(id.toString());
            }
        }
        return ids;
    }

    public static boolean canEvolveTo(Object entity, String raceId) {
        ResourceLocation target = normalize(raceId);
        for (String id : getNextEvolutions(entity)) {
            // Both sides are compared as normalized strings, so bare and namespaced forms of the
            // same id match.
            if (id.equals(target.toString())) return true;
        }
        return false;
    }

    // ── Convenience ─────────────────────────────────────────────────────────────

    public static List<String> getAllRaceIds() {
        List<String> ids = new ArrayList<>();
        for (var e : TensuraRaces.RACE_REGISTRY.get().getValues()) {
            // Entries whose race has no id are skipped.
            ResourceLocation id = TensuraRaces.RACE_REGISTRY.get().getKey(e);
            if (id != null) ids.add(id.toString());
        }
        return ids;
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────

    private static ResourceLocation normalize(String id) {
        // The id must not be null, because contains would throw. Only registerRace checks this
        // before calling. A colon means the id is already namespaced. Otherwise "my_race" becomes
        // tensurajs:my_race.
        if (id.contains(":")) return ResourceLocation.parse(id);
        return ResourceLocation.fromNamespaceAndPath("tensurajs", id);
    }
}
