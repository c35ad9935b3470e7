/*
 * Keeps a client-side map from each skill id to the skill id whose icon it should reuse. Each sync
 * payload replaces the whole map, and the map is then read one skill at a time when an icon is
 * needed.
 */
package com.renravia.tensurajs.sync;

import com.renravia.tensurajs.network.SkillSyncPayload;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * İstemci tarafında sunucudan gelen ikon kopya haritası.
 */
public final class SyncedSkillIconHints {

    private static final Map<ResourceLocation, ResourceLocation> ICON_COPY = new ConcurrentHashMap<>();

    private SyncedSkillIconHints() {}

    public static void replaceAll(List<SkillSyncPayload.Entry> entries) {
        // Clearing first means a skill left out of the latest payload loses its hint.
        ICON_COPY.clear();
        for (SkillSyncPayload.Entry e : entries) {
            ICON_COPY.put(e.skillId(), e.iconCopyFrom());
        }
    }

    @org.jetbrains.annotations.Nullable
    public static ResourceLocation iconCopyFor(ResourceLocation skillId) {
        // Returns null for any skill that had no entry in the last payload.
        return ICON_COPY.get(skillId);
    }
}
