/*
 * Exposes an entity's skill storage to scripts through static methods. Each per-entity method
 * converts the script's entity with KubeJSEntityHelper.asLiving, parses the id and looks up the
 * learned instance through getSkillInstance. Readers return a fixed default when the skill is not
 * learned, and writers return false in that case. Otherwise a writer changes the instance and
 * syncs it. Grant, revoke, mastery and cooldown changes then post a TensuraJSEvents event after
 * the change is applied. The registry-wide queries walk every registered skill and key each one by
 * the registry's getKey.
 */
package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.skill.SkillCooldownUpdateEventJS;
import com.renravia.tensurajs.events.skill.SkillGrantEventJS;
import com.renravia.tensurajs.events.skill.SkillMasterEventJS;
import com.renravia.tensurajs.events.skill.SkillRevokeEventJS;
import com.renravia.tensurajs.util.KubeJSEntityHelper;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.ability.SkillUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import obf.CustomSkill;
import obf.EntityWrapper;

public final class TensuraSkillsBinding {
    private TensuraSkillsBinding() {
    }

    /**
     * True only when the entity has learned the skill; a registered but unlearned id and an
     * unregistered id both give false.
     */
    public static boolean hasSkill(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        return getSkillInstance(living, parse(skillId)).isPresent();
    }

    /**
     * A null skill, or one with no registry name, counts as absent. Otherwise the check runs on
     * the registry name's string, so it agrees with hasSkill for the same id.
     */
    public static boolean hasSkillByObject(Object entityLike, ManasSkill skill) {
        if (skill == null || skill.getRegistryName() == null) {
            return false;
        }
        return hasSkill(entityLike, skill.getRegistryName().toString());
    }

