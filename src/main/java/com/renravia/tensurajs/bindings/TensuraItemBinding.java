/*
 * Reads and writes a stack's Tensura EP data components and manages attribute modifiers on it, so
 * that scripts can scale item stats with EP. Every public entry point first unwraps the script
 * object into an ItemStack. EP setters clamp the value and then bring EP gain and EP durability
 * into line with it. Rule methods turn string attribute, slot and operation names into registry
 * holders and enums. They then rebuild the stack's attribute-modifier component, keying each
 * modifier by a rule id under one fixed namespace. The calculators turn EP into an amount, which
 * the configured-rule and evolution methods feed into the same upsert path.
 */
package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.util.MinecraftAttributeHelper;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Tensura item component + EP + attribute-rule binding. */
public final class TensuraItemBinding {
    /**
     * Namespace of every modifier id built by modifierId; listRuleIds uses it to tell rule
     * modifiers apart from the item's own modifiers.
     */
    private static final String RULE_NAMESPACE = "tensurajs_item_rule";

    /**
     * Static helpers only; no instances.
     */
    private TensuraItemBinding() {}

    public static double getCurrentEP(Object stackObj) {
        // asStack throws IllegalArgumentException for anything that is not an ItemStack once
        // unwrapped, so no public method here returns false on a wrong argument.
        ItemStack stack = asStack(stackObj);
        // Yields 0 when the stack has no EP component.
        return getDoubleComponent(stack, TensuraDataComponents.EP.get(), 0.0D);
    }

    public static double getMaxEP(Object stackObj) {
        ItemStack stack = asStack(stackObj);
        return getDoubleComponent(stack, TensuraDataComponents.MAX_EP.get(), 0.0D);
    }

    public static boolean setCurrentEP(Object stackObj, double value) {
        ItemStack stack = asStack(stackObj);
        // Negative input is stored as 0, so addCurrentEP with ep 10 and delta -25 leaves EP at 0.
        double v = Math.max(0.0D, value);
        stack.set(TensuraDataComponents.EP.get(), v);
        // The write happens first, so the consistency pass sees the new EP and re-clamps
        // durability to it.
        tensurajs$ensureEpDurabilityConsistent(stack);
        return true;
    }

    public static boolean setMaxEP(Object stackObj, double value) {
        ItemStack stack = asStack(stackObj);
        // Clamped at 0 like current EP; the durability cap becomes the larger of the two EP
        // values, not max EP alone.
        stack.set(TensuraDataComponents.MAX_EP.get(), Math.max(0.0D, value));
        tensurajs$ensureEpDurabilityConsistent(stack);
        return true;
    }

    /** Makes sure EP gain exists and EP durability is present and clamped to the larger of EP and max EP. */
    private static void tensurajs$ensureEpDurabilityConsistent(ItemStack stack) {
        // Without an EP component nothing is touched, so setMaxEP on a stack that has no EP only
        // writes max EP.
        if (!stack.has(TensuraDataComponents.EP.get())) {
            return;
        }
        Double epBox = stack.get(TensuraDataComponents.EP.get());
        if (epBox == null) {
            return;
        }
        double ep = epBox;
        Double maxEpBox = stack.get(TensuraDataComponents.MAX_EP.get());
        // With no max EP the cap falls back to EP itself.
        double maxEp = maxEpBox != null ? maxEpBox : ep;
        // Example: ep 50 and maxEp 30 give cap 50, so a durability of 80 becomes 50, a missing one
        // becomes 50, and -5 becomes 0.
        double cap = Math.max(ep, maxEp);
        if (!stack.has(TensuraDataComponents.EP_GAIN.get()) || stack.get(TensuraDataComponents.EP_GAIN.get()) == null) {
            stack.set(TensuraDataComponents.EP_GAIN.get(), 0.0D);
        }
        Double durBox = stack.get(TensuraDataComponents.EP_DURABILITY.get());
        if (durBox == null) {
            stack.set(TensuraDataComponents.EP_DURABILITY.get(), Math.min(ep, cap));
        } else {
            stack.set(TensuraDataComponents.EP_DURABILITY.get(), Math.min(Math.max(0.0D, durBox), cap));
        }
    }

