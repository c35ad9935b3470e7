package obf;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.race.Race;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * The flight blockers scripts register: by race, by skill, or for everyone. Ids are kept as
 * "namespace:path"; a bare id is a Tensura one. Registering again under the same id replaces the
 * blocker. The checks run every tick for every player.
 */
public final class FlightApi {
    private static final Map<String, Predicate<Player>> RACE_BLOCKERS = new ConcurrentHashMap<>();
    private static final Map<String, Predicate<Player>> SKILL_BLOCKERS = new ConcurrentHashMap<>();
    private static final List<Predicate<Player>> GLOBAL_BLOCKERS = new CopyOnWriteArrayList<>();

    private FlightApi() {
    }

    private static String id(String id) {
        return id.contains(":") ? id : "tensura:" + id;
    }

    public static void registerRaceFlightBlocker(String raceId, Predicate<Player> blocker) {
        RACE_BLOCKERS.put(id(raceId), blocker);
    }

    public static void registerSkillFlightBlocker(String skillId, Predicate<Player> blocker) {
        SKILL_BLOCKERS.put(id(skillId), blocker);
    }

    public static void registerGlobalFlightBlocker(Predicate<Player> blocker) {
        GLOBAL_BLOCKERS.add(blocker);
    }

    public static void removeRaceFlightBlocker(String raceId) {
        RACE_BLOCKERS.remove(id(raceId));
    }

    public static void removeSkillFlightBlocker(String skillId) {
        SKILL_BLOCKERS.remove(id(skillId));
    }

    public static void clearAllBlockers() {
        RACE_BLOCKERS.clear();
        SKILL_BLOCKERS.clear();
        GLOBAL_BLOCKERS.clear();
    }

    /** False for an unknown skill id and for an entity that holds no skills. */
    public static boolean hasSkill(Player player, String skillId) {
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(new ResourceLocation(id(skillId)));
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        return skill != null && storage != null && storage.getSkill(skill).isPresent();
    }

    public static boolean hasAnySkill(Player player, String... skillIds) {
        for (String skillId : skillIds) {
            if (hasSkill(player, skillId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAllSkills(Player player, String... skillIds) {
        for (String skillId : skillIds) {
            if (!hasSkill(player, skillId)) {
                return false;
            }
        }
        return true;
    }

    /** The blocker registered for the player's race decides; a player without a race is never blocked here. */
    public static boolean isRaceFlightBlocked(Player player) {
        Race race = TensuraPlayerCapability.getRace(player);
        Predicate<Player> blocker = race == null || race.getRegistryName() == null ? null
                : RACE_BLOCKERS.get(race.getRegistryName().toString());
        return blocker != null && blocker.test(player);
    }

    /** A global blocker, the race's blocker, or the blocker of a skill the player holds. */
    public static boolean isAnyFlightBlocked(Player player) {
        for (Predicate<Player> blocker : GLOBAL_BLOCKERS) {
            if (blocker.test(player)) {
                return true;
            }
        }
        if (isRaceFlightBlocked(player)) {
            return true;
        }
        for (Map.Entry<String, Predicate<Player>> entry : SKILL_BLOCKERS.entrySet()) {
            if (hasSkill(player, entry.getKey()) && entry.getValue().test(player)) {
                return true;
            }
        }
        return false;
    }
}