    /**
     * Lists the registry names of all learned skills, temporary and permanent alike, in the order
     * the storage yields them.
     */
    public static List<String> getPlayerSkills(Object entityLike) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        List<String> ids = new ArrayList<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(living).getLearnedSkills()) {
            ids.add(instance.getSkill().getRegistryName().toString());
        }
        return ids;
    }

    /**
     * Permanent grant: this overload passes the same -1 remove time that the four-argument
     * overload uses for non-temporary skills.
     */
    public static boolean grantSkill(Object entityLike, String skillId) {
        return grantSkill(entityLike, skillId, false, -1);
    }

    /**
     * Returns false, and posts no event, when the id is not registered or when
     * SkillUtils.learnSkill reports failure.
     */
    public static boolean grantSkill(Object entityLike, String skillId, boolean temporary, int duration) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        ManasSkill skill = resolveSkill(skillId);
        if (skill == null) {
            return false;
        }
        // A temporary grant gets a remove time of at least 1, so durations 0 and -5 both become 1
        // while 200 stays 200. A non-temporary grant always gets -1, whatever duration is passed.
        int removeTime = temporary ? Math.max(1, duration) : -1;
        if (!SkillUtils.learnSkill(living, skill, removeTime)) {
            return false;
        }
        // The instance is read back from storage so the event carries the stored instance;
        // orElseThrow relies on a successful learnSkill having added it.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(living).getSkill(skill).orElseThrow();
        TensuraJSEvents.SKILL_GRANT.post(new SkillGrantEventJS(skill, instance, new EntityWrapper(living), temporary, removeTime));
        return true;
    }

    /**
     * Returns false without touching storage when the entity does not have the skill.
     */
    public static boolean revokeSkill(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        SkillStorage skills = SkillAPI.getSkillsFrom(living);
        Optional<ManasSkillInstance> existing = getSkillInstance(living, parse(skillId));
        if (existing.isEmpty()) {
            return false;
        }
        skills.forgetSkill(existing.get().getSkill());
        // The storage is synced after forgetting, just as the setters below hand their changes
        // back through updateSkill.
        skills.syncChanges();
        // The last flag is true when the forgotten skill was permanent; the instance passed is the
        // one that was just removed.
        TensuraJSEvents.SKILL_REVOKE.post(new SkillRevokeEventJS(existing.get().getSkill(), existing.get(),
                new EntityWrapper(living), !existing.get().isTemporarySkill()));
        return true;
    }

    /**
     * Sets mastery to an absolute level rather than adding to it, and returns false when the skill
     * is not learned.
     */
    public static boolean masterSkill(Object entityLike, String skillId, int masteryLevel) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        Optional<ManasSkillInstance> existing = getSkillInstance(living, parse(skillId));
        if (existing.isEmpty()) {
            return false;
        }
        ManasSkillInstance instance = existing.get();
        int oldMastery = instance.getMastery();
        // Negative requests clamp to 0. For example, with mastery 10 and a request of -5, mastery
        // becomes 0 and the event reports -10 points.
        instance.setMastery(Math.max(0, masteryLevel));
        updateSkill(living, instance);
        // The points are those this call added (negative when it lowers the mastery).
        TensuraJSEvents.SKILL_MASTER.post(new SkillMasterEventJS(instance.getSkill(), instance, new EntityWrapper(living),
                instance.getMastery(), instance.getMastery() - oldMastery));
        return true;
    }

    /**
     * An unlearned skill reports 0, the same value a learned skill at zero mastery gives.
     */
    public static int getSkillMastery(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        return getSkillInstance(living, parse(skillId)).map(s -> (int) s.getMastery()).orElse(0);
    }

    /**
     * Reads only the cooldown at index 0; an unlearned skill reports 0.
     */
    public static int getSkillCooldown(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        return getSkillInstance(living, parse(skillId)).map(s -> s.getCoolDown(0)).orElse(0);
    }

    /**
     * Returns the whole cooldown list, or an empty list when the skill is not learned.
     */
    public static List<Integer> getSkillCooldownList(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        return getSkillInstance(living, parse(skillId)).map(ManasSkillInstance::getCooldownList).orElse(List.of());
    }

    /**
     * The event carries the index-0 cooldown before and after the change, so clearing a cooldown
     * of 40 reports 40 then 0.
     */
    public static boolean setSkillCooldown(Object entityLike, String skillId, int cooldown) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        Optional<ManasSkillInstance> existing = getSkillInstance(living, parse(skillId));
        if (existing.isEmpty()) {
            return false;
        }
        ManasSkillInstance instance = existing.get();
        int oldCooldown = instance.getCoolDown(0);
        // Negative cooldowns clamp to 0.
        instance.setCoolDowns(Math.max(0, cooldown));
        updateSkill(living, instance);
        TensuraJSEvents.SKILL_COOLDOWN_UPDATE.post(new SkillCooldownUpdateEventJS(instance.getSkill(), instance,
                new EntityWrapper(living), oldCooldown, instance.getCoolDown(0)));
        return true;
    }

    /**
     * Reads and then writes through the public methods, each of which does its own lookup. With a
     * current cooldown of 30 and a delta of -50, the call sets max(0, -20) = 0. For an unlearned
     * skill the read gives 0 and the write returns false.
     */
    public static boolean addSkillCooldown(Object entityLike, String skillId, int delta) {
        int current = getSkillCooldown(entityLike, skillId);
        return setSkillCooldown(entityLike, skillId, Math.max(0, current + delta));
    }

    /**
     * False also when the skill is not learned, so a false result alone does not show that the
     * entity has it.
     */
    public static boolean isSkillTemporary(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        return getSkillInstance(living, parse(skillId)).map(ManasSkillInstance::isTemporarySkill).orElse(false);
    }

    /**
     * An unlearned skill reports -1, the same value grantSkill stores for permanent grants.
     */
    public static int getSkillRemoveTimer(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        return getSkillInstance(living, parse(skillId)).map(ManasSkillInstance::getRemoveTime).orElse(-1);
    }

    public static boolean isSkillToggled(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        return getSkillInstance(living, parse(skillId)).map(ManasSkillInstance::isToggled).orElse(false);
    }

    /**
     * Unlike the mastery and cooldown setters, toggling posts no event; it only syncs.
     */
    public static boolean setSkillToggled(Object entityLike, String skillId, boolean toggled) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        Optional<ManasSkillInstance> existing = getSkillInstance(living, parse(skillId));
        if (existing.isEmpty()) {
            return false;
        }
        ManasSkillInstance instance = existing.get();
        instance.setToggled(toggled);
        updateSkill(living, instance);
        return true;
    }

    public static List<String> getAllSkillIds() {
        List<String> ids = new ArrayList<>();
        // The id comes from the registry's getKey on each value. Entries whose id is null are
        // skipped.
        for (var e : SkillAPI.getSkillRegistry().getValues()) {
            ResourceLocation id = SkillAPI.getSkillRegistry().getKey(e);
            if (id != null) {
                ids.add(id.toString());
            }
        }
        return ids;
    }

    /**
     * The namespace is compared ignoring case, so an upper-case modId still matches. A null or
     * blank modId returns an empty list without scanning the registry.
     */
    public static List<String> getSkillIdsByMod(String modId) {
        List<String> ids = new ArrayList<>();
        if (modId == null || modId.isBlank()) {
            return ids;
        }
        String target = modId.toLowerCase();
        for (var e : SkillAPI.getSkillRegistry().getValues()) {
            ResourceLocation id = SkillAPI.getSkillRegistry().getKey(e);
            if (id != null && id.getNamespace().equalsIgnoreCase(target)) {
                ids.add(id.toString());
            }
        }
        return ids;
    }

    /**
     * Each registered id goes through getSkillType, so the matching names are the lowercase ones
     * it returns. The argument is lowercased first, so "Magic" matches "magic". A null or blank
     * type returns an empty list.
     */
    public static List<String> getSkillIdsByType(String type) {
        List<String> ids = new ArrayList<>();
        if (type == null || type.isBlank()) {
            return ids;
        }
        String target = type.toLowerCase();
        for (var e : SkillAPI.getSkillRegistry().getValues()) {
            ResourceLocation id = SkillAPI.getSkillRegistry().getKey(e);
            if (id == null) {
                continue;
            }
            String resolvedType = getSkillType(id.toString());
            if (resolvedType.equals(target)) {
                ids.add(id.toString());
            }
        }
        return ids;
    }

    /**
     * Uses the same learned list as getPermanentSkills but the opposite predicate, so each learned
     * skill appears in exactly one of the two lists.
     */
    public static List<String> getTemporarySkills(Object entityLike) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        List<String> ids = new ArrayList<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(living).getLearnedSkills()) {
            if (instance.isTemporarySkill()) {
                ids.add(instance.getSkill().getRegistryName().toString());
            }
        }
        return ids;
    }

    public static List<String> getPermanentSkills(Object entityLike) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        List<String> ids = new ArrayList<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(living).getLearnedSkills()) {
            if (!instance.isTemporarySkill()) {
                ids.add(instance.getSkill().getRegistryName().toString());
            }
        }
        return ids;
    }

    /**
     * Falls back to the id text itself when the skill is unregistered or has no name.
     */
    public static String getSkillName(String skillId) {
        ManasSkill skill = resolveSkill(skillId);
        return skill == null || skill.getName() == null ? skillId : skill.getName().getString();
    }

    /**
     * Gives an empty string when the skill is unregistered or has no description.
     */
    public static String getSkillDescription(String skillId) {
        ManasSkill skill = resolveSkill(skillId);
        return skill == null || skill.getSkillDescription() == null ? "" : skill.getSkillDescription().getString();
    }

    /**
     * LinkedHashMap keeps the keys in insertion order. For an unlearned skill the values match the
     * single-value getters' defaults. maxMastery and icon are added only when the id is
     * registered.
     */
    public static Map<String, Object> getSkillDetails(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        ResourceLocation id = parse(skillId);
        Map<String, Object> out = new LinkedHashMap<>();
        // This registry lookup is separate from the learned lookup, so an unregistered id still
        // yields a map, with learned set to false.
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);

        out.put("id", id.toString());
        out.put("name", getSkillName(id.toString()));
        out.put("description", getSkillDescription(id.toString()));
        out.put("skillType", getSkillType(id.toString()));

        Optional<ManasSkillInstance> existing = getSkillInstance(living, id);
        out.put("learned", existing.isPresent());
        if (existing.isPresent()) {
            ManasSkillInstance s = existing.get();
            out.put("mastery", (int) s.getMastery());
            out.put("modes", s.getModes());
            out.put("cooldown", s.getCoolDown(0));
            out.put("cooldownList", s.getCooldownList());
            out.put("temporary", s.isTemporarySkill());
            out.put("removeTime", s.getRemoveTime());
            out.put("toggled", s.isToggled());
            // A missing tag is written as "{}", the same text getSkillNBTData returns for an
            // unlearned skill.
            out.put("tag", s.getTag() == null ? "{}" : s.getTag().toString());

            List<String> subSkills = new ArrayList<>();
            // Sub-instance keys that have no registry name are skipped.
            for (ManasSkill key : s.getSubInstances().keySet()) {
                if (key.getRegistryName() != null)
                    subSkills.add(key.getRegistryName().toString());
            }
            out.put("subSkills", subSkills);
        } else {
            out.put("mastery", 0);
            out.put("modes", 0);
            out.put("cooldown", 0);
            out.put("cooldownList", List.of());
            out.put("temporary", false);
            out.put("removeTime", -1);
            out.put("toggled", false);
            out.put("tag", "{}");
            out.put("subSkills", List.of());
        }

        if (skill != null) {
            out.put("maxMastery", skill.getMaxMastery());
            out.put("icon", skill.getSkillIcon() == null ? null : skill.getSkillIcon().toString());
        }
        return out;
    }

    /**
     * Serializes the whole instance with toNBT; an unlearned skill gives "{}".
     */
    public static String getSkillNBTData(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        return getSkillInstance(living, parse(skillId)).map(s -> s.toNBT().toString()).orElse("{}");
    }

    /**
     * Returns false only when the skill is not learned. Otherwise it writes into getOrCreateTag,
     * so the tag exists afterwards, and then syncs.
     */
    public static boolean setSkillTag(Object entityLike, String skillId, String tagKey, Object tagValue) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        Optional<ManasSkillInstance> existing = getSkillInstance(living, parse(skillId));
        if (existing.isEmpty()) {
            return false;
        }
        ManasSkillInstance instance = existing.get();
        CompoundTag tag = instance.getOrCreateTag();

        // The value's runtime type picks the branch. A Number is stored from its doubleValue, so
        // an int 3 goes in as 3.0. A Boolean is stored as a boolean. Anything else, including
        // null, is stored as its String.valueOf text.
        if (tagValue instanceof Number n) {
            tag.m_128347_(tagKey, n.doubleValue());
        } else if (tagValue instanceof Boolean b) {
            tag.m_128379_(tagKey, b);
        } else {
            tag.m_128359_(tagKey, String.valueOf(tagValue));
        }

        updateSkill(living, instance);
        return true;
    }

    /**
     * Returns null when the skill is unlearned, has no tag, or lacks the key. Otherwise it returns
     * the element's string form rather than a typed value, so a number set by setSkillTag comes
     * back as text.
     */
    public static Object getSkillTag(Object entityLike, String skillId, String tagKey) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        Optional<ManasSkillInstance> existing = getSkillInstance(living, parse(skillId));
        if (existing.isEmpty()) {
            return null;
        }
        ManasSkillInstance instance = existing.get();
        if (instance.getTag() == null) {
            return null;
        }

        CompoundTag tag = instance.getTag();
        if (!tag.m_128441_(tagKey)) {
            return null;
        }
        Tag nbt = tag.m_128423_(tagKey);
        return nbt == null ? null : nbt.toString();
    }

    /**
     * Returns false when the skill is unlearned, has no tag, or lacks the key; only an actual
     * removal leads to a sync.
     */
    public static boolean removeSkillTag(Object entityLike, String skillId, String tagKey) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        Optional<ManasSkillInstance> existing = getSkillInstance(living, parse(skillId));
        if (existing.isEmpty() || existing.get().getTag() == null) {
            return false;
        }

        ManasSkillInstance instance = existing.get();
        CompoundTag tag = instance.getTag();
        if (!tag.m_128441_(tagKey)) {
            return false;
        }
        tag.m_128473_(tagKey);
        // The edited tag is set back on the instance before updateSkill syncs it.
        instance.setTag(tag);
        updateSkill(living, instance);
        return true;
    }

    /**
     * The checks run in order and the first match wins, so a class name containing both ".magic."
     * and ".resist." gives "magic". For example, a class named "a.b.extra.Speed" contains
     * ".extra." and gives "extra". An unregistered id gives "unknown".
     */
    public static String getSkillType(String skillId) {
        ManasSkill skill = resolveSkill(skillId);
        if (skill == null) {
            return "unknown";
        }
        // The category is inferred from the package of the skill's implementing class.
        String cls = skill.getClass().getName().toLowerCase();
        if (cls.contains(".battlewill."))
            return "battlewill";
        if (cls.contains(".magic."))
            return "magic";
        if (cls.contains(".unique."))
            return "unique";
        if (cls.contains(".ultimate."))
            return "ultimate";
        if (cls.contains(".intrinsic."))
            return "intrinsic";
        if (cls.contains(".extra."))
            return "extra";
        if (cls.contains(".resistance.") || cls.contains(".resist."))
            return "resistance";
        if (cls.contains(".common."))
            return "common";
        // A script's skill lives in this mod's package and reads as the type it was registered with.
        if (skill instanceof CustomSkill custom)
            return custom.getType().name().toLowerCase(Locale.ROOT);
        return "other";
    }

    /**
     * An unlearned skill reports 0 modes.
     */
    public static int getSkillModes(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        return getSkillInstance(living, parse(skillId)).map(ManasSkillInstance::getModes).orElse(0);
    }

    /**
     * Lists the registry names of the instance's sub-instances, skipping any without a name; an
     * unlearned skill gives an empty list.
     */
    public static List<String> getSubSkillIds(Object entityLike, String skillId) {
        LivingEntity living = KubeJSEntityHelper.asLiving(entityLike);
        Optional<ManasSkillInstance> existing = getSkillInstance(living, parse(skillId));
        List<String> ids = new ArrayList<>();
        if (existing.isEmpty()) {
            return ids;
        }
        for (ManasSkill key : existing.get().getSubInstances().keySet()) {
            ResourceLocation id = key.getRegistryName();
            if (id != null) {
                ids.add(id.toString());
            }
        }
        return ids;
    }

    private static Optional<ManasSkillInstance> getSkillInstance(LivingEntity living, ResourceLocation id) {
        // Looks up only the skills this entity has learned; the registry only turns the id into
        // the skill the storage is keyed by, and an unregistered id finds nothing.
        return SkillAPI.getSkillsFrom(living).getSkill(SkillAPI.getSkillRegistry().getValue(id));
    }

    /**
     * Every setter in this class ends here after changing an instance. It marks the instance dirty
     * and then syncs the entity's whole storage.
     */
    private static void updateSkill(LivingEntity living, ManasSkillInstance instance) {
        instance.markDirty();
        SkillAPI.getSkillsFrom(living).syncChanges();
    }

    /**
     * Returns whatever the registry gives for the parsed id; the callers here treat a null result
     * as an unregistered skill.
     */
    private static ManasSkill resolveSkill(String skillId) {
        return SkillAPI.getSkillRegistry().getValue(parse(skillId));
    }

    /**
     * ResourceLocation.parse throws on malformed text, and no method in this class catches it. A
     * bad id therefore reaches the script as an exception rather than as false or a default.
     */
    private static ResourceLocation parse(String skillId) {
        return ResourceLocation.parse(skillId);
    }
}