    public static boolean addCurrentEP(Object stackObj, double delta) {
        return setCurrentEP(stackObj, getCurrentEP(stackObj) + delta);
    }

    public static boolean addMaxEP(Object stackObj, double delta) {
        return setMaxEP(stackObj, getMaxEP(stackObj) + delta);
    }

    /**
     * Counts whole steps of stepEP from the start up to EP, capped at the stop, and multiplies by
     * amountPerStep. Example: ep 250, step 50, perStep 2, start 100, stop 0 gives floor(150/50) =
     * 3 steps, so 6; with stop 200 the EP is clamped to 200, giving 2 steps, so 4.
     */
    public static double calculateIncrementalAmount(double epValue, double stepEP, double amountPerStep, double startEPInclusive, double stopEPExclusive) {
        // A non-positive step or EP below the start gives 0 instead of dividing by zero or
        // counting backwards.
        if (stepEP <= 0.0D || epValue < startEPInclusive) return 0.0D;
        // A stop of 0 or less means there is no upper bound.
        double effectiveStop = stopEPExclusive <= 0.0D ? Double.MAX_VALUE : stopEPExclusive;
        double clamped = Math.min(epValue, effectiveStop);
        // Covers a stop placed below the start, where clamping pulls the EP under it.
        if (clamped < startEPInclusive) return 0.0D;
        long steps = (long) Math.floor((clamped - startEPInclusive) / stepEP);
        return Math.max(0L, steps) * amountPerStep;
    }

    public static double calculateIncrementalAmountByMaxEP(Object stackObj, double stepEP, double amountPerStep, double startEPInclusive, double stopEPExclusive) {
        return calculateIncrementalAmount(getMaxEP(stackObj), stepEP, amountPerStep, startEPInclusive, stopEPExclusive);
    }

    public static double calculateIncrementalAmountByCurrentEP(Object stackObj, double stepEP, double amountPerStep, double startEPInclusive, double stopEPExclusive) {
        return calculateIncrementalAmount(getCurrentEP(stackObj), stepEP, amountPerStep, startEPInclusive, stopEPExclusive);
    }

    /**
     * Fails with false if any of the three names does not resolve, leaving the stack unchanged;
     * otherwise upsertModifier always writes and returns true.
     */
    public static boolean upsertAttributeRule(Object stackObj, String ruleId, String attributeId, String slotGroup, String operation, double amount) {
        ItemStack stack = asStack(stackObj);
        Holder<Attribute> attribute = resolveAttribute(attributeId);
        EquipmentSlotGroup slot = resolveSlotGroup(slotGroup);
        AttributeModifier.Operation op = resolveOperation(operation);
        if (attribute == null || slot == null || op == null) return false;
        // The match is on rule id alone, so reusing an id with another attribute or slot replaces
        // the earlier modifier.
        return upsertModifier(stack, modifierId(ruleId), attribute, slot, amount, op);
    }

    public static boolean removeAttributeRule(Object stackObj, String ruleId) {
        // Removes by id only, whatever attribute the modifier targets; returns false and writes
        // nothing when no entry has that id.
        return removeModifierById(asStack(stackObj), modifierId(ruleId));
    }

    /**
     * True if any modifier, for any attribute, has this rule's id.
     */
    public static boolean hasAttributeRule(Object stackObj, String ruleId) {
        return hasModifierWithId(asStack(stackObj), modifierId(ruleId));
    }

    public static double getAttributeRuleAmount(Object stackObj, String ruleId, String attributeId) {
        ItemStack stack = asStack(stackObj);
        Holder<Attribute> attribute = resolveAttribute(attributeId);
        // upsertModifier never stores a zero amount, so 0 here means no matching modifier or an
        // unknown attribute.
        if (attribute == null) return 0.0D;
        ResourceLocation id = modifierId(ruleId);
        ItemAttributeModifiers current = getCurrentAttributeModifiers(stack);
        for (ItemAttributeModifiers.Entry e : current.modifiers()) {
            if (e.modifier().id().equals(id) && e.attribute().equals(attribute)) {
                // Needs both id and attribute to match; the first such entry wins.
                return e.modifier().amount();
            }
        }
        return 0.0D;
    }

