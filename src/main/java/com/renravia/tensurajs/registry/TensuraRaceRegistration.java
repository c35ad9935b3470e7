/*
 * Keeps KubeJS race configs queued in PENDING until flushAfterServerScripts tries to register each
 * one into the ManasCore race registry. A race that succeeds moves to REGISTERED, and a race that
 * fails stays queued for a later flush. On the server, syncListTag turns REGISTERED into a list of
 * tags, each with an "id". On the client, applyClientSync reads that list back, adds any race the
 * live registry lacks, and fills REGISTERED.
 */
package com.renravia.tensurajs.registry;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.custom.race.KubeJSRace;
import com.renravia.tensurajs.custom.race.KubeJSRaceConfig;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.impl.RaceRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * Pending-then-register lifecycle for KubeJS-authored races. Mirrors
 * {@link TensuraSkillRegistration}.
 */
public final class TensuraRaceRegistration {

    /**
     * Kept in insertion order, so a flush tries races in the order they were queued. Queueing an
     * id again replaces its config but keeps its place.
     */
    private static final Map<ResourceLocation, KubeJSRaceConfig> PENDING = new LinkedHashMap<>();
    private static final Map<ResourceLocation, KubeJSRaceConfig> REGISTERED = new LinkedHashMap<>();

    private TensuraRaceRegistration() {}

    public static void queue(ResourceLocation id, KubeJSRaceConfig config) {
        PENDING.put(id, config);
    }

    public static boolean unqueue(ResourceLocation id) {
        return PENDING.remove(id) != null;
    }

    public static int pendingCount() { return PENDING.size(); }

    public static int registeredCount() { return REGISTERED.size(); }

    public static boolean isKnown(ResourceLocation id) {
        return PENDING.containsKey(id) || REGISTERED.containsKey(id);
    }

    public static KubeJSRaceConfig getRegisteredConfig(ResourceLocation id) {
        return REGISTERED.get(id);
    }

    public static void forEachRegistered(BiConsumer<ResourceLocation, KubeJSRaceConfig> consumer) {
        REGISTERED.forEach(consumer);
    }

    public static List<String> registeredIds() {
        List<String> ids = new ArrayList<>();
        for (ResourceLocation id : REGISTERED.keySet()) ids.add(id.toString());
        // The ids are sorted as strings, so "a:z" comes before "b:a", whatever order the races
        // were registered in.
        Collections.sort(ids);
        return ids;
    }

    public static void flushAfterServerScripts() {
        if (PENDING.isEmpty()) return;
        // Ids are collected first and removed after the loop, because removing from PENDING while
        // iterating its entry set would throw ConcurrentModificationException.
        List<ResourceLocation> completed = new ArrayList<>();
        for (Map.Entry<ResourceLocation, KubeJSRaceConfig> e : PENDING.entrySet()) {
            if (tryRegister(e.getKey(), e.getValue())) completed.add(e.getKey());
        }
        for (ResourceLocation id : completed) PENDING.remove(id);
    }

    private static boolean tryRegister(ResourceLocation id, KubeJSRaceConfig cfg) {
        try {
            // Already in the live registry under this id? Don't overwrite.
            if (RaceAPI.getRaceRegistry().get(id) != null) {
                REGISTERED.put(id, cfg);
                return true;
            }

            // Try the regular ManasCore Map-handler path first.
            try {
                // Any failure here is ignored. Success is judged only by the registry lookups that
                // follow, not by which path ran.
                RaceRegistry.RACES.register(id, () -> new KubeJSRace(id, cfg));
            } catch (Throwable ignored) {
                // Fall through to runtime injection.
            }
            // If the live registry now has it, success. Otherwise inject into
            // the live registry directly.
            if (RaceAPI.getRaceRegistry().get(id) == null) {
                RuntimeRegistryInjector.registerDynamic(
                        RaceAPI.getRaceRegistry(), id, new KubeJSRace(id, cfg));
            }
            // This re-check covers both the normal path and the injector path. It returns true
            // only if the race can now be found in the registry.
            if (RaceAPI.getRaceRegistry().get(id) != null) {
                REGISTERED.put(id, cfg);
                TensuraJS.LOGGER.info("Registered KubeJS race {}", id);
                return true;
            }
            TensuraJS.LOGGER.error("Failed to register race {} into live registry", id);
            return false;
        } catch (Throwable t) {
            TensuraJS.LOGGER.error("Failed to register race {}: {}", id, t.toString());
            return false;
        }
    }

    public static ListTag syncListTag() {
        ListTag list = new ListTag();
        for (Map.Entry<ResourceLocation, KubeJSRaceConfig> e : REGISTERED.entrySet()) {
            CompoundTag tag = e.getValue().toTag();
            // The id is written into the config's own tag and overwrites any "id" already there.
            // applyClientSync skips entries that have no "id".
            tag.putString("id", e.getKey().toString());
            list.add(tag);
        }
        return list;
    }

    public static void applyClientSync(ListTag list) {
        for (Tag raw : list) {
            if (!(raw instanceof CompoundTag tag) || !tag.contains("id")) continue;
            try {
                // A malformed id makes the parse throw. The catch below logs it and skips only
                // that entry.
                ResourceLocation id = ResourceLocation.parse(tag.getString("id"));
                KubeJSRaceConfig cfg = KubeJSRaceConfig.fromTag(tag);
                // Inject directly into the live registry if the race is missing there.
                if (RaceAPI.getRaceRegistry().get(id) == null) {
                    RuntimeRegistryInjector.registerDynamic(
                            RaceAPI.getRaceRegistry(), id, new KubeJSRace(id, cfg));
                }
                // REGISTERED is updated even when the race already existed, so it mirrors every
                // valid entry the server sent.
                REGISTERED.put(id, cfg);
            } catch (Exception ex) {
                TensuraJS.LOGGER.warn("Invalid synced race entry: {}", ex.toString());
            }
        }
    }
}
