package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.custom.race.KubeJSRaceConfig;
import com.renravia.tensurajs.registry.TensuraRaceRegistration;
import com.renravia.tensurajs.util.KubeJSEntityHelper;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** KubeJS bindings for dynamic race registration and race lookups. */
public final class TensuraRaceBinding {

    private TensuraRaceBinding() {}

    // ── Registration ────────────────────────────────────────────────────────────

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

    // ── Player Race Manipulation ────────────────────────────────────────────────

    public static boolean setRace(Object entity, String raceId, boolean teleportToSpawn) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entity);
        Races races = RaceAPI.getRaceFrom(living);
        // The flag is handed straight to the race API, which decides what teleporting means.
        return races.setRace(normalize(raceId), teleportToSpawn);
    }

    public static boolean evolveRace(Object entity, String raceId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entity);
        Races races = RaceAPI.getRaceFrom(living);
        return races.evolveRace(normalize(raceId));
    }

    public static String getCurrentRaceId(Object entity) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entity);
        return RaceAPI.getRaceFrom(living).getRace()
                .map(r -> r.getRaceId().toString())
                .orElse("");
    }

    public static boolean hasRace(Object entity) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entity);
        return RaceAPI.getRaceFrom(living).getRace().isPresent();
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
        RaceAPI.getRaceFrom(living).getRace().ifPresent(instance -> {
            var race = instance.getRace();
            for (var next : race.getNextEvolutions(instance, living)) {
                ResourceLocation id = RaceAPI.getRaceRegistry().getId(next);
                // Races that have no registry id are left out, so the list can be shorter than the
                // evolutions the race reports.
                if (id != null) ids.add(id.toString());
            }
        });
        // Entities without a race yield an empty list, never null.
        return ids;
    }

    public static List<String> getPreviousEvolutions(Object entity) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entity);
        List<String> ids = new ArrayList<>();
        RaceAPI.getRaceFrom(living).getRace().ifPresent(instance -> {
            var race = instance.getRace();
            for (var prev : race.getPreviousEvolutions(instance, living)) {
                ResourceLocation id = RaceAPI.getRaceRegistry().getId(prev);
                if (id != null) ids.add(id.toString());
            }
        });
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
        for (var e : RaceAPI.getRaceRegistry().entrySet()) {
            // Entries whose race has no id are skipped.
            ResourceLocation id = RaceAPI.getRaceRegistry().getId(e.getValue());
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
