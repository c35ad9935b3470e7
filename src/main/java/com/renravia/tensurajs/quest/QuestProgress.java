/*
 * Mutable record of one player's state on one quest, keyed by the final player UUID and quest id,
 * with starting snapshots and per-target counters. Quest.generateDescription reads state, the kill
 * and item maps, and startEP, startMaxAura and startMaxMP to render progress.
 */
package com.renravia.tensurajs.quest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Tracks a player's progress on a specific quest
 */
public class QuestProgress {
    public enum QuestState {
        NOT_TAKEN,
        IN_PROGRESS,
        READY_TO_CLAIM,
        CLAIMED
    }

    public final UUID playerId;
    public final String questId;
    /**
     * New records start NOT_TAKEN, which Quest.generateDescription treats the same as having no
     * record.
     */
    public QuestState state = QuestState.NOT_TAKEN;

    // Snapshots for differential calculations
    public double startEP = 0;
    public double startAP = 0;
    public double startMP = 0;
    public double startMaxAura = 0;
    public double startMaxMP = 0;

    // Progress tracking
    public Map<ResourceLocation, Integer> mobKillProgress = new HashMap<>();
    /**
     * Keyed like QuestRequirements.items; an absent key is read as 0 when progress is displayed.
     */
    public Map<ResourceLocation, Integer> itemProgress = new HashMap<>();

    // Timestamps
    public long completedTimestamp = 0;
    public long lastResetTimestamp = 0;

    // Mob kill stat snapshots
    public Map<ResourceLocation, Integer> startMobKillStats = new HashMap<>();
    public Map<ResourceLocation, Integer> endMobKillStats = new HashMap<>();

    public QuestProgress(UUID playerId, String questId) {
        this.playerId = playerId;
        this.questId = questId;
    }
}
