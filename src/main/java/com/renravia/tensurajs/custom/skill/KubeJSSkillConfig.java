/*
 * Holds the settings of one script-defined skill and builds them either from a loosely keyed
 * script map or from an NBT compound. fromMap accepts several alias keys per setting and takes the
 * first one present. When a value is missing or of the wrong type, it falls back to defaults:
 * COMMON type, 100 max mastery, zero EP, one mode, not toggleable, no icon and empty lists. toTag
 * writes each field under one canonical key, and fromTag reads those same keys back with the same
 * defaults. The constructor clamps the mode count to at least 1.
 */
package com.renravia.tensurajs.custom.skill;

import com.renravia.tensurajs.TensuraJS;

import com.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;

public final class KubeJSSkillConfig {

    private final Skill.SkillType skillType;
    private final int maxMastery;
    private final double obtainingEpCost;
    private final int modeCount;
    private final boolean toggleable;
    /**
     * Null when no icon source is configured.
     */
    private final ResourceLocation iconCopyFrom;
    private final List<ResourceLocation> requiredSkills;
    private final List<ResourceLocation> requiredMasteredSkills;
    /**
     * Compared with the player's base EP when the skill is acquired; zero or less means there is
     * no floor.
     */
    private final double minGainedEp;

    public KubeJSSkillConfig(
            Skill.SkillType skillType,
            int maxMastery,
            double obtainingEpCost,
            int modeCount,
            boolean toggleable,
            ResourceLocation iconCopyFrom,
            List<ResourceLocation> requiredSkills,
            List<ResourceLocation> requiredMasteredSkills,
            double minGainedEp
    ) {
        this.skillType = skillType;
        this.maxMastery = maxMastery;
        this.obtainingEpCost = obtainingEpCost;
        // Clamped here as well as in fromMap and fromTag, so building the config directly with 0
        // or a negative count still gives one mode.
        this.modeCount = Math.max(1, modeCount);
        this.toggleable = toggleable;
        this.iconCopyFrom = iconCopyFrom;
        this.requiredSkills = requiredSkills;
        this.requiredMasteredSkills = requiredMasteredSkills;
        this.minGainedEp = minGainedEp;
    }

    public static KubeJSSkillConfig fromMap(Map<String, Object> data) {
        Skill.SkillType type = Skill.SkillType.COMMON;
        Object typeRaw = firstPresent(data, "type", "skillType");
        // An unknown type name is logged and leaves the type at COMMON; it does not reject the
        // whole config.
        if (typeRaw != null) {
            String t = normalizeSkillTypeToken(String.valueOf(typeRaw));
            try {
                type = Skill.SkillType.valueOf(t);
            } catch (IllegalArgumentException ignored) {
                TensuraJS.LOGGER.warn("Unknown skill type '{}', defaulting to COMMON", t);
            }
        }

        // asInt and asDouble accept only Number values, so a number written as a string falls back
        // to the default.
        int maxMastery = asInt(firstPresent(data, "maxMastery", "max_mastery"), 100);
        double ep = asDouble(firstPresent(data, "obtainingEpCost", "acquireEpCost", "epCost"), 0.0);
        // Takes either a number or a list, using the list's size; for example, a list of three
        // mode names gives 3. Any other value gives 1.
        int modeCount = asModeCount(firstPresent(data, "modeCount", "modes", "mode_count"));
        // Accepts a Boolean or a string; any string other than "true" (case-insensitive) parses as
        // false.
        boolean toggleable = asBoolean(firstPresent(data, "toggleable", "canBeToggled", "toggled"), false);
        ResourceLocation iconCopy = parseResourceLocation(firstPresent(data, "iconCopyFrom", "copyIconFrom", "iconFrom"));
        List<ResourceLocation> reqSkills = parseIdList(firstPresent(data, "requiredSkills", "skillsRequired", "requiresSkills"));
        List<ResourceLocation> reqMaster = parseIdList(firstPresent(data, "requiredMasteredSkills", "masteredSkillsRequired", "requiresMasteredSkills"));
        double minGained = asDouble(firstPresent(data, "minGainedEp", "minTrueEp", "requiredGainedEp"), 0.0);

        return new KubeJSSkillConfig(type, maxMastery, ep, modeCount, toggleable, iconCopy, reqSkills, reqMaster, minGained);
    }

    private static List<ResourceLocation> parseIdList(Object o) {
        List<ResourceLocation> ids = new ArrayList<>();
        // A value that is not a list, including null, yields an empty list. Entries that fail to
        // parse are skipped, so the result can be shorter than the input.
        if (o instanceof List<?> list) {
            for (Object v : list) {
                ResourceLocation id = parseResourceLocation(v);
                if (id != null) ids.add(id);
            }
            return ids;
        }
        return ids;
    }

    private static String normalizeSkillTypeToken(String raw) {
        String s = raw == null ? "" : raw.trim();
        // Keeps only the text after the last colon, unless the colon is the final character. For
        // example, " mod:extra-skill " becomes "EXTRA_SKILL" after trimming, cutting, replacing
        // dashes and upper-casing.
        int idx = s.lastIndexOf(':');
        if (idx >= 0 && idx + 1 < s.length()) {
            s = s.substring(idx + 1);
        }
        s = s.replace('-', '_');
        return s.toUpperCase(Locale.ROOT);
    }

