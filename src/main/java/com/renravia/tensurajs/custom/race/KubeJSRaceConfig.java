/*
 * Holds the settings of one custom race and converts them from a loosely typed script map
 * (fromMap) and to and from an NBT CompoundTag (toTag, fromTag). fromMap looks up each setting
 * under one or more alias keys through firstPresent, then hands the raw value to a small parser
 * that falls back to a default when the value is missing or of the wrong type. fromTag restores
 * the same defaults as fromMap: EASY difficulty, 1000 to 2000 aura and magicule ranges, and both
 * reset-scroll flags true. Fields are final and set only by the constructor, and the accessors
 * hand back the stored objects directly. The nested records carry the elemental spirit entries and
 * attribute modifier entries that both conversion paths build.
 */
package com.renravia.tensurajs.custom.race;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.ability.magic.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class KubeJSRaceConfig {
    private final ManasRace.Difficulty difficulty;
    /**
     * First value is the minimum and second the maximum, as written under auraMin and auraMax by
     * toTag.
     */
    private final Pair<Double, Double> auraRange;
    private final Pair<Double, Double> magiculeRange;
    private final List<ResourceLocation> intrinsicSkills;
    private final List<ResourceLocation> nextEvolutions;
    private final List<ResourceLocation> previousEvolutions;
    /**
     * Null when the key is absent or the id cannot be parsed; toTag then leaves the key out.
     */
    private final ResourceLocation defaultEvolution;
    private final ResourceLocation awakeningEvolution;
    private final ResourceLocation harvestFestivalEvolution;
    /**
     * fromMap upper-cases this and stores an empty string when it is absent; fromTag keeps the
     * stored text exactly as read.
     */
    private final String alignment;
    /**
     * Stored in NBT under the key "guaranteeElemental", not under this field's name.
     */
    @Deprecated
    private final boolean legacyGuaranteeElemental;
    private final boolean flyingRace;
    /** Whether Reset Scrolls may target this race (default true). */
    private final boolean showInRaceResetScroll;
    /**
     * Defaults to true in both fromMap and fromTag when no value is given.
     */
    private final boolean showInCharacterResetScroll;
    /**
     * One entry per element key of the script map, in that map's iteration order.
     */
    private final List<ElementalSpiritDef> elementalSpirits;
    /**
     * Empty string when absent; toTag writes the three message fields only when they are
     * non-blank.
     */
    private final String onActivateMessage;
    private final String onHeldMessage;
    private final String onReleaseMessage;
    private final List<AttributeModifierDef> attributeModifiers;

    /**
     * Stores every argument by reference with no null checks or copies, so a caller that later
     * changes a passed list also changes this config.
     */
    public KubeJSRaceConfig(
            ManasRace.Difficulty difficulty,
            Pair<Double, Double> auraRange,
            Pair<Double, Double> magiculeRange,
            List<ResourceLocation> intrinsicSkills,
            List<ResourceLocation> nextEvolutions,
            List<ResourceLocation> previousEvolutions,
            ResourceLocation defaultEvolution,
            ResourceLocation awakeningEvolution,
            ResourceLocation harvestFestivalEvolution,
            String alignment,
            boolean legacyGuaranteeElemental,
            boolean flyingRace,
            boolean showInRaceResetScroll,
            boolean showInCharacterResetScroll,
            List<ElementalSpiritDef> elementalSpirits,
            String onActivateMessage,
            String onHeldMessage,
            String onReleaseMessage,
            List<AttributeModifierDef> attributeModifiers
    ) {
        this.difficulty = difficulty;
        this.auraRange = auraRange;
        this.magiculeRange = magiculeRange;
        this.intrinsicSkills = intrinsicSkills;
        this.nextEvolutions = nextEvolutions;
        this.previousEvolutions = previousEvolutions;
        this.defaultEvolution = defaultEvolution;
        this.awakeningEvolution = awakeningEvolution;
        this.harvestFestivalEvolution = harvestFestivalEvolution;
        this.alignment = alignment;
        this.legacyGuaranteeElemental = legacyGuaranteeElemental;
        this.flyingRace = flyingRace;
        this.showInRaceResetScroll = showInRaceResetScroll;
        this.showInCharacterResetScroll = showInCharacterResetScroll;
        this.elementalSpirits = elementalSpirits;
        this.onActivateMessage = onActivateMessage;
        this.onHeldMessage = onHeldMessage;
        this.onReleaseMessage = onReleaseMessage;
        this.attributeModifiers = attributeModifiers;
    }

    /**
     * Builds a config from script data, where every setting is optional and a bad value falls back
     * to its default instead of failing the whole race.
     */
    public static KubeJSRaceConfig fromMap(Map<String, Object> data) {
        ManasRace.Difficulty difficulty = ManasRace.Difficulty.EASY;
        // The value is upper-cased before valueOf, so "easy" resolves to EASY; an unknown name
        // throws inside valueOf, the exception is swallowed and EASY stays.
        Object diff = firstPresent(data, "difficulty", "raceDifficulty");
        if (diff != null) {
            try {
                difficulty = ManasRace.Difficulty.valueOf(String.valueOf(diff).toUpperCase());
            } catch (Exception ignored) {
            }
        }

        // For example {min: 500} gives (500.0, 2000.0), because the missing max falls back on its
        // own.
        Pair<Double, Double> aura = parseRange(firstPresent(data, "auraRange", "baseAuraRange"), 1000.0, 2000.0);
        Pair<Double, Double> magicule = parseRange(firstPresent(data, "magiculeRange", "baseMagiculeRange"), 1000.0, 2000.0);
        List<ResourceLocation> intrinsic = parseIdList(firstPresent(data, "intrinsicSkills", "skills"));
        List<ResourceLocation> next = parseIdList(firstPresent(data, "nextEvolutions", "next"));
        List<ResourceLocation> previous = parseIdList(firstPresent(data, "previousEvolutions", "previous"));

        ResourceLocation def = parseId(firstPresent(data, "defaultEvolution", "evolutionTarget"));
        ResourceLocation awake = parseId(firstPresent(data, "awakeningEvolution"));
        ResourceLocation harvest = parseId(firstPresent(data, "harvestFestivalEvolution"));
        // asString turns null or the text "null" into "", so the upper-cased alignment is never
        // null.
        String alignment = asString(firstPresent(data, "alignment", "raceAlignment"), "").toUpperCase();
        // Read from the keys guaranteeElemental or hasGuaranteeElemental and kept only in the
        // deprecated legacy field.
        boolean legacyGuaranteeElemental = asBoolean(firstPresent(data, "guaranteeElemental", "hasGuaranteeElemental"), false);
        boolean flyingRace = asBoolean(firstPresent(data, "flyingRace", "flying_race", "isFlyingRace"), false);
        // Both reset-scroll flags default to true, so a race is shown in the scrolls unless the
        // script turns it off.
        boolean showRaceScroll = asBoolean(firstPresent(data, "showInRaceResetScroll", "showInRaceReset"), true);
        boolean showCharScroll = asBoolean(firstPresent(data, "showInCharacterResetScroll", "showInCharacterReset"), true);
        List<ElementalSpiritDef> elemental = parseElementalSpirits(firstPresent(data, "elementalSpirits", "guaranteeElementalTable"));
        String onActivateMessage = asString(firstPresent(data, "onActivateMessage", "activeAbilityMessage"), "");
        String onHeldMessage = asString(firstPresent(data, "onHeldMessage", "heldAbilityMessage"), "");
        String onReleaseMessage = asString(firstPresent(data, "onReleaseMessage", "releaseAbilityMessage"), "");
        List<AttributeModifierDef> modifiers = parseAttributeModifiers(firstPresent(data, "attributeModifiers", "attributes"));

        return new KubeJSRaceConfig(
                difficulty, aura, magicule, intrinsic, next, previous, def, awake, harvest,
                alignment, legacyGuaranteeElemental, flyingRace, showRaceScroll, showCharScroll, elemental,
                onActivateMessage, onHeldMessage, onReleaseMessage, modifiers
        );
    }

    /**
     * Returns the value of the first alias key that exists, even if that value is null; a key
     * mapped to null therefore stops the search, and later aliases are not read.
     */
    private static Object firstPresent(Map<String, ?> data, String... keys) {
        for (String key : keys) {
            if (data.containsKey(key)) {
                return data.get(key);
            }
        }
        return null;
    }

    /**
     * Only a map is read, and each of min and max must be a Number or it takes the default. No
     * check keeps min at or below max.
     */
    private static Pair<Double, Double> parseRange(Object o, double min, double max) {
        if (o instanceof Map<?, ?> m) {
            Object minObj = m.get("min");
            Object maxObj = m.get("max");
            double minV = minObj instanceof Number n ? n.doubleValue() : min;
            double maxV = maxObj instanceof Number n ? n.doubleValue() : max;
            return Pair.of(minV, maxV);
        }
        return Pair.of(min, max);
    }

    /**
     * Anything other than a list yields an empty list, and entries that parseId rejects are
     * dropped silently.
     */
    private static List<ResourceLocation> parseIdList(Object o) {
        List<ResourceLocation> ids = new ArrayList<>();
        if (o instanceof List<?> list) {
            for (Object v : list) {
                ResourceLocation id = parseId(v);
                if (id != null) ids.add(id);
            }
        }
        return ids;
    }

    /**
     * An id without a colon gets the "tensura" namespace, so "human" becomes tensura:human, while
     * "mod:race" is parsed as written. Any exception from the parse returns null.
     */
    private static ResourceLocation parseId(Object o) {
        if (o == null) return null;
        try {
            String s = String.valueOf(o);
            return s.contains(":") ? ResourceLocation.parse(s) : ResourceLocation.fromNamespaceAndPath("tensura", s);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Treats the literal text "null", in any letter case, the same as a missing value and returns
     * the fallback.
     */
    private static String asString(Object o, String fallback) {
        if (o == null) return fallback;
        String s = String.valueOf(o);
        return "null".equalsIgnoreCase(s) ? fallback : s;
    }

    /**
     * Expects a map keyed by element name; each key is trimmed and upper-cased with Locale.ROOT,
     * so " fire " becomes "FIRE". Entries whose value is not a map are skipped. For example {fire:
     * {guaranteed: true, priority: 2}} gives ("FIRE", true, 2, 1.0).
     */
    private static List<ElementalSpiritDef> parseElementalSpirits(Object o) {
        List<ElementalSpiritDef> out = new ArrayList<>();
        if (!(o instanceof Map<?, ?> m)) return out;
        for (Object kObj : m.keySet()) {
            String key = String.valueOf(kObj).trim().toUpperCase(Locale.ROOT);
            Object vObj = m.get(kObj);
            if (vObj instanceof Map<?, ?> sub) {
                // The guarantee flag is read from the first of guarantee, guaranteed or ensure
                // that is present. The first two are checked with containsKey, so a null under
                // guarantee is read as false.
                Object gObj = sub.containsKey("guarantee") ? sub.get("guarantee")
                        : sub.containsKey("guaranteed") ? sub.get("guaranteed")
                        : sub.get("ensure");
                boolean g = asBoolean(gObj, false);
                // intValue truncates, so a priority of 2.7 becomes 2; a missing or non-numeric
                // priority becomes 0.
                int p = sub.get("priority") instanceof Number n ? n.intValue() : 0;
                double luck = 1.0;
                // luckMultiplier takes precedence over chanceMultiplier, and the multiplier stays
                // 1.0 when neither is a Number.
                if (sub.get("luckMultiplier") instanceof Number n) {
                    luck = n.doubleValue();
                } else if (sub.get("chanceMultiplier") instanceof Number n) {
                    luck = n.doubleValue();
                }
                out.add(new ElementalSpiritDef(key, g, p, luck));
            }
        }
        return out;
    }

    /**
     * A String counts as true only for "true" in any letter case, so "yes" gives false; numbers
     * and other types return the fallback.
     */
    private static boolean asBoolean(Object value, boolean fallback) {
        if (value instanceof Boolean b) return b;
        if (value instanceof String s) return Boolean.parseBoolean(s);
        return fallback;
    }

    /**
     * Expects a list of maps; entries that are not maps, or whose attribute id ends up blank, are
     * skipped.
     */
    private static List<AttributeModifierDef> parseAttributeModifiers(Object o) {
        List<AttributeModifierDef> list = new ArrayList<>();
        if (!(o instanceof List<?> raw)) return list;
        for (Object e : raw) {
            if (!(e instanceof Map<?, ?> m)) continue;
            // The attribute id comes from "attribute" and falls back to "id", then to "", which
            // the blank check below rejects.
            String attribute = asString(m.get("attribute"), asString(m.get("id"), ""));
            String operation = asString(m.get("operation"), "add");
            // A missing or non-numeric amount becomes 0.0, and the entry is still kept.
            double amount = m.get("amount") instanceof Number n ? n.doubleValue() : 0.0;
            if (attribute.isBlank()) continue;
            list.add(new AttributeModifierDef(attribute, operation, amount));
        }
        return list;
    }

    public ManasRace.Difficulty difficulty() {
        return difficulty;
    }

    public Pair<Double, Double> auraRange() {
        return auraRange;
    }

    public Pair<Double, Double> magiculeRange() {
        return magiculeRange;
    }

    public List<ResourceLocation> intrinsicSkills() {
        return intrinsicSkills;
    }

    public List<ResourceLocation> nextEvolutions() {
        return nextEvolutions;
    }

    public List<ResourceLocation> previousEvolutions() {
        return previousEvolutions;
    }

    public ResourceLocation defaultEvolution() {
        return defaultEvolution;
    }

    public ResourceLocation awakeningEvolution() {
        return awakeningEvolution;
    }

    public ResourceLocation harvestFestivalEvolution() {
        return harvestFestivalEvolution;
    }

    public String alignment() {
        return alignment;
    }

    @Deprecated
    public boolean legacyGuaranteeElemental() {
        return legacyGuaranteeElemental;
    }

    public boolean flyingRace() {
        return flyingRace;
    }

    public boolean showInRaceResetScroll() {
        return showInRaceResetScroll;
    }

    public boolean showInCharacterResetScroll() {
        return showInCharacterResetScroll;
    }

    public List<ElementalSpiritDef> elementalSpirits() {
        return elementalSpirits;
    }

    public String onActivateMessage() {
        return onActivateMessage;
    }

    public String onHeldMessage() {
        return onHeldMessage;
    }

    public String onReleaseMessage() {
        return onReleaseMessage;
    }

    public List<AttributeModifierDef> attributeModifiers() {
        return attributeModifiers;
    }

    /**
     * Writes every field under a fixed key, leaving out null ids and blank strings so that
     * fromTag's contains checks restore the defaults. The difficulty, both ranges and all lists
     * must be non-null, since they are read without checks.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("difficulty", difficulty.name());
        tag.putDouble("auraMin", auraRange.getFirst());
        tag.putDouble("auraMax", auraRange.getSecond());
        tag.putDouble("magiculeMin", magiculeRange.getFirst());
        tag.putDouble("magiculeMax", magiculeRange.getSecond());
        tag.put("intrinsicSkills", toStringList(intrinsicSkills));
        tag.put("nextEvolutions", toStringList(nextEvolutions));
        tag.put("previousEvolutions", toStringList(previousEvolutions));
        if (defaultEvolution != null) tag.putString("defaultEvolution", defaultEvolution.toString());
        if (awakeningEvolution != null) tag.putString("awakeningEvolution", awakeningEvolution.toString());
        if (harvestFestivalEvolution != null) tag.putString("harvestFestivalEvolution", harvestFestivalEvolution.toString());
        // An empty alignment is not written, and fromTag turns the missing key back into "".
        if (alignment != null && !alignment.isBlank()) tag.putString("alignment", alignment);
        tag.putBoolean("guaranteeElemental", legacyGuaranteeElemental);
        tag.putBoolean("flyingRace", flyingRace);
        tag.putBoolean("showInRaceResetScroll", showInRaceResetScroll);
        tag.putBoolean("showInCharacterResetScroll", showInCharacterResetScroll);

        // Each spirit becomes a compound with element, guaranteed, priority and luckMultiplier,
        // which the loop in fromTag reads back.
        ListTag elList = new ListTag();
        for (ElementalSpiritDef d : elementalSpirits) {
            CompoundTag e = new CompoundTag();
            e.putString("element", d.elementName());
            e.putBoolean("guaranteed", d.guaranteed());
            e.putInt("priority", d.priority());
            e.putDouble("luckMultiplier", d.luckMultiplier());
            elList.add(e);
        }
        tag.put("elementalSpirits", elList);

        if (onActivateMessage != null && !onActivateMessage.isBlank()) {
            tag.putString("onActivateMessage", onActivateMessage);
        }
        if (onHeldMessage != null && !onHeldMessage.isBlank()) {
            tag.putString("onHeldMessage", onHeldMessage);
        }
        if (onReleaseMessage != null && !onReleaseMessage.isBlank()) {
            tag.putString("onReleaseMessage", onReleaseMessage);
        }
        // The modifier list is always written, even when empty, so fromTag reads an empty list
        // back.
        ListTag modifiers = new ListTag();
        for (AttributeModifierDef def : attributeModifiers) {
            CompoundTag m = new CompoundTag();
            m.putString("attribute", def.attributeId());
            m.putString("operation", def.operation());
            m.putDouble("amount", def.amount());
            modifiers.add(m);
        }
        tag.put("attributeModifiers", modifiers);

        return tag;
    }

    /**
     * Reverses toTag. Each missing key takes the same default that fromMap would use, so a tag
     * written by an older layout still loads.
     */
    public static KubeJSRaceConfig fromTag(CompoundTag tag) {
        ManasRace.Difficulty difficulty = ManasRace.Difficulty.EASY;
        if (tag.contains("difficulty")) {
            try {
                // No upper-casing here, because toTag writes the exact constant name; an unknown
                // name keeps EASY.
                difficulty = ManasRace.Difficulty.valueOf(tag.getString("difficulty"));
            } catch (Exception ignored) {
            }
        }
        Pair<Double, Double> aura = Pair.of(
                tag.contains("auraMin") ? tag.getDouble("auraMin") : 1000.0,
                tag.contains("auraMax") ? tag.getDouble("auraMax") : 2000.0
        );
        Pair<Double, Double> magicule = Pair.of(
                tag.contains("magiculeMin") ? tag.getDouble("magiculeMin") : 1000.0,
                tag.contains("magiculeMax") ? tag.getDouble("magiculeMax") : 2000.0
        );
        // CompoundTag.getList returns an empty list when the key is missing or holds another
        // element type, so these lists are never null.
        List<ResourceLocation> intrinsic = parseStringList(tag.getList("intrinsicSkills", Tag.TAG_STRING));
        List<ResourceLocation> next = parseStringList(tag.getList("nextEvolutions", Tag.TAG_STRING));
        List<ResourceLocation> prev = parseStringList(tag.getList("previousEvolutions", Tag.TAG_STRING));
        ResourceLocation def = parseId(tag.contains("defaultEvolution") ? tag.getString("defaultEvolution") : null);
        ResourceLocation awake = parseId(tag.contains("awakeningEvolution") ? tag.getString("awakeningEvolution") : null);
        ResourceLocation harvest = parseId(tag.contains("harvestFestivalEvolution") ? tag.getString("harvestFestivalEvolution") : null);
        String alignment = tag.contains("alignment") ? tag.getString("alignment") : "";
        // The two flags default to false when absent, while the two show flags below use the "not
        // contains or value" form to default to true.
        boolean legacyGuarantee = tag.contains("guaranteeElemental") && tag.getBoolean("guaranteeElemental");
        boolean flyingRace = tag.contains("flyingRace") && tag.getBoolean("flyingRace");
        boolean showRace = !tag.contains("showInRaceResetScroll") || tag.getBoolean("showInRaceResetScroll");
        boolean showChar = !tag.contains("showInCharacterResetScroll") || tag.getBoolean("showInCharacterResetScroll");
        List<ElementalSpiritDef> elemental = new ArrayList<>();
        ListTag elRaw = tag.getList("elementalSpirits", Tag.TAG_COMPOUND);
        for (int i = 0; i < elRaw.size(); i++) {
            CompoundTag e = elRaw.getCompound(i);
            double luck = 1.0;
            // chanceMultiplier is also accepted as a fallback, although toTag itself only writes
            // luckMultiplier.
            if (e.contains("luckMultiplier")) {
                luck = e.getDouble("luckMultiplier");
            } else if (e.contains("chanceMultiplier")) {
                luck = e.getDouble("chanceMultiplier");
            }
            elemental.add(new ElementalSpiritDef(
                    e.getString("element"),
                    e.getBoolean("guaranteed"),
                    e.contains("priority") ? e.getInt("priority") : 0,
                    luck
            ));
        }
        String onActivateMessage = tag.contains("onActivateMessage") ? tag.getString("onActivateMessage") : "";
        String onHeldMessage = tag.contains("onHeldMessage") ? tag.getString("onHeldMessage") : "";
        String onReleaseMessage = tag.contains("onReleaseMessage") ? tag.getString("onReleaseMessage") : "";
        List<AttributeModifierDef> modifiers = new ArrayList<>();
        ListTag rawModifiers = tag.getList("attributeModifiers", Tag.TAG_COMPOUND);
        for (int i = 0; i < rawModifiers.size(); i++) {
            CompoundTag m = rawModifiers.getCompound(i);
            String attribute = m.getString("attribute");
            // Entries with no attribute id are dropped here, just as in parseAttributeModifiers; a
            // missing operation is read as "" and not as "add".
            if (attribute.isBlank()) continue;
            modifiers.add(new AttributeModifierDef(
                    attribute,
                    m.getString("operation"),
                    m.getDouble("amount")
            ));
        }
        return new KubeJSRaceConfig(
                difficulty, aura, magicule, intrinsic, next, prev, def, awake, harvest,
                alignment, legacyGuarantee, flyingRace, showRace, showChar, elemental, onActivateMessage, onHeldMessage, onReleaseMessage, modifiers
        );
    }

    /**
     * Writes each id in its full namespace:path text form so that parseStringList can parse it
     * back unchanged.
     */
    private static ListTag toStringList(List<ResourceLocation> ids) {
        ListTag out = new ListTag();
        for (ResourceLocation id : ids) {
            out.add(StringTag.valueOf(id.toString()));
        }
        return out;
    }

    /**
     * Reuses parseId, so stored text without a colon gets the tensura namespace, and unparseable
     * entries are dropped.
     */
    private static List<ResourceLocation> parseStringList(ListTag tag) {
        List<ResourceLocation> out = new ArrayList<>();
        for (int i = 0; i < tag.size(); i++) {
            ResourceLocation id = parseId(tag.getString(i));
            if (id != null) out.add(id);
        }
        return out;
    }

    /**
     * A script-defined rule for one element; elementName holds the trimmed upper-case key from
     * fromMap or the stored text from fromTag.
     */
    public record ElementalSpiritDef(String elementName, boolean guaranteed, int priority, double luckMultiplier) {
        /**
         * Compares the element's name() with elementName ignoring case; a null element or any
         * exception gives false.
         */
        public boolean matches(Element element) {
            if (element == null) return false;
            try {
                return element.name().equalsIgnoreCase(elementName);
            } catch (Exception ignored) {
                return false;
            }
        }
    }

    /**
     * The operation and attribute id are kept as plain strings here, and no check is made that
     * they name a real operation or attribute.
     */
    public record AttributeModifierDef(String attributeId, String operation, double amount) {
    }
}
