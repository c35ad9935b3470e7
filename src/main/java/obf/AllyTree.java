package obf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ally tree: who owns whom, as a forest of ownership chains. Everyone in one tree (under the
 * same root owner) is an ally of everyone else in it. The tree lives as long as the game runs.
 */
public final class AllyTree {
    /** entity -> its owner */
    private static final Map<UUID, UUID> OWNERS = new ConcurrentHashMap<>();
    /** owner -> the entities it owns directly */
    private static final Map<UUID, Set<UUID>> OWNED = new ConcurrentHashMap<>();
    private static final Set<UUID> PLAYERS = ConcurrentHashMap.newKeySet();

    private AllyTree() {
    }

    public static void initializePlayer(UUID player) {
        PLAYERS.add(player);
    }

    public static UUID getOwner(UUID entity) {
        return OWNERS.get(entity);
    }

    /** Refused for an entity owning itself and for an owner that the entity already owns down its tree. */
    public static boolean setOwnership(UUID owner, UUID entity) {
        if (owner.equals(entity) || isInOwnershipChain(owner, entity)) {
            return false;
        }
        removeOwnership(entity);
        OWNERS.put(entity, owner);
        OWNED.computeIfAbsent(owner, o -> ConcurrentHashMap.newKeySet()).add(entity);
        PLAYERS.add(owner);
        PLAYERS.add(entity);
        return true;
    }

    /** The entity has no owner afterwards. */
    public static boolean removeOwnership(UUID entity) {
        UUID owner = OWNERS.remove(entity);
        if (owner != null) {
            Set<UUID> siblings = OWNED.get(owner);
            if (siblings != null) {
                siblings.remove(entity);
            }
        }
        return true;
    }

    public static boolean areAllies(UUID first, UUID second) {
        return !first.equals(second) && getRootOwner(first).equals(getRootOwner(second));
    }

    public static Set<UUID> getAllies(UUID entity) {
        Set<UUID> allies = getPlayersInTree(getRootOwner(entity));
        allies.remove(entity);
        return allies;
    }

    public static int getAllyCount(UUID entity) {
        return getAllies(entity).size();
    }

    public static Set<UUID> getOwnedPlayers(UUID owner) {
        return new HashSet<>(OWNED.getOrDefault(owner, Set.of()));
    }

    public static boolean isInOwnershipChain(UUID entity, UUID ancestor) {
        List<UUID> chain = getOwnershipChain(entity);
        return chain.subList(1, chain.size()).contains(ancestor);
    }

    public static UUID getRootOwner(UUID entity) {
        List<UUID> chain = getOwnershipChain(entity);
        return chain.get(chain.size() - 1);
    }

    public static int getOwnershipDepth(UUID entity) {
        return getOwnershipChain(entity).size() - 1;
    }

    /** The entity, then each owner up to the root owner. */
    public static List<UUID> getOwnershipChain(UUID entity) {
        Set<UUID> chain = new LinkedHashSet<>();
        for (UUID current = entity; current != null && chain.add(current); ) {
            current = OWNERS.get(current);
        }
        return new ArrayList<>(chain);
    }

    public static Map<UUID, Set<UUID>> getOwnershipTree() {
        Map<UUID, Set<UUID>> tree = new HashMap<>();
        OWNED.forEach((owner, owned) -> {
            if (!owned.isEmpty()) {
                tree.put(owner, new HashSet<>(owned));
            }
        });
        return tree;
    }

    /** totalPlayers: everyone known to the tree; totalAllyRelationships: the pairs of allies. */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> statistics = new HashMap<>();
        statistics.put("totalPlayers", PLAYERS.size());
        int pairs = 0;
        for (UUID root : getAllRootOwners()) {
            int size = getPlayersInTree(root).size();
            pairs += size * (size - 1) / 2;
        }
        statistics.put("totalAllyRelationships", pairs);
        return statistics;
    }

    /** Drops the owners left with nobody to own. */
    public static void cleanup() {
        OWNED.values().removeIf(Set::isEmpty);
    }

    public static void printAllyTree() {
        System.out.println("[TensuraJS] Ally tree:");
        for (UUID root : getAllRootOwners()) {
            print(root, "  ");
        }
    }

    private static void print(UUID entity, String indent) {
        System.out.println(indent + entity);
        for (UUID owned : getOwnedPlayers(entity)) {
            print(owned, indent + "  ");
        }
    }

    public static Set<UUID> getAllOwnedPlayers() {
        return new HashSet<>(OWNERS.keySet());
    }

    /** Whether the entity has an owner. */
    public static boolean isOwnedBy(UUID entity) {
        return OWNERS.containsKey(entity);
    }

    /** The entity leaves the tree; those it owned become root owners of their own trees. */
    public static boolean removePlayer(UUID entity) {
        boolean known = PLAYERS.remove(entity) | OWNERS.containsKey(entity) | OWNED.containsKey(entity);
        removeOwnership(entity);
        for (UUID owned : getOwnedPlayers(entity)) {
            removeOwnership(owned);
        }
        OWNED.remove(entity);
        return known;
    }

    /** A root owner names someone, who joins the root owner's tree. */
    public static boolean handleRootOwnerNaming(UUID rootOwner, UUID target, String newName) {
        return setOwnership(rootOwner, target);
    }

    /** A root owner is owned in turn: the whole tree moves under the new owner. */
    public static boolean handleRootOwnerGetsOwned(UUID rootOwner, UUID newOwner) {
        return setOwnership(newOwner, rootOwner);
    }

    /** Breaks every ownership cycle and drops the owned lists that disagree with the owners. */
    public static void validateAndFixOwnershipChains() {
        for (UUID entity : new ArrayList<>(OWNERS.keySet())) {
            UUID root = getRootOwner(entity);
            if (OWNERS.containsKey(root)) {
                removeOwnership(root);
            }
        }
        OWNED.forEach((owner, owned) -> owned.removeIf(entity -> !owner.equals(OWNERS.get(entity))));
    }

    public static Set<UUID> getAllRootOwners() {
        Set<UUID> roots = new HashSet<>();
        OWNED.forEach((owner, owned) -> {
            if (!owned.isEmpty() && !OWNERS.containsKey(owner)) {
                roots.add(owner);
            }
        });
        return roots;
    }

    public static boolean isRootOwner(UUID entity) {
        return !OWNERS.containsKey(entity) && !OWNED.getOrDefault(entity, Set.of()).isEmpty();
    }

    /** The root and everyone under it. */
    public static Set<UUID> getPlayersInTree(UUID root) {
        Set<UUID> players = new LinkedHashSet<>();
        List<UUID> open = new ArrayList<>(List.of(root));
        while (!open.isEmpty()) {
            UUID next = open.remove(open.size() - 1);
            if (players.add(next)) {
                open.addAll(OWNED.getOrDefault(next, Set.of()));
            }
        }
        return players;
    }

    /** The second tree's root comes under the first tree's root. */
    public static boolean mergeOwnershipTrees(UUID firstRoot, UUID secondRoot) {
        UUID first = getRootOwner(firstRoot);
        UUID second = getRootOwner(secondRoot);
        return !first.equals(second) && setOwnership(first, second);
    }

    /** The entity and those under it become a tree of their own. */
    public static boolean splitOwnershipTree(UUID subTreeRoot) {
        return isOwnedBy(subTreeRoot) && removeOwnership(subTreeRoot);
    }

    public static void performMaintenance() {
        validateAndFixOwnershipChains();
        cleanup();
    }
}
