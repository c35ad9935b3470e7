/*
 * Keeps a saved record of the permanent ultimate skills each player holds and an optional base
 * soul quality per player, and answers whether a player may gain another ultimate. get returns the
 * one instance stored under NAME, built by load from saved data or by the constructor when none
 * exists; the static base-quality helpers go through it. Each method that changes a map calls
 * m_77762_ so the change gets written, and m_7176_ writes both maps in the layout that load reads
 * back.
 */
package obf;

import io.github.Memoires.trmysticism.capability.race.IMysticismPlayerCapability;
import io.github.Memoires.trmysticism.capability.race.MysticismPlayerCapability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Better soul quality: the world's record of the permanent ultimate skills each player holds, and
 * each player's base soul quality. A player may hold soul quality + 1 permanent ultimates.
 */
public class SoulQualityData extends SavedData {
    private static final String NAME = "tensurajs_soul_quality";

    /**
     * Player to the ultimate skill ids held; insertion order is kept for the copy and the save,
     * and a player whose set empties is removed.
     */
    private final Map<UUID, Set<ResourceLocation>> ultimates = new LinkedHashMap<>();
    /**
     * A player without an entry counts as base soul quality 0.
     */
    private final Map<UUID, Integer> baseSoulQuality = new LinkedHashMap<>();

    public static SoulQualityData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(SoulQualityData::load, SoulQualityData::new, NAME);
    }

    /**
     * Overwrites any earlier value for the player.
     */
    public static void setBaseSoulQuality(ServerLevel level, UUID player, int value) {
        SoulQualityData data = get(level);
        data.baseSoulQuality.put(player, value);
        data.m_77762_();
    }

    public static int getBaseSoulQuality(ServerLevel level, UUID player) {
        return get(level).baseSoulQuality.getOrDefault(player, 0);
    }

    public int getUltimateCount(UUID player) {
        // The empty Set.of() default answers for unknown players without adding an entry for them.
        return ultimates.getOrDefault(player, Set.of()).size();
    }

    /** A copy: callers untrack skills while they go through it. */
    public List<ResourceLocation> getPlayerUltimateSkills(UUID player) {
        return new ArrayList<>(ultimates.getOrDefault(player, Set.of()));
    }

    public boolean hasUltimateSkill(UUID player, ResourceLocation skill) {
        return ultimates.getOrDefault(player, Set.of()).contains(skill);
    }

    public void addUltimateSkill(UUID player, ResourceLocation skill) {
        // add gives false for a skill already held, so a duplicate leaves the data unmarked.
        if (ultimates.computeIfAbsent(player, p -> new LinkedHashSet<>()).add(skill)) {
            m_77762_();
        }
    }

    public void removeUltimateSkill(UUID player, ResourceLocation skill) {
        Set<ResourceLocation> skills = ultimates.get(player);
        if (skills != null && skills.remove(skill)) {
            // Dropping the emptied set keeps players without ultimates out of the map and out of
            // the save.
            if (skills.isEmpty()) {
                ultimates.remove(player);
            }
            m_77762_();
        }
    }

    public void clearPlayerUltimateSkills(UUID player) {
        // Marks the data only when the player had an entry.
        if (ultimates.remove(player) != null) {
            m_77762_();
        }
    }

    /**
     * The same rule the unlock handler applies: fewer ultimates than soul quality + 1. An online
     * player's soul quality is the one TR Mysticism keeps; for a player offline, the base one.
     */
    public boolean canObtainUltimate(ServerLevel level, UUID player) {
        ServerPlayer online = level.m_7654_().m_6846_().m_11259_(player);
        // An online player without the TR Mysticism capability counts as soul quality 0 and so may
        // hold one ultimate.
        int soulQuality = online != null
                ? MysticismPlayerCapability.getFrom(online).map(IMysticismPlayerCapability::getSoulQuality).orElse(0)
                : baseSoulQuality.getOrDefault(player, 0);
        // For example soul quality 2 allows 3: with 2 held, 2 < 3 is true; with 3 held, 3 < 3 is
        // false.
        return getUltimateCount(player) < soulQuality + 1;
    }

    private static SoulQualityData load(CompoundTag tag) {
        SoulQualityData data = new SoulQualityData();
        CompoundTag skills = tag.m_128469_("ultimates");
        // Each key is a player's UUID string, whose list holds that player's skill ids as strings.
        for (String player : skills.m_128431_()) {
            Set<ResourceLocation> held = new LinkedHashSet<>();
            // Reading with Tag.TAG_STRING takes the entries as string tags, and m_7916_ gives each
            // one's text.
            skills.m_128437_(player, Tag.TAG_STRING).forEach(skill -> held.add(new ResourceLocation(skill.m_7916_())));
            data.ultimates.put(UUID.fromString(player), held);
        }
        CompoundTag base = tag.m_128469_("baseSoulQuality");
        base.m_128431_().forEach(player -> data.baseSoulQuality.put(UUID.fromString(player), base.m_128451_(player)));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Written as UUID string to a list of skill id strings, the form load reads back.
        CompoundTag skills = new CompoundTag();
        ultimates.forEach((player, held) -> {
            ListTag list = new ListTag();
            held.forEach(skill -> list.add(StringTag.m_129297_(skill.toString())));
            skills.m_128365_(player.toString(), list);
        });
        tag.m_128365_("ultimates", skills);
        CompoundTag base = new CompoundTag();
        // Base quality goes under each player's UUID string as an int.
        baseSoulQuality.forEach((player, value) -> base.m_128405_(player.toString(), value));
        tag.m_128365_("baseSoulQuality", base);
        return tag;
    }
}