    public static String getAttributeRuleOperation(Object stackObj, String ruleId, String attributeId) {
        ItemStack stack = asStack(stackObj);
        Holder<Attribute> attribute = resolveAttribute(attributeId);
        if (attribute == null) return "";
        ResourceLocation id = modifierId(ruleId);
        ItemAttributeModifiers current = getCurrentAttributeModifiers(stack);
        for (ItemAttributeModifiers.Entry e : current.modifiers()) {
            if (e.modifier().id().equals(id) && e.attribute().equals(attribute)) {
                // Reported with the first alias resolveOperation accepts, so the result can be
                // passed back into upsertAttributeRule.
                return toOperationName(e.modifier().operation());
            }
        }
        return "";
    }

    /**
     * Applies at most once: below the threshold, or once the rule id exists, it does nothing. An
     * existing rule stays even if max EP later falls.
     */
    public static boolean applyOneTimeAttributeByMaxEP(Object stackObj, String ruleId, String attributeId, String slotGroup, String operation, double thresholdEP, double amount) {
        if (getMaxEP(stackObj) < thresholdEP) return false;
        if (hasAttributeRule(stackObj, ruleId)) return false;
        return upsertAttributeRule(stackObj, ruleId, attributeId, slotGroup, operation, amount);
    }

    public static boolean applyOneTimeAttributeByCurrentEP(Object stackObj, String ruleId, String attributeId, String slotGroup, String operation, double thresholdEP, double amount) {
        if (getCurrentEP(stackObj) < thresholdEP) return false;
        if (hasAttributeRule(stackObj, ruleId)) return false;
        return upsertAttributeRule(stackObj, ruleId, attributeId, slotGroup, operation, amount);
    }

    /**
     * Recomputed on each call and overwritten; when the amount comes out 0 the rule is removed,
     * because upsertModifier skips zero amounts.
     */
    public static boolean applyIncrementalAttributeByMaxEP(Object stackObj, String ruleId, String attributeId, String slotGroup, String operation, double stepEP, double amountPerStep, double startEPInclusive, double stopEPExclusive) {
        double amount = calculateIncrementalAmountByMaxEP(stackObj, stepEP, amountPerStep, startEPInclusive, stopEPExclusive);
        return upsertAttributeRule(stackObj, ruleId, attributeId, slotGroup, operation, amount);
    }

    public static boolean applyIncrementalAttributeByCurrentEP(Object stackObj, String ruleId, String attributeId, String slotGroup, String operation, double stepEP, double amountPerStep, double startEPInclusive, double stopEPExclusive) {
        double amount = calculateIncrementalAmountByCurrentEP(stackObj, stepEP, amountPerStep, startEPInclusive, stopEPExclusive);
        return upsertAttributeRule(stackObj, ruleId, attributeId, slotGroup, operation, amount);
    }