    /**
     * Key order sets priority. The first key present wins even if its value is null, because
     * containsKey is used rather than a null check, and the later aliases are then never
     * consulted.
     */
    private static Object firstPresent(Map<String, Object> data, String... keys) {
        for (String key : keys) {
            if (data.containsKey(key)) return data.get(key);
        }
        return null;
    }

    private static int asInt(Object value, int fallback) {
        return value instanceof Number n ? n.intValue() : fallback;
    }

    private static boolean asBoolean(Object value, boolean fallback) {
        if (value instanceof Boolean b) return b;
        if (value instanceof String s) return Boolean.parseBoolean(s);
        return fallback;
    }

    private static int asModeCount(Object value) {
        if (value instanceof Number n) return Math.max(1, n.intValue());
        if (value instanceof List<?> list) return Math.max(1, list.size());
        return 1;
    }

    private static double asDouble(Object value, double fallback) {
        return value instanceof Number n ? n.doubleValue() : fallback;
    }

    /**
     * Any parse failure is logged and turned into null, so callers just drop the bad id.
     */
    private static ResourceLocation parseResourceLocation(Object value) {
        if (value == null) return null;
        try {
            return ResourceLocation.parse(String.valueOf(value));
        } catch (Exception ex) {
            TensuraJS.LOGGER.warn("Invalid resource location '{}', ignoring", value);
            return null;
        }
    }

    public Skill.SkillType skillType() {
        return this.skillType;
    }

    public int maxMastery() {
        return this.maxMastery;
    }

    public double obtainingEpCost() {
        return this.obtainingEpCost;
    }

    public ResourceLocation iconCopyFrom() {
        return this.iconCopyFrom;
    }

    public int modeCount() {
        return this.modeCount;
    }

    public boolean toggleable() {
        return this.toggleable;
    }

    public List<ResourceLocation> requiredSkills() {
        return this.requiredSkills;
    }

    public List<ResourceLocation> requiredMasteredSkills() {
        return this.requiredMasteredSkills;
    }

    public double minGainedEp() {
        return this.minGainedEp;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        // The type is written by enum name, which normalizeSkillTypeToken leaves unchanged when
        // fromTag reads it back.
        tag.m_128359_("skillType", this.skillType.name());
        tag.m_128405_("maxMastery", this.maxMastery);
        tag.m_128347_("obtainingEpCost", this.obtainingEpCost);
        tag.m_128405_("modeCount", this.modeCount);
        tag.m_128379_("toggleable", this.toggleable);
        // Written only when set, so fromTag's key check yields a null icon when there is none.
        if (this.iconCopyFrom != null) {
            tag.m_128359_("iconCopyFrom", this.iconCopyFrom.toString());
        }
        tag.m_128365_("requiredSkills", toStringList(this.requiredSkills));
        tag.m_128365_("requiredMasteredSkills", toStringList(this.requiredMasteredSkills));
        tag.m_128347_("minGainedEp", this.minGainedEp);
        return tag;
    }

    /**
     * Unlike fromMap, an unreadable type is dropped without a log line and stays COMMON; every
     * missing key falls back to the same default fromMap uses.
     */
    public static KubeJSSkillConfig fromTag(CompoundTag tag) {
        Skill.SkillType type = Skill.SkillType.COMMON;
        if (tag.m_128441_("skillType")) {
            try {
                type = Skill.SkillType.valueOf(normalizeSkillTypeToken(tag.m_128461_("skillType")));
            } catch (Exception ignored) {
            }
        }
        int mastery = tag.m_128441_("maxMastery") ? tag.m_128451_("maxMastery") : 100;
        double ep = tag.m_128441_("obtainingEpCost") ? tag.m_128459_("obtainingEpCost") : 0.0;
        int modeCount = tag.m_128441_("modeCount") ? Math.max(1, tag.m_128451_("modeCount")) : 1;
        // A missing toggleable entry reads as false.
        boolean toggleable = tag.m_128441_("toggleable") && tag.m_128471_("toggleable");
        ResourceLocation icon = parseResourceLocation(tag.m_128441_("iconCopyFrom") ? tag.m_128461_("iconCopyFrom") : null);
        // 8 is the NBT tag type id for strings
        List<ResourceLocation> req = parseStringIdList(tag.m_128437_("requiredSkills", 8));
        List<ResourceLocation> mst = parseStringIdList(tag.m_128437_("requiredMasteredSkills", 8));
        double minG = tag.m_128441_("minGainedEp") ? tag.m_128459_("minGainedEp") : 0.0;
        return new KubeJSSkillConfig(type, mastery, ep, modeCount, toggleable, icon, req, mst, minG);
    }

    private static ListTag toStringList(List<ResourceLocation> ids) {
        ListTag out = new ListTag();
        for (ResourceLocation id : ids) {
            out.add(StringTag.valueOf(id.toString()));
        }
        return out;
    }

    private static List<ResourceLocation> parseStringIdList(ListTag list) {
        List<ResourceLocation> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = parseResourceLocation(list.m_128778_(i));
            if (id != null) out.add(id);
        }
        return out;
    }
}
