package obf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Better truly unique skills: how many players may hold each unique skill at once (its cap, set
 * by scripts), and the world's record of who holds a slot. A permanent slot (granted by command)
 * does not count toward the cap. A player offline for more than ten days loses the slots that are
 * not permanent; the skills are taken away when the player next logs in.
 */
public class TrulyUniqueSystem extends SavedData {
    private static final String NAME = "tensurajs_truly_unique";
    private static final long EXPIRY_MILLIS = 10L * 24 * 60 * 60 * 1000;

    // The caps come from scripts, which set them again at every start, so they are not saved.
    private static final Map<ResourceLocation, Integer> SKILL_CAPS = new ConcurrentHashMap<>();
    private static volatile int defaultCap = 1;
    private static volatile boolean configured;

    /** skill -> player -> permanent */
    private final Map<ResourceLocation, Map<UUID, Boolean>> slots = new LinkedHashMap<>();
    private final Map<UUID, Long> lastOnline = new LinkedHashMap<>();
    private final Map<UUID, List<ResourceLocation>> pendingExpired = new LinkedHashMap<>();

    public static TrulyUniqueSystem get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(TrulyUniqueSystem::load, TrulyUniqueSystem::new, NAME);
    }

    /** The system works once a script has set a cap. */
    public static boolean isSystemActive(ServerLevel level) {
        return configured;
    }

    public static void setDefaultCap(int cap) {
        defaultCap = cap;
        configured = true;
    }

    public static void setSkillCap(ResourceLocation skill, int cap) {
        SKILL_CAPS.put(skill, cap);
        configured = true;
    }

    public static int getSkillCap(ResourceLocation skill) {
        return SKILL_CAPS.getOrDefault(skill, defaultCap);
    }

    public static boolean hasCustomCap(ResourceLocation skill) {
        return SKILL_CAPS.containsKey(skill);
    }

    public int getOwnerCount(ResourceLocation skill) {
        return (int) slots.getOrDefault(skill, Map.of()).values().stream().filter(permanent -> !permanent).count();
    }

    public int getAvailableSlots(ResourceLocation skill) {
        return getSkillCap(skill) - getOwnerCount(skill);
    }

    public boolean hasSkillSlot(ResourceLocation skill, UUID player) {
        return slots.getOrDefault(skill, Map.of()).containsKey(player);
    }

    public void addSkillSlot(ResourceLocation skill, UUID player, boolean permanent) {
        slots.computeIfAbsent(skill, s -> new LinkedHashMap<>()).put(player, permanent);
        lastOnline.putIfAbsent(player, System.currentTimeMillis());
        m_77762_();
    }

    public void removeSkillSlot(ResourceLocation skill, UUID player) {
        Map<UUID, Boolean> holders = slots.get(skill);
        if (holders != null && holders.remove(player) != null) {
            if (holders.isEmpty()) {
                slots.remove(skill);
            }
            m_77762_();
        }
    }

    /** A copy: callers free slots while they go through it. */
    public List<ResourceLocation> getPlayerSkills(UUID player) {
        List<ResourceLocation> skills = new ArrayList<>();
        slots.forEach((skill, holders) -> {
            if (holders.containsKey(player)) {
                skills.add(skill);
            }
        });
        return skills;
    }

    public void updatePlayerLastOnline(UUID player) {
        lastOnline.put(player, System.currentTimeMillis());
        m_77762_();
    }

    /** Frees the slots, not permanent, of players offline too long, and keeps them for the players' next login. */
    public void checkExpiredSkills() {
        long now = System.currentTimeMillis();
        slots.forEach((skill, holders) -> holders.entrySet().removeIf(slot -> {
            Long seen = lastOnline.get(slot.getKey());
            if (slot.getValue() || seen == null || now - seen <= EXPIRY_MILLIS) {
                return false;
            }
            pendingExpired.computeIfAbsent(slot.getKey(), p -> new ArrayList<>()).add(skill);
            m_77762_();
            return true;
        }));
        slots.values().removeIf(Map::isEmpty);
    }

    /** The skills that expired while the player was away; each is handed out once. */
    public List<ResourceLocation> removeExpiredSkillsForPlayer(UUID player) {
        List<ResourceLocation> expired = pendingExpired.remove(player);
        if (expired == null) {
            return new ArrayList<>();
        }
        m_77762_();
        return expired;
    }

    private static TrulyUniqueSystem load(CompoundTag tag) {
        TrulyUniqueSystem data = new TrulyUniqueSystem();
        CompoundTag slotsTag = tag.m_128469_("slots");
        for (String skill : slotsTag.m_128431_()) {
            CompoundTag holders = slotsTag.m_128469_(skill);
            for (String player : holders.m_128431_()) {
                data.slots.computeIfAbsent(new ResourceLocation(skill), s -> new LinkedHashMap<>())
                        .put(UUID.fromString(player), holders.m_128471_(player));
            }
        }
        CompoundTag seen = tag.m_128469_("lastOnline");
        seen.m_128431_().forEach(player -> data.lastOnline.put(UUID.fromString(player), seen.m_128454_(player)));
        CompoundTag expired = tag.m_128469_("pendingExpired");
        for (String player : expired.m_128431_()) {
            List<ResourceLocation> skills = new ArrayList<>();
            expired.m_128437_(player, Tag.TAG_STRING).forEach(skill -> skills.add(new ResourceLocation(skill.m_7916_())));
            data.pendingExpired.put(UUID.fromString(player), skills);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag slotsTag = new CompoundTag();
        slots.forEach((skill, holders) -> {
            CompoundTag holdersTag = new CompoundTag();
            holders.forEach((player, permanent) -> holdersTag.m_128379_(player.toString(), permanent));
            slotsTag.m_128365_(skill.toString(), holdersTag);
        });
        tag.m_128365_("slots", slotsTag);
        CompoundTag seen = new CompoundTag();
        lastOnline.forEach((player, time) -> seen.m_128356_(player.toString(), time));
        tag.m_128365_("lastOnline", seen);
        CompoundTag expired = new CompoundTag();
        pendingExpired.forEach((player, skills) -> {
            ListTag list = new ListTag();
            skills.forEach(skill -> list.add(StringTag.m_129297_(skill.toString())));
            expired.m_128365_(player.toString(), list);
        });
        tag.m_128365_("pendingExpired", expired);
        return tag;
    }
}