    /** rule map: {type/attribute, slot, operation, amount, thresholdEP?, epSource?(max|current), incremental?, stepEP?, amountPerStep?, startEP?, stopEP?, ruleId?, overrideable?} */
    public static boolean applyConfiguredRule(Object stackObj, Map<String, Object> rule) {
        // Accepts "type" as an alias of "attribute"; a missing attribute becomes an empty string,
        // which should fail to resolve and return false.
        if (rule == null || rule.isEmpty()) return false;
        String attributeId = String.valueOf(rule.getOrDefault("attribute", rule.getOrDefault("type", "")));
        String slot = String.valueOf(rule.getOrDefault("slot", "mainhand"));
        String operation = String.valueOf(rule.getOrDefault("operation", "add"));
        String epSource = String.valueOf(rule.getOrDefault("epSource", "max"));
        String baseRuleId = String.valueOf(rule.getOrDefault("ruleId", "rule"));
        // overrideable defaults to true. Then the id comes from attribute, slot and operation, and
        // ruleId is ignored, so later rules with the same triple overwrite earlier ones. Example:
        // "minecraft:generic.attack_damage", mainhand, add gives
        // "ovr_minecraft_generic_attack_damage_mainhand_add".
        boolean overrideable = asBoolean(rule.get("overrideable"), true);
        boolean incremental = asBoolean(rule.get("incremental"), false);
        String effectiveRuleId = overrideable
            ? "ovr_" + sanitize(attributeId + "_" + slot + "_" + operation)
            : sanitize(baseRuleId);

        double amount;
        if (incremental) {
            // "incrementStep" is an alias of "stepEP", and "amount" serves as the per-step amount
            // when amountPerStep is missing.
            double step = asDouble(rule.getOrDefault("stepEP", rule.getOrDefault("incrementStep", 1.0D)), 1.0D);
            double perStep = asDouble(rule.getOrDefault("amountPerStep", rule.getOrDefault("amount", 0.0D)), 0.0D);
            double start = asDouble(rule.getOrDefault("startEP", 0.0D), 0.0D);
            double stop = asDouble(rule.getOrDefault("stopEP", 0.0D), 0.0D);
            // Any epSource other than "current" (case-insensitive) reads max EP.
            double ep = "current".equalsIgnoreCase(epSource) ? getCurrentEP(stackObj) : getMaxEP(stackObj);
            // The incremental path ignores thresholdEP and the one-time check, so it recomputes
            // and overwrites on every call.
            amount = calculateIncrementalAmount(ep, step, perStep, start, stop);
        } else {
            amount = asDouble(rule.getOrDefault("amount", 0.0D), 0.0D);
            // Without thresholdEP the fixed amount is always written. With it, reaching the
            // threshold is required, and a non-overrideable rule is applied only once. Falling
            // below the threshold returns false and keeps any modifier already stored.
            if (rule.containsKey("thresholdEP")) {
                double threshold = asDouble(rule.get("thresholdEP"), 0.0D);
                double ep = "current".equalsIgnoreCase(epSource) ? getCurrentEP(stackObj) : getMaxEP(stackObj);
                if (ep < threshold) return false;
                if (!overrideable && hasAttributeRule(stackObj, effectiveRuleId)) return false;
            }
        }
        return upsertAttributeRule(stackObj, effectiveRuleId, attributeId, slot, operation, amount);
    }

    public static boolean applyConfiguredRules(Object stackObj, List<Map<String, Object>> rules) {
        if (rules == null || rules.isEmpty()) return false;
        boolean changed = false;
        for (Map<String, Object> rule : rules) {
            // The non-short-circuiting |= runs every rule; the result is true if any rule reported
            // a change.
            changed |= applyConfiguredRule(stackObj, rule);
        }
        return changed;
    }

    /** evolutionEntries: [{EP|ep, attributes:[{type,slot,operation|op,amount}]}] */
    public static boolean applyEvolutionEntriesByMaxEP(Object stackObj, String rulePrefix, List<Map<String, Object>> evolutionEntries) {
        // Sums the amounts of all entries whose EP threshold max EP has reached, per type|slot|op
        // key, and writes one rule per key. Example: entries at 100 and 300, each adding attack
        // damage in mainhand with amounts 2 and 3, give one rule of 5 at max EP 350 and one rule
        // of 2 at max EP 150.
        if (evolutionEntries == null || evolutionEntries.isEmpty()) return false;
        double maxEP = getMaxEP(stackObj);
        Map<String, Double> aggregated = new LinkedHashMap<>();

        for (Map<String, Object> evo : evolutionEntries) {
            if (evo == null) continue;
            Object epRaw = evo.getOrDefault("EP", evo.getOrDefault("ep", 0));
            // A threshold that is missing or not a number counts as 0, so the entry always
            // applies.
            double threshold = epRaw instanceof Number n ? n.doubleValue() : 0.0D;
            if (maxEP < threshold) continue;

            Object attrsRaw = evo.get("attributes");
            // Entries without an attributes list add nothing, but they still count as reached.
            if (!(attrsRaw instanceof List<?> attrs)) continue;

            for (Object attrObj : attrs) {
                if (!(attrObj instanceof Map<?, ?> raw)) continue;
                @SuppressWarnings("unchecked")
                Map<String, Object> attr = (Map<String, Object>) raw;
                String type = String.valueOf(attr.getOrDefault("type", ""));
                String slot = String.valueOf(attr.getOrDefault("slot", "mainhand"));
                String op = String.valueOf(attr.getOrDefault("operation", attr.getOrDefault("op", "add")));
                Object amountRaw = attr.getOrDefault("amount", 0);
                double amount = amountRaw instanceof Number n1 ? n1.doubleValue() : 0.0D;
                // Attributes sharing type, slot and operation across reached entries stack into
                // one total.
                String key = type + "|" + slot + "|" + op;
                aggregated.put(key, aggregated.getOrDefault(key, 0.0D) + amount);
            }
        }

        boolean changed = false;
        int idx = 0;
        for (Map.Entry<String, Double> e : aggregated.entrySet()) {
            // The limit of 3 keeps any further '|' inside the operation part.
            String[] p = e.getKey().split("\\|", 3);
            // Indexes follow the LinkedHashMap's first-seen order among reached keys, so the id a
            // key gets depends on which entries are currently reached.
            String ruleId = rulePrefix + "_evo_" + (idx++);
            changed |= upsertAttributeRule(stackObj, ruleId, p[0], p[1], p[2], e.getValue());
        }
        return changed;
    }

