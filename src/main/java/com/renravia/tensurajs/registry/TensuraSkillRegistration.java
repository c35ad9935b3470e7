package com.renravia.tensurajs.registry;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.custom.skill.KubeJSSkill;
import com.renravia.tensurajs.custom.skill.KubeJSSkillConfig;
import com.renravia.tensurajs.network.SkillSyncPayload;
import com.renravia.tensurajs.network.TensuraJSNetwork;

import com.github.manasmods.manascore.api.skills.SkillAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Owns the lifecycle of KubeJS-injected skills. Queued skills that fail to
 * register stay queued until a later {@link #flushAfterServerScripts()} call.
 *
 * <p>Registered skills are stored by ID; on player login and after each
 * flush the public sync view is sent to the client.
 */
public final class TensuraSkillRegistration {

    /**
     * PENDING holds skills awaiting registration. REGISTERED holds skills present in the live
     * registry or received through client sync. Insertion order sets the order of syncView and
     * syncListTag.
     */
    private static final Map<ResourceLocation, KubeJSSkillConfig> PENDING = new LinkedHashMap<>();
    private static final Map<ResourceLocation, KubeJSSkillConfig> REGISTERED = new LinkedHashMap<>();

    private TensuraSkillRegistration() {}

    public static void queue(ResourceLocation id, KubeJSSkillConfig config) {
        PENDING.put(id, config);
    }

    /** Removes {@code id} from {@link #PENDING}; returns {@code true} iff it was there. */
    public static boolean unqueue(ResourceLocation id) {
        return PENDING.remove(id) != null;
    }

    /** Whether {@code id} is queued or already registered on this side. */
    public static boolean isKnown(ResourceLocation id) {
        return PENDING.containsKey(id) || REGISTERED.containsKey(id);
    }

    public static int pendingCount() { return PENDING.size(); }

    public static int registeredCount() { return REGISTERED.size(); }

    public static List<String> registeredIds() {
        List<String> ids = new ArrayList<>(REGISTERED.size());
        for (ResourceLocation id : REGISTERED.keySet()) ids.add(id.toString());
        Collections.sort(ids);
        return ids;
    }

    /**
     * Walk {@link #PENDING} and try to register every entry. Registered
     * entries leave the queue, failed ones stay queued. Afterwards the sync
     * view is broadcast to all players.
     */
    public static void flushAfterServerScripts() {
        // An empty queue also skips the broadcast.
        if (PENDING.isEmpty()) return;
        List<ResourceLocation> completed = new ArrayList<>();
        for (Map.Entry<ResourceLocation, KubeJSSkillConfig> e : PENDING.entrySet()) {
            if (tryRegister(e.getKey(), e.getValue())) completed.add(e.getKey());
        }
        // Removal waits until after the loop, since removing while iterating the entry set would
        // throw ConcurrentModificationException.
        for (ResourceLocation id : completed) PENDING.remove(id);
        // Runs even if nothing registered this pass. It sends only icon hints; full entries go
        // through TensuraJSNetwork.broadcastRegistrySync.
        broadcastSync();
    }

    /**
     * Returns true only once the id is in the live registry. Any throw counts as failure and keeps
     * the entry queued for a later flush.
     */
    private static boolean tryRegister(ResourceLocation id, KubeJSSkillConfig config) {
        try {
            // Already in the live registry under this id? Don't overwrite.
            if (SkillAPI.getSkillRegistry().getValue(id) != null) {
                // The existing skill instance stays; only config is recorded, so it may not match
                // that skill.
                REGISTERED.put(id, config);
                return true;
            }

            // Try the registry's own register first.
            try {
                // KubeJSSkill gets only the config; the id exists only as the registry key. A
                // throw here is ignored and the lookup below decides.
                SkillAPI.getSkillRegistry().register(id, new KubeJSSkill(config));
            } catch (Throwable ignored) {
                // Fall through to runtime injection.
            }
            // If the live registry now has it, success. Otherwise inject into
            // the live registry directly.
            if (SkillAPI.getSkillRegistry().getValue(id) == null) {
                RuntimeRegistryInjector.registerDynamic(
                        SkillAPI.getSkillRegistry(), id, new KubeJSSkill(config));
            }
            // Checked again because injection may return without adding the skill.
            if (SkillAPI.getSkillRegistry().getValue(id) != null) {
                REGISTERED.put(id, config);
                TensuraJS.LOGGER.info("Registered KubeJS skill {}", id);
                return true;
            }
            TensuraJS.LOGGER.error("Failed to register skill {} into live registry", id);
            return false;
        } catch (Throwable t) {
            TensuraJS.LOGGER.error("Failed to register skill {}: {}", id, t.toString());
            return false;
        }
    }

    /** Build the public sync view: every registered skill that has an icon hint. */
    public static List<SkillSyncPayload.Entry> syncView() {
        List<SkillSyncPayload.Entry> list = new ArrayList<>();
        for (Map.Entry<ResourceLocation, KubeJSSkillConfig> e : REGISTERED.entrySet()) {
            ResourceLocation icon = e.getValue().iconCopyFrom();
            // Skills without an icon hint are left out, because the wire codec cannot encode a
            // null icon.
            if (icon != null) {
                list.add(new SkillSyncPayload.Entry(e.getKey(), icon));
            }
        }
        return list;
    }

    /** Send the current sync view to every connected player. */
    public static void broadcastSync() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Null when no server is running, so nothing is sent then.
        if (server == null) return;
        SkillSyncPayload payload = new SkillSyncPayload(syncView());
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            TensuraJSNetwork.sendTo(p, payload);
        }
    }

    /** Build the wire-format ListTag of all currently-registered skills. */
    public static ListTag syncListTag() {
        ListTag list = new ListTag();
        for (Map.Entry<ResourceLocation, KubeJSSkillConfig> e : REGISTERED.entrySet()) {
            CompoundTag tag = e.getValue().toTag();
            // A config key named "id" would be overwritten by the registry id.
            tag.m_128359_("id", e.getKey().toString());
            list.add(tag);
        }
        return list;
    }

    /**
     * Client-side handler: build a {@link KubeJSSkill} for each synced entry
     * missing from the live registry and inject it there directly.
     */
    public static void applyClientSync(ListTag list) {
        for (Tag raw : list) {
            // Non-compound entries and entries without "id" are skipped silently. A bad entry is
            // logged and the remaining entries still apply.
            if (!(raw instanceof CompoundTag tag) || !tag.m_128441_("id")) continue;
            try {
                ResourceLocation id = ResourceLocation.parse(tag.m_128461_("id"));
                KubeJSSkillConfig cfg = KubeJSSkillConfig.fromTag(tag);
                if (SkillAPI.getSkillRegistry().getValue(id) == null) {
                    RuntimeRegistryInjector.registerDynamic(
                            SkillAPI.getSkillRegistry(), id, new KubeJSSkill(cfg));
                }
                // Recorded even when the skill was already live, so isKnown and registeredIds on
                // the client reflect synced skills.
                REGISTERED.put(id, cfg);
            } catch (Exception ex) {
                TensuraJS.LOGGER.warn("Invalid synced skill entry: {}", ex.toString());
            }
        }
    }
}