    public static double computeIncrementalBonusByMaxEP(Object stackObj, double stepEP, double bonusPerStep) {
        // A start and stop of 0 mean counting from EP 0 with no upper bound.
        return calculateIncrementalAmountByMaxEP(stackObj, stepEP, bonusPerStep, 0.0D, 0.0D);
    }

    public static double computeIncrementalBonusByCurrentEP(Object stackObj, double stepEP, double bonusPerStep) {
        return calculateIncrementalAmountByCurrentEP(stackObj, stepEP, bonusPerStep, 0.0D, 0.0D);
    }

    public static boolean applyAttackDamageIncrementalByMaxEP(Object stackObj, String ruleId, double stepEP, double bonusPerStep) {
        // Passes the attribute name as written; how it maps to a registry id is left to
        // MinecraftAttributeHelper.
        return applyIncrementalAttributeByMaxEP(stackObj, ruleId, "minecraft:generic.attack_damage", "mainhand", "add", stepEP, bonusPerStep, 0.0D, 0.0D);
    }

    public static boolean applyAttackDamageIncrementalByCurrentEP(Object stackObj, String ruleId, double stepEP, double bonusPerStep) {
        return applyIncrementalAttributeByCurrentEP(stackObj, ruleId, "minecraft:generic.attack_damage", "mainhand", "add", stepEP, bonusPerStep, 0.0D, 0.0D);
    }

    public static boolean applyAttackDamageOneTimeByMaxEP(Object stackObj, String ruleId, double thresholdEP, double bonus) {
        return applyOneTimeAttributeByMaxEP(stackObj, ruleId, "minecraft:generic.attack_damage", "mainhand", "add", thresholdEP, bonus);
    }

    public static boolean applyAttackDamageOneTimeByCurrentEP(Object stackObj, String ruleId, double thresholdEP, double bonus) {
        return applyOneTimeAttributeByCurrentEP(stackObj, ruleId, "minecraft:generic.attack_damage", "mainhand", "add", thresholdEP, bonus);
    }

    public static boolean upsertAttackDamageBonus(Object stackObj, String ruleId, double bonus) {
        // Overwrites whatever modifier holds this rule id, with a mainhand flat add of the bonus;
        // a bonus of 0 removes it.
        return upsertAttributeRule(stackObj, ruleId, "minecraft:attack_damage", "mainhand", "add", bonus);
    }

    public static boolean upsertAttackSpeedBonus(Object stackObj, String ruleId, double bonus) {
        return upsertAttributeRule(stackObj, ruleId, "minecraft:attack_speed", "mainhand", "add", bonus);
    }

    public static boolean upsertAttackRangeBonus(Object stackObj, String ruleId, double bonus) {
        return upsertAttributeRule(stackObj, ruleId, "minecraft:entity_interaction_range", "mainhand", "add", bonus);
    }

    public static boolean clearAttackDamageRule(Object stackObj, String ruleId) {
        // Removes by rule id alone, so it drops the modifier whatever attribute it targets; the
        // speed and range variants below behave the same way.
        return removeAttributeRule(stackObj, ruleId);
    }

    public static boolean clearAttackSpeedRule(Object stackObj, String ruleId) {
        return removeAttributeRule(stackObj, ruleId);
    }

    public static boolean clearAttackRangeRule(Object stackObj, String ruleId) {
        return removeAttributeRule(stackObj, ruleId);
    }

    public static double getAttackDamageRuleBonus(Object stackObj, String ruleId) {
        // Returns 0 when the rule is absent or targets another attribute.
        return getAttributeRuleAmount(stackObj, ruleId, "minecraft:attack_damage");
    }

    public static double getAttackSpeedRuleBonus(Object stackObj, String ruleId) {
        return getAttributeRuleAmount(stackObj, ruleId, "minecraft:attack_speed");
    }

    public static double getAttackRangeRuleBonus(Object stackObj, String ruleId) {
        return getAttributeRuleAmount(stackObj, ruleId, "minecraft:entity_interaction_range");
    }

    /**
     * Lists the path of each modifier id in the rule namespace, in component order; the item's own
     * default modifiers use other ids and are left out.
     */
    public static List<String> listRuleIds(Object stackObj) {
        ItemStack stack = asStack(stackObj);
        ItemAttributeModifiers current = getCurrentAttributeModifiers(stack);
        List<String> ids = new ArrayList<>();
        for (ItemAttributeModifiers.Entry e : current.modifiers()) {
            ResourceLocation id = e.modifier().id();
            if (RULE_NAMESPACE.equals(id.getNamespace())) {
                ids.add(id.getPath());
            }
        }
        return ids;
    }

    private static Holder<Attribute> resolveAttribute(String attributeId) {
        try {
            // Any exception during resolution or lookup turns into null, which makes callers
            // return false or 0.
            ResourceLocation id = MinecraftAttributeHelper.resolveAttributeId(attributeId);
            if (id == null) return null;
            return BuiltInRegistries.ATTRIBUTE.getOptional(id).map(BuiltInRegistries.ATTRIBUTE::wrapAsHolder).orElse(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static EquipmentSlotGroup resolveSlotGroup(String slotGroup) {
        // A blank slot means mainhand. Otherwise the name must match an EquipmentSlotGroup
        // constant, case-insensitively (e.g. "offhand" becomes OFFHAND); an unknown name yields
        // null.
        if (slotGroup == null || slotGroup.isBlank()) return EquipmentSlotGroup.MAINHAND;
        try {
            return EquipmentSlotGroup.valueOf(slotGroup.trim().toUpperCase());
        } catch (Exception ignored) {
            return null;
        }
    }

    private static AttributeModifier.Operation resolveOperation(String operation) {
        // A blank operation means a flat add; unrecognised names yield null, which rejects the
        // rule.
        if (operation == null || operation.isBlank()) return AttributeModifier.Operation.ADD_VALUE;
        String op = operation.trim().toLowerCase();
        return switch (op) {
            case "add", "add_value", "value" -> AttributeModifier.Operation.ADD_VALUE;
            case "multiply", "add_multiplied_total", "multiplied_total" -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            case "multiply_base", "add_multiplied_base", "multiplied_base" -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            default -> null;
        };
    }

    private static String toOperationName(AttributeModifier.Operation operation) {
        return switch (operation) {
            case ADD_VALUE -> "add";
            case ADD_MULTIPLIED_TOTAL -> "multiply";
            case ADD_MULTIPLIED_BASE -> "multiply_base";
        };
    }

    /**
     * Rebuilds the whole component, because ItemAttributeModifiers is an immutable list. A
     * matching entry is swapped in place so order is kept, and a new id is appended at the end.
     */
    private static boolean upsertModifier(ItemStack stack, ResourceLocation id, Holder<Attribute> attribute, EquipmentSlotGroup slot, double amount, AttributeModifier.Operation operation) {
        ItemAttributeModifiers current = getCurrentAttributeModifiers(stack);
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
        boolean replaced = false;

        for (ItemAttributeModifiers.Entry e : current.modifiers()) {
            if (e.modifier().id().equals(id)) {
                // An amount of 0 drops the entry instead of storing a no-op modifier.
                if (amount != 0.0D) {
                    b.add(attribute, new AttributeModifier(id, amount, operation), slot);
                }
                replaced = true;
                continue;
            }
            b.add(e.attribute(), e.modifier(), e.slot());
        }

        if (!replaced && amount != 0.0D) {
            b.add(attribute, new AttributeModifier(id, amount, operation), slot);
        }

        // Written even when nothing matched and the amount is 0. On a stack without its own
        // component this copies the item's default modifiers onto it.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, b.build());
        return true;
    }

    private static boolean removeModifierById(ItemStack stack, ResourceLocation id) {
        ItemAttributeModifiers current = getCurrentAttributeModifiers(stack);
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
        boolean removed = false;

        for (ItemAttributeModifiers.Entry e : current.modifiers()) {
            if (e.modifier().id().equals(id)) {
                removed = true;
                continue;
            }
            b.add(e.attribute(), e.modifier(), e.slot());
        }

        // Writes only on removal, so a miss leaves the stack's components as they were.
        if (removed) {
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, b.build());
        }
        return removed;
    }

    private static boolean hasModifierWithId(ItemStack stack, ResourceLocation id) {
        ItemAttributeModifiers current = getCurrentAttributeModifiers(stack);
        for (ItemAttributeModifiers.Entry e : current.modifiers()) {
            if (e.modifier().id().equals(id)) return true;
        }
        return false;
    }

    private static ItemAttributeModifiers getCurrentAttributeModifiers(ItemStack stack) {
        ItemAttributeModifiers current = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        // A missing or empty component falls back to the item's defaults, so the first rule write
        // keeps the item's base stats beside the new modifier.
        if (current == null || current.modifiers().isEmpty()) {
            current = stack.getItem().getDefaultAttributeModifiers();
        }
        return current == null ? ItemAttributeModifiers.EMPTY : current;
    }

    private static ResourceLocation modifierId(String ruleId) {
        // A null id becomes "default_rule". Lower-casing and turning spaces into '_' is all the
        // cleaning done here, so other characters must already be legal in a resource path or the
        // factory throws.
        String cleaned = Objects.requireNonNullElse(ruleId, "default_rule").toLowerCase(Locale.ROOT).replace(' ', '_');
        return ResourceLocation.fromNamespaceAndPath(RULE_NAMESPACE, cleaned);
    }

    private static String sanitize(String value) {
        // Also replaces ':' and '.', so registry ids such as "minecraft:generic.attack_damage"
        // become legal path text.
        return Objects.requireNonNullElse(value, "default_rule").toLowerCase(Locale.ROOT).replace(':', '_').replace('.', '_').replace(' ', '_');
    }

    private static boolean asBoolean(Object value, boolean fallback) {
        if (value instanceof Boolean b) return b;
        // Strings other than "true" (any case) read as false, not as the fallback.
        if (value instanceof String s) return Boolean.parseBoolean(s);
        return fallback;
    }

    private static double asDouble(Object value, double fallback) {
        if (value instanceof Number n) return n.doubleValue();
        try {
            // Non-numeric text falls back instead of throwing.
            return value == null ? fallback : Double.parseDouble(String.valueOf(value));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static Object tensurajs$unwrapScriptObject(Object o) {
        if (o == null) return null;
        try {
            // Looked up by name on each call. If the Rhino class is absent, the object is returned
            // as given.
            Class<?> rhinoWrapper = Class.forName("dev.latvian.mods.rhino.Wrapper");
            // Unwraps repeatedly, since a wrapper can hold another wrapper.
            while (rhinoWrapper.isInstance(o)) {
                o = rhinoWrapper.getMethod("unwrap").invoke(o);
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return o;
    }

    private static ItemStack asStack(Object stackObj) {
        Object o = tensurajs$unwrapScriptObject(stackObj);
        if (o instanceof ItemStack stack) {
            return stack;
        }
        throw new IllegalArgumentException("Expected ItemStack, got " + (o == null ? "null" : o.getClass().getName()));
    }

    private static double getDoubleComponent(ItemStack stack, DataComponentType<Double> type, double fallback) {
        // The stored Double is unboxed only when the component is present; otherwise the fallback
        // is returned.
        return stack.has(type) ? stack.get(type) : fallback;
    }
}
